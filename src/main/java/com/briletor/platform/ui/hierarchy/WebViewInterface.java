/*
 * Connects JavaScript in a WebView to native app actions. Pages call the @JavascriptInterface
 * methods to switch screens, sign in or out, share content, copy text, and read or change the
 * account held by HanXinApplication. Any method that touches the UI wraps its work in a
 * WebViewRunnable and hands it to runOnUiThread. That helper finds the hosting Activity from the
 * WebView's Context and drops the call when that Context is not an Activity. The static overloads
 * take the WebView as an argument, while the instance overloads act on the view given to the
 * one-argument constructor. Query and account-state methods run directly on the calling thread.
 */
package com.briletor.platform.ui.hierarchy;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.product.BorrowDetailActivityAll;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.SPUtils;

public class WebViewInterface {
	/**
	 * The WebView whose host Activity the instance methods act on. Only the one-argument
	 * constructor sets it.
	 */
	private WebView mTargetWebView;
	
	private static final String TAG = "WebInterface"; 
	
	public WebViewInterface() {
		
	}
	
	public WebViewInterface(WebView webview) {
		mTargetWebView = webview;
	}
	
	/**
	 * Returns the WebView's Context as an Activity, or null when the view was built with any other
	 * Context. Callers treat null as "skip the action".
	 */
	private static Activity getActivity(WebView webview) {
		if(webview.getContext() instanceof Activity)
			return (Activity) webview.getContext();
		else
			return null;
	}
	
	@JavascriptInterface
	public static void goBack(final WebView webview) {
		Log.s(TAG, "js: goBack");
		// JavaScript bridge calls arrive on a background thread, so finishing the Activity is
		// posted to the host's UI thread instead of being done here.
		runOnUiThread(webview, new WebViewRunnable(webview){

			@Override
			public void runAction(Activity activity) {
				activity.finish();
			}})
		;
	}
	
	@JavascriptInterface
	public static void signIn(WebView webview) {
		Log.s(TAG, "js: signIn");
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
				HanXinAccountActivity.signIn(activity);	
			}});
	}
	
	@JavascriptInterface
	public static String getLoginInfo(WebView webview) {
		Log.s(TAG, "js: getLoginInfo");
		// The page gets null when nobody is signed in. Otherwise it gets the in-memory user as the
		// JSON string built by UserInfo.toJsonStrings.
		UserInfo result = HanXinApplication.getInstance().getUserInfo();
		if (result == null) {
			return null;
		}
		else {
			return result.toJsonStrings();
		}
	}
	
	@JavascriptInterface
	public static String os(WebView webview) {
		// Constant answer that reads no state and needs no Activity or thread switch.
		return "android";
	}
	
	@JavascriptInterface
	public static void tokenInvalidate(WebView webview) {
		// Clears the signed-in user on the calling thread with no UI step. signOut reuses this
		// before showing the main screen.
		HanXinApplication.getInstance().setUserInfo(null);
	}
	
	@JavascriptInterface
	public static void signOut(WebView webview) {
		Log.s(TAG, "js: signOut");
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
				// The user is cleared first, so showMain runs after the app holds no UserInfo.
				WebViewInterface.tokenInvalidate(webview);
				HanXinWealthyActivity.showMain(activity);
			}})
		;
	}
	
	@JavascriptInterface
	public static void goToProductList(WebView webview) {
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
				// Listeners of the user info are notified before the product screen opens. goTo
				// below performs the same two steps in the same order.
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showProduct(activity);
			}});
	}

	@JavascriptInterface
	public static void goToRealName(WebView webview) {
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
					Intent intent = new Intent(activity, RealNameActivity.class);
					// goToVerified below starts the same screen with the same flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
			}});
	}

	@JavascriptInterface
	public static void goTo(WebView webview) {
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showProduct(activity);
			}});
	}
	
	@JavascriptInterface
	public static void goToAccount(WebView webview) {
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showAccount(activity, true);
			}});
		
	}
	
	@JavascriptInterface
	public static void goToMainPage(WebView webview) {
		runOnUiThread(webview, new WebViewRunnable(webview){
			@Override
			public void runAction(Activity activity) {
				// refresh account info
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showMain(activity);
			}});
	}
	
	@JavascriptInterface
	public static void updateAcountInfo(WebView webview, String jsonString) {
		Log.s(TAG, "update account info from js: " + jsonString);
		// Passes the page's JSON unchanged to updateUserInfo with false as the second argument,
		// after logging the whole string.
		HanXinApplication.getInstance().updateUserInfo(jsonString, false);
	}
	
	@JavascriptInterface
	public static void refreshAcountInfo(WebView webview) {
		Log.s(TAG, "refreshAcountInfo");
		// Only asks the application to refresh the account and returns nothing to the page.
		HanXinApplication.getInstance().requestRefreshAccount();
	}
	
	@JavascriptInterface
	public static String version(WebView webview) {
		Log.s(TAG, "version");
		return CommonUtils.getCurrentAppVersion(HanXinApplication.getInstance());
	}
	
	/**
	 * Defers finding the Activity until run time. run() looks it up again on the UI thread and
	 * calls runAction only when the Context is still an Activity, so no runAction body needs its
	 * own null check.
	 */
	private static abstract class WebViewRunnable implements Runnable {
		private WebView webview;
		WebViewRunnable(WebView view){
			webview = view;
		}
		@Override
		public final void run() {
			Activity activity = getActivity(webview);
			if (activity != null) {
				runAction(activity);
			}
		}
		
		public abstract void runAction(Activity activity);
	}
	
	/**
	 * Posts the runnable to the host Activity's UI thread. When the WebView has no Activity, or
	 * runnable is null, the call is dropped silently and the page gets no error.
	 */
	private static void runOnUiThread(final WebView webview, Runnable runnable) {
		Activity activity = getActivity(webview);
		if (activity != null && runnable != null) {
			activity.runOnUiThread(runnable);
		}
	}
	
	@JavascriptInterface
	public void goBack() {
		Log.s(TAG, "js: goBack");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){

			@Override
			public void runAction(Activity activity) {
				activity.finish();
			}})
		;
	}
	
	@JavascriptInterface
	public	void copyWx() {
		Log.s(TAG, "js: copyWx");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){

			@Override
			public void runAction(Activity activity) {
				ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Activity.CLIPBOARD_SERVICE);
				// Puts a fixed plain-text string with no label on the primary clip, replacing
				// whatever was copied before.
				clipboard.setPrimaryClip(ClipData.newPlainText(null, "demo_wechat_id"));
			}})
		;
	}
	
	@JavascriptInterface
	public	void signIn() {
		Log.s(TAG, "js: signIn");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				HanXinAccountActivity.signIn(activity);	
			}});
	}

	@JavascriptInterface
	public	void brokerMain() {
		Log.s(TAG, "js: brokerMain");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				HanXinAccountActivity.brokerMain(activity);
			}});
	}
	
	@JavascriptInterface
	public	void inviteFriend() {
		Log.s(TAG, "js: inviteFriend");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				BrokerActivity.showInvestUI(activity);

			}});
	}

	@JavascriptInterface
	public	void shareApp() {
		Log.s(TAG, "js: shareApp");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				// The shared text is the localized share_content_prefix resource followed by this
				// URL, so the URL appears both inside the text and as the separate link argument.
				String shared_url = "http://h5.app.example/#/download";
				String shared_content = activity.getResources().getString(R.string.share_content_prefix) + shared_url;
				if (!TextUtils.isEmpty(shared_url)) {
					CommonShareActivity.showShareUI(activity, shared_content, "示例应用", shared_url);
				}
			}});
	}


	@JavascriptInterface
	public	void signUp(final String InvitedCode_event) {
		Log.s(TAG, "js: signUp带邀请码");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				// Sign-up first clears any current user, then opens the account screen with the
				// "register" extra. The invitation code is saved through SPUtils under
				// "InvitedCode_event" before the Activity starts.
				WebViewInterface.tokenInvalidate(mTargetWebView);
				Intent intent = new Intent(activity, HanXinAccountActivity.class);
				intent.putExtra("register", "register");
				SPUtils.putString("InvitedCode_event",activity,InvitedCode_event);
				activity.startActivity(intent);
			}});
	}
	@JavascriptInterface
	public	void signUp() {
		Log.s(TAG, "js: signUp");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				// Same steps as the overload above, but no invitation code is stored.
				WebViewInterface.tokenInvalidate(mTargetWebView);
				Intent intent = new Intent(activity, HanXinAccountActivity.class);
				intent.putExtra("register", "register");
				activity.startActivity(intent);
			}});
	}
	
	
	/**
	 * Stores the four values as strings through SPUtils, then finishes the Activity. Nothing is
	 * returned through setResult, so the values are available only under those stored keys.
	 */
	@JavascriptInterface
	public	void checkoutSelectedCoupon(final String indexID, final String couponID,final String amount,final String stype) {
		Log.s(TAG, "js: checkoutSelectedCoupon");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				Log.w("js:checkoutSelectedCoupon", indexID+ "#" + couponID + "#" + amount + "#" + stype);
				// indexID is stored under the key "couponCode", not "couponID". Any reader must
				// use that key.
				SPUtils.putString("couponCode", activity, indexID);
				SPUtils.putString("couponID", activity, couponID);
				SPUtils.putString("amount", activity, amount);
				SPUtils.putString("stype",activity,stype);
				activity.finish();
			}});
	}
	
	@JavascriptInterface
	public	void goToRecharge() {
		Log.s(TAG, "js: goToRecharge");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				Intent intent = new Intent(activity, BindedCardToChargeActivity.class);
				HanXinApplication.getInstance().requestRefreshAccount();
				HanXinApplication.getInstance().getUserInfo();
				// The "code" extra depends only on the isBankCard field read through SPUtils.
				String isBankCard=SPUtils.getField("isBankCard");
				// Example: when UserInfo.isBankCard accepts the stored value, the extra is the
				// string "2"; otherwise it is "1".
				if(UserInfo.isBankCard(isBankCard)){
					intent.putExtra("code",2+"");
				}else{
					intent.putExtra("code",1+"");
				}
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

			}});
	}
	
	@JavascriptInterface
	public	void goToVerified() {
		Log.s(TAG, "js: goToVerified");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				Intent intent = new Intent(activity, RealNameActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);

			}});
	}
	
	@JavascriptInterface
	public	void shareSocial(final String snsPlatform,final String snsTitle,final String snsText,final String snsUrl) {
		Log.s(TAG, "js: goToVerified");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				// ShareSDK is initialised with this Activity on every call, before any platform
				// object is fetched.
				ShareSDK.initSDK(activity);
				Log.w("goToVerified", snsPlatform + "#" + snsTitle + "#" + snsText + "#" + snsUrl);
				String shared_url=snsUrl;
				// The page text and URL are joined with no separator; for example, text "Join "
				// and URL "a/b" give "Join a/b".
				String shared_content = snsText+shared_url;
				// Platform "1004" shares directly through ShareSDK's QZone platform with a fixed
				// image URL and site name. Every other code opens CommonShareActivity.
				if(snsPlatform.equals("1004")){
					QZone.ShareParams sp = new QZone.ShareParams();
					sp.setTitle(snsTitle);  //设置分享标题
					sp.setTitleUrl(snsUrl); // 标题的超链接
					sp.setText(shared_content); //分享文本
					sp.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/DUvTTuG9IhrbjibuX8tlLDFLA4fGlEQ8cViapGibP8PHAB52pkkJZYnM1XF9P1buD0ibEBwVUUBrVwQicuCoymgrToA/0?wx_fmt=jpeg");//网络图片url
					sp.setSite("页面");//分享此内容的网站名称
					Platform qzone = ShareSDK.getPlatform(QZone.NAME);
					qzone.share(sp);
				}else{
					Intent intent = new Intent(activity, CommonShareActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// "1000", "1001" and "1002" map to the share extra "0", "1" and "2". Any other
					// code, such as "1003", starts the share screen with content, title and URL
					// but no share extra.
					if(snsPlatform.equals("1000")){
						intent.putExtra("share", "0");
					}
					if(snsPlatform.equals("1001")){
						intent.putExtra("share", "1");
					}
					if(snsPlatform.equals("1002")){
						intent.putExtra("share", "2");
					}
					if(snsPlatform.equals("1004")){
						return;
					}
					intent.putExtra("shared_content", shared_content);
					intent.putExtra("shared_title", snsTitle);
					intent.putExtra("shared_url", snsUrl);
					activity.startActivity(intent);
				}
			}});
	}

	@JavascriptInterface
	public String getLoginInfo() {
		String loginInfo;
		Log.s(TAG, "js: getLoginInfo");
		UserInfo result = HanXinApplication.getInstance().getUserInfo();
		if (result == null) {
			loginInfo=null;
		}
		else {
			// The in-memory UserInfo only decides between null and a value. The returned string is
			// the login info stored through SPUtils, whereas the static overload serialises the
			// UserInfo itself.
			loginInfo=SPUtils.getUserLoginInfo();
		}
		Log.s(TAG, "js: getLoginInfo");
		return loginInfo;
	}
	
	@JavascriptInterface
	public String os() {
		return "android";
	}
	
	@JavascriptInterface
	public void tokenInvalidate() {
		HanXinApplication.getInstance().setUserInfo(null);
	}
	
	@JavascriptInterface
	public void signOut() {
		Log.s(TAG, "js: signOut");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				WebViewInterface.tokenInvalidate(mTargetWebView);
				HanXinWealthyActivity.showMain(activity);
			}})
		;
	}
	
	@JavascriptInterface
	public void goToProductList() {
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showProduct(activity);
			}});
	}

	@JavascriptInterface
	public void productDetail(final int borrowId) {
		Log.s(TAG, "js: productDetail");
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				HanXinApplication.getInstance().notifyUserInfoChange();
				Intent intent =	new Intent(activity, BorrowDetailActivityAll.class);
				// borrowId travels as an int extra under "borrow_result_all". The host Activity
				// finishes right after starting the detail screen, so going back from that screen
				// does not return to this page.
				intent.putExtra("borrow_result_all", borrowId);
				activity.startActivity(intent);
				activity.finish();
			}});
	}

	@JavascriptInterface
	public void goToAccount() {
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showAccount(activity, true);
			}});
		
	}
	@JavascriptInterface
	public void goToMainPage() {
		runOnUiThread(mTargetWebView, new WebViewRunnable(mTargetWebView){
			@Override
			public void runAction(Activity activity) {
				// refresh account info
				HanXinApplication.getInstance().notifyUserInfoChange();
				HanXinWealthyActivity.showMain(activity);
			}});
	}
	
	@JavascriptInterface
	public void updateAcountInfo(String jsonString) {
		Log.s(TAG, "update account info from js: " + jsonString);
		// The page's JSON goes unchanged to updateUserInfo with the same false flag as the static
		// overload.
		HanXinApplication.getInstance().updateUserInfo(jsonString, false);
	}
	
	@JavascriptInterface
	public void refreshAcountInfo() {
		Log.s(TAG, "refreshAcountInfo");
		HanXinApplication.getInstance().requestRefreshAccount();
	}
	
	@JavascriptInterface
	public String version() {
		Log.s(TAG, "version");
		// Reads the version through the application instance rather than the WebView's Context, so
		// it works even when the WebView is not hosted in an Activity.
		return CommonUtils.getCurrentAppVersion(HanXinApplication.getInstance());
	}
}
