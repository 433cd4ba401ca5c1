package com.briletor.platform.utils;

public class ESUtils {

	/**
	 * Would decode the app id hidden in the manifest's "appid" meta-data. No decoder is written
	 * here: the value is handed back as it is given.
	 */
	public static String des(String value) {
		return value;
	}
}
