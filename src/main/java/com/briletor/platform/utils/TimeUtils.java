/*
 * Reads the wall clock in milliseconds and formats a millisecond time with a fixed date-time
 * pattern in the device's default time zone.
 */
package com.briletor.platform.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

	public static long getCurrentTimeInLong() {
		return System.currentTimeMillis();
	}

	/**
	 * 格式化为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(long timeInMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(timeInMillis));
	}
}
