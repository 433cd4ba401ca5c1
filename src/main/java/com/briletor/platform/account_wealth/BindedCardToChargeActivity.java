/*
 * Charge screen that takes an amount and pays it either by bank card through MobileSecurePayer or
 * by WeChat Pay. The charge button validates the amount first. On the card path it looks up the
 * card's bank, asks the server for order parameters and starts the payment, whose result comes
 * back to mHandler. On the WeChat path it fetches an address, requests a prepay order and sends a
 * PayReq. card_no, bank_name and bank_code are set before the card payment starts and are read in
 * the handler to save the card on success. Each network step is asynchronous and is started from
 * the previous step's success callback.
 */
package com.briletor.platform.account_wealth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.SPUtils;
import com.briletor.platform.utils.lianlianutils.utils.BaseHelper;
import com.briletor.platform.utils.lianlianutils.utils.MobileSecurePayer;
import com.briletor.platform.utils.lianlianutils.utils.PayOrder;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面：用银行卡（连连支付）或微信支付充值。
 * extra "code"："1" 尚未绑卡，银行卡支付时要输入卡号；"2" 已绑卡，显示绑定的卡，只需输入金额。
 * 银行卡支付：查卡bin(checkIfSaveCard) → 取连连支付参数(toGetLianLianParams) → MobileSecurePayer.pay，
 * 成功后进入 ChargeSuccessActivity。
 * 微信支付：取本机公网地址(getIp) → 向后台下单(toGetWeiXinParams) → 微信SDK支付，
 * 结果由 wxapi.WXPayEntryActivity 显示，它从 SPUtils 的"money"读取充值金额。
 */
public class BindedCardToChargeActivity extends Activity {

    /**
     * Log tag for the raw server responses of each payment step.
     */
    private static final String TAG = "BindedCardToCharge";

    /** extra "code" 的值：已绑卡。其他值（"1"）按未绑卡处理 */
    private static final String CODE_CARD_BINDED = "2";

    /** 充值金额：数字，最多两位小数 */
    private static final Pattern PRICE_PATTERN = Pattern.compile("^\\d+(\\.\\d{1,2})?$");

    /**
     * Alias of the activity, so the anonymous callbacks can pass a context without qualifying
     * this.
     */
    private Context mContext = this;

    /**
     * The "code" extra read in onCreate; isCardBinded compares it with CODE_CARD_BINDED, so a
     * missing extra counts as not bound.
     */
    private String code;

    // 充值金额
    private EditText et_charge_money;

    // 银行卡号，只在未绑卡时显示
    private EditText et_bindcard_bank_num;

    // 银行卡支付 / 微信支付
    private RadioButton radio_one;
    /**
     * Checked radio_two means WeChat Pay. The pay button reads only this button, so the card path
     * runs whenever it is unchecked.
     */
    private RadioButton radio_two;

    // 可用余额
    private TextView tv_available_money;

    /** msg.what 1 is the request code given to MobileSecurePayer.pay. */
    private Handler mHandler = createHandler();

    // 本次支付用的卡，支付成功后保存为绑定的卡
    private String card_no;
    /**
     * Set from the cardBin object of the checkIfSaveCard response; they stay unset when the user
     * pays by WeChat.
     */
    private String bank_name;
    private String bank_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binded_card);
        // Read before initView, which needs it to choose between the bound-card display and
        // card-number entry.
        code = getIntent().getStringExtra("code");
        initView();
        // initView already showed the cached balance; this request replaces it once the server
        // answers, and on failure the cached value stays.
        refreshAvailableMoney();
    }

    /**
     * 刷新用户信息，显示最新的可用余额（充值后本地缓存的余额已过时）
     */
    private void refreshAvailableMoney() {
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //将数据缓存
                SPUtils.saveUserLoginInfo(responseInfo.result);
                showAvailableMoney();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        }, SPUtils.getField("userId"));
    }

    /**
     * Available balance, grouped with two decimals: 1234.5 shows as "1,234.50".
     */
    private void showAvailableMoney() {
        // AccountTotal must parse as a double; parseDouble throws NumberFormatException on an
        // empty or non-numeric value.
        tv_available_money.setText(MathUtils.mPropertyFormat.format(Double.parseDouble(SPUtils.getField("AccountTotal"))));
    }

    private boolean isCardBinded() {
        return CODE_CARD_BINDED.equals(code);
    }

    /**
     * 初始化view
     */
    private void initView() {
        RelativeLayout rl_charge_back = (RelativeLayout) findViewById(R.id.rl_charge_back);
        rl_charge_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_available_money = (TextView) findViewById(R.id.tv_available_money);
        showAvailableMoney();

        et_charge_money = (EditText) findViewById(R.id.et_charge_money);

        TextView tv_charge_bankname = (TextView) findViewById(R.id.tv_charge_bankname);
        TextView tv_charge_bankcardnum = (TextView) findViewById(R.id.tv_charge_bankcardnum);
        et_bindcard_bank_num = (EditText) findViewById(R.id.et_bindcard_bank_num);
        if (isCardBinded()) {
            // bankName1 / bankCardNo1 from the user info take priority over the card saved locally.
            tv_charge_bankname.setText(SPUtils.getField("bankName1").equals("") ? SPUtils.getBindedBankName() : SPUtils.getField("bankName1"));
            String num = SPUtils.getField("bankCardNo1");
            // Shows the last four digits, or the whole number when it is shorter:
            // "6222001234567890" gives "7890", and "123" stays "123".
            String tail = num.equals("") ? SPUtils.getBindedBankNumTail() : num.substring(Math.max(0, num.length() - 4));
            tv_charge_bankcardnum.setText("尾号" + tail);
            et_bindcard_bank_num.setVisibility(View.GONE);
        } else {
            tv_charge_bankname.setText("储蓄卡快捷支付");
            tv_charge_bankcardnum.setVisibility(View.GONE);
            et_bindcard_bank_num.setVisibility(View.VISIBLE);
            // The hint names the account holder, preferring fullName from the user info over the
            // locally saved real name.
            et_bindcard_bank_num.setHint("请输入" + (SPUtils.getField("fullName").equals("") ? SPUtils.getRealName() : SPUtils.getField("fullName")) + "名下的储蓄卡卡号");
            // getCardNum removes spaces from this field's text before the number is used.
            et_bindcard_bank_num.addTextChangedListener(BindCardToChargeActivity1.cardNumberWatcher(et_bindcard_bank_num));
        }

        radio_one = (RadioButton) findViewById(R.id.radio_one);
        radio_two = (RadioButton) findViewById(R.id.radio_two);
        RelativeLayout rl_charge_bank = (RelativeLayout) findViewById(R.id.rl_charge_bank);
        rl_charge_bank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPayWay(true);
            }
        });
        RelativeLayout rl_charge_bank1 = (RelativeLayout) findViewById(R.id.rl_charge_bank1);
        rl_charge_bank1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPayWay(false);
            }
        });
        // 默认银行卡支付
        selectPayWay(true);

        Button bt_charge = (Button) findViewById(R.id.bt_charge);
        bt_charge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // trim() drops surrounding spaces, so " 100 " passes the checks as "100".
                String price = et_charge_money.getText().toString().trim();
                if (!checkPrice(price)) {
                    return;
                }
                // The amount is validated once for both paths; only the card path also needs a
                // card number.
                if (radio_two.isChecked()) {
                    chargeByWeiXin(price);
                } else {
                    // Stored in the field as well, because the payment handler saves it as the
                    // bound card on success.
                    card_no = getCardNum();
                    if (checkCardNum(card_no)) {
                        checkCardCode(card_no, price);
                    }
                }
            }
        });
    }

    /**
     * 支付用的卡号。已绑卡时是用户信息里的 bankCardNo1，没有时用本地保存的卡号；未绑卡时是输入的卡号（去掉空格）。
     */
    private String getCardNum() {
        if (isCardBinded()) {
            // Prefers bankCardNo1 from the user info and falls back to the locally bound card,
            // matching the tail shown in initView.
            return SPUtils.getField("bankCardNo1").equals("") ? SPUtils.getBindedBankNum() : SPUtils.getField("bankCardNo1");
        }
        return et_bindcard_bank_num.getText().toString().replace(" ", "").trim();
    }

    /**
     * Checks exactly one of the two buttons; the pay button decides the path from radio_two alone.
     */
    private void selectPayWay(boolean byCard) {
        radio_one.setChecked(byCard);
        radio_two.setChecked(!byCard);
    }

    /**
     * 检查充值金额：不能为空，格式正确，不少于100元。
     */
    private boolean checkPrice(String price) {
        boolean result = false;
        if (TextUtils.isEmpty(price)) {
            CommonUtils.showToast(mContext, "请输入充值金额");
        } else if (!PRICE_PATTERN.matcher(price).matches()) {
            // Reached for text the pattern rejects, such as "100.123", "1e3" or "-100"; "100" and
            // "100.5" match.
            CommonUtils.showToast(mContext, "请输入正确的充值金额");
        } else if (Float.valueOf(price) < 100) {
            // Reached for a well-formed amount below 100, e.g. "99.99"; "100" itself passes.
            CommonUtils.showToast(mContext, "充值金额应该不小于100元");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 检查银行卡号是否为空
     */
    private boolean checkCardNum(String num) {
        // Only emptiness is checked here; the length and digits of the number are not.
        if (num.equals("")) {
            CommonUtils.showToast(mContext, "银行卡号不能为空,请您重新输入");
            return false;
        }
        return true;
    }

    /**
     * 查询银行卡信息并发起连连支付
     */
    private void checkCardCode(final String card_no, final String price) {
        // One HXHttpUtils instance serves every nested request, and its showError reports each
        // failure along the chain.
        final HXHttpUtils utils = new HXHttpUtils(mContext);
        utils.checkIfSaveCard(card_no, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i(TAG, responseInfo.result);
                    // The response must hold data.cardBin; a missing key throws JSONException and
                    // ends the flow with showError before any order is requested.
                    JSONObject jsonObject = new JSONObject(responseInfo.result).getJSONObject("data").getJSONObject("cardBin");
                    bank_code = jsonObject.getString("bank_code");
                    bank_name = jsonObject.getString("bank_name");

                    // The same user id goes into both the parameter request and the pay order.
                    final String user_id = SPUtils.getField("userId");
                    final String notify_item = "http://iweb2.example/lianlianApp/authenticationPayBankBack.do";
                    utils.toGetLianLianParams(new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i(TAG, responseInfo.result);
                            try {
                                JSONObject o = new JSONObject(responseInfo.result);
                                // Built from the server's notify_url, busi_partner, order, sign
                                // and time, plus the user's id number and name. For the id number
                                // and name, the user-info fields are preferred over the local
                                // real-name record. optString gives "" for a missing key instead
                                // of failing.
                                PayOrder order = BindCardToChargeActivity1.constructPreCardPayOrder(o.optString("notify_url"),
                                        o.optString("busi_partner"), o.optString("order"), user_id,
                                        SPUtils.getField("idNumber").equals("") ? SPUtils.getRealNameID() : SPUtils.getField("idNumber"),
                                        SPUtils.getField("fullName").equals("") ? SPUtils.getRealName() : SPUtils.getField("fullName"),
                                        price, o.optString("sign"), o.optString("time"), card_no);
                                // pay returns at once; the outcome arrives later as a message to
                                // mHandler.
                                MobileSecurePayer msp = new MobileSecurePayer();
                                // Request code 1 routes the result to case 1 in createHandler.
                                msp.pay(BaseHelper.toJSONString(order), mHandler, 1, BindedCardToChargeActivity.this, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                utils.showError();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            utils.showError();
                        }
                    }, bank_code, bank_name, price, user_id, card_no, notify_item, BindCardToChargeActivity1.constructRiskItem());
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * 向后台下微信支付订单，再交给微信SDK支付
     */
    private void chargeByWeiXin(final String price) {
        final HXHttpUtils utils = new HXHttpUtils(mContext);
        // getIp runs first because its "address" value is sent with the WeChat order request.
        utils.getIp(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i(TAG, responseInfo.result);
                    // getString throws when "address" is missing, which is reported through
                    // showError instead of placing an order.
                    String address = new JSONObject(responseInfo.result).getString("address");
                    utils.toGetWeiXinParams(new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i(TAG, responseInfo.result);
                            try {
                                JSONObject o = new JSONObject(responseInfo.result);
                                PayReq req = new PayReq();
                                // Each field uses getString, so a response missing any of them
                                // throws before the amount is saved or anything is sent.
                                req.appId = o.getString("appid");
                                req.partnerId = o.getString("partnerid");
                                req.prepayId = o.getString("prepayid");
                                req.nonceStr = o.getString("noncestr");
                                req.timeStamp = o.getString("timestamp");
                                req.packageValue = o.getString("package");
                                req.sign = o.getString("sign");
                                // WXPayEntryActivity shows this amount with the result.
                                SPUtils.putString("money", mContext, price);
                                // The API object is created and registered with the server's appId
                                // right before each request.
                                IWXAPI api = WXAPIFactory.createWXAPI(mContext, req.appId);
                                api.registerApp(req.appId);
                                // The screen stays open after sendReq; nothing in this class waits
                                // for the payment result.
                                api.sendReq(req);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                utils.showError();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            utils.showError();
                        }
                    }, address, price);
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * 创建handler，处理连连支付的结果
     */
    private Handler createHandler() {
        // Created in a field initialiser, so the handler binds to the looper of the thread that
        // constructs the activity, the main thread.
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    return;
                }
                // msg.obj is the payer's result string; after string2JSON, optString gives "" for
                // absent keys.
                JSONObject objContent = BaseHelper.string2JSON((String) msg.obj);
                String retCode = objContent.optString("ret_code");
                String retMsg = objContent.optString("ret_msg");
                String resulPay = objContent.optString("result_pay");
                // Success needs both conditions: ret_code "0000" and result_pay SUCCESS in any
                // letter case.
                if ("0000".equals(retCode) && "SUCCESS".equalsIgnoreCase(resulPay)) {
                    // 支付成功：这张卡成为绑定的卡
                    SPUtils.saveBindedCardInfo(bank_name, card_no, bank_code);
                    Intent intent = new Intent(mContext, ChargeSuccessActivity.class);
                    // The success screen gets the amount and settle date from the payment result,
                    // not from the entered amount.
                    intent.putExtra("money", objContent.optString("money_order"));
                    intent.putExtra("date", objContent.optString("settle_date"));
                    startActivity(intent);
                } else if ("2008".equals(retCode)) {
                    // 订单处理中
                    if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                        // Under ret_code 2008 a dialog appears only when result_pay is PROCESSING;
                        // with any other result_pay the handler returns without showing anything.
                        BaseHelper.showDialog(BindedCardToChargeActivity.this, "提示", retMsg + "交易状态码：" + retCode,
                                android.R.drawable.ic_dialog_alert);
                    }
                } else {
                    // Every other ret_code shows the returned message together with the code.
                    BaseHelper.showDialog(BindedCardToChargeActivity.this, "提示", retMsg + "，交易状态码:" + retCode,
                            android.R.drawable.ic_dialog_alert);
                }
            }
        };
    }
}
