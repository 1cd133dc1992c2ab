/*
 * Lazily created singleton owning the SQLite file ConfParams.db in the directory named by
 * fc.config.path. The constructor and every openDatabase call run initCheck. When the file is
 * missing, initCheck creates it with the platform_conf table; when the file exists but is not
 * writable, it only changes the file mode. openDatabase reuses a handle that is still open, and
 * closeDatabase drops it. PlatformConfDbHelper opens and closes the handle around each read or
 * write.
 */
package com.fc.util.tool.confparams;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;

final class PlatformConfDB {
    private static final String DB_NAME = "ConfParams.db";
    /**
     * The property is concatenated as is, so its value must end with a path separator.
     */
    private static final String DB_PATH = SystemProperties.get("fc.config.path", "/fc/config/") + DB_NAME;
    private static final String DB_CREATE = "CREATE TABLE IF NOT EXISTS platform_conf(_id INTEGER PRIMARY KEY AUTOINCREMENT, _name VARCHAR,_value VARCHAR,_type INTEGER)";
    private SQLiteDatabase mSqLiteDatabase;
    private Context mContext;
    private static volatile PlatformConfDB sInstance;

    /**
     * Double-checked locking on the volatile field builds one instance. The Context from the first
     * call is kept, and later ones are ignored.
     */
    public static PlatformConfDB from(Context context) {
        if (sInstance == null) {
            synchronized (PlatformConfDB.class) {
                if (sInstance == null)
                    sInstance = new PlatformConfDB(context);
            }

        }
        return sInstance;
    }

    private PlatformConfDB(Context context) {
        mContext = context;
        initCheck();
    }

    private void initCheck() {
        File dbF = new File(DB_PATH);
        // An existing file is trusted to hold the table already, and it is not re-created.
        if (dbF.exists()) {
            if (!dbF.canWrite()) {
                Log.d("PlatformConfDb", "this process has no permission to write, chmod is running.");
                SysUtil.chmod(DB_PATH);
            }
            return;
        }
        // The null check only covers a null return; exceptions thrown while opening are not caught
        // here.
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbF, null);
        if (database == null) {
            return;
        }
        try {
            database.execSQL(DB_CREATE);
            // The mode change runs after table creation so processes other than the creator can
            // write the new file.
            SysUtil.chmod(DB_PATH);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            database.close();
        }
    }

    public SQLiteDatabase openDatabase() {
        initCheck();
        if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
            return mSqLiteDatabase;
        }

        try {
            // On failure the error is logged and the field stays as it was, normally null after
            // closeDatabase, so callers must check for null.
            mSqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception ex) {
            Log.e("PlatformConfDB", "openDatabase ex", ex);
        }
        return mSqLiteDatabase;
    }

    public void closeDatabase() {
        if (mSqLiteDatabase == null) {
            return;
        }
        mSqLiteDatabase.close();
        // Cleared so the next openDatabase opens a fresh handle instead of returning a closed one.
        mSqLiteDatabase = null;
    }
}
