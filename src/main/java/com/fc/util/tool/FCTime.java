/*
 * Formats the current time with formatters that are created on first use, kept in static fields
 * and reused on every call.
 */
package com.fc.util.tool;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class FCTime {

	private static SimpleDateFormat sHourToMsFormat = null;
	private static SimpleDateFormat sYearSecondFormat = null;

	private FCTime(){}
	
	public static String getCurrentHourToMs() {
        if(sHourToMsFormat == null){
            sHourToMsFormat = new SimpleDateFormat("HH:mm:ss SSS");
        }
        return sHourToMsFormat.format(new Date());
    }

	/**
	 * Gives a 14-digit string: year, month, day, hour, minute and second.
	 */
	public static String getCurrentYearToSec() {
		if(sYearSecondFormat == null){
			sYearSecondFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		}
		return sYearSecondFormat.format(new Date());
	}
}
