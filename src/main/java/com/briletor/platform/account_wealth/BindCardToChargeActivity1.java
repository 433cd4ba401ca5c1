/*
 * Takes a charge amount and a card number, checks both, then runs two chained server requests and
 * a payment call. The card field regroups its digits in fours while typing, and the spaces are
 * stripped before the number is used. A valid click on the charge button calls checkCardCode. It
 * looks up and stores the card's bank, fetches payment parameters, builds a PayOrder and passes it
 * with mHandler to MobileSecurePayer. mHandler turns the returned status into a success screen or
 * a dialog. Name and ID number use the real-name values whenever the stored fields are empty.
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
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.HanXinWealthyActivity;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑卡充值页面
 * 
 */
public class BindCardToChargeActivity1 extends Activity {
    // 上下文
    private Context mContext = this;

    // 当前银行卡对象
    private BankCard card;

    // 用户姓名
    private TextView bindcard_name;

    // 充值金额
    private EditText et_charge1_price;

    // 银行卡号
    private EditText et_charge1_bank_num;

    // 银行名称
    private TextView tv_bindcard_bank_name;
    private TextView tv_bindcard_bank_name1;
    private TextView charge1_id;

    // 充值按钮
    private Button bt_charge1;

    /**
     * Created while the activity object is constructed, so the no-argument Handler binds to the
     * looper of the thread creating the activity; it is passed to MobileSecurePayer.pay together
     * with the code 1 that handleMessage switches on.
     */
    private Handler mHandler = createHandler();

    // 银行卡号
    private String card_no;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_card1);

        // Fills the amount box from the chargeMoney intent extra; initView looks the same view up
        // again into the field, so this prefilled text is what the charge button reads later.
        EditText et_charge1_price = (EditText) findViewById(R.id.et_charge1_price);
        et_charge1_price.setText(this.getIntent().getStringExtra("chargeMoney"));
        initView();
    }

    private boolean isChanged = false;

    /**
     * 初始化view
     */
    private void initView() {
        RelativeLayout iv_back = (RelativeLayout) findViewById(R.id.iv_charge1_back);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes this screen and opens HanXinWealthyActivity with current_item 0, rather
                // than only returning to the previous screen.
                BindCardToChargeActivity1.this.finish();
                Intent intent = new Intent();
                intent.putExtra("current_item", 0);
                intent.setClass(mContext, HanXinWealthyActivity.class);
                startActivity(intent);
                com.briletor.platform.log.Log.s("hh","回首页!");
            }
        });

        bindcard_name = (TextView) findViewById(R.id.charge1_account_name);
        // Uses the stored fullName, or the real name when that field is the empty string; the risk
        // item and the pay order apply the same rule.
        bindcard_name.setText(SPUtils.getField("fullName").equals("")?SPUtils.getRealName():SPUtils.getField("fullName"));

        charge1_id = (TextView) findViewById(R.id.charg1_name_id);
        // Same rule for the ID number: stored idNumber first, then the real-name ID when it is
        // empty.
        charge1_id.setText(SPUtils.getField("idNumber").equals("")?SPUtils.getRealNameID():SPUtils.getField("idNumber"));

        et_charge1_price = (EditText) findViewById(R.id.et_charge1_price);
        RelativeLayout rl_bindcard_bank = (RelativeLayout) findViewById(R.id.rl_charge1_bank);
        rl_bindcard_bank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(BindCardToChargeActivity1.this,
                        BankListActivity.class);
                // Request code 100 pairs with onActivityResult, which reacts only to result code
                // 200 for this request.
                startActivityForResult(intent, 100);
            }
        });

        tv_bindcard_bank_name = (TextView) findViewById(R.id.tv_charge1_bank_name);

        et_charge1_bank_num = (EditText) findViewById(R.id.et_bindcard_bank_num);

        int length = SPUtils.getField("fullName").length();
        // The hint names the stored fullName directly, without the real-name fallback used for the
        // labels.
        SpannableString sp = new SpannableString("请输入"+SPUtils.getField("fullName")+"名下的储蓄卡卡号");

        et_charge1_bank_num.setHint(sp);

        // 输入卡号时每4位插入一个空格
        et_charge1_bank_num.addTextChangedListener(cardNumberWatcher(et_charge1_bank_num));

        bt_charge1 = (Button) findViewById(R.id.bt_charge1);
        bt_charge1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = et_charge1_price.getText().toString();
                if(TextUtils.isEmpty(price)) {
                    CommonUtils.showToast(mContext, "请输入充值金额");
                }else if (".".equals(price.substring(price.length()-1,price.length()))) {
                    CommonUtils.showToast(mContext, "亲,提现金额格式不正确");
                } else {

                    // Accepts digits 1-9 only, or digits with an optional point and then one or
                    // two digits: "150" matches the second branch as "1" then "50", "100.5"
                    // passes, "100.555" fails on the third decimal and "1,000" fails on the comma.
                    String regEx = "^(([1-9]+)|([0-9]+\\.{0,1}[0-9]{1,2}))$";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(price);
                    boolean b = matcher.matches();
                    if(!b){
                        CommonUtils.showToast(mContext, "请输入正确的充值金额");
                    }else if(Float.valueOf(price)<100){
                        CommonUtils.showToast(mContext, "充值金额应该不小于100元");
                    } else {
                        // Only a non-empty card number continues, and the spaces added by the
                        // watcher are removed so the lookup gets bare digits.
                        if (checkCardNum()) {
                            card_no = et_charge1_bank_num.getText().toString()
                                    .replace(" ", "").trim();
                            checkCardCode(card_no);
                        }
                    }
                }
            }
        });
    }

    /**
     * 卡号输入框的监听：输入卡号时每4位插入一个空格（充值页 BindedCardToChargeActivity 也用它）
     */
    static TextWatcher cardNumberWatcher(final EditText editText) {
        // The watcher's state lives in this anonymous object and it writes back to the one
        // EditText passed in. beforeTextChanged records the old length and space count,
        // onTextChanged copies the new text and decides whether to regroup, and afterTextChanged
        // rebuilds the text and cursor.
        return new TextWatcher() {
            private char[] tempChar;
            // Holds the text of the current edit: emptied in beforeTextChanged, filled in
            // onTextChanged and regrouped in afterTextChanged.
            private StringBuffer buffer = new StringBuffer();
            // Spaces in the text before the edit, compared with the spaces after regrouping to
            // decide how far the cursor moves.
            int konggeNumberB = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                Log.i("liao", "on : " + start + " : " + before
                        + " : " + count);
                onTextLength = s.length();
                buffer.append(s.toString());
                // A regroup is requested only when the length changed and is above three
                // characters. When isChanged is already true, these are the nested callbacks fired
                // by setText in afterTextChanged. Clearing the flag then stops the watcher from
                // regrouping its own output.
                if (onTextLength == beforeTextLength || onTextLength <= 3
                        || isChanged) {
                    isChanged = false;
                } else {
                    isChanged = true;
                }
            }

            int beforeTextLength = 0;
            int onTextLength = 0;
            boolean isChanged = false;
            int location = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                Log.i("liao", "before : " + start + " : " + count
                        + " : " + after);
                beforeTextLength = s.length();
                // The buffer is emptied before onTextChanged appends the new text, so it never
                // carries text from an earlier edit.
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
            public void afterTextChanged(Editable s) {
                Log.i("liao", "length = " + s.length());
                // Example: typing a fifth digit into "1234" gives buffer "12345", which becomes
                // "1234 5". One space now against none before moves the cursor from 5 to 6.
                if (isChanged) {
                    location = editText.getSelectionEnd();
                    int index = 0;
                    // Every space is stripped first, so groups are rebuilt from bare digits
                    // whether the edit added or removed characters; the index advances only when
                    // nothing was deleted at it.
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
                        // Spaces go at 4, 9, 14 and 19 because each insert shifts the following
                        // digits by one, giving groups of four; digits from the seventeenth on
                        // stay in one last group, as in "1234 5678 9012 3456 789".
                        if (index == 4 || index == 9 || index == 14
                                || index == 19) {
                            buffer.insert(index, ' ');
                            konggeNumberC++;
                        }
                        index++;
                    }

                    // The cursor moves forward only when regrouping added spaces; when spaces
                    // vanish on deletion it is left for the clamp below.
                    if (konggeNumberC > konggeNumberB) {
                        location += (konggeNumberC - konggeNumberB);
                    }

                    tempChar = new char[buffer.length()];
                    buffer.getChars(0, buffer.length(), tempChar, 0);
                    String str = buffer.toString();

                    // Example: deleting the last digit of "1234 5" leaves "1234", and the cursor
                    // at 5 is cut to 4.
                    if (location > str.length()) {
                        location = str.length();
                    } else if (location < 0) {
                        location = 0;

                    }

                    // setText re-enters this watcher, and its onTextChanged clears isChanged. The
                    // nested afterTextChanged then does nothing, and the selection set next
                    // applies to the final text.
                    editText.setText(str);
                    Editable etable = editText.getText();
                    Selection.setSelection(etable, location);
                    isChanged = false;
                }

            }
        };
    }

    /**
     * 查询银行卡信息并发起支付
     * 
     * @param card_no
     */
    private void checkCardCode(final String card_no) {
        // The same HXHttpUtils instance issues both requests and reports each failure through
        // showError.
        final HXHttpUtils utils = new HXHttpUtils(mContext);
        utils.checkIfSaveCard(card_no, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    Log.i("check1", responseInfo.result.toString());
                    JSONObject o1 = new JSONObject(responseInfo.result);
                    // Expects data.cardBin in the lookup response; a missing key throws
                    // JSONException, which ends the flow with showError before any payment
                    // request.
                    JSONObject o2 = o1.getJSONObject("data");

                    JSONObject jsonObject = o2.getJSONObject("cardBin");

                    final String bank_code = jsonObject.getString("bank_code");
                    final String bank_name = jsonObject.getString("bank_name");
                    final String userId = SPUtils.getField("userId");

                    // Bank name, card number and bank code are stored before the second request,
                    // so they stay saved even if that request fails.
                    SPUtils.saveBindedCardInfo(bank_name, card_no, bank_code);

                    String card_type = jsonObject.getString("card_type");
                    String ret_code = jsonObject.getString("ret_code");
                    String ret_msg = jsonObject.getString("ret_msg");
                    String sign = jsonObject.getString("sign");
                    String sign_type = jsonObject.getString("sign_type");

                    card = new BankCard(bank_code, bank_name, card_type,
                            ret_code, ret_msg, sign, sign_type);

                    final String user_id = SPUtils.getField("userId");
                    final String notify_item = "http://iweb2.bank.example/lianlianApp/authenticationPayBankBack.do";// 通知地址
                    final String risk_item = constructRiskItem();
                    // The amount is read from the box again when the lookup answers, so an edit
                    // made while it ran is the amount sent.
                    final String price = et_charge1_price.getText().toString();
                    utils.toGetLianLianParams(new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i("check1", responseInfo.result.toString());
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        responseInfo.result);
                                // optString gives an empty string for a missing key, so a partial
                                // response still builds an order instead of throwing.
                                String busi_partner = jsonObject
                                        .optString("busi_partner");// 商户号
                                String ordern = jsonObject.optString("order");// 支付订单号
                                String sign = jsonObject.optString("sign");// RSA支付加签
                                String sign_type = jsonObject
                                        .optString("sign_type");
                                String notify_url = jsonObject
                                        .optString("notify_url");// 回调路径
                                String time = jsonObject.optString("time");// 订单时间

                                // idNumber and fullName fall back to the real-name values, as
                                // for the labels and the risk item.
                                String content4Pay = BaseHelper
                                        .toJSONString(constructPreCardPayOrder(
                                                notify_url, busi_partner,
                                                ordern, userId,
                                                SPUtils.getField("idNumber").equals("")?SPUtils.getRealNameID():SPUtils.getField("idNumber"),
                                                SPUtils.getField("fullName").equals("")?SPUtils.getRealName():SPUtils.getField("fullName"),
                                                price, sign, time, card_no));

                                MobileSecurePayer msp = new MobileSecurePayer();
                                // mHandler and the code 1 here match case 1 in createHandler.
                                msp.pay(content4Pay, mHandler, 1,
                                        BindCardToChargeActivity1.this, false);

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
                    }, bank_code, bank_name, price, user_id, card_no,
                            notify_item, risk_item);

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
     * 检查银行卡号是否为空
     */
    private boolean checkCardNum() {
        // Returns false with a toast when the field holds nothing but spaces; length and digits
        // are not checked.
        boolean isSuccess = true;

        if (et_charge1_bank_num.getText().toString().replace(" ", "").trim()
                .equals("")) {
            CommonUtils.showToast(mContext, "银行卡号不能为空,请您重新输入");

            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 创建handler
     * 
     * @return
     */
    private Handler createHandler() {
        // Only message code 1 is handled, and its obj must be the result string that
        // BaseHelper.string2JSON parses.
        return new Handler() {
            public void handleMessage(Message msg) {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                case 1: {
                    JSONObject objContent = BaseHelper.string2JSON(strRet);
                    String retCode = objContent.optString("ret_code");
                    String retMsg = objContent.optString("ret_msg");
                    // Code 0000 with result_pay SUCCESS opens ChargeSuccessActivity with the order
                    // amount and settle date; 0000 with any other result_pay shows the message and
                    // code in a dialog.
                    if ("0000".equals(retCode)) {// 支付成功
                        String resulPay = objContent.optString("result_pay");
                        if ("SUCCESS".equalsIgnoreCase(resulPay)) {
                            String money = objContent
                                    .optString("money_order");
                            String date = objContent.optString("settle_date");
                            Intent intent = new Intent(mContext,
                                    ChargeSuccessActivity.class);
                            intent.putExtra("money", money);
                            intent.putExtra("date", date);
                            startActivity(intent);
                        } else {
                            BaseHelper.showDialog(BindCardToChargeActivity1.this,
                                    "提示", retMsg + "，交易状态码:" + retCode,
                                    android.R.drawable.ic_dialog_alert);
                        }
                    } else if ("2008".equals(retCode)) { // 订单处理中
                        // For code 2008 only a PROCESSING result shows a dialog; 2008 with another
                        // result_pay shows nothing.
                        String resulPay = objContent.optString("result_pay");
                        if ("PROCESSING".equalsIgnoreCase(resulPay)) {
                            BaseHelper.showDialog(BindCardToChargeActivity1.this,
                                    "提示",
                                    objContent.optString("ret_msg")
                                            + "交易状态码：" + retCode,
                                    android.R.drawable.ic_dialog_alert);
                        }
                    } else {

                        // Any other code shows ret_msg together with the code.
                        BaseHelper.showDialog(BindCardToChargeActivity1.this, "提示", retMsg
                                + "，交易状态码:" + retCode,
                                android.R.drawable.ic_dialog_alert);

                    }

                }
                    break;
                }
            }
        };
    }

    /**
     * 构造快捷支付订单
     * 
     * @param userId
     *            用户的user_id
     * @param name
     *            用户姓名
     * @param idcard
     *            用户身份证号
     * @return
     */
    static PayOrder constructPreCardPayOrder(String notify_url,String busi_partner,
            String ordern, String userId, String idcard, String name,
            String price, String rsa_sign, String time, String card_no) {
        // The busi_partner argument fills oid_partner, while the order's own busi_partner is the
        // fixed 101001, and the sign type is always RSA whatever the caller received.
        PayOrder order = new PayOrder();
        order.setBusi_partner("101001");
        order.setDt_order(time);
        order.setInfo_order("用户购买示例平台");
        order.setMoney_order(price);
        order.setName_goods("示例平台充值");
        order.setNo_order(ordern);
        order.setNotify_url(notify_url);
        order.setOid_partner(busi_partner);// 商户号
        // Rebuilt from SPUtils, the same way as the risk item sent with the parameter request.
        order.setRisk_item(constructRiskItem());
        order.setSign_type("RSA");
        order.setValid_order("10080");
        order.setUser_id(userId);// 用户标识
        order.setId_type("0");// 证件类型：0代表 身份证
        order.setId_no(idcard);
        order.setAcct_name(name);// 用户姓名
        order.setSign(rsa_sign);// 签名
        order.setCard_no(card_no); // 用户选择的银行卡number
        Log.i("liano", "order built: " + order.getNo_order());
        return order;
    }

    /**
     * 添加商品属性
     * 
     * @return 风险控制参数
     */
    static String constructRiskItem() {
        // Builds a JSON string of user fields from SPUtils plus fixed category and identity
        // values; if a put throws, the keys added so far are still returned.
        JSONObject mRiskItem = new JSONObject();
        try {
            mRiskItem.put("user_info_full_name", SPUtils.getField("fullName").equals("")?SPUtils.getRealName():SPUtils.getField("fullName"));
            mRiskItem.put("frms_ware_category", "2009");
            mRiskItem.put("user_info_dt_register", SPUtils.getField("regisDate"));
            // 用户注册实名认证类型
            // 0 无
            // 1 身份证认证
            // 2 其他实名认证方式（拍照等）
            mRiskItem.put("user_info_identify_type", "1");

            // 用户实名认证状态
            // 0 没有 实名认证
            // 1 已经实名认证
            mRiskItem.put("user_info_identify_state", "1");
            mRiskItem.put("user_info_bind_phone", SPUtils.getField("phoneNumber"));
            mRiskItem.put("user_info_id_no", SPUtils.getField("idNumber").equals("")?SPUtils.getRealNameID():SPUtils.getField("idNumber"));
            mRiskItem.put("user_info_mercht_userno", SPUtils.getField("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mRiskItem.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 200 for request 100 changes the label, and no other code in this class reads
        // that label.
        if (requestCode == 100 && resultCode == 200) {
            String bankName = data.getStringExtra("bankName");
            tv_bindcard_bank_name.setText(bankName);
        }
    }
}
