/*
 * Starts shell commands with Runtime.exec without waiting for them; errors starting a process are
 * printed, and exit status is never read.
 */
package com.fc.util.tool.confparams;

public class SysUtil {
    public static void chmod(String path) {
        try {
            Runtime.getRuntime().exec("chmod 777 " + path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void execSh(String shPath) {
        try {
            chmod(shPath);
            Runtime.getRuntime().exec("/system/bin/sh " + shPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
