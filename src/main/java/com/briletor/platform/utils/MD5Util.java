/*
 * Hex conversion helpers and a request signature, with the hex encoding and the MD5 digest both
 * taken from Md5Tracker.
 */
package com.briletor.platform.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MD5Util {

	private static final Charset UTF8 = Charset.forName("utf-8");

	/**
	 * 字符串的 UTF-8 字节, 写成小写十六进制. toStringHex 是它的逆运算.
	 */
	public static String toHexString(String s) {
		return Md5Tracker.toHex(s.getBytes(UTF8));
	}

	/**
	 * 十六进制 (可带 "0x" 前缀) 还原为字符串.
	 */
	public static String toStringHex(String hex) {
		if (hex.startsWith("0x") || hex.startsWith("0X")) {
			hex = hex.substring(2);
		}
		// The length is halved, so an odd trailing digit is dropped: "414" decodes to "A".
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(bytes, UTF8);
	}

	/**
	 * 请求签名: 参数按名排序, 拼成 k1=v1&k2=v2&key=密钥, 取其 MD5 (小写十六进制).
	 */
	public static String getSign(HashMap<String, String> params, String key) {
		List<String> names = new ArrayList<String>(params.keySet());
		Collections.sort(names);
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// A null value is appended as the text "null". Example: {b=2, a=1} with key k signs
			// the string "a=1&b=2&key=k".
			sb.append(name).append('=').append(params.get(name)).append('&');
		}
		sb.append("key=").append(key);
		return new Md5Tracker().getByteMD5(sb.toString().getBytes(UTF8));
	}
}
