/*
 * Gathers static helpers for an Android app: toasts, activity launching and Intent extras, version
 * lookup, masking and validating user input, pulling six-digit codes out of SMS text, a
 * signing-certificate digest check, social sharing and IP lookups. Most methods stand alone.
 * validateInput sends each selected check either to JsUtils scripts or to the private validators,
 * depending on JsUtils.loadJs. validate drives the nested ReflectUtils helpers, which return null
 * instead of throwing. The two lazily built SMS regex strings and the cached digest are the only
 * non-final static fields; each is filled on first use and reused afterwards.
 */
package com.briletor.platform.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.appupgrade.ApkFileProvider;
import com.briletor.platform.log.Log;
import com.briletor.platform.reporter.HanxinUncaughtExceptionHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sharesdk.onekeyshare.OnekeyShare;

/**
 * Holds only static members, so all state below is shared process-wide.
 */
public final class CommonUtils {

	/**
	 * 包名
	 */
	public static final String PACKAGE_NAME = "com.briletor.platform";
	private static final String TAG = "CommonUtils";
	/**
	 * Built on first call of retriveRegisterMmsCode from a resource string, then reused; an empty
	 * or null value means it has not been built yet.
	 */
	private static String sMmsPatternRegister;
	private static String sMmsPatternRetrivePasswd;
	/**
	 * These names are decoded from UTF-8 byte arrays when the class loads, and validate hands them
	 * to ReflectUtils as class, method, field and argument names, so renaming a constant here
	 * changes nothing at runtime but editing its bytes does.
	 */
	private static final String VALIDATE_SERZERIAL_NUMBER = new String(new byte[] { 98, 50, 54, 55, 49, 99, 99, 101, 98, 102, 100, 53, 55, 49, 49, 50, 49, 100, 102, 54, 97, 55, 51, 99, 50, 100, 101, 98, 101, 49, 54, 101 }, Charset.forName("utf-8"));
	private static final String VALIDATE_PACKAGE_NAME = new String(new byte[] { 99, 111, 109, 46, 104, 97, 110, 120, 105, 110, 98, 97, 110, 107, 46, 112, 108, 97, 116, 102, 111, 114, 109 }, Charset.forName("utf-8"));
	private static final String VALIDATE_CLASS_CONTEXT = new String(new byte[] { 97, 110, 100, 114, 111, 105, 100, 46, 99, 111, 110, 116, 101, 110, 116, 46, 67, 111, 110, 116, 101, 120, 116 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_GET_PACKAGE_MANAGER = new String(new byte[] { 103, 101, 116, 80, 97, 99, 107, 97, 103, 101, 77, 97, 110, 97, 103, 101, 114 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_GET_PACKAGE_INFO = new String(new byte[] { 103, 101, 116, 80, 97, 99, 107, 97, 103, 101, 73, 110, 102, 111 }, Charset.forName("utf-8"));
	private static final String VALIDATE_FIELD_SIGNITURE = new String(new byte[] { 115, 105, 103, 110, 97, 116, 117, 114, 101, 115 }, Charset.forName("utf-8"));
	private static final String VALIDATE_CLASS_CERTIFICATEFACTORY = new String(new byte[] { 106, 97, 118, 97, 46, 115, 101, 99, 117, 114, 105, 116, 121, 46, 99, 101, 114, 116, 46, 67, 101, 114, 116, 105, 102, 105, 99, 97, 116, 101, 70, 97, 99, 116, 111, 114, 121 }, Charset.forName("utf-8"));
	private static final String VALIDATE_CLASS_INPUT_STREAM = new String(new byte[] { 106, 97, 118, 97, 46, 105, 111, 46, 73, 110, 112, 117, 116, 83, 116, 114, 101, 97, 109 }, Charset.forName("utf-8"));
	private static final String VALIDATE_CLASS_PROCESS = new String(new byte[] { 97, 110, 100, 114, 111, 105, 100, 46, 111, 115, 46, 80, 114, 111, 99, 101, 115, 115 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_PROCESS_KILL = new String(new byte[] { 107, 105, 108, 108, 80, 114, 111, 99, 101, 115, 115 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_PROCESS_MY_PID = new String(new byte[] { 109, 121, 80, 105, 100 }, Charset.forName("utf-8"));
	private static final String VALIDATE_CLASS_BYTE_ARRAY_STREAM = new String(new byte[] { 106, 97, 118, 97, 46, 105, 111, 46, 66, 121, 116, 101, 65, 114, 114, 97, 121, 73, 110, 112, 117, 116, 83, 116, 114, 101, 97, 109 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_GETINSTANCE = new String(new byte[] { 103, 101, 116, 73, 110, 115, 116, 97, 110, 99, 101 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_TOBYTE_ARRAY = new String(new byte[] { 116, 111, 66, 121, 116, 101, 65, 114, 114, 97, 121 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_GENERATE_CERTIFICATE = new String(new byte[] { 103, 101, 110, 101, 114, 97, 116, 101, 67, 101, 114, 116, 105, 102, 105, 99, 97, 116, 101 }, Charset.forName("utf-8"));
	private static final String VALIDATE_METHOD_GET_ENCODED = new String(new byte[] { 103, 101, 116, 69, 110, 99, 111, 100, 101, 100 }, Charset.forName("utf-8"));
	private static final String VALIDATE_VALUE_X509 = new String(new byte[] { 88, 46, 53, 48, 57 }, Charset.forName("utf-8"));
	/**
	 * Null until validate finishes one full reflective pass; after that, later validate calls skip
	 * the lookup and only compare this digest against VALIDATE_SERZERIAL_NUMBER.
	 */
	private static String mCachedSerial;
	private static final boolean VALIDATE_USE_JS_ENABLE = true;

	/**
	 * 显示一个Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            消息内容
	 */
	public static void showToast(Context context, String text) {
		// A null context is ignored silently rather than passed to Toast.makeText.
		if (context != null) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}

	public static void showToast(Context context, int id) {
		if (context != null) {
			Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 安装下载新版本
	 */
	public static void installNewVersion(Context context, File apkFile) {
		Intent i = new Intent();
		// NEW_TASK is needed because the caller may pass a non-Activity context such as the
		// application; the installer reads the package through the granted content:// uri.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction("android.intent.action.VIEW");
		i.setDataAndType(ApkFileProvider.getUri(apkFile), "application/vnd.android.package-archive");
		// Unlike safeStartActivity, a missing installer activity here surfaces as
		// ActivityNotFoundException to the caller.
		context.startActivity(i);
	}

	public static String getCurrentAppVersion(Context context) {
		String currentVersion = null;
		try {
			// Looks up the app's own package, so a NameNotFoundException is not expected; if it
			// occurs, the method logs it and returns null.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersion = info.versionName;
			if (TextUtils.isEmpty(currentVersion)) {
				// When versionName is empty, the numeric versionCode is returned as text instead,
				// so callers get either form.
				currentVersion = String.valueOf(info.versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.printError(TAG, e);
		}
		return currentVersion;
	}

	/**
	 * 开始UnCaughtException监听代码
	 */
	public static void beginUnCaughtExceptionMonitor() {
		Thread.UncaughtExceptionHandler origin = Thread.getDefaultUncaughtExceptionHandler();
		// The instanceof check makes repeated calls harmless: the handler is installed once, and
		// the previous default handler is passed into it rather than discarded.
		if (!(origin instanceof HanxinUncaughtExceptionHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new HanxinUncaughtExceptionHandler(origin));
		}
	}

	/**
	 * safe 调用startActivity()方法
	 */
	public static void safeStartActivity(Context context, Intent intent) {
		if (context == null || intent == null) {
			return;
		}

		// A non-Activity context has no task to start into, so NEW_TASK is added; note this
		// mutates the caller's Intent object.
		if (!intentHasFlags(intent, Intent.FLAG_ACTIVITY_NEW_TASK) && !(context instanceof Activity)) { // 如果Intent指定不是NEW_TASK,且Context为非Activity的Context
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 添加Intent.FLAG_ACTIVITY_NEW_TASK,否则可能出现异常
		}

		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException ae) { // 捕获未能启动异常
			Log.d(TAG, "safe start activity with exception: " + ae.getMessage());
		}
	}

	/**
	 * [静态工具方法]为Intent添加Extra参数
	 * 
	 * @param intent
	 *            Intent
	 * @param key
	 *            参数键
	 * @param value
	 *            参数值
	 */
	public static void putIntentExtra(Intent intent, String key, Object value) {
		// Null intent, empty key or null value makes this a no-op, so a missing extra is never
		// written as null.
		if (intent == null || TextUtils.isEmpty(key) || value == null) {
			return;
		}
		// value arrives boxed, so clazz is always a wrapper or reference type. The branches below
		// pick the matching typed putExtra overload so the receiver can read it back with the same
		// getter.
		Class<?> clazz = value.getClass();
		if (clazz == Boolean.class || clazz == boolean.class) {
			boolean temp = (Boolean) value;
			intent.putExtra(key, temp);
		} else if (clazz == Integer.class || clazz == int.class) {
			int temp = (Integer) value;
			intent.putExtra(key, temp);
		} else if (clazz == Long.class || clazz == long.class) {
			long temp = (Long) value;
			intent.putExtra(key, temp);
		} else if (clazz == Float.class || clazz == float.class) {
			float temp = (Float) value;
			intent.putExtra(key, temp);
		} else if (clazz == Byte.class || clazz == byte.class) {
			byte temp = (Byte) value;
			intent.putExtra(key, temp);
		} else if (clazz == Character.class || clazz == char.class) {
			char temp = (Character) value;
			intent.putExtra(key, temp);
		} else if (clazz == Short.class || clazz == short.class) {
			short temp = (Short) value;
			intent.putExtra(key, temp);
		} else if (value instanceof CharSequence) {
			CharSequence temp = (CharSequence) value;
			intent.putExtra(key, temp);
		} else if (value instanceof Parcelable) {
			Parcelable temp = (Parcelable) value;
			intent.putExtra(key, temp);
		} else if (value instanceof Serializable) {
			Serializable temp = (Serializable) value;
			intent.putExtra(key, temp);
		}
	}

	/**
	 * 检查Intent是否被设置了特定的flag
	 * 
	 * @param intent
	 *            Intent
	 * @param flags
	 *            ，可以是多个flag
	 * @return 如果当前的flag已经包含了传入的所有flags,则返回true,否则返回false
	 */
	public static boolean intentHasFlags(Intent intent, int flags) {
		if (intent == null) {
			return false;
		}
		// Every bit in flags must be set: with flags = A|B and an intent carrying only A, the AND
		// yields A, which is not equal to A|B, so the result is false.
		return (intent.getFlags() & flags) == flags;
	}

	/**
	 * 将CharSequence转换为String,并去除首尾的空格
	 * 
	 * @param s
	 * @return String
	 */
	public static String toTrimedString(CharSequence s) {
		return s == null ? "" : s.toString().trim();
	}

	/**
	 * 模糊电话号码和身份证号码
	 * 
	 * @param s
	 *            CharSequence电话号码或身份证号码
	 * @return 模糊后的号码
	 */
	public static CharSequence fuzzyCharSequence(CharSequence s) {
		// Null or empty input yields an empty string, never null.
		if (TextUtils.isEmpty(s)) {
			return "";
		}

		StringBuilder sb = new StringBuilder(s);
		StringBuilder temp = new StringBuilder();

		int start;
		int end;
		// Strings of 11 or more characters keep the first three and last three characters; shorter
		// ones keep only the first. Example: 13812345678 gives start 3, end 8, so the result is
		// 138*****678, while abc gives a**. A single character comes back unchanged because start
		// and end are both 1.
		if (s.length() < 11) {
			start = 1;
			end = sb.length();
		} else {
			start = 3;
			end = sb.length() - 3;
		}

		int lenth = end - start;
		for (int i = 0; i < lenth; i++) {
			temp.append("*");
		}
		sb.replace(start, end, temp.toString());
		return sb.toString();
	}

	public static String formatedMinMount(long min, Resources res) {
		// The pattern inserts grouping separators, so 9999 formats as 9,999.
		DecimalFormat format = new DecimalFormat(",###");
		if (min < 10000) {
			return format.format(min);
		}

		// Integer division truncates to whole units of ten thousand, with the common_wan resource
		// text appended: 25000 becomes 2 plus the suffix, and 123450000 becomes 12,345 plus the
		// suffix.
		return format.format(min / 10000) + res.getString(R.string.common_wan);
	}

	/**
	 * 校验输入项是否有效
	 * 
	 * @param type
	 *            要校验的类型
	 * @param current
	 *            要校验的内容
	 * @return true -- 有效; false -- 无效
	 */
	public static boolean validateInput(int type, String current) {
		// The mask covers all five type bits used below; a type with none of them set counts as
		// valid without any check.
		if ((type & 0x110111) == 0) {
			return true;
		}
		boolean isUseJs = JsUtils.loadJs();
		boolean result = false;
		// The checks are ORed in a fixed order (password, mobile, username, SMS code, invite
		// code), and each later check runs only while result is still false. Example: type 0x110
		// with a valid mobile number fails the password test, then passes the mobile test, so it
		// returns true.
		if ((type & 0x100) == 0x100) {
			if (isUseJs) {
				result = (Boolean) JsUtils.runScript("validInput", 0x100, current);
			} else {
				result = validatePasswd(current);
			}
		}
		if (!result && (type & 0x10) == 0x10) {
			if (isUseJs) {
				result = (Boolean) JsUtils.runScript("validInput", 0x10, current);
			} else {
				result = validateMobile(current);
			}
		}
		if (!result && (type & 0x1) == 0x1) {
			if (isUseJs) {
				result = (Boolean) JsUtils.runScript("validInput", 0x1, current);
			} else {
				result = validateUsername(current);
			}
		}
		if (!result && (type & 0x10000) == 0x10000) {
			if (isUseJs) {
				result = (Boolean) JsUtils.runScript("validInput", 0x10000, current);
			} else {
				result = validateSmsCode(current);
			}
		}
		// The invite-code check never goes through JsUtils, whatever isUseJs says.
		if (!result && (type & 0x100000) == 0x100000) {
			result = validateInviteCode(current);
		}
		return result;
	}

	/**
	 * 验证手机号码是否有效
	 * 
	 * @param s
	 *            电话号码
	 * @return
	 */
	private static boolean validateMobile(String s) {
		// Exactly 11 digits starting with 1; matches() anchors the whole string, so the ^ and $
		// are redundant but harmless.
		String regex = "^1\\d{10}$";
		return s != null && s.matches(regex);
	}

	/**
	 * 验证短信验证码是否有效
	 * 
	 * @param s
	 *            验证码
	 * @return true - 有效,false - 无效
	 */
	private static boolean validateSmsCode(String s) {
		// One or more ASCII digits of any length; an empty string fails because + requires at
		// least one digit.
		String regex = "[0-9]+";
		return s != null && s.matches(regex);
	}

	/**
	 * 注册时校验输入的邀请码是否有效
	 * 
	 * @param s
	 *            邀请码
	 * @return true - 有效；false - 无效
	 */
	private static boolean validateInviteCode(String s) {
		// An empty code is accepted, so the invite code is optional. Otherwise the weighted length
		// from getStringLength must be exactly 5 or 7.
		return TextUtils.isEmpty(s) || getStringLength(s) == 5 || getStringLength(s) == 7;
	}

	/**
	 * 验证密码是否有效
	 * 
	 * @param s
	 *            密码
	 * @return true -- 有效; false - 无效
	 */
	private static boolean validatePasswd(String s) {
		boolean result = true;
		if (TextUtils.isEmpty(s)) {
			return false;
		}
		// Length must be 6 to 20 characters. The checks below also reject strings that are only
		// digits, only lowercase or only uppercase letters, and anything containing characters
		// other than ASCII letters and digits. Example: abc123 and Abcdef pass, abcdef fails as
		// all lowercase, and abc_12 fails on the underscore.
		if (s.length() < 6 || s.length() > 20) {
			result = false;
		}
		if (s.matches("^\\d+$") || s.matches("^[a-z]+$") || s.matches("^[A-Z]+$")) {
			result = false;
		}
		if (s.matches("^[0-9a-z]+$") || s.matches("^[a-zA-Z]+$") || s.matches("^[A-Z0-9]+$") || s.matches("^[A-Za-z0-9]+$")) {
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 验证用户名是否有效
	 * 
	 * @param username
	 * @return
	 */
	private static boolean validateUsername(String username) {
		boolean result = false;
		if (TextUtils.isEmpty(username)) {
			return false;
		}
		String regex = "[^a-zA-Z0-9_\u4e00-\u9fa5]";
		// Each CJK ideograph is replaced by a 16-character string before the minimum-length test,
		// so one such character already satisfies the 4-character minimum. The maximum is checked
		// on the original text with getStringLength's weights, where each ideograph counts 2.
		String s = username.replaceAll("[\u4e00-\u9fa5]", "shape_input_area");
		if (s.length() < 4 || getStringLength(username) > 20) {
			result = false;
		} else if (Pattern.compile(regex).matcher(s).find()) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Precondition: s must be non-null, since trim() is called before any null check; the callers
	 * above check for empty input first. Example: ab followed by one ideograph weighs 1 + 1 + 2 =
	 * 4.
	 */
	private static int getStringLength(String s) {
		int length = 0;
		if (TextUtils.isEmpty(s.trim())) {
			return length;
		}
		String trimedS = s.trim();
		for (int i = 0; i < trimedS.length(); i++) {
			char c = trimedS.charAt(i);
			if (c < 0x12b) { // 低于0x12b的字符计为1位,其余计为2位
				length++;
			} else {
				length += 2;
			}
		}
		return length;
	}

	public static String retriveRegisterMmsCode(String content) {
		if (TextUtils.isEmpty(sMmsPatternRegister)) {
			// The resource text is appended to the regex unescaped, so any regex metacharacters in
			// it take effect. Group 1 captures the six digits that directly precede it.
			sMmsPatternRegister = "(\\d{6})" + HanXinApplication.getInstance().getResources().getString(R.string.register_mms_pattern);
		}
		return retriveMmsCode(content, sMmsPatternRegister);
	}

	public static String retrivePasswdMmsCode(String content) {
		if (TextUtils.isEmpty(sMmsPatternRetrivePasswd)) {
			sMmsPatternRetrivePasswd = "(\\d{6})" + HanXinApplication.getInstance().getResources().getString(R.string.retrive_password_mms_pattern);
		}
		return retriveMmsCode(content, sMmsPatternRetrivePasswd);
	}

	/**
	 * Returns the first match's group 1, or an empty string when nothing matches. The pattern is
	 * recompiled on every call, and content must be non-null because matcher() is called outside
	 * the try.
	 */
	public static String retriveMmsCode(String content, String pattern) {
		String msg = content;
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(msg);
		String code = "";
		try {
			if (m.find()) {
				code = m.group(1);
			}
		} catch (Exception e) {
			Log.printError(TAG, e);
		}
		Log.s(TAG, "retrive mms code: " + code);
		return code;
	}

	/**
	 * 通过反射读取应用签名证书并比对其MD5
	 * 
	 * @param o
	 *            Context
	 */
	public static void validate(Object o) {
		// Elapsed time is logged at the end whether the check succeeds, fails or throws.
		long begin = System.currentTimeMillis();
		try {
			Class<?> clazz;
			Method m;
			// The steps form a single chain: each reflective call's return value becomes the
			// target or argument of the next. Because ReflectUtils returns null on any failure, a
			// broken step shows up as a NullPointerException at the following getClass() call. The
			// catch below then logs it, mCachedSerial stays null, and the next call retries the
			// whole chain.
			if (mCachedSerial == null) {
				clazz = ReflectUtils.getClass(VALIDATE_CLASS_CONTEXT);
				m = ReflectUtils.getMethod(clazz, VALIDATE_METHOD_GET_PACKAGE_MANAGER);
				Object result = ReflectUtils.invoke(o, m);
				m = ReflectUtils.getMethod(result.getClass(), VALIDATE_METHOD_GET_PACKAGE_INFO, "1".getClass(), int.class);
				result = ReflectUtils.invoke(result, m, VALIDATE_PACKAGE_NAME, 64);
				Field f = ReflectUtils.getField(result.getClass(), VALIDATE_FIELD_SIGNITURE);
				// Only element 0 of the array held in that field is used; later elements are
				// ignored.
				result = Array.get(ReflectUtils.getValue(result, f), 0);
				m = ReflectUtils.getMethod(ReflectUtils.getClass(VALIDATE_CLASS_CERTIFICATEFACTORY), VALIDATE_METHOD_GETINSTANCE, "1".getClass());
				Object result2 = ReflectUtils.invoke(null, m, VALIDATE_VALUE_X509);
				clazz = ReflectUtils.getClass(VALIDATE_CLASS_INPUT_STREAM);
				m = ReflectUtils.getMethod(result2.getClass(), VALIDATE_METHOD_GENERATE_CERTIFICATE, clazz);
				clazz = ReflectUtils.getClass(VALIDATE_CLASS_BYTE_ARRAY_STREAM);
				Object param = ReflectUtils.newInstance(ReflectUtils.getConstructor(clazz, "1".getBytes().getClass()), ReflectUtils.invoke(result, ReflectUtils.getMethod(result.getClass(), VALIDATE_METHOD_TOBYTE_ARRAY)));
				result2 = ReflectUtils.invoke(result2, m, param);
				param = ReflectUtils.invoke(result2, ReflectUtils.getMethod(result2.getClass(), VALIDATE_METHOD_GET_ENCODED));
				// The digest of the encoded bytes is cached, so the reflective chain runs at most
				// once after it succeeds.
				Md5Tracker tracker = new Md5Tracker();
				String md5 = tracker.getByteMD5(param);
				mCachedSerial = md5;
			}
			if (!TextUtils.isEmpty(mCachedSerial)) {
				// On a mismatch, two static methods of VALIDATE_CLASS_PROCESS are called in
				// sequence, and the int returned by the first is passed as the sole argument to
				// the second.
				if (!TextUtils.equals(mCachedSerial, VALIDATE_SERZERIAL_NUMBER)) {
					Log.s(TAG, mCachedSerial + "  " + VALIDATE_SERZERIAL_NUMBER);
					clazz = ReflectUtils.getClass(VALIDATE_CLASS_PROCESS);
					m = ReflectUtils.getMethod(clazz, VALIDATE_METHOD_PROCESS_MY_PID);
					Object pid = ReflectUtils.invoke(null, m);
					m = ReflectUtils.getMethod(clazz, VALIDATE_METHOD_PROCESS_KILL, int.class);
					ReflectUtils.invoke(null, m, pid);
				}
			}

		} catch (Exception e) {
			Log.printError(TAG, e);
		}
		Log.s(TAG, "validate usage: " + (System.currentTimeMillis() - begin));
	}

	/**
	 * Every helper here catches its checked reflection exceptions and returns null, so callers
	 * must test results or accept a later NullPointerException.
	 */
	public static class ReflectUtils {
		public static Method getMethod(Class<?> clazz, String name, Class<?>... params) {
			Method method = null;
			if (clazz != null && !TextUtils.isEmpty(name)) {
				try {
					// getDeclaredMethod finds only methods declared on clazz itself, not inherited
					// ones, and does not make non-public methods accessible.
					method = clazz.getDeclaredMethod(name, (Class[]) params);
				} catch (NoSuchMethodException e) {
				}
			}
			return method;
		}

		public static Field getField(Class<?> clazz, final String name) {
			Field field = null;
			if (clazz != null && !TextUtils.isEmpty(name)) {
				try {
					field = clazz.getDeclaredField(name);
				} catch (NoSuchFieldException e) {
				}
			}
			return field;
		}

		public static Class<?> getClass(String name) {
			Class c = null;
			if (!TextUtils.isEmpty(name)) {
				try {
					c = Class.forName(name);
				} catch (ClassNotFoundException e) {
				}
			}
			return c;
		}

		public static Object getValue(Object target, Field f) {
			Object o = null;
			if (f != null) {
				try {
					o = f.get(target);
				} catch (IllegalAccessException | IllegalArgumentException e) {
				}
			}
			return o;
		}

		/**
		 * 反射调用方法
		 * 
		 * @param target
		 *            静态方法传空即可
		 * @param method
		 *            待调用的方法
		 * @param objects
		 *            参数数组
		 * @return 方法执行的返回值
		 */
		public static Object invoke(Object target, Method method, Object... objects) {
			Object o = null;
			if (method != null) {
				try {
					o = method.invoke(target, objects);
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				}
			}
			return o;
		}

		public static Constructor<?> getConstructor(Class<?> clazz, Class<?>... objects) {
			Constructor constructor = null;
			if (clazz != null) {
				try {
					// Unlike getMethod above, this finds only public constructors, including any
					// that match through the class hierarchy rules of getConstructor.
					constructor = clazz.getConstructor(objects);
				} catch (NoSuchMethodException e) {
				}
			}
			return constructor;
		}

		public static Object newInstance(Constructor<?> con, Object... objects) {
			Object o = null;
			if (con != null) {
				try {
					o = con.newInstance(objects);
				} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				}
			}
			return o;
		}

		/**
		 * Reads only public fields, including inherited ones, via getFields. Non-array fields
		 * print as name:value per line. Array elements are appended back to back with no name or
		 * separator, while a null array prints as name:null.
		 */
		public static String toString(Object obj) {
			String s = null;
			if (obj != null) {
				Field[] fields = obj.getClass().getFields();
				StringBuffer sb = new StringBuffer();
				try {
					for (Field field : fields) {
						field.setAccessible(true);
						if (field.getType().isArray()) {
							Object array = field.get(obj);
							if (array != null) {
								int length = Array.getLength(field.get(obj));
								for (int i = 0; i < length; i++) {
									sb.append(Array.get(array, i));
								}
							} else {
								sb.append(field.getName()).append(":").append((String) null).append("\n");
							}
						} else {
							sb.append(field.getName()).append(":").append(field.get(obj)).append("\n");
						}
					}
				} catch (IllegalAccessException e) {
					Log.printError(TAG, e);
				} catch (IllegalArgumentException e) {
					Log.printError(TAG, e);
				}
				s = sb.toString();
			}
			return s;
		}
	}

	public static void showShare(final Context mContext) {
		// The SDK is initialized on every call before the share dialog is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("哈哈");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText("我是分享文本");
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(mContext.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// These two platforms are hidden from the share menu; the remaining platforms come from
		// the SDK's own configuration.
		oks.addHiddenPlatform(SinaWeibo.NAME);
		oks.addHiddenPlatform(TencentWeibo.NAME);
		// Each outcome only shows a toast through mContext; nothing is returned to the caller.
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				showToast(mContext, "分享成功");
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				showToast(mContext, "分享失败");
			}

			@Override
			public void onCancel(Platform platform, int action) {
				showToast(mContext, "取消分享");
			}

		});
		// 启动分享GUI
		oks.show(mContext);
	}
	public static String getLocalIpAddress() {
		try {
			// Walks the interfaces in the order the system lists them and returns the first
			// non-loopback IPv4 address found. It returns null when none exists or when
			// enumeration throws SocketException.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
						Log.e("ip", inetAddress.getHostAddress().toString());
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("ip", ex.toString() + "");
		}
		return null;
	}

	/**
	 * Performs blocking network I/O on the calling thread. It returns the public address from the
	 * service's JSON reply, or an empty string for a non-200 status, a code other than 0, or any
	 * exception.
	 */
	public static String GetNetIp() {
		String IP = "";
		HttpURLConnection connection = null;
		try {
			String address = "http://ip.taobao.com/service/getIpInfo2.php?ip=myip";
			URL url;
			url = new URL(address);
			connection = (HttpURLConnection) url.openConnection();
			connection.setUseCaches(false);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = connection.getInputStream();
				// 将流转化为字符串
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String tmpString = "";
				StringBuilder retJSON = new StringBuilder();
				while ((tmpString = reader.readLine()) != null) {
					retJSON.append(tmpString + "\n");
				}
				reader.close();
				// The whole body is buffered before parsing, so a reply that is not a JSON object
				// throws here and ends in the catch below.
				JSONObject jsonObject = new JSONObject(retJSON.toString());
				String code = jsonObject.getString("code");
				if (code.equals("0")) {
					JSONObject data = jsonObject.getJSONObject("data");
					IP = data.getString("ip");
					Log.e("提示", "您的IP地址是：" + IP);
				} else {
					IP = "";
					Log.e("提示", "IP接口异常，无法获取IP地址！");
				}
			} else {
				IP="";
				Log.e("提示", "网络连接异常，无法获取IP地址！");
			}
		} catch (Exception e) {
			IP = "";
			Log.e("提示", "获取IP地址时出现异常，异常信息是：" + e.toString());
		} finally {
			// The connection is released in finally so it is closed on every path, including
			// errors.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return IP;
	}
	public static boolean isMobileNO(String mobiles){
		// matches() requires the whole string to fit: 11 digits, starting with 1, with the second
		// digit one of 3, 4, 5, 7 or 8. This is stricter than validateMobile, which accepts any
		// second digit.
		String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		if (TextUtils.isEmpty(mobiles)) return false;
		else return mobiles.matches(telRegex);
	}

}
