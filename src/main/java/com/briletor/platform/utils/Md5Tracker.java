/*
 * Hashes data in two ways: in one shot with getFileMD5 and getByteMD5, or as a stream through
 * beginTrack, then track for each chunk, then endTrack, then getMd5Code. The streaming methods
 * share mDigest and mMd5Code, so a tracker follows one stream at a time. getFileMD5 runs that same
 * sequence and replaces any stream in progress. Results are 32 lowercase hex characters.
 */
package com.briletor.platform.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算 MD5 (小写十六进制): 一次算出文件或字节数组的, 或在下载时边读边算.
 */
public class Md5Tracker {

	private MessageDigest mDigest;
	private String mMd5Code;

	public void beginTrack() {
		// A fresh digest for each stream; the previous code is cleared until endTrack.
		mDigest = newDigest();
		mMd5Code = null;
	}

	public void track(byte[] buffer, int offset, int length) {
		// Must follow beginTrack, since mDigest starts as null.
		mDigest.update(buffer, offset, length);
	}

	public void endTrack() {
		// A download that fails before its first read ends without beginTrack: no code then.
		mMd5Code = mDigest == null ? null : toHex(mDigest.digest());
	}

	public String getMd5Code() {
		return mMd5Code;
	}

	public String getFileMD5(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			beginTrack();
			byte[] buffer = new byte[8192];
			int len;
			// Reads in 8 KB chunks, so a file of any size is hashed without loading it whole.
			while ((len = in.read(buffer)) != -1) {
				track(buffer, 0, len);
			}
			endTrack();
			return mMd5Code;
		} catch (IOException e) {
			// A failure to open or read the file gives null instead of a code.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * @param bytes 一个 byte[] (反射调用得到, 所以类型是 Object)
	 */
	public String getByteMD5(Object bytes) {
		if (!(bytes instanceof byte[])) {
			// Null and any object that is not a byte[] both give null.
			return null;
		}
		return toHex(newDigest().digest((byte[]) bytes));
	}

	private static MessageDigest newDigest() {
		try {
			return MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Turns the checked exception into an unchecked one; MD5 is a required MessageDigest
			// algorithm on Java platforms.
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Each byte gives two lowercase hex digits, high nibble first; masking with 0xf
			// handles negative bytes, so -1 becomes "ff".
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
