/*
 * Owns one SQLite file, cache.db, that holds name/value rows in the table cache_conf. The file
 * sits in the directory named by the fc.config.path system property, default /fc/config/. from()
 * hands out one instance for the whole process. Its constructor runs initCheck, which creates the
 * file on first use, calls SysUtil.chmod on it and seeds it from cache.properties in the same
 * directory. openDatabase repeats that check and keeps one shared read-write handle until
 * closeDatabase drops it, so callers pair the two.
 */
package com.fc.util.tool.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemProperties;
import android.util.Log;

import com.fc.util.tool.confparams.SysUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class CacheConfDB {
	/**
	 * The property is read once, when the class loads, so later changes to it do not move the
	 * file.
	 */
	private static final String DB_PATH = SystemProperties.get("fc.config.path", "/fc/config/") + "cache.db";
	private static final String DB_NAME = "cache.db";
	private static final String DB_CREATE = "CREATE TABLE IF NOT EXISTS cache_conf"
			+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, _name VARCHAR,_value VARCHAR)";
	private static final String INSERT_SQL = "INSERT INTO cache_conf VALUES(null, ?,?)";
	private Context mContext;

	/**
	 * volatile, so a thread in from() that skips the lock still sees a fully built instance.
	 */
	private static volatile CacheConfDB sInstance;

	private SQLiteDatabase mSqLiteDatabase;

	private CacheConfDB(Context context) {
		mContext = context;
		initCheck();
	}

	/**
	 * Only the context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static CacheConfDB from(Context context) {
		if (sInstance == null) {
			synchronized (CacheConfDB.class) {
				if (sInstance == null) {
					sInstance = new CacheConfDB(context);
				}
			}
		}
		return sInstance;
	}

	private void initCheck() {
		File dbF = new File(DB_PATH);
		// An existing file is never re-created or re-seeded; it only goes through SysUtil.chmod
		// when this process cannot write it.
		if (dbF.exists()) {
			if (!dbF.canWrite()) {
				Log.d("PlatformConfDb",
						"this process has no permission to write, chmod is running.");
				SysUtil.chmod(DB_PATH);
			}
			return;
		}
		// 创建数据库
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbF, null);
		if (db == null)
			return;
		try {
			db.execSQL(DB_CREATE);
			SysUtil.chmod(DB_PATH);

			initDB(db);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Copies every entry of cache.properties into cache_conf inside one transaction; a missing or
	 * empty properties file leaves the table empty. Properties keys have no order, so the row ids
	 * do not follow the order of the file.
	 */
	private void initDB(SQLiteDatabase db) {
		InputStream in = null;
		String conf = SystemProperties.get("fc.config.path", "/fc/config/")
				+ "cache.properties";
		try {
			in = new FileInputStream(conf);
			Properties properties = new Properties();
			properties.load(in);
			Set<Map.Entry<Object, Object>> sets = properties.entrySet();
			if (sets == null || sets.isEmpty()) {
				return;
			}
			db.beginTransaction();
			for (Iterator<Map.Entry<Object, Object>> iterator = sets.iterator(); iterator
					.hasNext();) {
				Map.Entry<Object, Object> mEntry = iterator.next();
				String mKey = mEntry.getKey().toString();
				String mValue = mEntry.getValue() == null ? null : mEntry
						.getValue().toString();

				db.execSQL(INSERT_SQL, new Object[] { mKey, mValue });
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public SQLiteDatabase openDatabase() {
		initCheck();
		// Reopens only when there is no handle or it has been closed, so repeated calls reuse one
		// connection. If opening throws, the exception is logged and whatever the field held is
		// returned.
		if (mSqLiteDatabase == null || !mSqLiteDatabase.isOpen()) {
			try {
				mSqLiteDatabase = SQLiteDatabase.openDatabase(DB_PATH, null,
						SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception ex) {
				Log.e("PlatformConfDB", "openDatabase ex", ex);
			}
		}
		return mSqLiteDatabase;
	}

	public void closeDatabase() {
		if (mSqLiteDatabase == null) {
			return;
		}
		mSqLiteDatabase.close();
		// Cleared so that the next openDatabase opens a fresh connection.
		mSqLiteDatabase = null;
	}
}
