/*
 * Wraps android.util.Log under one fixed tag and prefixes each message with the current thread
 * name. debug() builds a longer prefix from the first stack frame outside Thread and FCLog, giving
 * its file, method and line, and begin/end append the time of day from FCTime. debug and i both
 * write at error level.
 */
package com.fc.util.tool;

import android.util.Log;

public class FCLog {

	private static String TAG = "FCLog";

	public static void debug(String msg) {
	    Log.e(TAG, getLogPrefix(true) + msg);
	}

	public static void d(String msg) {
		Log.d(TAG, getLogPrefix(false) + msg);
	}

	public static void i(String msg) {
		// Writes at error level, not info.
		Log.e(TAG, getLogPrefix(false) + msg);
	}

	public static void w(String msg) {
		Log.w(TAG, getLogPrefix(false) + msg);
	}

	public static void w(String msg, Throwable e) {
		Log.w(TAG, getLogPrefix(false) + msg, e);
	}

	public static void e(String msg) {
		Log.e(TAG, getLogPrefix(false) + msg);
	}

	public static void e(String msg, Throwable e) {
		Log.e(TAG, getLogPrefix(false) + msg, e);
	}

	public static void begin(String msg){
        Log.i(TAG, getLogPrefix(false) + "begin:" + msg
                + ", time:" + FCTime.getCurrentHourToMs());
    }

	public static void end(String msg) {
		Log.i(TAG, getLogPrefix(false) + "end:" + msg
				+ " , time:" + FCTime.getCurrentHourToMs());
	}

	/**
	 * With debug false the prefix is just "[Thread:name] "; with debug true the stack is searched
	 * for the caller.
	 */
	private static String getLogPrefix(boolean debug) {
		StackTraceElement[] sTraceElement = Thread.currentThread().getStackTrace();

		String logPrefix = "";
		if(!debug){
		    logPrefix = new StringBuffer().append("[Thread:")
	            .append(Thread.currentThread().getName())
	            .append("] ").toString();
		}else if(sTraceElement != null){
		    // first caller frame outside Thread and this class
		    for (StackTraceElement item : sTraceElement) {
		        // Every frame examined is also logged under a separate tag.
		        Log.e("xxx","---------------------item.getClassName()="+item.getClassName());
                // Skips the Thread frame from getStackTrace, FCLog's own frames and native frames,
                // so the first remaining frame is debug()'s caller, e.g. "[Thread:main]
                // Foo.java_bar:42 : ".
                if (item == null || item.getClassName() == null || item.getClassName().equals(Thread.class.getName()) || item.getClassName().equals(FCLog.class.getName()) || item.isNativeMethod()) {
                    continue;
                }
                logPrefix = new StringBuffer().append("[Thread:")
                        .append(Thread.currentThread().getName())
                        .append("] ").append(item.getFileName()).append("_")
                        .append(item.getMethodName()).append(":")
                        .append(item.getLineNumber()).append(" : ").toString();
                break;
            }
		}

		// Stays empty in debug mode if no frame qualifies.
		return logPrefix;
	}
}
