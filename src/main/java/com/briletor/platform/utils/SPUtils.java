/*
 * Keeps the app's local state in one private SharedPreferences file. The static accessors reach it
 * through sp(), which resolves it from the application instance, while putString and getString
 * take the Context from the caller. Writes go through commit(), so a value reaches storage before
 * the call returns and a read right after sees it. String reads default to "", so a missing key
 * and a stored empty value look the same. Fields of the logged-in user are not stored on their
 * own: getField parses the saved user JSON again on every call.
 */
package com.briletor.platform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.briletor.platform.HanXinApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的本地存储 (一个 SharedPreferences 文件): 登录用户的 JSON 及其字段, 手势密码, 绑定的银行卡,
 * 实名信息, 计时器和日志文件的记录, 以及 JS 接口存取的键值.
 */
public class SPUtils {

	/**
	 * putString and getString use this same file with a caller-chosen key, so such a key equal to
	 * one of the constants below reads or replaces that value.
	 */
	private static final String PREFERENCES_NAME = "platform";

	private static final String KEY_USER_LOGIN_INFO = "user_login_info";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_LOGIN_COUNT = "login_count";
	private static final String KEY_GESTURE_PWD = "gesture_pwd";
	private static final String KEY_GESTURE_PWD_ENABLE = "gesture_pwd_enable";
	private static final String KEY_TIMER_BEGIN_TIME = "timer_begin_time";
	private static final String KEY_BINDED_BANK_NAME = "binded_bank_name";
	private static final String KEY_BINDED_BANK_NUM = "binded_bank_num";
	private static final String KEY_BINDED_BANK_CODE = "binded_bank_code";
	private static final String KEY_REAL_NAME = "real_name";
	private static final String KEY_REAL_NAME_ID = "real_name_id";
	private static final String KEY_TEM_DATA = "tem_data";
	private static final String KEY_WITHDRAW_PWD = "withdraw_pwd";
	private static final String KEY_LOG_FILE_NAME = "log_file_name";
	private static final String KEY_LOG_FILE_LENGTH = "log_file_length";
	/**
	 * saveMd5 prepends this to the path, so the path /data/a.apk is stored under md5_/data/a.apk.
	 */
	private static final String KEY_MD5_PREFIX = "md5_";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Needs HanXinApplication.getInstance() to return the running application; it is called afresh
	 * on each access and nothing is cached in this class.
	 */
	private static SharedPreferences sp() {
		return getPreferences(HanXinApplication.getInstance());
	}

	private static void put(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	private static String get(String key) {
		// Storing null through putString removes the key on Android, after which this returns ""
		// as well.
		return sp().getString(key, "");
	}

	/** 保存登录用户的 JSON (登录, 刷新用户信息的应答) */
	public static void saveUserLoginInfo(String json) {
		put(KEY_USER_LOGIN_INFO, json);
	}

	/** 保存内存中用户信息的 JSON, 与登录应答存在同一处 */
	public static void saveUserInfo(String json) {
		// Shares the key with saveUserLoginInfo, so whichever of the two ran last decides what
		// getField reads.
		saveUserLoginInfo(json);
	}

	public static String getUserLoginInfo() {
		return get(KEY_USER_LOGIN_INFO);
	}

	/**
	 * 登录用户 JSON 中的一个字段; 没有时返回 "", 不返回 null.
	 */
	public static String getField(String key) {
		String json = getUserLoginInfo();
		if (TextUtils.isEmpty(json)) {
			return "";
		}
		try {
			JSONObject o = new JSONObject(json);
			// isNull is checked first because optString turns a JSON null into the text "null":
			// with {"userId":null} this returns "", and with {"userId":42} it returns "42".
			return o.isNull(key) ? "" : o.optString(key, "");
		} catch (JSONException e) {
			// Stored text that is not a JSON object also yields "".
			return "";
		}
	}

	/** 用户类别 (1 为新手), 即登录用户 JSON 中的字段 */
	public static String getCategory(String key) {
		return getField(key);
	}

	public static void saveUsername(String username) {
		put(KEY_USERNAME, username);
	}

	public static String getSavedUsername() {
		return get(KEY_USERNAME);
	}

	public static void saveLoginCount(int count) {
		sp().edit().putInt(KEY_LOGIN_COUNT, count).commit();
	}

	public static int getLoginCount() {
		return sp().getInt(KEY_LOGIN_COUNT, 0);
	}

	public static void setGesturePwd(String pwd) {
		put(KEY_GESTURE_PWD, pwd);
	}

	public static String getGesturePwd() {
		return get(KEY_GESTURE_PWD);
	}

	public static void setGesturePwdEnable(boolean enable) {
		sp().edit().putBoolean(KEY_GESTURE_PWD_ENABLE, enable).commit();
	}

	public static boolean isGesturePwdEnable() {
		return sp().getBoolean(KEY_GESTURE_PWD_ENABLE, false);
	}

	public static void saveLastTimerBeginTime(long time) {
		sp().edit().putLong(KEY_TIMER_BEGIN_TIME, time).commit();
	}

	public static long getLastTimerBeginTime() {
		return sp().getLong(KEY_TIMER_BEGIN_TIME, 0);
	}

	public static void saveBindedCardInfo(String bankName, String cardNo, String bankCode) {
		// The three card values go in one commit, so they are saved together or not at all.
		sp().edit().putString(KEY_BINDED_BANK_NAME, bankName).putString(KEY_BINDED_BANK_NUM, cardNo)
				.putString(KEY_BINDED_BANK_CODE, bankCode).commit();
	}

	public static String getBindedBankName() {
		return get(KEY_BINDED_BANK_NAME);
	}

	public static String getBindedBankNum() {
		return get(KEY_BINDED_BANK_NUM);
	}

	/** 绑定卡号的后四位 */
	public static String getBindedBankNumTail() {
		String num = getBindedBankNum();
		// Keeps the last four characters, so 1234567890 gives 7890; a value of four characters or
		// fewer, "" included, is returned whole.
		return num.length() > 4 ? num.substring(num.length() - 4) : num;
	}

	public static String getBindedBankCode() {
		return get(KEY_BINDED_BANK_CODE);
	}

	public static void saveRealNameInfo(String name, String idNumber) {
		sp().edit().putString(KEY_REAL_NAME, name).putString(KEY_REAL_NAME_ID, idNumber).commit();
	}

	public static String getRealName() {
		return get(KEY_REAL_NAME);
	}

	public static String getRealNameID() {
		return get(KEY_REAL_NAME_ID);
	}

	/** 暂存的数据 (如充值订单号) */
	public static void saveTemData(String data) {
		put(KEY_TEM_DATA, data);
	}

	public static String getWithDrawPwd() {
		return get(KEY_WITHDRAW_PWD);
	}

	public static void saveLogFileInfo(String fileName, long length) {
		sp().edit().putString(KEY_LOG_FILE_NAME, fileName).putLong(KEY_LOG_FILE_LENGTH, length).commit();
	}

	public static String getLastSaveLogFileName(String defaultName) {
		// Unlike the other string reads, the caller chooses what comes back when no name is saved.
		return sp().getString(KEY_LOG_FILE_NAME, defaultName);
	}

	public static long getLastSaveLogFileLength() {
		return sp().getLong(KEY_LOG_FILE_LENGTH, 0);
	}

	/** 下载文件的 MD5, 以文件路径为键 */
	public static void saveMd5(String path, String md5) {
		put(KEY_MD5_PREFIX + path, md5);
	}

	public static void putString(String key, Context context, String value) {
		// Uses the caller's Context rather than the application instance, yet opens the same file
		// as the other accessors.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static String getString(String key, Context context) {
		return getPreferences(context).getString(key, "");
	}
}
