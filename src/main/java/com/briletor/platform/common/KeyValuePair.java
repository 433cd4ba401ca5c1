/*
 * Mutable pair of a string key and any value, both public fields.
 */
package com.briletor.platform.common;

/**
 * 一个键值对, 作为 Intent 的附加参数传递.
 */
public class KeyValuePair {

	public String key;
	public Object value;

	public KeyValuePair(String key, Object value) {
		this.key = key;
		this.value = value;
	}
}
