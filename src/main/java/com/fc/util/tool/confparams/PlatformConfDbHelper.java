/*
 * Reads and writes single rows of platform_conf keyed by type and name. Every call opens the
 * shared handle, runs its statements and closes the handle again. Both methods are synchronized on
 * the class, so one call cannot close the handle while another is using it.
 */
package com.fc.util.tool.confparams;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

class PlatformConfDbHelper {

    private static final String TAG = "PlatformConfDbHelper";

    private static final String QUERY_SQL = "SELECT * FROM platform_conf WHERE _type=%s AND _name=?";
    private static final String DELETE_SQL = "DELETE FROM platform_conf where _type=%s AND _name=?";
    private static final String INSERT_SQL = "INSERT INTO platform_conf VALUES(null, ?, ?,?)";

    /**
     * Returns defVal when the database cannot be opened, the row is absent or the query throws; if
     * several rows match, the first one wins.
     */
    public static synchronized String getConf(Context ctx, int type, String key, String defVal) {
        SQLiteDatabase db = PlatformConfDB.from(ctx).openDatabase();
        if (db == null) {
            return defVal;
        }

        String val = defVal;
        Cursor c = null;
        try {
            // The type is formatted into the SQL as a number, while the key is bound, and a null
            // key is matched as the text "null".
            c = db.rawQuery(String.format(QUERY_SQL, type), new String[]{String.valueOf(key)});
            if (c.moveToNext()) {
                // A stored null _value is returned as null, not as defVal.
                val = c.getString(c.getColumnIndex("_value"));
            }
        } catch (Exception ex) {
            Log.e(TAG, "PlatformConfDbHelper.getConf...", ex);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        PlatformConfDB.from(ctx).closeDatabase();
        return val;
    }

    public static synchronized void setConf(Context ctx, int type, String key, String val) {

        SQLiteDatabase db = PlatformConfDB.from(ctx).openDatabase();
        if (db == null) {
            return;
        }

        try {
            // Delete and insert share one transaction, so a failed insert rolls back the delete
            // and the old value survives; on success one row remains per type and name.
            db.beginTransaction();
            try {
                db.execSQL(String.format(DELETE_SQL, type), new Object[]{String.valueOf(key)});
                db.execSQL(INSERT_SQL, new Object[]{key, val, type});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PlatformConfDB.from(ctx).closeDatabase();
    }
}
