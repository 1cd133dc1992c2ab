/*
 * Reads and writes strings in named private SharedPreferences files chosen by the caller. commit()
 * writes synchronously, so a value is on disk before setKeyValue returns.
 */
package com.fc.util.tool.confparams;

import android.content.Context;

final class SharedPref {

    private SharedPref() {
    }

    public static void setKeyValue(Context context, String sharedBox, String key, String val) {
        context.getSharedPreferences(sharedBox, Context.MODE_PRIVATE)
                .edit()
                .putString(key, val)
                .commit();
    }

    public static String getKeyValue(Context context, String sharedBox, String key, String defVal) {
        return context.getSharedPreferences(sharedBox, Context.MODE_PRIVATE).getString(key, defVal);
    }
}
