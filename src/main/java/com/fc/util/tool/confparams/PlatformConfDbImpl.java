/*
 * Implements IPlatformConf around a stored Context; setConf has no effect and getConf returns null
 * whatever the arguments.
 */
package com.fc.util.tool.confparams;

import android.content.Context;

class PlatformConfDbImpl implements IPlatformConf {

    private Context mContext;

    public PlatformConfDbImpl(Context ctx) {
        mContext = ctx;
    }

    @Override
    public void setConf(String key, String val) {
    }

    @Override
    public String getConf(String key, String defVal) {
        return null;
    }
}
