/*
 * Key/value contract with a default for reads, implemented by PlatformConfDbImpl.
 */
package com.fc.util.tool.confparams;

interface IPlatformConf {
    void setConf(String key, String val);

    String getConf(String key, String defVal);
}
