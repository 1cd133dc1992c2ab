/*
 * Looks up and replaces single rows of cache_conf through the shared CacheConfDB handle.
 */
package com.fc.util.tool.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Reads and writes single config rows; each call opens the database and closes it afterwards, and
 * calls in this process take turns, so none closes the handle under another.
 */
class CacheConfDbHelper {
	private static final String QUERY_SQL = "SELECT * FROM cache_conf WHERE   _name=?";
	private static final String DELETE_SQL = "DELETE FROM cache_conf where _name=?";
	private static final String INSERT_SQL = "INSERT INTO cache_conf VALUES(null, ?,?)";

	private static final String TAG = "CacheConfDbHelper";

	public static synchronized String getConf(Context context, String name, String defValue) {
		SQLiteDatabase db = CacheConfDB.from(context).openDatabase();
		if (db == null) {
			return defValue;
		}
		String value = defValue;
		Cursor mCursor = null;
		try {
			// String.valueOf turns a null name into the text "null". Only the first matching row
			// is read, and defValue stands when no row matches or the query throws.
			mCursor = db.rawQuery(QUERY_SQL, new String[] { String.valueOf(name) });
			if (mCursor.moveToNext()) {
				value = mCursor.getString(mCursor.getColumnIndex("_value"));
			}
		} catch (Exception e) {
			Log.e(TAG, "CacheConfDbHelper.getConf...", e);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
		}
		// Closing after every call means the next call reopens the file, which also reruns the
		// existence check in CacheConfDB.
		CacheConfDB.from(context).closeDatabase();
		return value;
	}

	public static synchronized void setConf(Context context, String name, String value) {
		SQLiteDatabase db = CacheConfDB.from(context).openDatabase();
		if (db == null) {
			return;
		}
		try {
			db.beginTransaction();
			try {
				// Delete then insert in one transaction works as an upsert that also clears
				// duplicate rows for the name. If either statement throws, the transaction ends
				// unmarked, so neither change is kept.
				db.execSQL(DELETE_SQL, new Object[] { String.valueOf(name) });
				db.execSQL(INSERT_SQL, new Object[] { name, value });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		CacheConfDB.from(context).closeDatabase();
	}
}
