/*
 * Public entry point for the config cache that passes each call to CacheConfDbHelper; the
 * two-argument getConf returns null when the name has no row.
 */
package com.fc.util.tool.cache;

import android.content.Context;

public class FCCacheConfigUtil {
	public static String getConf(Context context, String name) {
		return getConf(context, name, null);
	}

	/** 获取配置项值 */
	public static String getConf(Context context, String name, String defValue) {
		return CacheConfDbHelper.getConf(context, name, defValue);
	}

	public static void setConf(Context context, String name, String value) {
		CacheConfDbHelper.setConf(context, name, value);
	}
}
