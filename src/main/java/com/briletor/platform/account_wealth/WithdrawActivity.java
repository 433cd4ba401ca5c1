/*
 * Runs the screen where a signed-in user withdraws money from their account balance to a bank
 * card. onCreate starts a user-info refresh and builds the views in initView; when the refresh
 * answers, initView runs again so that values read from SPUtils (balance, bank name, card number,
 * bank code) are current. onResume reloads the withdrawal-coupon count and the tip text each time
 * the screen comes back. Losing focus on the amount field asks the server for the fee and keeps
 * the result in mActualPr/mPr for the success screen. The submit button checks the inputs and
 * opens a six-box password dialog whose confirm button calls withDraw, adding province, city and
 * branch only for bank codes outside a fixed list.
 */
package com.briletor.platform.account_wealth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared by the many anonymous listeners and network callbacks. onCreate starts
 * realRefresh before initView, but the response arrives later and calls initView a second time,
 * which finds the views again and replaces their listeners.
 */
public class WithdrawActivity extends CommonOperationActivity {
    /**
     * Anonymous listeners use this instead of this, because inside them this is the listener
     * object, not the activity.
     */
    public Context mContext = this;
    private EditText et_withdraw_amount;
    private TextView tv_handling;
    private EditText et_withdraw_sms;
    private Button bt_withdraw_sendsms;
    private Button bt_withdraw;
    /**
     * Built once in initView behind a null check, so the second initView run from realRefresh
     * keeps the same countdown; onDestroy cancels it.
     */
    private TimeCount time;
    private CheckBox mCheckBox;
    /**
     * Replaced by a new dialog on every call to setVouchersDialog; the confirm, cancel and
     * forgot-password handlers dismiss whichever one is current.
     */
    AlertDialog myDialog;
    private TextView mTitle;
    /**
     * The six one-box password fields of the current dialog; the confirm handler joins their text
     * in order 1 to 6.
     */
    private EditText mEditText1, mEditText2, mEditText3, mEditText4, mEditText5, mEditText6;
    private TextView mPrice;
    /**
     * Groups thousands and keeps two decimals, for example 12345.6 becomes "12,345.60" and 0.5
     * becomes "0.50"; used to build the fee line.
     */
    DecimalFormat mPropertyFormat = new DecimalFormat(",##0.00");
    /**
     * Net amount and fee from the latest successful fee response, with the coupon rule applied.
     * They stay null until such a response arrives, and withDraw passes them unchanged to the
     * success screen.
     */
    private String mActualPr, mPr;
    private TextView tv_withdraw_tip;
    /**
     * Holds the "desc" string from toGetVersion, which initTip puts into the tip as the
     * per-withdrawal fee for investing users.
     */
    private String data;
    private RelativeLayout rl_ticket_withdraw;
    /**
     * Its checked state controls two things: the fee line shows a zero fee, and withDraw sends "1"
     * instead of "" as the coupon flag.
     */
    private CheckBox ck_withdraw_ticket;
    private TextView tv_integral;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard opens, so the form layout stays
        // as it is.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_withdraw);
        // realRefresh only sends the request here; initView runs now with the cached values and
        // runs again when the response has been saved.
        realRefresh();
        initView();
    }

    /**
     * Builds the numbered tip text around the data fee and makes one part of it a link. It runs
     * only from the toGetVersion success callback, so until then the view shows its layout text;
     * the tip is built again on every onResume.
     */
    private void initTip() {
        tv_withdraw_tip = (TextView) findViewById(R.id.tv_withdraw_tip);
        SpannableString spanStr = new SpannableString("温馨提示:\n" +
                "1.单笔提现金额不少于10元，不超过100万元。提现手续费：" +
                "对于投资用户" + data + "元/笔；对于充值后从未进行投资的用户，收取每笔提现金额的0.5%作为账户管理费，" +
                "不足5元的，按照5元收取。\n" +
                "2.默认交易密码为您注册时手机号码的后6位,为保障账户安全,请您及时修改交易密码。\n" +
                "3.为了保证提现能及时到账,请您填写详细的银行卡开户信息。\n" +
                "4.为了配合监管机构对反洗钱和反恐怖融资的监管,每日提现总额超过100万元时需联系客服提前预约。\n" +
                "5.申请提现后一般1个工作日到账,节假日顺延。");
        //设置可点击的字体
        NoUnderlineSpan mNoUnderlineSpan = new NoUnderlineSpan();
        // The link range is counted back from the end of the text (110 to 104 characters before
        // the end). data sits earlier in the text, so its length does not move the range. Tapping
        // opens WebViewActivity on the trade-password change page.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent ModifyIntent = new Intent(mContext, WebViewActivity.class);
                ModifyIntent.putExtra("url", "https://m.finance-app.example/#/modifyTradePassword");
                mContext.startActivity(ModifyIntent);
            }
        }, spanStr.length() - 110, spanStr.length() - 104, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        //去掉下划线的样式
        spanStr.setSpan(mNoUnderlineSpan, spanStr.length() - 110, spanStr.length() - 104, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The NoUnderlineSpan covers the same range, so the link shows in the link colour without
        // an underline.
        tv_withdraw_tip.setText(spanStr);
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpan, and
        // the link would do nothing.
        tv_withdraw_tip.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Asks the server for the cached user's info and stores it with SPUtils.saveUserLoginInfo
     * before rebuilding the views. Both outcomes call hideProgress. On failure the screen keeps
     * the values initView already read from the older cache.
     */
    private void realRefresh() {
        String userId = SPUtils.getField("userId");
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //将数据缓存
                SPUtils.saveUserLoginInfo(responseInfo.result);
                // Runs after the save on purpose: initView reads AccountTotal, bankName1,
                // bankCardNo1 and bankCode1 from SPUtils, and calling it earlier would show stale
                // values. It also calls getProvice again, which reloads the province spinner.
                initView();
                hideProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideProgress();
            }
        }, userId);
    }

    /**
     * Fetches a JSON object and uses only its "desc" field, as the fee figure for the tip. A parse
     * error is only printed and a failed request is ignored, so in both cases the tip keeps
     * whatever it showed before.
     */
    private void toGetVersion() {
        HXHttpUtils.toGetVersion(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject obj;
                try {
                    // getString throws if "desc" is absent, so in that case neither data nor the
                    // tip changes.
                    obj = new JSONObject(responseInfo.result.toString());
                    Log.w("toGetContract_checkout", obj.toString());
                    data = obj.getString("desc");
                    initTip();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * Runs on every return to the screen, for example after the web pages this screen opens, so
     * the coupon count and the tip are refreshed each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getAvailableCoupon_withdraw();
        toGetVersion();
    }

    //查询是否有提现券
    private void getAvailableCoupon_withdraw() {
        // A new HXHttpUtils per request; the callback uses the same instance for showError when
        // the body does not parse.
        final HXHttpUtils utils = new HXHttpUtils(this);

        utils.getAvailableCoupon_withdraw(new RequestCallBack<String>() {
                                              @Override
                                              public void onSuccess(ResponseInfo<String> response) {
                                                  Log.w("Coupon_withdraw", response.result);
                                                  try {
                                                      // The response's "data" field is read as a string
                                                      // and parsed again, so it can arrive as a nested
                                                      // object or as JSON text, as long as it contains
                                                      // "num".
                                                      JSONObject obj = new JSONObject(response.result.toString());
                                                      String data = obj.getString("data");
                                                      JSONObject object = new JSONObject(data);
                                                      String num = object.getString("num");
                                                      // tv_integral is non-null only after initView has
                                                      // bound the coupon views, because it is assigned
                                                      // there.
                                                      if (tv_integral != null) {
                                                          // Only the exact string "0" hides the coupon row and
                                                          // unchecks the box. Any other value shows the count
                                                          // and checks the box, so a coupon is used by default
                                                          // whenever one is available.
                                                          if ("0".equals(num)) {
                                                              rl_ticket_withdraw.setVisibility(View.GONE);
                                                              ck_withdraw_ticket.setChecked(false);
                                                          } else {
                                                              tv_integral.setText("使用提现券（当前" + num + "张可用）");
                                                              rl_ticket_withdraw.setVisibility(View.VISIBLE);
                                                              ck_withdraw_ticket.setChecked(true);
                                                          }
                                                      } else {
                                                          rl_ticket_withdraw.setVisibility(View.GONE);
                                                      }


                                                  } catch (JSONException e) {
                                                      utils.showError();
                                                      e.printStackTrace();
                                                  }
                                              }

                                              @Override
                                              public void onFailure(HttpException error, String msg) {

                                              }
                                          }, HanXinApplication.getInstance().getUserInfo().userId
        );
    }


    private void initView() {

        //点击外部区域后去掉光标
        final RelativeLayout rl_withdraw = (RelativeLayout) findViewById(R.id.rl_withdraw);//外层的RelativeLayout
        // Touching anywhere on the outer layout moves focus to the layout. The amount field then
        // loses focus, which starts the fee request. Returning false lets the touch continue to
        // child views.
        rl_withdraw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rl_withdraw.setFocusable(true);
                rl_withdraw.setFocusableInTouchMode(true);
                rl_withdraw.requestFocus();
                return false;
            }
        });

        RelativeLayout rl_withdraw_back = (RelativeLayout) findViewById(R.id.rl_withdraw_back);
        rl_withdraw_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提现券
        tv_integral = (TextView) findViewById(R.id.tv_integral);

        ck_withdraw_ticket = (CheckBox) findViewById(R.id.ck_withdraw_ticket);
        // Changing the coupon box only moves focus back to the amount field. The fee line reads
        // the box when a fee response arrives, so it reflects a change only after the next fee
        // request, which starts when the field loses focus again.
        ck_withdraw_ticket.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                et_withdraw_amount.requestFocus();

            }
        });

        rl_ticket_withdraw = (RelativeLayout) findViewById(R.id.rl_ticket_withdraw);

        final TextView tv_available_left = (TextView) findViewById(R.id.tv_available_left);
        // AccountTotal is the cached available balance. The same string is copied into the amount
        // field by the "all" checkbox and is the upper limit in the submit check.
        tv_available_left.setText(SPUtils.getField("AccountTotal"));
        final TextView tv_withdraw_history = (TextView) findViewById(R.id.tv_withdraw_history);
        tv_withdraw_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent recordIntent = new Intent(mContext, WebViewActivity.class);
                recordIntent.putExtra("url", "https://m.finance-app.example/#withdrawRecord");
                startActivity(recordIntent);
            }
        });
        tv_handling = (TextView) findViewById(R.id.tv_handling);

        et_withdraw_amount = (EditText) findViewById(R.id.et_withdraw_amount);
        mCheckBox = (CheckBox) findViewById(R.id.available_ck);
        // Checking fills the amount with the displayed balance text and focuses the field;
        // unchecking clears the amount, whatever was typed.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    et_withdraw_amount.setText(tv_available_left.getText().toString());
                    et_withdraw_amount.requestFocus();
                } else {
                    et_withdraw_amount.setText("");
                }
            }
        });
        // userId is read once per initView run, and every fee request made through this listener
        // uses that value.
        final String userId = SPUtils.getField("userId");
        // Focus gained hides the fee line. Focus lost shows a placeholder and, for a non-empty
        // amount of at least 10, asks the server for the fee. The amount text is parsed as a float
        // here.
        et_withdraw_amount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                        @Override
                                                        public void onFocusChange(View v, boolean hasFocus) {
                                                            if (hasFocus) {
                                                                tv_handling.setVisibility(View.GONE);
                                                            } else {
                                                                // The text is set for every amount, but only the
                                                                // at-least-10 branch makes the line visible. Because
                                                                // gaining focus hid it, an amount of 9 keeps the
                                                                // line hidden.
                                                                tv_handling.setText("手续费计算中...");
                                                                if (!TextUtils.isEmpty(et_withdraw_amount.getText().toString())
                                                                        && !(Float.valueOf(et_withdraw_amount.getText().toString().trim()) < 10)) {
                                                                    tv_handling.setVisibility(View.VISIBLE);
                                                                    // The request sends the raw amount text. A later
                                                                    // edit can start a second request, and whichever
                                                                    // response arrives last writes mActualPr, mPr and
                                                                    // the fee line.
                                                                    final HXHttpUtils utils = new HXHttpUtils(mContext);
                                                                    utils.withDrawCharge(new RequestCallBack<String>() {
                                                                                             @Override
                                                                                             public void onSuccess(ResponseInfo<String> responseInfo) {
                                                                                                 Log.w("withDrawCharge", responseInfo.result);
                                                                                                 try {
                                                                                                     JSONObject obj = new JSONObject(responseInfo.result.toString());
                                                                                                     String actualPr = obj.getString("actualPr");
                                                                                                     String pr = obj.getString("pr");
                                                                                                     //在判断是否勾选提现券并弹出提示窗前计算好的实际到账金额
                                                                                                     if (ck_withdraw_ticket.isChecked()) {
                                                                                                         // Example: with the coupon checked and 100 typed,
                                                                                                         // mActualPr is 100 formatted by
                                                                                                         // MathUtils.mDecimalFormat and mPr is "0.00".
                                                                                                         mActualPr = MathUtils.mDecimalFormat.format(Double.parseDouble(et_withdraw_amount.getText().toString()));
                                                                                                         mPr = "0.00";
                                                                                                     } else {
                                                                                                         mActualPr = actualPr;
                                                                                                         mPr = pr;
                                                                                                     }

                                                                                                     SpannableString sp = null;
                                                                                                     int length1 = 0;
                                                                                                     int length2 = 0;
                                                                                                     try {
                                                                                                         // The label before the first number is 4 characters,
                                                                                                         // so that number starts at index 4. The 5 characters
                                                                                                         // between the numbers put the fee at 4 + length1 +
                                                                                                         // 5. For actual "1234.5" and fee "2", "1,234.50"
                                                                                                         // fills [4,12) and "2.00" fills [17,21).
                                                                                                         sp = new SpannableString("实际到账" + mPropertyFormat.format(Double.parseDouble(mActualPr)) + "元,手续费" + mPropertyFormat.format(Double.parseDouble(mPr)) + "元");
                                                                                                         length1 = mPropertyFormat.format(Double.parseDouble(mActualPr)).length();
                                                                                                         length2 = mPropertyFormat.format(Double.parseDouble(mPr)).length();

                                                                                                     } catch (NumberFormatException e) {
                                                                                                         e.printStackTrace();
                                                                                                     }
                                                                                                     // Both numbers get the same orange colour from the
                                                                                                     // ranges above. The ranges depend on the two label
                                                                                                     // lengths, so they must change if the label text
                                                                                                     // changes.
                                                                                                     sp.setSpan((new ForegroundColorSpan(Color.rgb(249, 126, 90))), 4, 4 + length1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                                                     sp.setSpan((new ForegroundColorSpan(Color.rgb(249, 126, 90))), 4 + length1 + 5, 4 + length2 + length1 + 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                                                                                     tv_handling.setText(sp);
                                                                                                 } catch (JSONException e) {
                                                                                                     utils.showError();
                                                                                                     e.printStackTrace();
                                                                                                 }
                                                                                             }

                                                                                             @Override
                                                                                             public void onFailure(HttpException error, String msg) {
                                                                                                 // A failed fee request leaves "手续费计算中..." visible
                                                                                                 // and mActualPr/mPr at their previous values.
                                                                                                 utils.showError();
                                                                                             }
                                                                                         }
                                                                            , userId, et_withdraw_amount.getText().toString());
                                                                }

                                                            }
                                                        }

                                                    }
        );
        ImageView iv_withdraw_bankicon = (ImageView) findViewById(R.id.iv_withdraw_bankicon);
        TextView tv_withdraw_bankname = (TextView) findViewById(R.id.tv_withdraw_bankname);
        // Prefers bankName1 from the refreshed user info and falls back to
        // SPUtils.getBindedBankName() when it is empty. withDraw uses the same fallback for the
        // success screen.
        tv_withdraw_bankname.setText(SPUtils.getField("bankName1").equals("") ? SPUtils.getBindedBankName() : SPUtils.getField("bankName1"));
        String bank_name = ("" + tv_withdraw_bankname.getText().toString()) + "";
        // setIcon needs an exact match with one of its bank names; any other name leaves the
        // layout's default image.
        setIcon(iv_withdraw_bankicon, bank_name);
        TextView tv_withdraw_bankcardnum = (TextView) findViewById(R.id.tv_withdraw_bankcardnum);
        String num;
        // Same rule for the card number: bankCardNo1 first, then the bound card number when it is
        // empty.
        if (SPUtils.getField("bankCardNo1").equals("")) {
            num = SPUtils.getBindedBankNum();
        } else {
            num = SPUtils.getField("bankCardNo1");
        }
        // Shows only the last four characters, for example "123456789" shows "尾号6789". A number of
        // four characters or fewer leaves the view's layout text unchanged.
        if (num.length() > 4) {
            String tail = num.substring(num.length() - 4);
            tv_withdraw_bankcardnum.setText("尾号" + tail);
        }
        final TextView tv_closebankinfo = (TextView) findViewById(R.id.tv_closebankinfo);
        rl_bank_area = (RelativeLayout) findViewById(R.id.rl_bank_area);
        rl_bank_branch = (RelativeLayout) findViewById(R.id.rl_bank_branch);
        // Reset on each initView run; each tap then flips the area and branch rows between visible
        // and gone and records the new state.
        isClose = false;
        tv_closebankinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isClose) {
                    rl_bank_area.setVisibility(View.VISIBLE);
                    rl_bank_branch.setVisibility(View.VISIBLE);
                    isClose = false;
                } else {
                    rl_bank_area.setVisibility(View.GONE);
                    rl_bank_branch.setVisibility(View.GONE);
                    isClose = true;
                }
            }
        });


        //判断是否需要显示省市和选择支行(以下银行代码不需要选择支行)
        String bankCode1 = SPUtils.getField("bankCode1");
        // Six bank codes skip the region and branch rows. The confirm handler in setVouchersDialog
        // checks the same list to decide whether province, city and branch are sent, so both lists
        // must be changed together.
        if ("01040000".equals(bankCode1) || "03100000".equals(bankCode1) || "01020000".equals(bankCode1) || "03030000".equals(bankCode1) || "01030000".equals(bankCode1) || "03080000".equals(bankCode1)) {
            rl_bank_area.setVisibility(View.GONE);
            rl_bank_branch.setVisibility(View.GONE);
        } else {
            rl_bank_area.setVisibility(View.VISIBLE);
            rl_bank_branch.setVisibility(View.VISIBLE);
        }

        // getProvice only starts the request, so sp_city is assigned below before any response can
        // use it.
        sp_province = (Spinner) findViewById(R.id.sp_province);
        getProvice();
        sp_city = (Spinner) findViewById(R.id.sp_city);
        RelativeLayout rl_choose_bank_branch = (RelativeLayout) findViewById(R.id.rl_choose_bank_branch);
        // Opens the branch chooser with request code 100, sending the bank code (bankCode1, else
        // the bound code) and the city code and name at the city spinner's position. If the city
        // lists are empty or the position is invalid, the exception is caught and the chooser
        // opens without city extras.
        rl_choose_bank_branch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("bank_code", SPUtils.getField("bankCode1").equals("") ? SPUtils.getBindedBankCode() : SPUtils.getField("bankCode1"));
                try {
                    int p = sp_city.getSelectedItemPosition();
                    String code = city_codeList.get(p);
                    intent.putExtra("city_code", code);
                    // list1 and city_codeList share indexes, so one position gives both the name
                    // and the code.
                    String city = list1.get(p);
                    intent.putExtra("city", city);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setClass(mContext, BranchBankListActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        tv_branch_bankname = (TextView) findViewById(R.id.tv_branch_bankname);


        et_withdraw_sms = (EditText) findViewById(R.id.et_withdraw_sms);
        bt_withdraw_sendsms = (Button) findViewById(R.id.bt_withdraw_sendsms);
        // A 60-second countdown that ticks once a second and keeps the SMS button disabled while
        // it runs.
        if (time == null) time = new TimeCount(60 * 1000, 1000);
        // Three requests run in a chain: getIp's "address" goes to getipkeys, and its "result"
        // goes with the phone number to getSms, whose "message" is shown as a toast. Each step
        // starts only inside the previous step's success callback.
        bt_withdraw_sendsms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String tel = SPUtils.getField("phoneNumber");
                final HXHttpUtils utils = new HXHttpUtils(mContext);
                utils.getIp(new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        com.briletor.platform.log.Log.i("ip成功", responseInfo.result);
                        JSONObject obj;
                        try {
                            obj = new JSONObject(responseInfo.result.toString());
                            int code = obj.getInt("code");
                            String address = obj.getString("address");
                            utils.getipkeys(new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    com.briletor.platform.log.Log.i("ipkey成功", responseInfo.result);
                                    JSONObject obj;
                                    try {
                                        obj = new JSONObject(responseInfo.result.toString());
                                        int code = obj.getInt("code");
                                        String result = obj.getString("result");
                                        utils.getSms(new RequestCallBack<String>() {

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                com.briletor.platform.log.Log.i("短信成功", responseInfo.result);
                                                JSONObject obj;
                                                try {
                                                    obj = new JSONObject(responseInfo.result.toString());
                                                    int code = obj.getInt("code");
                                                    String message = obj.getString("message");
                                                    CommonUtils.showToast(WithdrawActivity.this, message);
                                                } catch (JSONException e) {
                                                    utils.showError();
                                                    e.printStackTrace();
                                                }

                                            }

                                            @Override
                                            public void onFailure(HttpException error, String msg) {
                                                com.briletor.platform.log.Log.i("短信失败", msg);
                                                utils.showError();
                                            }
                                        }, tel, result);
                                    } catch (JSONException e) {
                                        utils.showError();
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    com.briletor.platform.log.Log.i("短信失败", msg);
                                    utils.showError();
                                }
                            }, address);
                        } catch (JSONException e) {
                            utils.showError();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        utils.showError();
                        // cancel stops the ticks but does not call onFinish, so onFinish is called
                        // here to enable the button at once. Only a failure of this first request
                        // does this.
                        time.cancel();
                        time.onFinish();
                    }
                });
                // The countdown starts as soon as the chain begins, so the button is locked for
                // 60 seconds even if a later step of sending fails.
                time.start();
            }
        });

        bt_withdraw = (Button) findViewById(R.id.bt_withdraw);
        // Checks run in order and stop at the first failure: empty, trailing dot, pattern, at
        // least 10, at most 1,000,000, at most AccountTotal, SMS code present and exactly 6
        // characters. Only when all pass does the password dialog open.
        bt_withdraw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String price = et_withdraw_amount.getText().toString();
                String code = et_withdraw_sms.getText().toString();
                String pwd = SPUtils.getWithDrawPwd();
                if (TextUtils.isEmpty(price)) {
                    CommonUtils.showToast(mContext, "请输入提现金额");
                } else if (".".equals(price.substring(price.length() - 1, price.length()))) {
                    CommonUtils.showToast(mContext, "亲,提现金额格式不正确");
                } else {
                    // Allows digits 1–9 only, or digits with at most one dot and one or two digits
                    // at the end. "100" matches as "1"+"00", "12.5" matches, and "12.345" fails.
                    // "9.99" passes here but fails the minimum check below.
                    String regEx = "^(([1-9]+)|([0-9]+\\.{0,1}[0-9]{1,2}))$";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(price);
                    boolean b = matcher.matches();
                    if (!b) {
                        CommonUtils.showToast(mContext, "请输入正确的提现金额");
                    } else if (Float.valueOf(price) < 10) {
                        CommonUtils.showToast(mContext, "提现金额应不小于10元");
                    } else if (Float.valueOf(price) > 1000000) {
                        CommonUtils.showToast(mContext, "为了用户资金安全,单笔提现金额应不超过100万元");
                    } else if (Float.parseFloat(price) > Float.parseFloat(SPUtils.getField("AccountTotal"))) {
                        CommonUtils.showToast(mContext, "提现金额大于账户可用余额");
                    } else if (TextUtils.isEmpty(code)) {
                        CommonUtils.showToast(mContext, "请输入短信验证码");
                    } else if (code.length() != 6) {
                        CommonUtils.showToast(mContext, "请输入正确的短信验证码");
                    } else {
                        setVouchersDialog("请输入交易密码");
                    }
                }
            }
        });

    }


    /**
     * Shows a server message in a dialog with one button that only closes it; withDraw uses it
     * when the server returns status 0.
     */
    private void setTipVouchersDialog(String msg) {

        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositive("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.build().show();

    }

    /**
     * Reads the amount and SMS code from the fields at call time, and the user id and phone number
     * from SPUtils. The three bank arguments are null for the six listed bank codes. status 1
     * opens the success screen and closes this one, status 0 shows msg as a toast and a dialog,
     * and any other status shows nothing.
     */
    private void withDraw(String password, String bankName, String provinceCode, String cityCode) {
        final String price = et_withdraw_amount.getText().toString();
        String code = et_withdraw_sms.getText().toString();

        String userId = SPUtils.getField("userId");
        String phoneNumber = SPUtils.getField("phoneNumber");

        final HXHttpUtils utils = new HXHttpUtils(mContext);
        utils.withDraw(new RequestCallBack<String>() {
                           @Override
                           public void onSuccess(ResponseInfo<String> responseInfo) {
                               Log.i("branch1", responseInfo.result);
                               JSONObject obj;
                               try {
                                   obj = new JSONObject(responseInfo.result.toString());
                                   int status = obj.getInt("status");
                                   String msg = obj.getString("msg");
                                   if (status == 1) {
                                       Intent intent = new Intent(mContext, WithdrawSuccessActivity.class);
                                       intent.putExtra("money", price);
                                       // The card shown on this screen: the user info's card, else the one bound here.
                                       String bankNo = SPUtils.getField("bankCardNo1");
                                       intent.putExtra("bankName", SPUtils.getField("bankName1").equals("") ? SPUtils.getBindedBankName() : SPUtils.getField("bankName1"));
                                       // Takes the last four characters of a non-empty
                                       // bankCardNo1, so such a value must be at least four
                                       // characters long; an empty one uses the bound card's tail.
                                       intent.putExtra("bankNum", bankNo.equals("") ? SPUtils.getBindedBankNumTail() : bankNo.substring(bankNo.length() - 4));
                                       // Values from the latest fee response, not recalculated
                                       // from the amount sent; null if no fee response has
                                       // arrived.
                                       intent.putExtra("actualPr", mActualPr);
                                       intent.putExtra("pr", mPr);
                                       startActivity(intent);
                                       finish();
                                   } else if (status == 0) {
                                       CommonUtils.showToast(mContext, msg);
                                       setTipVouchersDialog(msg);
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
                       }
                , price, password, code, userId, phoneNumber, bankName, provinceCode, cityCode, ck_withdraw_ticket.isChecked() ? "1" : ""
        );
    }

    /**
     * Builds the six-box trade-password dialog that shows the amount, and connects its confirm,
     * cancel and forgot-password buttons. Each call makes a new dialog and new box listeners and
     * stores them in the shared fields.
     */
    private void setVouchersDialog(String content) {
        //先得到构造器
        myDialog = new AlertDialog.Builder(mContext).create();
        // Giving the AlertDialog an EditText before show lets its window accept the soft keyboard
        // for the boxes in the layout set below.
        myDialog.setView(new EditText(mContext));
        myDialog.show();

        //点击对话框外部时不取消
        myDialog.setCanceledOnTouchOutside(false);
        // The custom layout is set after show, because the dialog sets up its own content when it
        // is shown and would otherwise replace this layout.
        myDialog.getWindow().setContentView(
                R.layout.dialog_withdrawpwd);
        mTitle = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_deal_title);
        mTitle.setText(content);
        String price = et_withdraw_amount.getText().toString();
        mPrice = (TextView) myDialog.getWindow().findViewById(
                R.id.tv_withdraw_price);
        mPrice.setText(price + "元");
        mEditText1 = (EditText) myDialog.getWindow().findViewById(
                R.id.tv_pass1);
        mEditText2 = (EditText) myDialog.getWindow().findViewById(
                R.id.tv_pass2);
        mEditText3 = (EditText) myDialog.getWindow().findViewById(
                R.id.tv_pass3);
        mEditText4 = (EditText) myDialog.getWindow().findViewById(
                R.id.tv_pass4);
        mEditText5 = (EditText) myDialog.getWindow().findViewById(
                R.id.tv_pass5);
        mEditText6 = (EditText) myDialog.getWindow().findViewById(
                R.id.tv_pass6);
        // Boxes 1 to 5 move focus to the next box once they contain text; box 6 has no watcher, so
        // focus stays there after the last digit.
        mEditText1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (mEditText1.getText().length() != 0) {
                    mEditText1.clearFocus();
                    mEditText2.requestFocus();
                }
            }
        });

        mEditText2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (mEditText2.getText().length() != 0) {
                    mEditText2.clearFocus();
                    mEditText3.requestFocus();
                }
            }
        });
        mEditText3.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (mEditText3.getText().length() != 0) {
                    mEditText3.clearFocus();
                    mEditText4.requestFocus();
                }
            }
        });
        mEditText4.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (mEditText4.getText().length() != 0) {
                    mEditText4.clearFocus();
                    mEditText5.requestFocus();
                }
            }
        });
        mEditText5.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                if (mEditText5.getText().length() != 0) {
                    mEditText5.clearFocus();
                    mEditText6.requestFocus();
                }
            }
        });
        // DEL moves focus back only on key-up. The key-down event is not consumed, so the box's
        // own delete has already run. The listener returns true to consume the key-up.
        mEditText2.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    mEditText2.clearFocus();
                    mEditText1.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mEditText3.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    mEditText3.clearFocus();
                    mEditText2.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mEditText4.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    mEditText4.clearFocus();
                    mEditText3.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mEditText5.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    mEditText5.clearFocus();
                    mEditText4.requestFocus();
                    return true;
                }
                return false;
            }
        });
        mEditText6.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    mEditText6.clearFocus();
                    mEditText5.requestFocus();
                    return true;
                }
                return false;
            }
        });
        // Joins the six boxes and requires at least 6 characters in total, otherwise it shows a
        // toast and keeps the dialog open. Next it chooses the withDraw call by the same bank-code
        // list used in initView.
        myDialog.getWindow().findViewById(R.id.bt_dealPwd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();
                sb.append(mEditText1.getText().toString());
                sb.append(mEditText2.getText().toString());
                sb.append(mEditText3.getText().toString());
                sb.append(mEditText4.getText().toString());
                sb.append(mEditText5.getText().toString());
                sb.append(mEditText6.getText().toString());
                if (TextUtils.isEmpty(sb.toString())
                        || sb.toString().length() < 6) {
                    CommonUtils.showToast(mContext, "请输入正确交易密码!");
                } else {
                    String bankCode1 = SPUtils.getField("bankCode1");
                    if ("01040000".equals(bankCode1) || "03100000".equals(bankCode1) || "01020000".equals(bankCode1) || "03030000".equals(bankCode1) || "01030000".equals(bankCode1) || "03080000".equals(bankCode1)) {
                        withDraw(sb.toString(), null, null, null);
                    } else {
                        int cp = sp_city.getSelectedItemPosition();
                        String cityCode = "";
                        try {
                            // A missing city code (empty list or no selection) shows a toast
                            // asking for the branch name and returns, leaving the dialog open for
                            // another try.
                            cityCode = city_codeList.get(cp);
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast(mContext, "请输入支行名称");
                            return;
                        }

                        // Position 0 is the "请选择" placeholder, so spinner position 3 maps to
                        // province_codelist index 2, and pp < 0 means no province was chosen.
                        int pp = sp_province.getSelectedItemPosition() - 1;
                        if (pp < 0 || pp >= province_codelist.size()) {
                            CommonUtils.showToast(mContext, "请选择省份");
                            return;
                        }
                        String provinceCode = province_codelist.get(pp);
                        Log.w("provinceCode", provinceCode + "##" + pp);

                        // The branch name is whatever the branch TextView shows, normally set from
                        // onActivityResult.
                        withDraw(sb.toString(), tv_branch_bankname.getText().toString(), provinceCode, cityCode);
                    }

                    // Reached only after withDraw has started; the early returns above keep the
                    // dialog open.
                    myDialog.dismiss();
                }
            }
        });
        myDialog.getWindow().findViewById(R.id.img_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        // Opens the forgot-trade-password web page and closes the dialog; the entered boxes are
        // lost with it.
        myDialog.getWindow().findViewById(R.id.tv_forgetPwd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent recordIntent = new Intent(WithdrawActivity.this, WebViewActivity.class);
                recordIntent.putExtra("url", "https://m.finance-app.example/#/forgetTradePassword");
                startActivity(recordIntent);
                myDialog.dismiss();
            }
        });

    }


    @Override
    protected void onDestroy() {
        // Cancelling here keeps onTick and onFinish from changing the button after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the branch chooser's request 100 with result code 200 is handled; any other result
        // leaves the branch name as it was.
        if (requestCode == 100 && resultCode == 200) {
            // The branch name shown here is the text the confirm handler later sends to withDraw
            // as bankName.
            String branch = data.getStringExtra("branch");
            tv_branch_bankname.setText(branch);
        }
    }

    /**
     * Locks the SMS button while counting down and unlocks it with a resend label at the end.
     * onTick shows whole seconds by integer division, so 59,400 ms left shows as 59.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // setClickable and setEnabled are both reversed here, undoing what each onTick set.
            bt_withdraw_sendsms.setClickable(true);
            bt_withdraw_sendsms.setEnabled(true);
            bt_withdraw_sendsms.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            bt_withdraw_sendsms.setClickable(false);
            bt_withdraw_sendsms.setEnabled(false);

            bt_withdraw_sendsms.setText(millisUntilFinished / 1000 + "秒后重新发送");
        }
    }


    /**
     * These fields hold the region and branch pickers. initView assigns the views, and
     * getProvice/getCity fill the lists.
     */
    private TextView tv_branch_bankname;
    private RelativeLayout rl_bank_area;
    private RelativeLayout rl_bank_branch;
    private Spinner sp_province;
    private Spinner sp_city;
    private boolean isClose;

    /**
     * list starts with the "请选择" placeholder, so list index i pairs with province_codelist index i
     * - 1.
     */
    public ArrayList<String> list = new ArrayList<String>();
    public ArrayList<String> province_codelist = new ArrayList<String>();

    /**
     * list1 and city_codeList are filled together and line up index by index with no placeholder.
     */
    public ArrayList<String> list1 = new ArrayList<String>();
    public ArrayList<String> city_codeList = new ArrayList<String>();

    private ArrayAdapter<String> adapter;
    private ArrayAdapter<String> adapter1;

    /**
     * Clears list, adds the placeholder, and appends each "province" name while adding its "code"
     * to province_codelist. A new adapter is set each time. Choosing any item, including the
     * placeholder, requests its cities by displayed name, not code.
     */
    private void getProvice() {
        HXHttpUtils utils = new HXHttpUtils(mContext);
        utils.getProvice(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                list.clear();
                try {
                    com.briletor.platform.log.Log.s("getProvice", responseInfo.result);
                    JSONArray array = new JSONArray(responseInfo.result);

                    int length = array.length();
                    list.add("请选择");
                    for (int i = 0; i < length; i++) {
                        JSONObject jobj = array.getJSONObject(i);
                        String province = jobj.optString("province");
                        String code = jobj.optString("code");
                        list.add(province);
                        province_codelist.add(code);
                    }
                    adapter = new ArrayAdapter<String>(mContext,
                            android.R.layout.simple_spinner_item, android.R.id.text1, list);
                    adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                    sp_province.setAdapter(adapter);
                    sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The adapter's item text is what getCity sends, so the city request
                            // depends on the province's display name.
                            String item = adapter.getItem(position);
                            getCity(item);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    /**
     * Clears both city lists, then fills them from each element's "city" and "code" and sets a new
     * adapter. The clear happens before parsing, so a malformed body leaves both lists empty and
     * the branch chooser and confirm find no city code. A failed request keeps the previous
     * cities.
     */
    private void getCity(String item) {
        HXHttpUtils utils = new HXHttpUtils(mContext);
        utils.getCity(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                list1.clear();
                city_codeList.clear();
                try {
                    JSONArray array = new JSONArray(responseInfo.result);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jobj = array.getJSONObject(i);
                        String city = jobj.optString("city");
                        String city_cody = jobj.optString("code");
                        list1.add(city);
                        city_codeList.add(city_cody);
                    }
                    adapter1 = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, android.R.id.text1, list1);
                    adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    sp_city.setAdapter(adapter1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        }, item);
    }

    /**
     * Matches the exact bank name against 15 names, each with its own drawable. Any other name,
     * including an empty one, falls to default and leaves the image unchanged.
     */
    private void setIcon(ImageView iv, String name) {
        switch (name) {
            case "中信银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zx));
                break;
            case "光大银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gd));
                break;
            case "华夏银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_hx));
                break;
            case "招商银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zs));
                break;
            case "中国银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zg));
                break;
            case "兴业银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_xy));
                break;
            case "建设银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_jh));
                break;
            case "平安银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_pa));
                break;
            case "浦发银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_shpdfz));
                break;
            case "交通银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_jt));
                break;
            case "广发银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gf));
                break;
            case "农业银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_nh));
                break;
            case "邮储银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_zgyz));
                break;
            case "民生银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_ms));
                break;
            case "中国工商银行":
                iv.setImageDrawable(getResources().getDrawable(R.drawable.bank_gh));
                break;
            default:
                break;
        }
    }

    /**
     * Uses the paint's link colour but turns the underline off; initTip places it over the
     * ClickableSpan's range so the link text is coloured without an underline.
     */
    public class NoUnderlineSpan extends UnderlineSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
