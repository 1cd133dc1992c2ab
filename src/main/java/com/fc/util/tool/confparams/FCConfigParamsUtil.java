package com.fc.util.tool.confparams;

import android.content.Context;

public class FCConfigParamsUtil {
    private static final int ONLINE_TYPE = 1;
    private static final int LOCAL_TYPE = 2;
    private static final String APP_ONLINE_NAME = "online_conf";
    private static final String APP_NAME = "conf";

    public static String getPlatformOnlineConfParams(Context context, String key, String defVal) {
        return PlatformConfDbHelper.getConf(context, ONLINE_TYPE, key, defVal);
    }

    public static void setCommonConfParams(Context context, String key, String val) {
        PlatformConfDbHelper.setConf(context, LOCAL_TYPE, key, val);
    }

    public static String getCommonConfparams(Context context, String key, String defVal) {
        return PlatformConfDbHelper.getConf(context, LOCAL_TYPE, key, defVal);
    }

    public static void initAppOnlineConfParams(Context context, String apikey) {
    }

    public static String getAppOnlineConfParams(Context context, String key, String defVal) {
        return SharedPref.getKeyValue(context, APP_ONLINE_NAME, key, defVal);
    }

    /**
     * 具有稳定性：变化不大的本地配置
     */
    public static void setAppLocalConfParams(Context context, String key, String val) {
        SharedPref.setKeyValue(context, APP_NAME, key, val);
    }

    public static String getAppLocalConfParams(Context context, String key, String defVal) {
        return SharedPref.getKeyValue(context, APP_NAME, key, defVal);
    }
}
