/*
 * Wraps the app's HTTP calls to its backend. Most methods send a POST with their arguments as body
 * parameters and return at once, with the response delivered later to a callback. The xUtils-based
 * methods build a fresh HttpUtils for each request and hand the raw response String to a
 * RequestCallBack. getBankList instead goes through one process-wide Volley RequestQueue, obtained
 * from sharedQueue and stored by the constructor, and delivers a JSONObject to Volley listeners.
 * Endpoints are constants, some absolute and some formed from ROOT_DOMAIN plus a relative path,
 * next to the field names used as body keys.
 */
package com.briletor.platform.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances carry the Context read by showError and the shared queue used by getBankList. The
 * static methods need no instance, and the other instance methods read no instance fields.
 */
public class HXHttpUtils {

	/**
	 * Relative path only. BANK_INFO_URL, banklist and banklist_url repeat the same path, so moving
	 * this endpoint means updating each of them.
	 */
	public final static String BANK_INFO = "account/findBankLimit.do";

	public final static String CHARGE_RESULT = "orders/findOrdersDetail.do";

	public final static String FINDAUTH = "lianlianApp/findAuth.do";

	/**
	 * Set by the constructor and read only by showError to show the Toast. It is public, so
	 * callers can replace it after construction.
	 */
	public Context mContext;
	public JSONObject jobj;
	public JSONArray jarray;
	/**
	 * Assigned from sharedQueue in the constructor, so every instance holds the same queue object.
	 */
	public RequestQueue queue;

	public static final String URL_ISNEW = "http://app.lender.example/invest/isRookie.action";

	public static final String URL_SUMMARY = "http://app.lender.example/cashier/summary.action";
	public static final String URL_Available = "http://www.lender.example/CouponControl/findUserCouponListForApp.do";
	/**
	 * The trailing question mark leaves an empty query string. getAvailableCoupon_withdraw still
	 * sends userId as a body parameter, not in the URL.
	 */
	public static final String URL_Available_withdraw = "http://www.lender.example/CouponControl/findUserWithdrawCouponCount.do?";
	public static final String URL_Available_Acount = "http://www.lender.example/CouponControl/findUserCouponTypeList.do";
	public static final String URL_Available_Golden = "http://svc.lender.example/experience/queryExperienceAccountList.do";

	public static final String URL_WITHDRAW_CHARGE = "http://www.lender.example/account/calculatePrice.do";
	public static final String URL_GET_BROKERR_INFO= "http://app.lender.example/economic/economicTotal.action";
	
	/**
	 * Unlike their neighbours these three are not final, so any code can reassign them.
	 * toRefreshUserInfo, toGetContract_checkout and toGetVersion read the current value each time
	 * they are called.
	 */
	public static String REFRESH_USERINFO = "http://app.lender.example/user/refreshUser.action";
	public static String GetContract_checkout = "http://www.lender.example/CouponControl/findContractDetail.do";
	public static String GetVersion = "http://app.lender.example/text/version.action";
	public static final String GETMEMBER_LEVER = "http://app.lender.example/member/memberlable.action";

	public static final String GETMEMBER = "http://www.lender.example/VipClubController/findVipInfo.do?";

	public static final String GETSMS_IP = "http://app.lender.example/weixin/getAdd.action";
	public static final String GETSMS = "http://svc.lender.example/user/getMsgCodes.do";
	public static final String GETSMS_new = "http://svc.lender.example/user/encryptIp.do";

	public static final String GETKey_regis = "http://app.lender.example/sms/messageTicket.action";
	public static final String GETSMS_regis = "http://app.lender.example/sms/regisSend.action";

	public static final String WITHDRAW = "account/appGetUserPrice.do";

	public static final String getProvice = "account/findAreaList.do";
	public static final String getLianLian = "lianlianApp/appSdkPassWord.do";
	public static final String getBranch = "lianlianApp/queryBankNameList.do";
	public static final String getWeiXin_url = "http://app.lender.example/weixin/getOrder.action";
	public static final String getGetTransferDetail_url = "http://app.lender.example/cashier/transferDetail.action";
	public static final String getInvest_url = "http://app.lender.example/borrow/investBorrow.action";
	public static final String getConfirm_url = "http://www.lender.example//transfer/confirmTransfer.do";
	public static final String getRevocation_url = "http://www.lender.example//transfer/cancelTransfer.do";
	public static final String getTransferDetail_url = "http://www.lender.example/transfer/queryCreditTransferPageById.do?";
	public static final String getTransferRecord_url = "http://www.lender.example//transfer/queryCreditTransferPage.do?";
	public static final String checkSaveCard = "lianlianApp/findCardBin.do";
	public static final String cardNum = "card_no";

	/**
	 * Ends with a slash, so the suffixes below are appended without a leading one. For example,
	 * ROOT_DOMAIN plus "account/findBankLimit.do" gives BANK_INFO_URL.
	 */
	public final static String ROOT_DOMAIN ="http://www.lender.example/";
	/**
	 * toFindAuth posts to this URL using the three key constants that follow it as the body field
	 * names.
	 */
	public final static String FINDAUTH_URL =ROOT_DOMAIN+ "lianlianApp/findAuth.do";
	public final static String FINDAUTH_USERID = "userId";
	public final static String FINDAUTH_NAME = "name";
	public final static String FINDAUTH_IDCARD = "idCard";

	public final static String BANK_INFO_URL = ROOT_DOMAIN+"account/findBankLimit.do";
	public final static String BANK_CODE = "bankCode";

	public final static String banklist = "account/findBankLimit.do";
	public final static String banklist_url = ROOT_DOMAIN+"account/findBankLimit.do";

	public final static String CHARGE_RESULT_URL = ROOT_DOMAIN+"orders/findOrdersDetail.do";
	public final static String charge_result_order = "orderId";
	public final static String charge_result_userId = "userId";

	public final static String WITHDRAW_URL = ROOT_DOMAIN+"account/appGetUserPrice.do";
	public final static String WITHDRAW_USERID = "userId";
	public final static String WITHDRAW_PRICE = "price";
	public final static String WITHDRAW_PWD = "password";
	public final static String WITHDRAW_CODE = "code";
	public final static String WITHDRAW_TEL = "phonenumber";
	public final static String WITHDRAW_BANKNAME = "bank_name";
	public final static String WITHDRAW_PROVINCE = "provinceCode";
	public final static String WITHDRAW_CITY = "cityCode";

	public final static String checkSaveCard_url = ROOT_DOMAIN+"lianlianApp/findCardBin.do";

	public final static String URL_ExpectInCome = ROOT_DOMAIN+"repay/calculatePrice.do";

	public final static String getProvice_url = ROOT_DOMAIN+"account/findAreaList.do";
	public final static String withdraw_provice = "province";

	public final static String getBranch_url = ROOT_DOMAIN+"lianlianApp/queryBankNameList.do";
	/**
	 * The key is "bank_code" even though the constant is CARD_NO, so getBranchBank sends its
	 * card_no argument under "bank_code".
	 */
	public final static String CARD_NO = "bank_code";
	public final static String BRABANK_NAME = "brabank_name";
	public final static String CITY_CODE = "city_code";

	/**
	 * lianlian_price and lianlian_money_order hold the same key "money_order". toGetLianLianParams
	 * uses the latter, so changing only lianlian_price has no effect there.
	 */
	public final static String getLianLian_url = ROOT_DOMAIN+"lianlianApp/appSdkPassWord.do";
	public final static String lianlian_price = "money_order";
	public final static String lianlian_user_id = "user_id";
	public final static String lianlian_bank_name = "bank_name";
	public final static String lianlian_card_no = "card_no";
	public final static String lianlian_bankCode = "bankCode";
	public final static String lianlian_notify_url = "notify_url";
	public final static String lianlian_risk_item = "risk_item";
	public final static String lianlian_money_order = "money_order";

	/**
	 * Static, so no instance or Context is needed. It posts userId, and the callback receives the
	 * response body as a String.
	 */
	public static void getBrokerInfo(String userId, RequestCallBack<String> callBack){
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		// A new HttpUtils per call means no client settings are shared between requests. A timeout
		// set on one instance would not apply to the next.
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,URL_GET_BROKERR_INFO,params,callBack);
	}

	public void showError(){
		// Needs mContext to be a valid Context, which requires an instance built through the
		// constructor or a field assigned by hand.
		Toast.makeText(mContext,R.string.error_message_network_error, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 刷新用户信息
	 * @param callBack
	 * @param userId
	 */
	public static void toRefreshUserInfo(RequestCallBack<String> callBack,String userId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// Reads REFRESH_USERINFO at call time, so a reassigned value takes effect on the next
		// call.
		util.send(HttpRequest.HttpMethod.POST, REFRESH_USERINFO, params, callBack);
	}

	/**
	 * 获取合同详情
	 * @param callBack
	 * @param borrowId
	 */
	public static void toGetContract_checkout(RequestCallBack<String> callBack,String borrowId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("borrowId", borrowId);
		util.send(HttpRequest.HttpMethod.POST, GetContract_checkout, params, callBack);
	}
	/**
	 * 获取版本
	 * @param callBack
	 */
	public static void toGetVersion(RequestCallBack<String> callBack){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// An empty RequestParams still makes this a POST, just with no body fields.
		// toGetTransferDetail and getProvice get the same effect by calling the send overload that
		// takes no params.
		util.send(HttpRequest.HttpMethod.POST, GetVersion, params, callBack);
	}



	/**
	 * Created lazily on the first sharedQueue call and then kept for the life of the process.
	 */
	private static RequestQueue sQueue;

	/**
	 * The static synchronized method locks on the class, so two threads racing on the first call
	 * create only one queue. Storing the application context, rather than the Context passed in,
	 * keeps the long-lived queue from holding on to an Activity. A null context fails only while
	 * the queue is still unset, because later calls never touch the argument.
	 */
	public static synchronized RequestQueue sharedQueue(Context context) {
		if (sQueue == null) {
			sQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
		return sQueue;
	}

	/**
	 * Keeps the caller's Context as given, which may be an Activity, while the queue itself is
	 * built from the application context.
	 */
	public HXHttpUtils(Context context) {
		mContext = context;
		queue = sharedQueue(context);
	}

	public void toFindAuth(RequestCallBack<String> callBack,String userid,String name,String idcard){
		RequestParams params = new RequestParams();
		params.addBodyParameter(FINDAUTH_USERID,userid);
		params.addBodyParameter(FINDAUTH_NAME,name);
		params.addBodyParameter(FINDAUTH_IDCARD, idcard);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,FINDAUTH_URL,params,callBack);
	}
	public void getBankList(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		// The cast to JSONObject picks the constructor overload that takes a JSON body, and null
		// means no body is sent. Volley parses the response into a JSONObject and calls listener
		// or errorListener. Unlike getUserBindedCardInfo, which targets the same URL, no bankCode
		// is sent here.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,BANK_INFO_URL,(JSONObject) null,listener,errorListener);
		queue.add(request);
	}

	/**
	 * Same endpoint as getBankList, but through xUtils with a bankCode field and a String
	 * response.
	 */
	public static void getUserBindedCardInfo(RequestCallBack<String> callBack,String bankCode){
		RequestParams params = new RequestParams();
		params.addBodyParameter(BANK_CODE,bankCode);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,BANK_INFO_URL,params,callBack);
	}

	/**
	 * Sends the card number under the "card_no" key taken from lianlian_card_no.
	 */
	public void checkIfSaveCard(String card_no, RequestCallBack<String> callback){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(lianlian_card_no, card_no);
		util.send(HttpRequest.HttpMethod.POST, checkSaveCard_url, params, callback);
	}

	/**
	 * Posts orderId and userId. The order argument fills the "orderId" field.
	 */
	public static  void getChargeResult(RequestCallBack<String> callBack,String order,String userId){
		RequestParams params = new RequestParams();
		params.addBodyParameter(charge_result_order,order);
		params.addBodyParameter(charge_result_userId,userId);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,CHARGE_RESULT_URL,params,callBack);
	}


	/**
	 * @param bankCode 银行代号
	 * @param bank_name 银行名称
	 */
	public void toGetLianLianParams(RequestCallBack<String> callback,String bankCode,String bank_name,String price
	,String user_id,String card_no,String notify_url,String risk_item){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(lianlian_bankCode,bankCode);
		params.addBodyParameter(lianlian_bank_name,bank_name);
		// The price argument is sent under the "money_order" key.
		params.addBodyParameter(lianlian_money_order,price);
		params.addBodyParameter(lianlian_user_id,user_id);
		params.addBodyParameter(lianlian_card_no,card_no);
		params.addBodyParameter(lianlian_notify_url,notify_url);
		params.addBodyParameter(lianlian_risk_item,risk_item);
		// A fixed "channel" of "3" is always added. withDraw sends the same value.
		params.addBodyParameter("channel","3");
		util.send(HttpRequest.HttpMethod.POST, getLianLian_url, params, callback);
	}
	public void toGetTransferRecord(RequestCallBack<String> callback,String userid,int status,int pageSize,int pageNo){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userid);
		// The ints become text by string concatenation, so pageNo 2 is sent as "2". Zero or
		// negative values are passed through unchanged.
		params.addBodyParameter("status", status+"");
		params.addBodyParameter("pageSize", pageSize+"");
		params.addBodyParameter("pageNo", pageNo+"");
		util.send(HttpRequest.HttpMethod.POST, getTransferRecord_url, params, callback);
	}

	public void toRevocation(RequestCallBack<String> callback,String id){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", id);
		util.send(HttpRequest.HttpMethod.POST, getRevocation_url, params, callback);
	}

	public void toGetTransfer_detail(RequestCallBack<String> callback,String investRecordId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", investRecordId);
		util.send(HttpRequest.HttpMethod.POST, getTransferDetail_url, params, callback);
	}

	public void toConfirm(RequestCallBack<String> callback,String userid,String smsCode,String investRecordId,String cutTransferPrice){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userid);
		params.addBodyParameter("smsCode", smsCode);
		params.addBodyParameter("investRecordId", investRecordId);
		params.addBodyParameter("cutTransferPrice",cutTransferPrice);
		// Concatenates the values without separators. For example, userId "42", investRecordId "7"
		// and cutTransferPrice "100" log as "userId42investRecordId7cutTransferPrice100". smsCode
		// is left out of the log line.
		Log.w("params","userId"+userid+"investRecordId"+investRecordId+"cutTransferPrice"+cutTransferPrice);
		util.send(HttpRequest.HttpMethod.POST, getConfirm_url, params, callback);
	}

	public void toInvest(RequestCallBack<String> callback,String borrowid,String InvestAmount,String userId,String smsCode,String couponCode){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("borrowid", borrowid);
		params.addBodyParameter("InvestAmount", InvestAmount);
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("smsCode", smsCode);
		// The "os" field is hard-coded to "android". toGetWeiXinParams sends it too.
		params.addBodyParameter("os", "android");
		params.addBodyParameter("couponCode",couponCode);
		util.send(HttpRequest.HttpMethod.POST, getInvest_url, params, callback);
	}

	public void toGetTransferDetail(RequestCallBack<String> callback){
		HttpUtils util = new HttpUtils();
		util.send(HttpRequest.HttpMethod.POST, getGetTransferDetail_url, callback);
	}

	public void toGetWeiXinParams(RequestCallBack<String> callback,String spbillCreateIp,String price){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// userId is not a parameter here. The value sent is whatever SPUtils.getField returns for
		// the key "userId" at the moment of the call.
		params.addBodyParameter("userId", SPUtils.getField("userId"));
		params.addBodyParameter("os", "android");
		params.addBodyParameter("spbillCreateIp", spbillCreateIp);
		params.addBodyParameter("totalFee", price);
		util.send(HttpRequest.HttpMethod.POST, getWeiXin_url, params, callback);
	}

	public void getProvice(RequestCallBack<String> callback){
		HttpUtils util = new HttpUtils();
		// Same URL as getCity. The two calls differ only in that getCity adds the "province" body
		// field.
		util.send(HttpRequest.HttpMethod.POST, getProvice_url, callback);
	}

	public void getCity(RequestCallBack<String> callback,String provice){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(withdraw_provice, provice);
		util.send(HttpRequest.HttpMethod.POST, getProvice_url, params, callback);
	}

	public void getBranchBank(RequestCallBack<String> callback,String card_no,String brabank_name,String city_code){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(CARD_NO, card_no);
		params.addBodyParameter(BRABANK_NAME, brabank_name);
		params.addBodyParameter(CITY_CODE, city_code);
		util.send(HttpRequest.HttpMethod.POST, getBranch_url, params, callback);
	}

	public void getSms(RequestCallBack<String> callback,String phonenumber,String ipkeys){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("channel", "SmsRequest");
		params.addBodyParameter("phonenumber", phonenumber);
		params.addBodyParameter("ipkeys", ipkeys);
		// ipkeys comes from the caller. This method does not call getipkeys or getIp itself, so
		// any ordering between them is left to the caller.
		util.send(HttpRequest.HttpMethod.POST, GETSMS, params, callback);
	}

	public void getipkeys(RequestCallBack<String> callback,String ip){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ip", ip);
		util.send(HttpRequest.HttpMethod.POST, GETSMS_new, params, callback);
	}

	public void getIp(RequestCallBack<String> callback){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		util.send(HttpRequest.HttpMethod.POST, GETSMS_IP, params, callback);
	}

	public void getkey(RequestCallBack<String> callback){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		util.send(HttpRequest.HttpMethod.POST, GETKey_regis, params, callback);
	}

	public void getSms_regis(RequestCallBack<String> callback,String phoneNumber,String timeStamp,String sendType,String sign){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			// The phone number is sent encrypted by DesUtil.ensPassword when that succeeds. If it
			// throws, the stack trace is printed and the plain number is sent instead, so the
			// request always goes out.
			params.addBodyParameter("phoneNumber", DesUtil.ensPassword(phoneNumber));
		} catch (Exception e) {
			e.printStackTrace();
			params.addBodyParameter("phoneNumber", phoneNumber);
		}
		params.addBodyParameter("timeStamp", timeStamp);
		params.addBodyParameter("sendType", sendType);
		params.addBodyParameter("sign", sign);
		util.send(HttpRequest.HttpMethod.POST, GETSMS_regis, params, callback);
	}

	public void withDraw(RequestCallBack<String> callback,String price,
						 String password,String code,String userId,
						 String phonenumber,String bank_name,String provinceCode,
						 String cityCode,String coupon){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter(WITHDRAW_PRICE, price);
		params.addBodyParameter(WITHDRAW_PWD, password);
		params.addBodyParameter(WITHDRAW_CODE, code);
		params.addBodyParameter(WITHDRAW_USERID, userId);
		params.addBodyParameter(WITHDRAW_TEL, phonenumber);
		params.addBodyParameter(WITHDRAW_BANKNAME, bank_name);
		params.addBodyParameter(WITHDRAW_PROVINCE, provinceCode);
		params.addBodyParameter(WITHDRAW_CITY, cityCode);
		params.addBodyParameter("coupon",coupon);
		// A fixed "channel" of "3" is appended after the caller's nine fields, matching
		// toGetLianLianParams.
		params.addBodyParameter("channel","3");
		util.send(HttpRequest.HttpMethod.POST, WITHDRAW_URL, params, callback);
	}

	public void getSummary(RequestCallBack<String> callback,String borrowId,
						   String amount,String couponId,String couponType){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("borrowId", borrowId);
		params.addBodyParameter("amount", amount);
		params.addBodyParameter("couponId", couponId);
		params.addBodyParameter("couponType", couponType);
		util.send(HttpRequest.HttpMethod.POST, URL_SUMMARY, params, callback);
	}

	public void getAvailableCoupon(RequestCallBack<String> callback, String userId,String borrowId,
								   String investAmout,int borrowType){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("borrowId", borrowId);
		params.addBodyParameter("investAmout", investAmout);
		// borrowType is sent as its decimal text, so 2 becomes "2".
		params.addBodyParameter("borrowType", borrowType + "");
		// The channel value here is the fixed "2", not the "3" used by withDraw and
		// toGetLianLianParams.
		params.addBodyParameter("channel", "2");
		// Joins the values with '#'. For example, userId "u1", borrowId "b9", amount "1000" and
		// type 2 log as "u1#b9#1000#2".
		Log.e("Http_URL", userId + "#" + borrowId + "#" + investAmout + "#" + borrowType);
		util.send(HttpRequest.HttpMethod.POST, URL_Available, params, callback);
	}

	public void getAvailableCoupon_withdraw(RequestCallBack<String> callback,
											String userId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		util.send(HttpRequest.HttpMethod.POST, URL_Available_withdraw, params, callback);
	}

	public void getAvailableCoupon_Acount(RequestCallBack<String> callback, String userId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// Paging and filters are fixed at page 1, size 3, type "1", channel "2". Callers cannot
		// request another page through this method.
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("pageSize","3");
		params.addBodyParameter("type","1");
		params.addBodyParameter("channel","2");
		util.send(HttpRequest.HttpMethod.POST, URL_Available_Acount, params, callback);
	}
	// 获取会员数据
	public void getMember(RequestCallBack<String> callback, String userId) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		util.send(HttpRequest.HttpMethod.POST, GETMEMBER, params, callback);
	}
	// 获取会员等级数据
	public void getMemberLever(RequestCallBack<String> callback, String userLevel) {
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userLevel", userLevel);
		util.send(HttpRequest.HttpMethod.POST, GETMEMBER_LEVER, params, callback);
	}
	public void getAvailableGolden(RequestCallBack<String> callback, String userId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		// The key here is lowercase "userid", unlike the "userId" key used by the other methods.
		params.addBodyParameter("userid", userId);
		util.send(HttpRequest.HttpMethod.POST, URL_Available_Golden, params, callback);
	}

	public void withDrawCharge(RequestCallBack<String> callback,String userId, String price){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId",userId);
		// Posts the caller's userId and price strings unchanged. Any number formatting is left to
		// the caller.
		params.addBodyParameter("price",price);
		util.send(HttpRequest.HttpMethod.POST, URL_WITHDRAW_CHARGE, params, callback);
	}

	public void isNew(RequestCallBack<String> callback,String userId){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("userId", userId);
		// Posts only userId, and the callback receives the raw String response.
		util.send(HttpRequest.HttpMethod.POST, URL_ISNEW, params, callback);
	}

	/**
	 * Static like getChargeResult. It posts the id and price fields to URL_ExpectInCome, which is
	 * built from ROOT_DOMAIN.
	 */
	public static void getExpectInCome(RequestCallBack<String> callback,String id,String price){
		HttpUtils util = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",id);
		params.addBodyParameter("price",price);
		util.send(HttpRequest.HttpMethod.POST, URL_ExpectInCome, params, callback);
	}

}
