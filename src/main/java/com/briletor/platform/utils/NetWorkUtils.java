/*
 * Builds and sends the app's HTTP requests to its backend and checks whether the device has a
 * usable network. Each public request method puts name/value pairs into a list, usually including
 * a channel entry that names the server operation, and passes the list, a target address and a
 * request key to basePostRequest, which forwards to baseRequest. With no callback, baseRequest
 * blocks on xUtils sendSync and returns the response body. With a callback, it sends
 * asynchronously, returns null, and later reports either the body or an error code. Pending
 * asynchronous requests are tracked by key in one shared static map, so starting a request cancels
 * any still-pending request under the same key. The class also holds the server and web-page
 * address constants, the parameter names, and helpers for reading a URL's content length and
 * spotting file URLs.
 */
package com.briletor.platform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.log.Log;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络工具类。<br/>
 */
public class NetWorkUtils {

    /**
     * Tag handed to the project Log helper for every message this class writes, including the
     * parameter list and target address of each request.
     */
    private final static String TAG = "NetWorkU";

    /**
     * Holds pending asynchronous request handlers, keyed by the methodKey given to baseRequest,
     * with at most one handler per key. The map is shared by every caller on every thread, so all
     * access goes through putHandler, removeAndCancel or remove, each of which synchronizes on the
     * map itself.
     */
    private static Map<String, HttpHandler<String>> sHandlerMap = new HashMap<String, HttpHandler<String>>();

    /**
     * Asks ConnectivityManager for the active network. Returns true only when one exists, it is
     * connected, and either its type equals the requested type or the request is
     * NET_WORK_TYPE_ALL. With no active network, getActiveNetworkInfo yields null and the result
     * is false rather than an exception. Example: with Wi-Fi connected, TYPE_MOBILE gives false
     * and NET_WORK_TYPE_ALL gives true.
     */
    private static boolean checkTypedNetWorkConnection(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected()
                && (info.getType() == type || type == NET_WORK_TYPE_ALL);
    }

    /**
     * True only when the active connected network is Wi-Fi. A connected mobile network on its own
     * gives false.
     */
    public static boolean checkWifiConnection(Context context) {
        return checkTypedNetWorkConnection(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * True only when the active connected network is a mobile network. A Wi-Fi connection on its
     * own gives false.
     */
    public static boolean checkMobileNetWorkConnection(Context context) {
        return checkTypedNetWorkConnection(context, ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * 检查是否有可用网络(WIFI、移动网络).
     * 
     * @param context
     * @return
     */
    public static boolean checkNetWorkConnection(Context context) {
        // NET_WORK_TYPE_ALL makes the type test pass for every type, so this is true whenever any
        // active network is connected.
        return checkTypedNetWorkConnection(context, NET_WORK_TYPE_ALL);
    }

    /**
     * 获取最新的app版本信息
     * 
     * @param versionCode
     * @return
     */
    public static String getRecentlyAppInfo(String versionCode) {
        // With a null callback, baseRequest blocks the calling thread until the response arrives
        // and returns the body, or null on failure. Like every callback-less overload in this
        // class, it therefore belongs off the UI thread.
        return getRecentlyAppInfo(versionCode, null);
    }

    /**
     * 获取最新的app版本信息
     *
     * @param versionCode
     * @return
     */
    public static String getRecentlyAppInfo(String versionCode, IAsyncResultCallback<String> callback) {
        // Sends the caller's versionCode and the fixed VALUE_APP_ID under channel
        // QueryAppVersionRequest to URL_DOMAIN_HOST_1. The SMS, SMS-check and advertisement
        // requests use that same address, so the channel value is what separates them.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_GET_RECENTLY_APP_INFO));
        params.add(new BasicNameValuePair(PARAM_CURRENT_VERSION, versionCode));
        params.add(new BasicNameValuePair(PARAM_APP_ID, VALUE_APP_ID));
        return basePostRequest(params, URL_GET_RECENTLY_APP_INFO, callback, METHOD_NAME_GET_RECENTLY_APP_INFO);
    }

    /**
     * 获取投资列表
     * 
     * @param order 排序字段
     * @param begin start index
     * @param end end index
     * @return
     */
    public static String getBorwowList(String order, String begin, String end) {
        // Blocking overload; it returns the list body, or null on failure.
        return getBorwowList(order, begin, end, null);
    }

    /**
     * 获取投资列表
     * 
     * @param order 排序字段
     * @param begin start index
     * @param end end index
     * @param callback
     * @return
     */
    public static String getBorwowList(String order, String begin, String end,
            IAsyncResultCallback<String> callback) {
        // The order argument is not put into the request. Only channel, an optional userId, begin
        // and end are sent.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_GET_BROWOW_LIST));
        Log.w("islog", HanXinApplication.getInstance().isLogin()+"");
        // userId is added only while the application reports a logged-in user, and getUserInfo()
        // is read only inside this branch. A logged-out caller's request carries no userId at all.
        if (HanXinApplication.getInstance().isLogin()) {
        	params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID,
                    HanXinApplication.getInstance().getUserInfo().userId));
        		Log.w("#userId#", HanXinApplication.getInstance().getUserInfo().userId);
		}
        // begin and end pass through unchanged, with no range check here. For example, "0" and
        // "10" reach the server exactly as given.
        params.add(new BasicNameValuePair(PARAM_GET_LIST_START_INDEX, begin));
        params.add(new BasicNameValuePair(PARAM_GET_LIST_END_INDEX, end));
        return basePostRequest(params, URL_GET_BROWOW_LIST_NEW, callback, METHOD_NAME_GET_BROWOW_LIST);
    }

    /**
     * 获取债权转让列表
     *
     * @param pageSize 每页条数
     * @param pageNo 页码
     * @param callback
     * @return
     */
    public static String getBorwowTransferList(int pageSize, int pageNo,
                                       IAsyncResultCallback<String> callback) {
        // Unlike most requests here, no channel entry is added. The integer paging values are
        // turned into strings by concatenation, so pageSize 10 and pageNo 2 become "10" and "2".
        // status is always the fixed value 7.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("pageSize", pageSize+""));
        params.add(new BasicNameValuePair("pageNo", pageNo+""));
        params.add(new BasicNameValuePair("status", "7"));
        return basePostRequest(params, URL_GET_BROWOW_TRANSFER_LIST, callback, METHOD_NAME_GET_BROWOW_TRANSFER);
    }

    /**
     * 购买债权转让
     *
     * @param userId 用户id
     * @param transferId 债权id
     * @param msgVerCode 验证码
     * @param callback
     * @return
     */
    public static String investBorwowTransfer(String userId, String transferId, String msgVerCode,
                                               IAsyncResultCallback<String> callback) {
        // Sends userId, the transfer id under the name "id", and the SMS code, again with no
        // channel entry. The target address itself is the request key, so a new purchase cancels
        // any purchase still pending asynchronously under that address.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userId", userId));
        params.add(new BasicNameValuePair("id", transferId));
        params.add(new BasicNameValuePair("msgVerCode", msgVerCode));
        return basePostRequest(params, URL_GET_BROWOW_TRANSFER_INVEST, callback, URL_GET_BROWOW_TRANSFER_INVEST);
    }
    


    /**
     * 找回密码，第二步
     * 
     * @param token token
     * @param passwd 新密码
     * @return
     */
    public static String retrivePasswd(String token, String passwd) {
        // Blocking overload; it returns the server's reply body, or null on failure.
        return retrivePasswd(token, passwd, null);
    }

    /**
     * 找回密码，第二步
     * 
     * @param token token
     * @param passwd 新密码
     * @return
     */
    public static String retrivePasswd(String token, String passwd,
            IAsyncResultCallback<String> callback) {
        // The new password is sent as given, without the DesUtil step that authenticate and
        // register apply. The token comes from the caller.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_RETRIVE_PASSWD));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_PASSWD, passwd));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_TOKEN, token));
        return basePostRequest(params, URL_RETRIVE_PASSWD, callback, METHOD_NAME_RETRIVE_PASSWD);
    }

    /**
     * 找回密码时效验验证码.
     * 
     * @param mobile
     * @param smsCode
     * @return
     */
    public static String validateSmscode(String mobile, String smsCode) {
        // Blocking overload of the SMS-code check.
        return validateSmscode(mobile, smsCode, null);
    }

    /**
     * 找回密码时效验验证码.
     * 
     * @param mobile
     * @param smsCode
     * @return
     */
    public static String validateSmscode(String mobile, String smsCode,
            IAsyncResultCallback<String> callback) {
        // Mobile number and code go to URL_DOMAIN_HOST_1 under channel FindPwdStepOneRequest. This
        // is the same address as getSmsCode, told apart only by the channel.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_VALIDATE_SMSCODE));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_MOBILE, mobile));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_SMSCODE, smsCode));
        return basePostRequest(params, URL_VALIDATE_SMSCODE, callback, METHOD_NAME_VALIDATE_SMSCODE);
    }

    /**
     * 获取验证码.
     * 
     * @param mobile
     * @param type
     * @return
     */
    public static String getSmsCode(String mobile, String type) {
        // Blocking overload of the SMS-code request.
        return getSmsCode(mobile, type, null);
    }

    /**
     * 获取验证码.
     * 
     * @param mobile
     * @param type
     * @return
     */
    public static String getSmsCode(String mobile, String type, IAsyncResultCallback<String> callback) {
        // type is forwarded unchanged under the name "type"; nothing here limits its value.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_GET_SMS_CODE));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_MOBILE, mobile));
        params.add(new BasicNameValuePair(PARAM_TYPE, type));
        return basePostRequest(params, URL_GET_SMS_CODE, callback, METHOD_NAME_GET_SMS_CODE);
    }

    /**
     * 投标
     * 
     * @param borrowId
     * @param investAmount
     * @param userId
     * @return
     */
    public static String invest(String borrowId, String investAmount, String smscode, String userId) {
        // This overload takes smscode before userId, while the five-argument overload takes userId
        // before smscode. The call reorders the arguments so each value lands in its matching
        // parameter, so watch the order when switching between the two.
        return invest(borrowId, investAmount, userId, smscode, null);
    }

    /**
     * 投标
     * 
     * @param borrowId
     * @param investAmount
     * @param userId
     * @return
     */
    public static String invest(String borrowId, String investAmount, String userId, String smscode,
            IAsyncResultCallback<String> callback) {
        // Marks the request as coming from Android through the os entry, then adds the borrow id,
        // amount, user id and SMS code. The target is URL_REFRESH_BORROW, the address
        // refreshBorrow also uses, which has the same value as URL_BORROW_INVEST. The two calls
        // differ in channel and in request key, so an invest never cancels a pending refresh.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_OS, VALUE_OS_ANDROID));
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_INVEST));
        params.add(new BasicNameValuePair(PARAM_BROWOW_ID, borrowId));
        params.add(new BasicNameValuePair(PARAM_INVEST_AMOUNT, investAmount));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userId));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_SMSCODE, smscode));
        return basePostRequest(params, URL_REFRESH_BORROW, callback, METHOD_INVEST);
    }

    /**
     * 修改登录密码
     * 
     * @param userId 用户id
     * @param oldPasswd 旧
     * @param newPasswd 新
     * @return
     */
    public static String modifyPasswd(String userId, String oldPasswd, String newPasswd) {
        // Blocking overload; it returns the server's reply body, or null on failure.
        return modifyPasswd(userId, oldPasswd, newPasswd, null);
    }

    /**
     * 修改登录密码
     * 
     * @param userId 用户id
     * @param oldPasswd 旧
     * @param newPasswd 新
     * @return
     */
    public static String modifyPasswd(String userId, String oldPasswd, String newPasswd,
            IAsyncResultCallback<String> callback) {
        // Both the old and the new password are sent as given, without the DesUtil step used at
        // login.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_MODIFY_PASSWD));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userId));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_OLD_PASSWD, oldPasswd));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_NEW_PASSWD, newPasswd));
        return basePostRequest(params, URL_MODIFY_PASSWD, callback, METHOD_MODIFY_PASSWD);
    }

    /**
     * 刷新账户信息
     * 
     * @param mobile
     * @param key
     * @return
     */
    public static String refreshAccount(String mobile, String key) {
        // Blocking overload; with it, baseRequest also stores the reply through SPUtils, because
        // the address is URL_REFRESH_ACCOUNT.
        return refreshAccount(mobile, key, null);
    }

    /**
     * 刷新账户信息
     * 
     * @param mobile
     * @param key
     * @return
     */
    public static String refreshAccount(String mobile, String key,
            IAsyncResultCallback<String> callback) {
        // Only key is sent, under the userId name. mobile is not used and no channel entry is
        // added.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, key));
        return basePostRequest(params, URL_REFRESH_ACCOUNT, callback, METHOD_NAME_REFRESH_ACCOUNT);
    }

    /**
     * 刷新Borrow
     * 
     * @param borrowId borrow标示
     * @return
     */
    public static String refreshBorrow(String borrowId) {
        // Blocking overload of the borrow refresh.
        return refreshBorrow(borrowId, null);
    }

    /**
     * 刷新Borrow
     * 
     * @param borrowId borrow标示
     * @return
     */
    public static String refreshBorrow(String borrowId, IAsyncResultCallback<String> callback) {
        // Sends channel RefreshBorrowRequest and the borrow id to the same address invest posts
        // to.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_REFRESH_BORROW));
        params.add(new BasicNameValuePair(PARAM_BROWOW_ID, borrowId));
        return basePostRequest(params, URL_REFRESH_BORROW, callback, METHOD_REFRESH_BORROW);
    }

    /**
     * 用户登录.
     * 
     * @param mobile
     * @param passwd
     * @return
     */
    public static String authenticate(String mobile, String passwd,
            IAsyncResultCallback<String> callback) {
        // The mobile number travels under the username parameter name.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_AUTH));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERNAME, mobile));
        try {
            // The password is replaced by DesUtil.ensPassword's output. If that call throws, the
            // stack trace is printed and the unchanged password is added instead, so exactly one
            // password entry is added on either path.
            passwd = DesUtil.ensPassword(passwd);
            params.add(new BasicNameValuePair(PARAM_ACOUNT_PASSWD, passwd));
        } catch (Exception e) {
            e.printStackTrace();
            params.add(new BasicNameValuePair(PARAM_ACOUNT_PASSWD, passwd));
        }
        // isDES is set to "1" after both branches, including the fallback one.
        params.add(new BasicNameValuePair("isDES", "1"));
        // With a null callback, baseRequest matches URL_AUTH and stores the body through
        // SPUtils.saveUserLoginInfo before returning it. The asynchronous path does not store it
        // here.
        return basePostRequest(params, URL_AUTH, callback, METHOD_NAME_AUTH);
    }

    /**
     * 用户登录.
     * 
     * @param mobile
     * @param passwd
     * @return
     */
    public static String authenticate(String mobile, String passwd) {
        // Blocking overload of the login request.
        return authenticate(mobile, passwd, null);
    }

    /**
     * 用户注册.
     * 
     * @param mobile
     * @param passwd
     * @param inviteCode
     * @return
     */
    public static String register(String mobile, String passwd, String smscode, String inviteCode,
            IAsyncResultCallback<String> callback) {
        // Adds the same os marker as invest. The password then goes through the same DesUtil step,
        // with the same fallback, as authenticate.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_OS, VALUE_OS_ANDROID));
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_REGISTER));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_MOBILE, mobile));
        try {
            passwd = DesUtil.ensPassword(passwd);
            params.add(new BasicNameValuePair(PARAM_ACOUNT_PASSWD, passwd));
        } catch (Exception e) {
            e.printStackTrace();
            params.add(new BasicNameValuePair(PARAM_ACOUNT_PASSWD, passwd));
        }
        params.add(new BasicNameValuePair("isDES", "1"));
        // The SMS and invite codes follow unchanged, after isDES.
        params.add(new BasicNameValuePair(PARAM_ACOUNT_SMSCODE, smscode));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_INVITE_CODE, inviteCode));
        return basePostRequest(params, URL_REGISTER, callback, METHOD_NAME_REGISTER);
    }

    /**
     * 用户注册.
     * 
     * @param mobile
     * @param passwd
     * @param inviteCode
     * @return
     */
    public static String register(String mobile, String passwd, String smscode, String inviteCode) {
        // Blocking overload of the registration request.
        return register(mobile, passwd, smscode, inviteCode, null);
    }

    /**
     * 获取广告.
     *
     * @param width
     * @param height
     * @return
     */
    public static String getAdvertisements(String id, String width, String height) {
        // Blocking overload of the advertisement request.
        return getAdvertisements(id, width, height, null);
    }

    /**
     * 获取广告.
     * 
     * @param id
     * @param width
     * @param height
     * @return
     */
    public static String getAdvertisements(String id, String width, String height,
            IAsyncResultCallback<String> callback) {
        // Posts to URL_DOMAIN_HOST_1 under channel QueryAdvertRequest. id, width and height are
        // forwarded as the caller formatted them, with no parsing here.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_NAME_ADVERTISEMENT));
        params.add(new BasicNameValuePair(PARAM_ADVERTISEMENT_ID, id));
        params.add(new BasicNameValuePair(PARAM_ADVERTISEMENT_WIDTH, width));
        params.add(new BasicNameValuePair(PARAM_ADVERTISEMENT_HEIGHT, height));
        return basePostRequest(params, URL_ADVERTISEMENT, callback, METHOD_NAME_ADVERTISEMENT);
    }

    /**
     * 获取经济人客户列表.
     * 
     * @param userId 用户id
     * @param begin start index
     * @param end end index
     * @param status 认证状态: 1 已认证 0 未认证 所有 不传
     * @param callback 回调
     * @return
     */
    public static String getBrokerCustomerList(String userId, String begin, String end,
            String status, IAsyncResultCallback<String> callback) {
        // Adds channel custInfo, the user id, status and the begin/end window, each without a
        // condition.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_GET_BROKER_CUSTOM_LIST));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userId));
        params.add(new BasicNameValuePair(PARAM_BROKER_SETATUS, status));
        params.add(new BasicNameValuePair(PARAM_GET_LIST_START_INDEX, begin));
        params.add(new BasicNameValuePair(PARAM_GET_LIST_END_INDEX, end));

        // The request key is the channel name, so a new customer-list request cancels any older
        // one still pending asynchronously.
        return basePostRequest(params, URL_GET_BROKER_CUSTOMER_LIST, callback, METHOD_GET_BROKER_CUSTOM_LIST);
    }

    /**
     * 获取经济人客户列表.
     * 
     * @param userId 用户id
     * @param begin start index
     * @param end end index
     * @param status 认证状态: 1 已认证 0 未认证 所有 不传
     * @return
     */
    public static String getBrokerCustomerList(String userId, String begin, String end, String status) {
        // Blocking overload of the customer-list request.
        return getBrokerCustomerList(userId, begin, end, status, null);
    }

    /**
     * 获取经济人信息
     * 
     * @param userId 用户id
     * @return
     */
    public static String getBrokerInfo(String userId) {
        // Blocking overload of the broker-summary request.
        return getBrokerInfo(userId, null);
    }

    /**
     * 获取经济人信息
     * 
     * @param userId 用户id
     * @return
     */
    public static String getBrokerInfo(String userId, IAsyncResultCallback<String> callback) {
        // Sends channel economicTotal with the user id, keyed by that channel name.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_GET_BROKER_INFO));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userId));

        return basePostRequest(params, URL_GET_BROKERR_INFO, callback, METHOD_GET_BROKER_INFO);
    }

    /**
     * 获得mainpage数据
     * 
     * @return
     */
    public static String getMainPageData() {
        // Blocking overload of the main-page request.
        return getMainPageData(null);
    }

    /**
     * 获得mainpage数据
     * 
     * @return
     */
    public static String getMainPageData(IAsyncResultCallback<String> callback) {
        // userId is added only for a logged-in user, read the same way as in getBorwowList. The
        // channel entry borrowIndex is always added after it.
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        Log.w("islog", HanXinApplication.getInstance().isLogin()+"");
        if (HanXinApplication.getInstance().isLogin()) {
        	params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID,
        			HanXinApplication.getInstance().getUserInfo().userId));
        	Log.w("#mainpage#", HanXinApplication.getInstance().getUserInfo().userId);
        }
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_GET_MAINPAGE_DATA));
        return basePostRequest(params, URL_GET_MAINPAGE_DATA, callback, METHOD_GET_MAINPAGE_DATA);
    }

    /**
     * 获取用户是不是新手
     * 
     * @param userid 用户id
     * @return
     */
    public static String isUserNewer(String userid) {
        // Blocking overload of the new-user check.
        return isUserNewer(userid, null);
    }

    /**
     * 获取用户是不是新手
     * 
     * @param userid 用户id
     * @return
     */
    public static String isUserNewer(String userid, IAsyncResultCallback<String> callback) {
        // Sends channel isRookie with the given user id to URL_GET_USER_IS_NEWER.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_GET_USER_IS_NEWER));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userid));
        return basePostRequest(params, URL_GET_USER_IS_NEWER, callback, METHOD_GET_USER_IS_NEWER);
    }

    /**
     * 获取经济人客户详情
     * 
     * @param userid
     * @param mobileNumber
     * @return
     */
    public static String getBrokerDetailInfo(String userid, String mobileNumber) {
        // Blocking overload of the customer-detail request.
        return getBrokerDetailInfo(userid, mobileNumber, null);
    }

    /**
     * 获取经济人客户详情
     * 
     * @param userid
     * @param mobileNumber
     * @return
     */
    public static String getBrokerDetailInfo(String userid, String mobileNumber,
            IAsyncResultCallback<String> callback) {
        // Identifies the customer by user id and mobile number under channel custStatus.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_GET_BBROKER_CUSTOMER_DETAIL));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userid));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_MOBILE, mobileNumber));
        return basePostRequest(params, URL_GET_BBROKER_CUSTOMER_DETAIL, callback,
                METHOD_GET_BBROKER_CUSTOMER_DETAIL);
    }

    /**
     * 获取经纪人的佣金明细.
     * 
     * @param userid
     * @param begin
     * @param end
     * @return
     */
    public static String getBrokerageDetail(String userid, String begin, String end) {
        // Blocking overload of the commission-detail request.
        return getBrokerageDetail(userid, begin, end, null);
    }

    /**
     * 获取经纪人的佣金明细.
     * 
     * @param userid
     * @param begin
     * @param end
     * @return
     */
    public static String getBrokerageDetail(String userid, String begin, String end,
            IAsyncResultCallback<String> callback) {
        // Same begin/end window parameters as the list requests, passed through without a range
        // check.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(PARAM_METHOD, METHOD_GET_BBROKERAGES));
        params.add(new BasicNameValuePair(PARAM_ACOUNT_USERID, userid));
        params.add(new BasicNameValuePair(PARAM_GET_LIST_START_INDEX, begin));
        params.add(new BasicNameValuePair(PARAM_GET_LIST_END_INDEX, end));

        return basePostRequest(params, URL_GET_BBROKERAGES, callback, METHOD_GET_BBROKERAGES);
    }

    // ==============地址=================

    public static final String URL_ACTIVITY_DOMAIN = "http://m.lendingplatform.example/";

    /** M站域名 */
    public static final String URL_M_DOMAIN = "http://m.lendingplatform.example/";

    /** H5域名 */
    public static final String URL_H5_DOMAIN = "http://ma.lendingplatform.example/";

    /**
     * Same value as URL_H5_DOMAIN, and URL_CURRENT_DOMAIN below also equals it. The page constants
     * use each name separately, so changing one name does not move the others.
     */
    public static final String URL_MA_DOMAIN = "http://ma.lendingplatform.example/";

    /**
     * Base for the broker pages. URL_BROKER_HOME, for example, is this domain followed by "#/" and
     * "brokerHome".
     */
    public static final String URL_CURRENT_DOMAIN = "http://ma.lendingplatform.example/";

    /**
     * Hash-route separator placed between a domain ending in a slash and a page name. Some pages
     * use "#" alone instead, and those are left as they are.
     */
    public static final String URL_SEPRATOR = "#/";

    /**
     * Has no trailing slash and is used directly as a full request address by the version, SMS,
     * SMS-check and advertisement calls.
     */
    public static final String URL_DOMAIN_HOST_1 = "http://tmgwapp.lendingplatform.example/service";

    /**
     * Ends in a slash, so the endpoint constants below append their paths directly.
     */
    public static final String URL_DOMAIN_HOST_2 = "http://mobileserver.lendingplatform.example/";

    public static final String BORROW_CURRENT_URL = "http://iweb.lendingplatform.example/currentMain/findCurrentInfo.do?channel=h5";

    /** 活期产品url */
    public static final String BORROW_CURRENT_HUO_URL = "http://m.lendingplatform.example/#currentProductInfo/";// +currentid

    /** 活期产品verifyurl */
    public static final String BORROW_CURRENT_HAN_URL = "http://m.lendingplatform.example/#/currentProductInfoSummary";

    /** 活期产品已经确认份额 */
    public static final String BORROW_CURRENT_STATED_URL = "http://m.lendingplatform.example/#/productInvestRecordList";

    /**
     * 活动入口地址
     */
    public static final String URL_EVENT = URL_ACTIVITY_DOMAIN + "#" + "brokerRule";

    /**
     * 分享给好友
     */
    public static final String URL_SHARE_TO_FREINDS = URL_CURRENT_DOMAIN + URL_SEPRATOR + "brokerHome";

    /**
     * 巅峰对决
     */
    public static final String URL_PRIVATE_FOR_MOBILE = URL_CURRENT_DOMAIN + URL_SEPRATOR + "brokerHome";

    /**
     * 我的经济人首页
     */
    public static final String URL_BROKER_HOME = URL_CURRENT_DOMAIN + URL_SEPRATOR + "brokerHome";

    /**
     * 我要放大地址
     */
    public static final String URL_BROKER_RULE = "file:///android_asset/html/activityRule.html";
    /**
     * 我要分享地址
     */
    public static final String URL_BROKER_SHARE = URL_M_DOMAIN + URL_SEPRATOR + "signup/";

    /**
     * Server operation names sent under the channel parameter. Because several requests share one
     * address, this value selects the operation, and it also serves as the request key in
     * sHandlerMap.
     */
    public static final String METHOD_NAME_AUTH = "LoginByAccountRequest";
    public static final String METHOD_NAME_REGISTER = "RegistRequest";
    public static final String METHOD_NAME_GET_SMS_CODE = "SmsRequest";
    public static final String METHOD_NAME_VALIDATE_SMSCODE = "FindPwdStepOneRequest";
    public static final String METHOD_NAME_RETRIVE_PASSWD = "FindPwdStepTwoRequest";
    public static final String METHOD_NAME_REFRESH_ACCOUNT = "RefreshAccountRequest";
    public static final String METHOD_REFRESH_BORROW = "RefreshBorrowRequest";

    /**
     * These also act as request keys, so each operation gets its own slot in sHandlerMap.
     */
    public static final String METHOD_INVEST = "invest";
    public static final String METHOD_MODIFY_PASSWD = "modify_passwd";
    public static final String METHOD_NAME_ADVERTISEMENT = "QueryAdvertRequest";
    public static final String METHOD_NAME_GET_BROWOW_LIST = "QueryBorrowInfoRequest";
    public static final String METHOD_NAME_GET_BROWOW_TRANSFER = "QueryTransferBorrowInfoRequest";
    public static final String METHOD_NAME_GET_RECENTLY_APP_INFO = "QueryAppVersionRequest";
    public static final String METHOD_GET_BROKER_CUSTOM_LIST = "custInfo";
    public static final String METHOD_GET_BROKER_INFO = "economicTotal";
    public static final String METHOD_GET_BBROKER_CUSTOMER_DETAIL = "custStatus";
    public static final String METHOD_GET_BBROKERAGES = "commissionInfo";
    public static final String METHOD_GET_MAINPAGE_DATA = "borrowIndex";
    public static final String METHOD_GET_USER_IS_NEWER = "isRookie";
    public static final String VALUE_OS_ANDROID = "android";

    /**
     * Built by concatenation: URL_AUTH is URL_DOMAIN_HOST_2 followed by
     * "user/userInfoLogin.action". baseRequest compares request addresses against this exact
     * string.
     */
    public static final String URL_AUTH = URL_DOMAIN_HOST_2 + "user/userInfoLogin.action";
    public static final String URL_REGISTER = URL_DOMAIN_HOST_2 + "user/userInfoRegis.action";
    /**
     * %1$s and %2$s are String.format positional slots, filled in by the caller in that order.
     */
    public static final String URL_SAFETY_GUARD = URL_M_DOMAIN + "#/safetyGuarantee?borrowId=%1$s&borrowType=%2$s";// 安全保障
    /**
     * These four addresses are the same value, so the channel entry alone tells the server what is
     * asked.
     */
    public static final String URL_GET_SMS_CODE = URL_DOMAIN_HOST_1;
    public static final String URL_VALIDATE_SMSCODE = URL_DOMAIN_HOST_1;
    public static final String URL_RETRIVE_PASSWD = URL_DOMAIN_HOST_2 + "user/findPwd.action";
    public static final String URL_REFRESH_ACCOUNT = URL_DOMAIN_HOST_2 + "user/refreshUser.action";
    /**
     * Same value as URL_BORROW_INVEST. Both invest and refreshBorrow post here.
     */
    public static final String URL_REFRESH_BORROW = URL_DOMAIN_HOST_2 + "borrow/investBorrow.action";
    public static final String URL_BORROW_INVEST = URL_DOMAIN_HOST_2 + "borrow/investBorrow.action";
    public static final String URL_MODIFY_PASSWD = URL_DOMAIN_HOST_2 + "user/changePwd.action";
    public static final String URL_ADVERTISEMENT = URL_DOMAIN_HOST_1;
    public static final String URL_GET_BROWOW_LIST = URL_DOMAIN_HOST_2 + "borrow/borrowInfo.action";
    public static final String URL_GET_BROWOW_LIST_NEW = URL_DOMAIN_HOST_2 + "borrow/borrowInfoApp.action";
    public static final String URL_GET_BROWOW_LIST_DETAIL = URL_DOMAIN_HOST_2 + "borrow/borrowDetail.action";
    /**
     * A full address on another host, not built from the host constants. The transfer list and
     * transfer purchase use these two addresses and send no channel entry.
     */
    public static final String URL_GET_BROWOW_TRANSFER_LIST = "http://iweb.lendingplatform.example//transfer/queryCreditTransferPage.do";
    public static final String URL_GET_BROWOW_TRANSFER_INVEST = "http://iweb.lendingplatform.example/transfer/buyTransfer.do";
    public static final String URL_GET_RECENTLY_APP_INFO = URL_DOMAIN_HOST_1;
    public static final String URL_GET_BROKER_CUSTOMER_LIST = URL_DOMAIN_HOST_2 + "economic/custInfo.action";
    public static final String URL_GET_BROKERR_INFO = URL_DOMAIN_HOST_2 + "economic/economicTotal.action";
    public static final String URL_GET_BBROKER_CUSTOMER_DETAIL = URL_DOMAIN_HOST_2 + "economic/custStatus.action";
    public static final String URL_GET_BBROKERAGES = URL_DOMAIN_HOST_2 + "economic/commissionInfo.action";
    public static final String URL_GET_MAINPAGE_DATA = URL_DOMAIN_HOST_2 + "borrow/borrowIndexApp.action";
    public static final String URL_GET_USER_IS_NEWER = URL_DOMAIN_HOST_2 + "invest/isRookie.action";

    //活期标的详情
    public static final String URL_BORROW_MORE_DETAIL = URL_M_DOMAIN + "#" + "productDetailInfo";
    /**
     * 标地介绍
     */
    public static final String URL_BORROW_INTRODUCTION = URL_M_DOMAIN + URL_SEPRATOR + "productDetail";
    /**
     * 标地投资记录
     */
    public static final String URL_BORROW_INVEST_RECORD = URL_M_DOMAIN + URL_SEPRATOR + "investRecord";
    /**
     * 投资记录页面
     */
    public static final String URL_TRADE_RECORD = URL_M_DOMAIN + URL_SEPRATOR + "investRecord";

    /**
     * 投资记录页面
     */
    public static final String URL_DETAIL_RECORD = URL_M_DOMAIN + URL_SEPRATOR + "tradeRecord";

    /**
     * 体验标投资记录页面
     */
    public static final String URL_EXPERIENCE = URL_M_DOMAIN + URL_SEPRATOR
            + "experienceRecord/userId=%1$s;isFuiouValid=%2$s;fromApp=true";

    /**
     * 筛选优惠卷
     */
    public static final String URL_SELECTCOUPON = URL_M_DOMAIN + "#" + "selectCoupon";
    /**
     * 立即充值
     */
    public static final String URL_CHARGE = URL_MA_DOMAIN + URL_SEPRATOR + "recharge";

    /** 我的账户页面 */
    public static final String URL_ACOUNT = URL_MA_DOMAIN + URL_SEPRATOR + "myAccount";
    /** 我的优惠券页面 */
    public static final String URL_COUPON = URL_M_DOMAIN + "#" + "myPrivilege";
    /** 我的提现页面 */
    public static final String URL_WITHDRAW = URL_MA_DOMAIN + URL_SEPRATOR + "withdraw";
    /** 我的充值记录页面 */
    public static final String CHARGE_RECORD_URL = URL_M_DOMAIN + "#" + "rechargeRecord";
    /** 我的提现记录页面 */
    public static final String WITHDRAW_RECORD_URL = URL_M_DOMAIN + "#" + "withdrawRecord";
    /** 我的合同页面 */
    public static final String URL_CONTRACT = URL_M_DOMAIN + "#" + "agreement";

    /**
     * 开通富友网址
     */
    public static final String URL_OPEN_FUYOU = URL_MA_DOMAIN + URL_SEPRATOR + "openFuyouAccount";
    /**
     * 设置页面
     */
    public static final String URL_MORE = URL_M_DOMAIN + URL_SEPRATOR + "andMore";

    /**
     * 修改密码页面.
     */
    public static final String URL_modif_passward = URL_M_DOMAIN + URL_SEPRATOR + "modifyTradePassword";
    /**
     * 忘记密码页面.
     */
    public static final String URL_forget_passward = URL_M_DOMAIN + URL_SEPRATOR + "forgetTradePassword";

    /**
     * 意见反馈
     */
    public static final String URL_FEEDBACK = URL_M_DOMAIN + "#/aboutSuggestion";
    /**
     * 关于我们
     */
    public static final String URL_ABOUT_US = URL_M_DOMAIN + "#/aboutBriletor";

    /** 新手指南 */
    public static final String URL_GUIDE = URL_MA_DOMAIN + URL_SEPRATOR + "greenHand";
    /** 会员信息 */
    public static final String URL_VIP_INFO = URL_M_DOMAIN + URL_SEPRATOR + "userProfile";

    /** 我的礼包 */
    public static final String URL_GIFT = URL_M_DOMAIN + URL_SEPRATOR + "myGift";

    /** 帮助中心 */
    public static final String URL_HELP_CENTER = URL_M_DOMAIN + URL_SEPRATOR + "helpCenter";

    /** 设置详情 */
    public static final String URL_SETTING_DETAIL = URL_M_DOMAIN + URL_SEPRATOR + "levelDetail";
    /** 设置微信 */
    public static final String URL_SETTING_WEIXIN = URL_M_DOMAIN + URL_SEPRATOR + "signInWx";

    /**
     * Prefix isLocalUrl checks for after lowercasing. URL_BROKER_RULE starts with it and so counts
     * as local.
     */
    public static final String FILE_SCHEMA = "file://";

    /**
     * 30 000 ms. baseRequest falls back to it whenever the given timeout is 0 or below, which is
     * every call through the four-argument basePostRequest.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 1000 * 30;
    /**
     * Sentinel meaning any network type in checkTypedNetWorkConnection. It must not equal any real
     * ConnectivityManager type value, or that type would also match every network.
     */
    public static final int NET_WORK_TYPE_ALL = -2;

    /**
     * Sent as appId with the version check.
     */
    public static final String VALUE_APP_ID = "1";

    /**
     * Names for the start and end of a requested list window, shared by the borrow list, broker
     * customer list and commission detail.
     */
    public static final String PARAM_GET_LIST_START_INDEX = "begin";
    public static final String PARAM_GET_LIST_END_INDEX = "end";
    public static final String PARAM_BROKER_SETATUS = "status";
    /**
     * The parameter name under which every METHOD_* operation name is sent.
     */
    public static final String PARAM_METHOD = "channel";
    public static final String PARAM_CURRENT_VERSION = "versionCode";
    public static final String PARAM_APP_ID = "appId";
    public static final String PARAM_OS = "os";
    /**
     * The name is spelled in lowercase as the server receives it, unlike the request key names.
     */
    public static final String PARAM_BROWOW_ID = "borrowid";
    /**
     * Capitalized as written; the server receives the name exactly as given.
     */
    public static final String PARAM_INVEST_AMOUNT = "InvestAmount";
    public static final String PARAM_ACOUNT_USERNAME = "username";
    public static final String PARAM_ACOUNT_MOBILE = "mobilenumber";
    public static final String PARAM_ACOUNT_PASSWD = "password";
    public static final String PARAM_ACOUNT_TOKEN = "token";
    public static final String PARAM_ACOUNT_OLD_PASSWD = "oldPwd";
    public static final String PARAM_ACOUNT_NEW_PASSWD = "newPwd";
    public static final String PARAM_ACOUNT_SMSCODE = "smsCode";
    /**
     * Capitalized as written; register sends the invite code under this name.
     */
    public static final String PARAM_ACOUNT_INVITE_CODE = "InvitedUserCode";
    /**
     * Used both for explicitly passed user ids and for the logged-in user's id added
     * automatically.
     */
    public static final String PARAM_ACOUNT_USERID = "userId";
    public static final String PARAM_ADVERTISEMENT_ID = "advertId";
    public static final String PARAM_ADVERTISEMENT_WIDTH = "advertWidth";
    public static final String PARAM_ADVERTISEMENT_HEIGHT = "advertHeight";
    public static final String PARAM_GET_BROWOW_LIST_ORDER = "order";
    public static final String VALUE_GET_BROWOW_LIST_DEFAULT_ORDER = "asc";
    public static final String PARAM_TYPE = "type";
    public static final String TYPE_SMS_REGISTER = "0";
    public static final String TYPE_SMS_RETRIVE_PASSWD = "1";
    public static final String TYPE_SMS_INVEST_BORROW = "2";

    public static final String TYPE_BORROW_RECOMEND = "0";
    public static final String TYPE_BORROW_NORMAL = "1";
    public static final String TYPE_ADVERTISEMENT_NORMAL = "1";

    /**
     * 请求网络
     * 
     * @param params url参数
     * @param url 请求地址
     * @param callback 回调
     * @param methodKey 放进请求队列的key
     * @return
     */
    public static String basePostRequest(List<NameValuePair> params, String url,
            IAsyncResultCallback<String> callback, String methodKey) {
        // Fixes the method to POST and passes timeout 0, so baseRequest uses
        // HTTP_REQUEST_TIMEOUT_MS.
        return baseRequest(params, url, HttpRequest.HttpMethod.POST, 0, callback, methodKey);
    }

    /**
     * 请求网络
     * 
     * @param params url参数
     * @param url 请求地址
     * @param timeout 超时时间（毫秒）
     * @param callback 回调
     * @param methodKey
     * @return
     */
    public static String basePostRequest(List<NameValuePair> params, String url, int timeout,
            IAsyncResultCallback<String> callback, String methodKey) {
        // Caller-chosen timeout in milliseconds. For example, 5000 gives 5 s, while 0 or a
        // negative value still falls back to 30 s.
        return baseRequest(params, url, HttpRequest.HttpMethod.POST, timeout, callback, methodKey);
    }

    /**
     * 请求网络
     * 
     * @param params url参数
     * @param url 请求地址
     * @param method 方法：POST or GET
     * @param timeout 超时时间（毫秒）
     * @param callback 回调
     * @param methodKey
     * @return 请求为同步方式时直接返回网络请求结果
     */
    public static String baseRequest(List<NameValuePair> params, String url,
            HttpRequest.HttpMethod method, int timeout, IAsyncResultCallback<String> callback,
            final String methodKey) {
        // Stays null on the asynchronous path and on every failure, so a null return cannot tell
        // the two apart.
        String result = null;
        // Cancels and drops any pending asynchronous handler under the same key before starting,
        // on the blocking path too. This keeps at most one tracked request per key; a null key
        // also works, since HashMap allows one null key.
        removeAndCancel(methodKey);

        RequestParams mRequestParams = new RequestParams();
        // A null list becomes empty, so the log line and addQueryStringParameter always get a
        // list.
        if (params == null) {
            params = new ArrayList<NameValuePair>();
        }
        Log.s(TAG, params.toString());
        // Entries are attached as query-string parameters even for POST, so they travel in the
        // request address rather than in a form body.
        mRequestParams.addQueryStringParameter(params);
        // A new HttpUtils is created for each request with the chosen timeout. For example, 0
        // becomes 30000 and 12000 stays 12000.
        HttpUtils httpUtils = new HttpUtils(timeout > 0 ? timeout : HTTP_REQUEST_TIMEOUT_MS);
        Log.s(TAG, "baseRequest url: " + url);
        // A null callback selects the blocking path; any other value sends asynchronously and
        // returns at once.
        if (callback == null) {
            try {
                // Runs on the calling thread and may throw HttpException or IOException; both are
                // caught below.
                ResponseStream responseStream = httpUtils.sendSync(method, url, mRequestParams);
                if (responseStream != null) {
                    result = responseStream.readString();
                    // Exact string match against the two constants, so an address with extra text
                    // appended would not trigger the save. The body is stored before it is
                    // returned, so stored login state is current by the time the caller sees it.
                    if (URL_AUTH.equals(url) || URL_REFRESH_ACCOUNT.equals(url)) {
                        SPUtils.saveUserLoginInfo(result);
                    }
                }
            } catch (HttpException e) {
                // Errors are logged and not rethrown; the method then returns null.
                Log.printError(TAG, e);
            } catch (IOException e) {
                Log.printError(TAG, e);
            }
        } else {
            // 异步请求
            RequestCallBack<String> httpCallBack = new RequestCallBack<String>() {

                // Drops the map entry before reporting, so a finished request is not later
                // cancelled by removeAndCancel. A null responseInfo is reported as a null result.
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    remove(methodKey);
                    callback.onResult(responseInfo != null ? responseInfo.result : null);
                }

                // Also drops the entry, then reports only the numeric exception code; msg is not
                // passed on.
                @Override
                public void onFailure(HttpException error, String msg) {
                    remove(methodKey);
                    callback.onError(error.getExceptionCode());
                }
            };
            // send returns immediately. The handler is stored under the key so that a later
            // request with the same key can cancel it.
            HttpHandler<String> handler = httpUtils.send(method, url, mRequestParams, httpCallBack);
            putHandler(methodKey, handler);
        }
        // The body on the blocking path, otherwise null.
        return result;
    }

    /**
     * 根据url发送一次http请求，获取请求内容的长度.
     * 
     * @param url
     * @return
     */
    public static final int getUrlContentLength(String url) {

        // Stays 0 for an empty or null URL and on any I/O failure. URLConnection.getContentLength
        // reports -1 when the response gives no length, so callers can see -1, 0 or the real
        // length.
        int contentLength = 0;
        if (!TextUtils.isEmpty(url)) {
            try {
                URL downUrl = new URL(url);
                // openConnection does not connect. The later getContentLength call opens the
                // connection and reads the headers.
                URLConnection connection = downUrl.openConnection();
                try {
                    // Only the header value is read; the body is never fetched.
                    contentLength = connection.getContentLength();
                } finally {
                    // The finally block disconnects HTTP connections even when reading the length
                    // throws.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException, for example from a missing file: URL or an HTTP 404, is
                // logged the same way as any other IOException.
                Log.printError(TAG, e);
            } catch (IOException e) {
                Log.printError(TAG, e);
            }
        }
        return contentLength;
    }

    /**
     * Overwrites any previous handler under the key without cancelling it, which is why
     * baseRequest calls removeAndCancel first.
     */
    private static final void putHandler(String key, HttpHandler<String> handler) {
        synchronized (sHandlerMap) {
            sHandlerMap.put(key, handler);
        }
    }

    /**
     * Removal and cancel happen under one lock, so no other thread can read or replace the handler
     * in between.
     */
    private static final void removeAndCancel(String key) {
        synchronized (sHandlerMap) {
            HttpHandler<String> handler = sHandlerMap.remove(key);
            if (handler != null) {
                handler.cancel();
            }
        }
    }

    /**
     * Removes without cancelling. Used when a request has already finished, so its handler is
     * simply dropped.
     */
    private static final void remove(String key) {
        synchronized (sHandlerMap) {
            sHandlerMap.remove(key);
        }
    }

    /**
     * 判断是否是local的url.
     * 
     * @return
     */
    public static boolean isLocalUrl(String url) {
        // Null and empty strings are not local.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.toLowerCase(Locale.ENGLISH).startsWith(FILE_SCHEMA);
    }

    /**
     * Private constructor: every member is static, so the class is never instantiated.
     */
    private NetWorkUtils() {
    }

}
