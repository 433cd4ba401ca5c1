/*
 * Shows the detail screen for one borrow and routes the user toward investing in it. onCreate
 * shows a progress indicator and posts the borrow id from the intent to the detail endpoint. The
 * response is parsed with Gson, the first BorrowInfoListBoEntity becomes mEntities, and only after
 * that do initTitle and init fill the views, so most later handlers assume that request succeeded.
 * For borrows whose level is "1", a rookie check runs in init and again in onResume, and it marks
 * the invest button selected when the user may not invest. Dialogs are built lazily, cached in
 * mDialogMap, and told apart in the dialog click handler by comparing identity against that map.
 */
package com.briletor.platform.product;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.BorrowDetailEntity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.ProgressTextView;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for both view taps and dialog buttons, so onClick is
 * overloaded: the View version handles the screen, the DialogInterface version handles every
 * dialog built by createCommonDialog.
 */
public class BorrowDetailActivityAll extends TitleBarActivity implements View.OnClickListener, DialogInterface.OnClickListener {
	private static final String TAG = "BorrowDetailActivityAll";
	/**
	 * Dialog ids are the keys of mDialogMap and the cases of createDialog; each id has at most one
	 * cached dialog.
	 */
	private static final int DIALOG_ID_UN_LOGIN = 1; // 未登录对话框
	private static final int DIALOG_ID_INVEST = 2; // 投资确认对话框
	private static final int DIALOG_ID_OPENFUYOU = 3; // 开通富有对话框
	private static final int DIALOG_ID_CONFIM_CHARGE = 4; // 确认充值对话框
	private static final int DIALOG_ID_NON_ENOUGH_BORROW = 5; // 借款已满时的对话框
	private static final int DIALOG_ID_INVEST_CONFIRM = 6; // 投资确认对话框
	private static final int DIALOG_ID_NEWER_NOT_PERMIT = 7; // 新手标不允许投资
	RelativeLayout rl_project, rl_safe, rl_record;
	TextView borrowDeadline, borrowLevelName, tv_borrow_dateTime;
	ProgressTextView borrowRing;
	TextView borrowAmountInAll, borrowAmountFinish, borrowMinAmount, tv_MaxInvest, tv_usercount,
			borrow_detail_additional, borrow_detail_year_rate1, borrow_detail_transfer;
	private ViewGroup mContentView;
	Button borrow_detail_unlogin_inveset_button;
	/**
	 * Intent extra that carries the int borrow id; onCreate falls back to 0 when it is absent.
	 */
	public static final String KEY_BORROW_RESULT = "borrow_result_all";
	/**
	 * At least one integer digit and two to three decimals, e.g. 8.5 formats to "8.50" and 1000 to
	 * "1000.00"; init also compares its output against "0.00".
	 */
	private DecimalFormat mFormat = new DecimalFormat("#0.00#");
	/**
	 * Stays null until the detail request parses, which is why onResume checks it before use.
	 */
	private BorrowDetailEntity.BorrowInfoListBoEntity mEntities;
	/**
	 * Filled by createDialog and showLoginConfirmDialog, read by showDialogg and by the dialog
	 * click handler to identify which dialog was tapped.
	 */
	private Map<Integer, Dialog> mDialogMap = new HashMap<>();
	/**
	 * Created on the first tap of the transfer mark and reused after that.
	 */
	private PopupWindow mQuestionMarkPopupWindow;
	/**
	 * 当前用户是否为新手
	 */
	private boolean isNew;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_borrowdetail_all);
		// This indicator stays up until one of initNet's callbacks hides it.
		super.showProgress(getString(R.string.draging_list_header_refreshing));
		// A missing extra still sends a request, with borrowId 0.
		initNet(getIntent().getIntExtra(KEY_BORROW_RESULT, 0));
	}

	@TargetApi(16)
	private void initTitle() {
		// Only valid after mEntities is set, so it is called from the success callback.
		getTitleBar().setTextTitle(mEntities.getBorrowTitle());
	}

	/**
	 * Precondition: mEntities is non-null. Binds every view, wires the click listeners and writes
	 * all borrow fields, then decides the invest button state.
	 */
	private void init() {
		borrow_detail_unlogin_inveset_button = (Button) findViewById(R.id.borrow_detail_unlogin_inveset_button);
		borrow_detail_unlogin_inveset_button.setOnClickListener(this);

		rl_project = (RelativeLayout) findViewById(R.id.rl_project);
		rl_project.setOnClickListener(this);

		rl_safe = (RelativeLayout) findViewById(R.id.rl_safe);
		rl_safe.setOnClickListener(this);

		rl_record = (RelativeLayout) findViewById(R.id.rl_record);
		rl_record.setOnClickListener(this);

		borrowDeadline = (TextView) findViewById(R.id.borrow_detail_deadline);
		borrow_detail_year_rate1 = (TextView) findViewById(R.id.borrow_detail_year_rate1);
		borrow_detail_additional = (TextView) findViewById(R.id.borrow_detail_additional);
		tv_borrow_dateTime = (TextView) findViewById(R.id.tv_borrow_dateTime);

		borrowRing = (ProgressTextView) findViewById(R.id.borrow_ring);
		borrowAmountInAll = (TextView) findViewById(R.id.borrow_amount_inall);
		borrowAmountFinish = (TextView) findViewById(R.id.borrow_amount_begin);
		borrow_detail_transfer = (TextView) findViewById(R.id.borrow_detail_transfer);
		borrow_detail_transfer.setOnClickListener(this);
		borrowMinAmount = (TextView) findViewById(R.id.borrow_detail_MinAmount);
		// E.g. a minimum amount of 100 shows "100.00元".
		borrowMinAmount.setText(mFormat.format(mEntities.getMinAmount()) + "元");
		// Keeps the first ten characters of each date string, so both strings must be at least ten
		// characters long or substring throws.
		tv_borrow_dateTime.setText(((mEntities.getInvestStartDate()).substring(0, 10)) + "至"
				+ ((mEntities.getInvestEndDate()).substring(0, 10)));
		// Only pay method 3 changes this label; any other value leaves the layout's default text.
		if (mEntities.getPayMethodId() == 3) {
			((TextView) findViewById(R.id.tv_borrow_detail_lixi)).setText("等额本息");
		}
		borrowDeadline.setText(mEntities.getBorrowDayStr());
		// The transfer mark shows only when getIsTransfer is exactly 0.0; INVISIBLE keeps its
		// space in the layout.
		if (0.0 == mEntities.getIsTransfer()) {
			borrow_detail_transfer.setVisibility(View.VISIBLE);
		} else {
			borrow_detail_transfer.setVisibility(View.INVISIBLE);
		}
		// Checks the formatted bonus rate rather than the raw double, so any bonus small enough to
		// format as "0.00" counts as none.
		if ("0.00".equals(mFormat.format(mEntities.getAdditional() * 100))) {
			borrow_detail_additional.setVisibility(View.INVISIBLE);
			// Type 4 shows a range of start and end yield as they are, without the times-100 used
			// for the other types, and always hides the bonus label.
			if (mEntities.getBorrowType() == 4) {
				borrow_detail_year_rate1.setText(mEntities.getStartYiled() + "~" + mEntities.getEndYiled() + "%");
				borrow_detail_additional.setVisibility(View.INVISIBLE);
			} else {
				borrow_detail_year_rate1.setText(mFormat.format(mEntities.getYield() * 100) + "%");
			}
		} else {
			borrow_detail_additional.setVisibility(View.VISIBLE);
			borrow_detail_additional.setText("+" + mFormat.format(mEntities.getAdditional() * 100) + "%");
			if (mEntities.getBorrowType() == 4) {
				borrow_detail_year_rate1.setText(mEntities.getStartYiled() + "~" + mEntities.getEndYiled() + "%");
				borrow_detail_additional.setVisibility(View.INVISIBLE);
			} else {
				// The main rate shows MathUtils.sub of yield and additional, times 100, while the
				// bonus appears separately in the "+x%" label set above.
				borrow_detail_year_rate1.setText(mFormat.format(MathUtils.sub(mEntities.getYield(), mEntities.getAdditional()) * 100) + "%");
			}

		}
		// Percent is a fraction of the whole; isComplete compares it to 1 and the "##%" format
		// scales it by 100.
		borrowRing.setBorrowRate((float) mEntities.getPercent());
		borrowRing.setVisibility(View.VISIBLE);
		Resources res = borrowDeadline.getResources();
		// "##%" multiplies by 100 and rounds to a whole number, e.g. 0.456 becomes "46%".
		DecimalFormat mFormat1 = new DecimalFormat("##%");
		String borrowAmount = String.valueOf(mFormat.format(mEntities.getResidualAmount()));
		// The amount is inserted into a localized sentence and then found again by indexOf, so
		// only that substring gets the highlight color.
		SpannableString allmessage = new SpannableString(res.getString(R.string.main_page_borrow_amount_remain_with_args, borrowAmount));
		int index = allmessage.toString().indexOf(borrowAmount);
		allmessage.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_text1)), index, index + borrowAmount.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		borrowAmountInAll.setText(allmessage);

		// Same highlighting scheme as the remaining amount, applied to the percent text.
		String borrowFinish = mFormat1.format(mEntities.getPercent());
		SpannableString finishMessage = new SpannableString(res.getString(R.string.main_page_borrow_finish_tip_already, borrowFinish));
		index = finishMessage.toString().indexOf(borrowFinish);
		finishMessage.setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_text1)), index, index + borrowFinish.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		borrowAmountFinish.setText(finishMessage);
		// Type 3 shows the guarantee remark, or a fixed fallback label when it is null; other
		// types show the type description.
		if (mEntities.getBorrowType() == 3) {
			((TextView) findViewById(R.id.borrow_detail_sellpoints_1)).setText(mEntities.getGuaranteeRemark() == null ? "银行承兑"
					: mEntities.getGuaranteeRemark());
		} else {
			((TextView) findViewById(R.id.borrow_detail_sellpoints_1)).setText(mEntities.getBorrowTypeDesc());
		}
		((TextView) findViewById(R.id.tv_MaxInvest)).setText(0.0 == mEntities.getMaxInvest() ? "" : "单账户最高可投"
				+ MathUtils.mDecimalFormat2.format(mEntities.getMaxInvest()) + "元");
		((TextView) findViewById(R.id.tv_usercount)).setText(mEntities.getUsercount() == 0 ? "" : "已有" + mEntities.getUsercount()
				+ "人购买");
		
		// A complete borrow keeps the button unselected, so a tap on it reaches the
		// borrow-complete dialog rather than the not-permitted one.
		if (isComplete()) { // 无法投资
			borrow_detail_unlogin_inveset_button.setSelected(false);
			borrow_detail_unlogin_inveset_button.setText("投资其他产品");
		} else if ("1".equals(mEntities.getBorrowLevel())) {
			UserInfo user = HanXinApplication.getInstance().getUserInfo();
			if (user != null) {
				Log.w("isNew_all", "userId#" + user.userId);
				// Declared final so the anonymous callback can call showError on it.
				final HXHttpUtils utils = new HXHttpUtils(this);
				utils.isNew(new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.w("isNew_all", responseInfo.result);
						try {
							// A missing "isRookie" key throws JSONException, which shows the error
							// and leaves the button as it was.
							String isRookie = new JSONObject(responseInfo.result.toString()).getString("isRookie");
							if (!"true".equals(isRookie)) {// 非新手不能投资新手标
								// The selected state is the flag that the View onClick reads to
								// show the not-permitted dialog instead of continuing.
								borrow_detail_unlogin_inveset_button.setSelected(true);
								borrow_detail_unlogin_inveset_button.setBackgroundResource(R.drawable.button_background_disabled);
								borrow_detail_unlogin_inveset_button.setText(R.string.borrow_detail_dialog_invest_btn_disable_for_newer);
								isNew = false;
							} else {
								borrow_detail_unlogin_inveset_button.setSelected(false);
								borrow_detail_unlogin_inveset_button.setBackgroundResource(R.drawable.button_background);
								borrow_detail_unlogin_inveset_button.setText(R.string.borrow_detail_btn_inveset);
								isNew = true;
							}
						} catch (JSONException e) {
							utils.showError();
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						utils.showError();
					}
				}, user.userId);
			}
		}
	}
	
	/**
	 * Repeats the rookie check from init so the button updates when the user returns, e.g. after
	 * logging in; the null check covers resumes that happen before the detail request finishes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mEntities != null && !isComplete() && "1".equals(mEntities.getBorrowLevel())) {
			UserInfo user = HanXinApplication.getInstance().getUserInfo();
			if (user != null) {
				Log.w("isNew", "userId#" + user.userId);
				final HXHttpUtils utils = new HXHttpUtils(this);
				utils.isNew(new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.w("isNew", responseInfo.result);
						try {
							String isRookie = new JSONObject(responseInfo.result.toString()).getString("isRookie");
							if (!"true".equals(isRookie)) {// 非新手不能投资新手标
								borrow_detail_unlogin_inveset_button.setSelected(true);
								borrow_detail_unlogin_inveset_button.setBackgroundResource(R.drawable.button_background_disabled);
								borrow_detail_unlogin_inveset_button.setText(R.string.borrow_detail_dialog_invest_btn_disable_for_newer);
								isNew = false;
							} else {
								borrow_detail_unlogin_inveset_button.setSelected(false);
								borrow_detail_unlogin_inveset_button.setBackgroundResource(R.drawable.button_background);
								borrow_detail_unlogin_inveset_button.setText(R.string.borrow_detail_btn_inveset);
								isNew = true;
							}
						} catch (JSONException e) {
							utils.showError();
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						utils.showError();
					}
				}, user.userId);
			}
		}
	}

	/**
	 * True when percent equals 1 as a float, or when status is anything but 4. E.g. percent 0.5
	 * with status 4 gives false, while percent 0.5 with status 5 gives true.
	 */
	public boolean isComplete() {
		return Float.compare((float) mEntities.getPercent(), 1.f) == 0 || mEntities.getStatus() != 4;
	}

	/**
	 * Sends the borrow id as a query-string parameter on a POST; both callbacks run later and
	 * drive the rest of the screen.
	 */
	private void initNet(int borrowId) {
		HttpUtils utils = new HttpUtils();
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("borrowId", borrowId + ""));
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter(params);
		utils.send(HttpRequest.HttpMethod.POST, "http://mobileserver.lendingapp.example/borrow/borrowDetail.action", requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.w(TAG, responseInfo.result);
						try {
							Gson gson = new Gson();
							// Any exception, such as an empty borrow list at get(0) or a failure
							// inside init, falls into the catch and shows the error layout.
							BorrowDetailEntity entity = gson.fromJson(responseInfo.result, BorrowDetailEntity.class);
							mEntities = entity.getBorrowInfoListBo().get(0);
							// The title is set first, then init fills the views; both read
							// mEntities.
							initTitle();
							init();
						} catch (Exception e) {
							e.printStackTrace();
							// Replaces everything in the content container with the load-error
							// layout.
							mContentView = (ViewGroup) findViewById(R.id.rl_borrowDetailAll);
							mContentView.removeAllViews();
							getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
						}
						// On the success path the progress is hidden after 200 ms, whether parsing
						// worked or not.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								hideProgress();
							}
						}, 200);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.w(TAG, "请求失败");
						// On a network failure the progress is hidden at once, before the error
						// layout is inflated.
						hideProgress();
						mContentView = (ViewGroup) findViewById(R.id.rl_borrowDetailAll);
						mContentView.removeAllViews();
						getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
					}
				});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.borrow_detail_transfer:
			showQuestionMarkPopWindow(borrow_detail_transfer);
			break;
		// All three rows open the same web view, and getUrl picks the page from the clicked id.
		case R.id.rl_project:
		case R.id.rl_safe:
		case R.id.rl_record:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", this.getUrl(id));
			startActivity(intent);
			break;
		case R.id.borrow_detail_unlogin_inveset_button:
			// Selected means a non-rookie user on a level "1" borrow, as set by the rookie check.
			if(v.isSelected()){
				showNewerNotPermitDialog();
			}else {
				if(isComplete()){
					showBorrowNotEnoughDialog();
				}else{
					UserInfo info = HanXinApplication.getInstance().getUserInfo();
					if (info == null) {
						showLoginConfirmDialog();
					} else {
						// The open-account dialog appears only when both the in-memory user info
						// and the stored field are "0"; any other pair goes straight to checkout.
						if ("0".equals(info.isUserName) && "0".equals(SPUtils.getField("isUserName"))) { // 0，未开通往来账户
							showDialogg(DIALOG_ID_OPENFUYOU);
						} else {// 进入投资确认页面
							// Finishes this screen before starting checkout and passes the whole
							// entity under the "mainPage" extra.
							finish();
							Intent intent1 = new Intent(this, InvestCheckOutActivity.class);
							intent1.putExtra("mainPage", mEntities);
							startActivity(intent1);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 显示借款问号提示
	 * 
	 * @param v
	 *            问号所在的view
	 */
	private void showQuestionMarkPopWindow(View v) {
		// Builds the popup once. measure(0, 0) passes unspecified specs, so the content gets its
		// natural size, and the window is sized to that.
		int viewheight;
		if (null == mQuestionMarkPopupWindow) {
			View content = getLayoutInflater().inflate(R.layout.layout_popupwindow_transfer_mark, null);
			content.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the content closes the popup and consumes the event.
					dismissPopWindown();
					return true;
				}

			});
			content.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						dismissPopWindown();
					}
					// Returns true for every key, so the content consumes all key events, not only
					// back.
					return true;
				}
			});
			View view = content;
			view.measure(0, 0);
			viewheight = view.getMeasuredHeight();
			mQuestionMarkPopupWindow = new PopupWindow(view.getMeasuredWidth(), viewheight);
			mQuestionMarkPopupWindow.setContentView(view);
			mQuestionMarkPopupWindow.setFocusable(true);
			mQuestionMarkPopupWindow.setOutsideTouchable(true);
		} else {
			// Reuse takes the height stored when the window was created.
			viewheight = mQuestionMarkPopupWindow.getHeight();
		}

		int[] location = new int[2];
		v.getLocationInWindow(location);
		// E.g. an anchor at (300, 800) that is 40 wide and 30 high, with a popup 120 high, places
		// the popup at x = 280 and y = 800 + 10 - 120 = 690, so its bottom sits a third of the way
		// into the anchor.
		mQuestionMarkPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP, location[0] - v.getWidth() / 2, location[1] + v.getHeight() / 3
				- viewheight);
	}

	private void dismissPopWindown() {
		// Guarded so it can be called before the popup exists or after it is closed.
		if (null != mQuestionMarkPopupWindow && mQuestionMarkPopupWindow.isShowing()) {
			mQuestionMarkPopupWindow.dismiss();
		}
	}
	
	/**
	 * 展示不允许新手投资标
	 */
	private void showNewerNotPermitDialog(){
		showDialogg(DIALOG_ID_NEWER_NOT_PERMIT);
	}
	
	/**
	 * 展示登录确认对话框
	 */
	private void showLoginConfirmDialog() {
		// Same result as showDialogg(DIALOG_ID_UN_LOGIN): it builds the dialog inline on first
		// use, caches it, and shows it only when it is not already showing.
		Dialog dialog = mDialogMap.get(DIALOG_ID_UN_LOGIN);
		if (null == dialog) {
			// 非会员登录界面
			Resources res = getResources();
			String message = res.getString(R.string.borrow_detail_dialog_unlogin_message);
			String positiveLabe = res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest);
			dialog = createCommonDialog(message, positiveLabe, true);
			if (null != dialog) {
				mDialogMap.put(DIALOG_ID_UN_LOGIN, dialog);
			}
		}

		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 展示借款已满对话框
	 */
	private void showBorrowNotEnoughDialog() {
		showDialogg(DIALOG_ID_NON_ENOUGH_BORROW);
	}

	/**
	 * 展示对话框
	 * 
	 * @param dialogId
	 */
	private void showDialogg(int dialogId) {
		// Returns the cached dialog or creates one, and skips show when it is already visible so
		// repeated taps stack no copies.
		Dialog dialog = mDialogMap.get(dialogId);
		if (null == dialog) {
			dialog = createDialog(dialogId);
		}

		if (null != dialog && !dialog.isShowing()) {
			dialog.show();
		}
	}

	/**
	 * 创建对话框
	 * 
	 * @param dialogId
	 */
	private Dialog createDialog(int dialogId) {
		// Builds a new dialog for the five handled ids and caches it; for any other id it returns
		// whatever the map already held.
		Dialog dialog = mDialogMap.get(dialogId);
		Resources res = getResources();
		switch (dialogId) {
		case DIALOG_ID_UN_LOGIN: {
			String message = res.getString(R.string.borrow_detail_dialog_unlogin_message);
			String positiveLabel = res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest);
			dialog = createCommonDialog(message, positiveLabel, true);
			break;
		}
		case DIALOG_ID_NON_ENOUGH_BORROW: {
			String message = res.getString(R.string.borrow_detail_dialog_borrow_complete_message);
			String positiveLabel = res.getString(R.string.borrow_detail_dialog_borrow_complete_positive);
			dialog = createCommonDialog(message, positiveLabel, true);
			break;
		}
		case DIALOG_ID_OPENFUYOU: {
			String message = res.getString(R.string.borrow_detail_message_open_fuyou);
			String positiveLabel = res.getString(R.string.register_successful_establish_account);
			dialog = createCommonDialog(message, positiveLabel, true);
			break;
		}
		case DIALOG_ID_CONFIM_CHARGE: {
			String message = res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_message);
			String positiveLabel = res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_positive);
			dialog = createCommonDialog(message, positiveLabel, true);
			break;
		}
		case DIALOG_ID_NEWER_NOT_PERMIT:{
			String message = res.getString(R.string.borrow_detail_dialog_borrow_privilege_for_newer);
			String positiveLabel = res.getString(R.string.borrow_detail_dialog_borrow_complete_positive);
			dialog = createCommonDialog(message, positiveLabel, true);
			break;
		}
		default:
			break;
		}
		if (null != dialog) {
			mDialogMap.put(dialogId, dialog);
		}
		return dialog;
	}

	/**
	 * 创建通用警告弹出框
	 * 
	 * @param message
	 *            提示信息
	 * @param positiveLabel
	 *            确认按钮文字
	 * @return 对话框
	 */
	private Dialog createCommonDialog(String message, String positiveLabel, boolean cancleImmediate) {
		// Every dialog shares the same title, cancel label and span styles, and both buttons call
		// this activity's DialogInterface onClick.
		CustomDialogBuilder commonDialogBuilder = new CustomDialogBuilder(this);
		Resources res = getResources();
		SpannableString title = new SpannableString(res.getString(R.string.retrive_password_dialog_title));
		title.setSpan(
				new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrowdetail_dialog_common_titlte_size), false, res
						.getColor(R.color.borrow_detail_dialog_title_color)), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		commonDialogBuilder.setTitle(title);

		SpannableString messageSpannableString = new SpannableString(message);
		messageSpannableString.setSpan(
				new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_message_size), false, res
						.getColor(R.color.borrow_detail_dialog_message_color)), 0, messageSpannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		commonDialogBuilder.setMessage(messageSpannableString);
		SpannableString navigativeSpannableString = new SpannableString(res.getString(R.string.borrow_detail_dialog_unlogin_navigative_cancel));
		navigativeSpannableString.setSpan(
				new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false, res
						.getColor(R.color.borrow_detail_dialog_navigative_color)), 0, navigativeSpannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		commonDialogBuilder.setNegative(navigativeSpannableString, BorrowDetailActivityAll.this);

		SpannableString positiveSpannableString = new SpannableString(positiveLabel);
		positiveSpannableString.setSpan(
				new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false, res
						.getColor(R.color.borrow_detail_dialog_positive_color)), 0, positiveSpannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		commonDialogBuilder.setPositive(positiveSpannableString, BorrowDetailActivityAll.this);

		commonDialogBuilder.setShowCancleImage(false);
		commonDialogBuilder.setCancelable(true);
		Dialog commmonDialg = commonDialogBuilder.build();
		// Tapping outside cancels the dialog without calling the button handler.
		commmonDialg.setCanceledOnTouchOutside(true);
		return commmonDialg;
	}

	/**
	 * 根据id获取页面地址
	 * @param id
	 * @return 页面地址
	 */
	private String getUrl(int id) {
		// Ids not matched below return the empty string.
		String url = "";
		switch (id) {
		case R.id.rl_project:
			url = "http://m.lendingapp.example/#/productDetail/" + mEntities.getId();
			break;
		case R.id.rl_safe:
			// %1$s is the borrow id and %2$s the borrow type.
			url = String.format("http://m.lendingapp.example/#/safetyGuarantee?borrowId=%1$s&borrowType=%2$s", mEntities.getId(),
					mEntities.getBorrowType());
			break;
		case R.id.rl_record:
			url = "http://m.lendingapp.example/#/investRecord/" + mEntities.getId();
			break;

		default:
			break;
		}
		return url;
	}

	/**
	 * Dialogs are matched by reference against the cached instances, so the negative button and
	 * any dialog missing from the map do nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE: // 投资和登录，充值
			// Both the borrow-complete and not-permitted dialogs send the user to the product
			// list.
			if (dialog == mDialogMap.get(DIALOG_ID_NON_ENOUGH_BORROW) || dialog == mDialogMap.get(DIALOG_ID_NEWER_NOT_PERMIT)) {
				HanXinWealthyActivity.showProduct(BorrowDetailActivityAll.this);
			} else if (dialog == mDialogMap.get(DIALOG_ID_UN_LOGIN)) {
				// 跳转会员登录界面
				HanXinAccountActivity.signInCommon(BorrowDetailActivityAll.this);
			} else if (dialog == mDialogMap.get(DIALOG_ID_OPENFUYOU)) {
				// 开通富有帐号
				startActivity(new Intent(BorrowDetailActivityAll.this, RealNameActivity.class));
			} else if (dialog == mDialogMap.get(DIALOG_ID_CONFIM_CHARGE)) {
				// 充值
				realRefresh1();
				// Charge runs 500 ms after the refresh starts and does not wait for the refresh
				// callback, while charge reads the fields that the refresh saves.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						charge();

					}
				}, 500);

			}
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		default:
			break;
		}
	}
	
	/**
	 * On success it stores the fresh user info and asks the application to refresh the account;
	 * failures are ignored.
	 */
	private void realRefresh1() {
		final String userId = SPUtils.getField("userId");
		HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				SPUtils.saveUserLoginInfo(responseInfo.result);
				HanXinApplication.getInstance().requestRefreshAccount();
				Log.s(TAG, "刷新用户信息--产品"+responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		}, userId);
	}
	
	/**
	 * Reads real-name and bank-card state from the stored fields. With a real name, it opens the
	 * charge screen with code "2" when isBankCard accepts the stored value and "1" otherwise.
	 * Without one, a real-name prompt appears only when the field is exactly "0"; any other value
	 * does nothing.
	 */
	private void charge() {
		String isUserName = SPUtils.getField("isUserName");
		String isBankCard = SPUtils.getField("isBankCard");
		if (UserInfo.isUserName(isUserName)) {
			if (UserInfo.isBankCard(isBankCard)) {
				Intent intent = new Intent(BorrowDetailActivityAll.this, BindedCardToChargeActivity.class);
				intent.putExtra("code", "2");
				startActivity(intent);
			} else {
				Intent intent = new Intent(BorrowDetailActivityAll.this, BindedCardToChargeActivity.class);
				intent.putExtra("code", "1");
				startActivity(intent);
			}
		}else if(!UserInfo.isUserName(isUserName) && "0".equals(isUserName)){
			CustomDialogBuilder builder = new CustomDialogBuilder(BorrowDetailActivityAll.this);
			builder.setTitle("提示");
			builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
			builder.setPositive("立即认证", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(BorrowDetailActivityAll.this, RealNameActivity.class);
					intent.putExtra("flag", "charge");
					startActivity(intent);
				}
			});
			builder.setNegative("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// This prompt is built on each call and is not cached in mDialogMap.
			builder.build().show();
		}
	}

}
