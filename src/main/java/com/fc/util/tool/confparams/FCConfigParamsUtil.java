/*
 * Static entry point over two stores: platform-wide values go through PlatformConfDbHelper into
 * one SQLite table, split by a type column (1 for online rows, 2 for common ones), while per-app
 * values live in the SharedPreferences files "online_conf" and "conf". initAppOnlineConfParams
 * fills "online_conf" from a server reply, and getAppOnlineConfParams reads those entries back.
 * Until that fetch has stored a key, reads return the caller's default. No call order is enforced.
 */
package com.fc.util.tool.confparams;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.fc.util.tool.DataRequester;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class FCConfigParamsUtil {
    private static final String TAG = "FCConfigParamsUtil";
    /**
     * Values for the _type column, so the same key can hold one online and one local value side by
     * side.
     */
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

    /**
     * Fetches the app's online parameters from the server named by fc.config.server and stores
     * each name/value of the reply's "data" in the online_conf preferences.
     */
    public static void initAppOnlineConfParams(Context context, String apikey) {
        // With the property unset, no request is made and stored online values stay as they were.
        String server = SystemProperties.get("fc.config.server", "");
        if (TextUtils.isEmpty(server)) {
            Log.e(TAG, "initAppOnlineConfParams() -> fc.config.server is not set");
            return;
        }
        try {
            // The apikey is URL-encoded as UTF-8 so characters such as '&' or spaces cannot split
            // the query string.
            String json = DataRequester.from().request(context, server + "?apikey=" + URLEncoder.encode(apikey, "UTF-8"), false);
            // A reply that is not a JSON object with an object "data" throws and is logged below.
            // getString turns non-string values into text, so 5 is stored as "5".
            JSONObject data = new JSONObject(json).getJSONObject("data");
            Iterator<String> names = data.keys();
            while (names.hasNext()) {
                String name = names.next();
                // Each key is committed on its own, so a failure partway keeps earlier keys. Keys
                // missing from the reply are not removed.
                SharedPref.setKeyValue(context, APP_ONLINE_NAME, name, data.getString(name));
            }
        } catch (Exception ex) {
            Log.e(TAG, "FCConfigParamsUtil.initAppOnlineConfParams...", ex);
        }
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
