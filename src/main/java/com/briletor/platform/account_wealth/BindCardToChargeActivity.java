/*
 * Binds a debit card by paying a fixed "0.01" order. The two card-number fields are regrouped with
 * spaces as the user types, then checked for equality. The number goes to the server for a
 * card-bin lookup, then to a second server request for signed order parameters, and finally to
 * MobileSecurePayer.pay. The payment result comes back as a what=1 Message to mHandler, which
 * opens ChargeSuccessActivity or shows a dialog. initView must run from onCreate before any
 * listener fires, because the listeners and checkCardCode read the view fields it assigns.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.model.BankCard;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;
import com.briletor.platform.utils.lianlianutils.utils.BaseHelper;
import com.briletor.platform.utils.lianlianutils.utils.MobileSecurePayer;
import com.briletor.platform.utils.lianlianutils.utils.PayOrder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡
 *
 */
public class BindCardToChargeActivity extends Activity {

	private Context mContext = this;

	private TextView mTextView_ck;

	private TextView tv_bindcard_bank_name;

	private EditText et_bindcard_bank_num;

	private EditText et_re_bindcard_bank_num;

	private Button bt_bindcard;

	private String card_no;

	/**
	 * Holds the card-bin result of the latest lookup; each successful lookup replaces it.
	 */
	private BankCard card;

	private CheckBox cb_bindcard;

	private TextView bindcard_name;

	private TextView mark;
	private TextView tv_bindcard_bank_name1;

	private boolean isChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_card);

		initView();

	}

	/**
	 * 检测卡号是否合法
	 *
	 * @return
	 */
	private boolean checkCardNum() {
		boolean result = false;
		// Spaces are removed first so the grouping spaces the text watchers insert do not affect
		// the empty check or the comparison, e.g. "6222 0212" and "62220212" count as equal.
		String cardNum = et_bindcard_bank_num.getText().toString().replace(" ", "").trim();
		String reCardNum = et_re_bindcard_bank_num.getText().toString().replace(" ", "").trim();
		if (cardNum.equals("")) {
			CommonUtils.showToast(mContext, "银行卡号不能为空,请您重新输入");
		} else if (!cardNum.equals(reCardNum)) {
			CommonUtils.showToast(mContext, "两次卡号不一致,请您重新输入");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 检测卡bin
	 *
	 * @param card_no
	 */
	private void checkCardCode(final String card_no) {
		// The single utils instance serves both chained requests and every showError call on their
		// failure paths.
		final HXHttpUtils utils = new HXHttpUtils(mContext);
		utils.checkIfSaveCard(card_no, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					Log.i("check1", responseInfo.result.toString());
					JSONObject o = new JSONObject(responseInfo.result);
					// getJSONObject and getString throw JSONException when a key is missing; that
					// lands in the catch below, so showError runs and no order is built.
					JSONObject jsonObject = o.getJSONObject("data").getJSONObject("cardBin");

					String bank_code = jsonObject.getString("bank_code");
					String bank_name = jsonObject.getString("bank_name");
					// The card info is saved before the remaining fields are read, so it stays
					// stored even if a later getString throws.
					SPUtils.saveBindedCardInfo(bank_name, card_no, bank_code);
					String card_type = jsonObject.getString("card_type");
					String ret_code = jsonObject.getString("ret_code");
					String ret_msg = jsonObject.getString("ret_msg");
					String sign = jsonObject.getString("sign");
					String sign_type = jsonObject.getString("sign_type");

					card = new BankCard(bank_code, bank_name, card_type, ret_code, ret_msg, sign, sign_type);

					/**
					 * 构造预绑卡订单
					 */
					final String user_id = SPUtils.getField("userId");
					final String notify_item = "http://iweb2.example/lianlianApp/authenticationPayBankBack.do";
					// The risk item is built here for the parameter request;
					// constructPreCardPayOrder builds it again for the order itself.
					final String risk_item = constructRiskItem();

					utils.toGetLianLianParams(new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i("check1", responseInfo.result.toString());
							try {
								JSONObject o = new JSONObject(responseInfo.result);
								// optString returns "" for a missing key, so a response with
								// missing fields still produces an order; only text that is not
								// valid JSON reaches the catch.
								String busi_partner = o.optString("busi_partner");
								String ordern = o.optString("order");
								SPUtils.saveTemData(ordern);
								String sign = o.optString("sign");
								o.optString("sign_type");
								String time = o.optString("time");
								String notify_url = o.optString("notify_url");

								// ID number and name use the stored idNumber and fullName, falling
								// back to the SPUtils real-name values when the stored value is
								// "". The "0.01" amount matches the amount sent in the parameter
								// request and the text shown in mTextView_ck.
								PayOrder order = constructPreCardPayOrder(notify_url, busi_partner, ordern, user_id,
										SPUtils.getField("idNumber").equals("") ? SPUtils.getRealNameID() : SPUtils.getField("idNumber"),
												SPUtils.getField("fullName").equals("") ? SPUtils.getRealName() : SPUtils.getField("fullName"),
														"0.01", card_no, bank_code, sign, time);
								String content4Pay = BaseHelper.toJSONString(order);
								MobileSecurePayer msp = new MobileSecurePayer();
								// The pay result is posted to mHandler with what 1, the only case
								// handleMessage acts on.
								msp.pay(content4Pay, mHandler, 1, BindCardToChargeActivity.this, false);

							} catch (JSONException e) {
								e.printStackTrace();
								utils.showError();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.i("check1", "check1 wrong");
							utils.showError();
						}
					}, bank_code, bank_name, "0.01", user_id, card_no, notify_item, risk_item);

				} catch (JSONException e) {
					Log.i("check1", "json wrong");
					utils.showError();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				utils.showError();
			}
		});
	}

	/**
	 * 初始化布局
	 */
	private void initView() {

		RelativeLayout iv = (RelativeLayout) findViewById(R.id.iv_bindcard_back);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 用户真实姓名
		bindcard_name = (TextView) findViewById(R.id.bindcard_name);
		// Same fallback as elsewhere: stored fullName, or SPUtils.getRealName() when that is "".
		bindcard_name.setText(SPUtils.getField("fullName").equals("") ? SPUtils.getRealName() : SPUtils.getField("fullName"));

		RelativeLayout rl_bindcard_bank = (RelativeLayout) findViewById(R.id.rl_bindcard_bank);
		rl_bindcard_bank.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(BindCardToChargeActivity.this, BankListActivity.class), 100);
			}
		});

		tv_bindcard_bank_name = (TextView) findViewById(R.id.tv_bindcard_bank_name);
		et_bindcard_bank_num = (EditText) findViewById(R.id.et_bindcard_bank_num);
		// The hint reads the name set above, so that assignment must come first.
		et_bindcard_bank_num.setHint("请输入" + bindcard_name.getText() + "名下的储蓄卡卡号");
		// 提醒
		mark = (TextView) findViewById(R.id.tv_bindcard_mark);

		SpannableString sp = new SpannableString("温馨提示：\n" + "为了确保资金安全，只能绑定" + bindcard_name.getText() + "名下的储蓄卡");

		int length = bindcard_name.getText().length();

		// Offset 19 is the length of "温馨提示：\n" (6 chars) plus "为了确保资金安全，只能绑定" (13 chars), so the
		// span colours exactly the inserted name, whatever its length.
		sp.setSpan(new ForegroundColorSpan(0xFFF97E5A), 19, 19 + length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		mark.setText(sp);

		mTextView_ck = (TextView) findViewById(R.id.tv_bind_ck);

		SpannableString spp = new SpannableString("充值0.01元进行认证绑卡(0.01元将充值到您的示例平台账户,可提现)");

		// Index range 2 to 6 covers the first "0.01" and 14 to 18 the second "0.01", the one after
		// the opening parenthesis.
		spp.setSpan(new ForegroundColorSpan(0xFFF97E5A), 2, 6,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		spp.setSpan(new ForegroundColorSpan(0xFFF97E5A), 14,
				18, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		mTextView_ck.setText(spp);
		// 设置银行卡号的EditText
		et_bindcard_bank_num.addTextChangedListener(new TextWatcher() {
			/** 记录输入的字符串 */
			private char[] tempChar;

			// State shared across the three callbacks of one edit: beforeTextChanged clears buffer
			// and counts the old spaces, onTextChanged copies the new text and decides whether to
			// reformat, and afterTextChanged rewrites the field.
			int beforeTextLength = 0;
			int onTextLength = 0;
			// Re-entry guard. The setText in afterTextChanged fires this watcher again while the
			// flag is still true; the nested onTextChanged then resets it and returns, so the
			// nested afterTextChanged does nothing.
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;
			private CharSequence beforeChar;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("liao", "before =" + s.length() + "  : " + start + " : " + count
						+ " : " + after);
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("liao", "on =" + s.length() + " : " + start + " : " + before
						+ " : " + count);
				onTextLength = s.length();
				buffer.append(s.toString());
				// Skips reformatting when the length is unchanged, when there are 3 chars or fewer
				// (no space is needed yet), or when the call comes from our own setText.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("liao", "s = " + s.length());
				if (isChanged) {
					location = et_bindcard_bank_num.getSelectionEnd();
					int index = 0;
					// Strips every space. index advances only when nothing was deleted, because
					// deleteCharAt shifts the next char into the same index.
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Spaces go in at 4, 9, 14 and 19, giving groups of four for the first 16
						// digits, with any further digits left in one trailing group. Typing a 5th
						// digit turns "12345" into "1234 5" with konggeNumberC 1; with
						// konggeNumberB 0, the cursor moves from 5 to 6.
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					// The cursor only moves forward when spaces were added. On deletion it keeps
					// the raw selection end and is then clamped to the new length.
					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					// Triggers the watcher recursively; see the guard on isChanged.
					et_bindcard_bank_num.setText(str);
					Editable etable = et_bindcard_bank_num.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}

			}
		});

		et_re_bindcard_bank_num = (EditText) findViewById(R.id.et_re_bindcard_bank_num);

		// 设置银行卡号的EditText
		et_re_bindcard_bank_num.addTextChangedListener(new TextWatcher() {
			/** 记录输入的字符串 */
			private char[] tempChar;

			// Same grouping logic and state as the first watcher, kept separately for the
			// confirmation field.
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;
			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;
			private CharSequence beforeChar;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				Log.i("liao", "before =" + s.length() + "  : " + start + " : " + count
						+ " : " + after);
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.i("liao", "on =" + s.length() + " : " + start + " : " + before
						+ " : " + count);
				onTextLength = s.length();
				buffer.append(s.toString());
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.i("liao", "s = " + s.length());
				if (isChanged) {
					// Takes the cursor from the confirmation field, the same field this watcher
					// rewrites.
					location = et_re_bindcard_bank_num.getSelectionEnd();
					int index = 0;
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						if (index == 4 || index == 9 || index == 14
								|| index == 19) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					tempChar = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), tempChar, 0);
					String str = buffer.toString();
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					et_re_bindcard_bank_num.setText(str);
					Editable etable = et_re_bindcard_bank_num.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}

			}
		});

		cb_bindcard = (CheckBox) findViewById(R.id.cb_bindcard);

		// The box starts checked, and its click listener keeps the bind button enabled only while
		// it is checked.
		cb_bindcard.setChecked(true);// 默认选中

		cb_bindcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!cb_bindcard.isChecked()) {
					// bt_bindcard is assigned further down, but it is only read here on a click,
					// after initView has finished.
					bt_bindcard.setEnabled(false);
				} else {
					bt_bindcard.setEnabled(true);
				}

			}
		});

		bt_bindcard = (Button) findViewById(R.id.bt_bindcard);
		bt_bindcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On failure checkCardNum has already shown a toast, so nothing else happens here.
				if (checkCardNum()) {
					// 获取卡号
					card_no = et_re_bindcard_bank_num.getText().toString().replace(" ", "").trim();
					// 检测卡bin
					checkCardCode(card_no);
				}
			}
		});

	}

	/**
	 * Created while the activity is constructed, so the no-arg Handler binds to that thread's
	 * Looper, the main thread for an Activity.
	 */
	private Handler mHandler = createHandler();

	private Handler createHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Assumes the payer posts its result as a String in msg.obj.
				String strRet = (String) msg.obj;
				switch (msg.what) {
				case 1: {
					JSONObject objContent = BaseHelper
							.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");
					String retMsg = objContent.optString("ret_msg");
					// With ret_code "0000", result_pay SUCCESS (any case) opens the success screen
					// with money_order and settle_date as the "money" and "date" extras; any other
					// result_pay shows the message and code in a dialog.
					if ("0000".equals(retCode)) {
						// 支付成功后，请详细对照文档中的参数说明，获取相应的值
						String resulPay = objContent
								.optString("result_pay");
						if ("SUCCESS".equalsIgnoreCase(resulPay)) {
							// 支付成功页面
							String money = objContent.optString("money_order");
							String date = objContent.optString("settle_date");
							Intent intent = new Intent(mContext,
									ChargeSuccessActivity.class);
							intent.putExtra("money", money);
							intent.putExtra("date", date);
							startActivity(intent);
						} else {
							BaseHelper
									.showDialog(
											BindCardToChargeActivity.this,
											"提示",
											retMsg
											+ "，交易状态码:"
											+ retCode,
											android.R.drawable.ic_dialog_alert);
						}
					} else if ("2008".equals(retCode)) {
						// With ret_code "2008", a dialog appears only when result_pay is
						// PROCESSING; otherwise nothing is shown.
						String resulPay = objContent
								.optString("result_pay");
						if ("PROCESSING".equalsIgnoreCase(resulPay)) {
							BaseHelper.showDialog(
									BindCardToChargeActivity.this, "提示",
									objContent.optString("ret_msg")
									+ "交易状态码：" + retCode,
									android.R.drawable.ic_dialog_alert);
						}
					} else {
						// Every other ret_code shows ret_msg and the code in an alert dialog.
						BaseHelper
						.showDialog(
								BindCardToChargeActivity.this,
								"提示",
								retMsg
								+ "，交易状态码:"
								+ retCode,
								android.R.drawable.ic_dialog_alert);
					}
				}
				break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 构造连连预绑卡订单
	 *
	 * @param notify_url
	 * @param busi_partner
	 * @param ordern
	 * @param userId
	 * @param idcard
	 * @param name
	 * @param money
	 * @param rsa_sign
	 * @return
	 */
	private PayOrder constructPreCardPayOrder(String notify_url,
			String busi_partner, String ordern, String userId, String idcard,
			String name, String money, String bankno, String agreeno,
			String rsa_sign, String time) {

		PayOrder order = new PayOrder();
		// busi_partner is fixed here, while the server's busi_partner value becomes oid_partner
		// below; dt_order takes the server-supplied time.
		order.setBusi_partner("101001");
		order.setDt_order(time);
		order.setInfo_order("用户购买示例平台");
		order.setMoney_order(money);
		order.setName_goods("示例平台充值");
		order.setNo_order(ordern);
		order.setNotify_url(notify_url);
		order.setOid_partner(busi_partner);
		// Rebuilt from SPUtils at call time rather than reusing the risk item sent with the
		// parameter request.
		order.setRisk_item(constructRiskItem());
		order.setSign_type("RSA");
		order.setValid_order("10080");
		order.setUser_id(userId);
		order.setId_type("0");
		order.setId_no(idcard);
		order.setAcct_name(name);
		order.setSign(rsa_sign);
		// The card number is read from the confirmation field at this moment, with the grouping
		// spaces removed.
		order.setCard_no(et_re_bindcard_bank_num.getText().toString().trim()
				.replaceAll(" ", ""));// 卡号

		return order;
	}

	/**
	 * 构造连连风控信息
	 *
	 * @return
	 */
	private String constructRiskItem() {
		JSONObject mRiskItem = new JSONObject();
		try {
			// If any put throws, the catch prints the trace and the object is returned with only
			// the entries added before the failure.
			mRiskItem.put("user_info_full_name", SPUtils.getField("fullName").equals("") ? SPUtils.getRealName() : SPUtils.getField("fullName"));
			mRiskItem.put("frms_ware_category", "2009");
			mRiskItem.put("user_info_dt_register", SPUtils.getField("regisDate"));
			mRiskItem.put("user_info_identify_type", "1");
			mRiskItem.put("user_info_identify_state", "1");
			mRiskItem.put("user_info_bind_phone", SPUtils.getField("phoneNumber"));
			mRiskItem.put("user_info_id_no", SPUtils.getField("idNumber").equals("") ? SPUtils.getRealNameID() : SPUtils.getField("idNumber"));
			mRiskItem
			.put("user_info_mercht_userno", SPUtils.getField("userId"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mRiskItem.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only acts on the bank-list request started with code 100 and a result code of 200; the
		// picked name is only displayed and does not change card_no.
		if (requestCode == 100 && resultCode == 200) {
			String bankName = data.getStringExtra("bankName");
			tv_bindcard_bank_name.setText(bankName);
		}
	}
}
