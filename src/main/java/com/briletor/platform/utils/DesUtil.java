/*
 * Encrypts and decrypts passwords with DES under the class's fixed key. The stored form is the
 * ciphertext, Base64-encoded, then turned to hex by MD5Util.toHexString. ensPassword runs encrypt,
 * then Base64, then hex; desPassword undoes these steps in reverse order. Both directions call
 * Cipher.getInstance("DES"), so the provider's default mode and padding must match on each side.
 * main is a manual round-trip check that prints to standard output.
 */
package com.briletor.platform.utils;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

	/**
	 * DESKeySpec takes the first 8 bytes of this key's bytes, and throws InvalidKeyException if
	 * there are fewer than 8.
	 */
	private static final String password = "PLACEHOLDER_DES_KEY";
	
	public static void main(String[] args) throws Exception {

		String str = "a123456";
		byte[] result = desCrypto(str.getBytes(), password);
		final String strs = new BASE64Encoder().encode(result);
		System.out.println("加密后内容为：" + MD5Util.toHexString(strs));
		System.out.println("============：" + MD5Util.toStringHex(MD5Util.toHexString(strs)));
		byte[] decryResult = decrypt(result,password);
		System.out.println("加密后内容为：" + new String(decryResult));
		System.out.println("================"+desPassword("0x47eeda9dce86dc2f4eb28fa6be4ab2142fc7d008b00b5439"));
	}
	/**
	 * 解析数据库中加密后的密码
	 * @param Base64Str 十六进制形式的加密密码
	 */
	public static String desPassword(String Base64Str) throws Exception{
		//对加密后的密码进行解密
		Base64Str = MD5Util.toStringHex(Base64Str);
		// Turns the Base64 text back into the raw ciphertext bytes before decrypting.
		byte[] result = new BASE64Decoder().decodeBuffer(Base64Str);
		return new String(decrypt(result,password));
	}
	
	
	/**
	 * 加密用户传入密码
	 * @param str 明文密码
	 */
	public static String ensPassword(String str) throws Exception{
		// getBytes here and new String in desPassword both use the platform default charset, so
		// both must run with the same one for the round trip to hold.
		byte[] result = desCrypto(str.getBytes(), password);
		final String strs = new BASE64Encoder().encode(result);
		return MD5Util.toHexString(strs);
		
	}

	public static byte[] desCrypto(byte[] datasource, String key) {
		try {
			SecureRandom random = new SecureRandom();
			DESKeySpec desKey = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey securekey = keyFactory.generateSecret(desKey);
			// 创建 Cipher 对象
			Cipher cipher = Cipher.getInstance("DES");
			// 初始化 Cipher 对象，设置加密模式为 ENCRYPT_MODE
			cipher.init(Cipher.ENCRYPT_MODE, securekey,random);
			// Any failure, such as a bad key, is printed and the method returns null rather than
			// throwing.
			return cipher.doFinal(datasource);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike desCrypto, this throws on failure, for example when the data was not produced with
	 * the same key.
	 */
	private static byte[] decrypt(byte[] src, String password) throws Exception {
		SecureRandom random = new SecureRandom();
		// 创建一个 DESKeySpec 对象
		DESKeySpec desKey = new DESKeySpec(password.getBytes());
		// 创建一个密匙工厂
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
		// 将 DESKeySpec 对象转换成 SecretKey 对象
		SecretKey securekey = keyFactory.generateSecret(desKey);
		// Cipher 对象实际完成解密操作
		Cipher cipher = Cipher.getInstance("DES");
		// 用密匙初始化 Cipher 对象
		cipher.init(Cipher.DECRYPT_MODE, securekey, random);
		// 正式执行解密操作
		return cipher.doFinal(src);
	}

}
