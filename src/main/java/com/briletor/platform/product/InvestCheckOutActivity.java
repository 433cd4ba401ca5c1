/*
 * Runs the checkout screen for one lending product: it loads the product, shows its terms, checks
 * the typed amount, asks the server for a usable coupon and a payment summary, and then places the
 * order after an SMS code step. Coupon choice is shared through four SPUtils string keys
 * (couponCode, couponID, amount, stype); onCreate and every edit of the amount reset them to
 * empty, and onResume and the request methods read them back. Amount checks go through validate,
 * whose code is turned into a toast, a coupon fetch or the confirmation dialog by processError or
 * processError_button. Dialogs are cached in mDialogMap so that the shared dialog click handler
 * can tell them apart by identity. initData and toGetContract_checkout read mData, so getData
 * calls them only once the product is known.
 */
package com.briletor.platform.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.briletor.platform.model.Borrow;
import com.briletor.platform.model.BorrowDetailEntity;
import com.briletor.platform.model.CouponEntity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.utils.CommonUtils;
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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to view clicks, to the button clicks of dialogs built by createCommonDialog, and to
 * layout changes of the root view, which are used to notice the soft keyboard closing.
 */
public class InvestCheckOutActivity extends TitleBarActivity implements
        View.OnClickListener, DialogInterface.OnClickListener, View.OnLayoutChangeListener {

    private static final String TAG = "InvestCheckOutActivity";

    /**
     * The DIALOG_ID values are keys into mDialogMap; createDialog builds the common dialogs for
     * four of them, and showDialogg builds the invest confirmation dialog itself.
     */
    private static final int DIALOG_ID_UN_LOGIN = 0X01;

    private static final int DIALOG_ID_INVEST = 0X02;

    private static final int DIALOG_ID_OPENFUYOU = 0X03;

    private static final int DIALOG_ID_CONFIM_CHARGE = 0X04;

    private static final int DIALOG_ID_NON_ENOUGH_BORROW = 0X05;

    private static final int DIALOG_ID_INVEST_CONFIRM = 0X06;

    private static final int DIALOG_ID_NEWER_NOT_PERMIT = 0X07;

    /**
     * Intent extra key for the Borrow parcel that getData reads when no "mainPage" extra is
     * present.
     */
    public static final String KEY_BORROW_RESULT = "borrow_result";

    /**
     * The product being bought, set by getData either at once from an extra or when the detail
     * request returns; initData, the amount checks and every request read it.
     */
    private BorrowDetailEntity.BorrowInfoListBoEntity mData;

    /**
     * Snapshot of the logged-in user taken in initData; null sends the invest button to the login
     * dialog and makes the balance label show "--".
     */
    private UserInfo mUserInfo;

    private View activityRootView;

    /**
     * Each dialog is kept here after it is first built, so later shows reuse it and
     * onClick(DialogInterface, int) can match the clicked dialog against these instances.
     */
    private Map<Integer, Dialog> mDialogMap = new HashMap<Integer, Dialog>();


    /**
     * The last listed coupon with status "1" seen by getAvailableCoupon; the label text and the
     * stored coupon keys are taken from it.
     */
    private CouponEntity.DataEntity.ListEntity mCouponEntity;

    TextView tv_checkout_title;
    TextView tv_checkout_remainday;
    TextView tv_checkout_left_availible;
    TextView tv_checkout_yield;
    TextView tv_checkout_aditionnal;
    EditText edt_checkout_money;
    TextView tv_checkout_all;
    TextView tv_available;
    TextView tv_checkout_diver;
    TextView tv_checkout_maxInvest;
    TextView tv_checkout_actual;
    TextView tv_checkout_interest;
    Button bt_invest_checkout_button;
    CheckBox ck_checkout;
    RelativeLayout rl_coupon;
    TextView tv_contract_checkout;
    LinearLayout ll_sjzf;
    private ViewGroup mContentView;
    /**
     * Countdown for the SMS button, created together with the confirmation dialog's holder and
     * cancelled once an order succeeds.
     */
    private TimeCount time;
    /**
     * canUseNum from the contract response, passed on to the contract page; it stays 0 if that
     * request fails.
     */
    private int canUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_invest_checkout);
        init();
        // The progress indicator shown here is hidden by getData on both of its paths, at once for
        // the "mainPage" extra and after the detail request for the parcel.
        showProgress(getString(R.string.draging_list_header_refreshing));
        getData();
        initTitle();
        // Clearing the four coupon keys keeps a coupon chosen on an earlier checkout out of this
        // one; because of it the couponCode check in onResume is false on the first resume, which
        // follows onCreate.
        SPUtils.putString("couponCode", this, "");
        SPUtils.putString("couponID", this, "");
        SPUtils.putString("amount", this, "");
        SPUtils.putString("stype", this, "");
        activityRootView = findViewById(R.id.rl_checkout);
        // Height of the default display in pixels; the threshold is a third of it, so a 1920-pixel
        // screen gives keyHeight 640.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight(); //获取屏幕高度
        keyHeight = screenHeight / 3;//软键盘弹起的判定阈值为屏幕高度的1/3
        // The listener is added after screenHeight and keyHeight are set, because onLayoutChange
        // compares the change in the bottom edge with keyHeight.
        activityRootView.addOnLayoutChangeListener(this);

    }

    /**
     * Takes a View so it can serve as a click handler. Unlike the private charge(), any real-named
     * user whose card test fails goes to the binding flow with code "1", whatever the value of
     * isBankCard.
     */
    public void charge(View view) {
        String isUserName = SPUtils.getField("isUserName");
        String isBankCard = SPUtils.getField("isBankCard");
        // A real-named user with a bound card goes to the charge screen with code "2"; the flag
        // values come from the stored login fields.
        if (UserInfo.isUserName(isUserName)) {
            if (UserInfo.isBankCard(isBankCard)) {//已绑卡，实名
                Intent intent = new Intent(this, BindedCardToChargeActivity.class);
                intent.putExtra("code", "2");
                startActivity(intent);
            } else {//未绑卡，走绑卡流程
                Intent intent = new Intent(this, BindedCardToChargeActivity.class);
                intent.putExtra("code", "1");
                startActivity(intent);
            }
        } else if (!UserInfo.isUserName(isUserName) && "0".equals(isUserName)) {//未实名，充值前请进行实名认证
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.setTitle("提示");
            builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
            builder.setPositive("立即认证", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(InvestCheckOutActivity.this, RealNameActivity.class);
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
            builder.build().show();
        }

    }


    private void initTitle() {
        getTitleBar().setTextTitle("产品投资");
    }

    /**
     * Asks for the contract title of mData and stores canUseNum; when msg is not empty it rewrites
     * the contract line with the title inside book-title marks and colours it blue.
     */
    private void toGetContract_checkout() {//购买前合同


        HXHttpUtils.toGetContract_checkout(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject obj;
                try {

                    obj = new JSONObject(responseInfo.result.toString());
                    Log.w("toGetContract_checkout", obj.toString());
                    // getInt throws JSONException if canUseNum is missing, which skips the text
                    // update below as well.
                    canUse = obj.getInt("canUseNum");
                    String msg = obj.getString("msg");

                    if (!"".equals(msg)) {
                        SpannableString finishMessage = new SpannableString("点击确认购买即表示您同意《" + msg
                                + "》");
                        // indexOf returns the first match, and the span assumes it is the title
                        // inside the marks. For msg "ABC" the span starts one character before it,
                        // at the opening mark, and ends at index + 4, past the closing mark, so
                        // both marks are coloured with the title.
                        int index = finishMessage.toString().indexOf(msg);
                        finishMessage
                                .setSpan(
                                        new ForegroundColorSpan(getResources()
                                                .getColor(R.color.common_color_blue)),
                                        index - 1, index + 1 + msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tv_contract_checkout.setText(finishMessage);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure canUse stays at its last value and the contract line keeps its layout
            // text.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        }, mData.getId() + "");

    }

    /**
     * Binds every view field and its listeners; it must run before getData, whose initData writes
     * into these views.
     */
    private void init() {// 初始化

        bt_invest_checkout_button = (Button) this
                .findViewById(R.id.bt_invest_checkout_button);
        bt_invest_checkout_button.setOnClickListener(this);
        tv_checkout_title = (TextView) this
                .findViewById(R.id.tv_checkout_title);
        tv_checkout_remainday = (TextView) this
                .findViewById(R.id.tv_checkout_remainday);
        tv_checkout_left_availible = (TextView) this
                .findViewById(R.id.tv_checkout_left_availible);
        tv_checkout_yield = (TextView) this
                .findViewById(R.id.tv_checkout_yield);
        tv_checkout_aditionnal = (TextView) this
                .findViewById(R.id.tv_checkout_aditionnal);
        tv_checkout_all = (TextView) this.findViewById(R.id.tv_checkout_all);
        tv_checkout_all.setOnClickListener(this);
        tv_available = (TextView) this.findViewById(R.id.tv_available);
        tv_checkout_diver = (TextView) this.findViewById(R.id.tv_checkout_diver);
        tv_checkout_maxInvest = (TextView) this.findViewById(R.id.tv_checkout_maxInvest);
        tv_checkout_actual = (TextView) this.findViewById(R.id.tv_checkout_actual);
        tv_checkout_interest = (TextView) this.findViewById(R.id.tv_checkout_interest);
        edt_checkout_money = (EditText) this.findViewById(R.id.edt_checkout_money);
        ck_checkout = (CheckBox) this.findViewById(R.id.ck_checkout_integral);
        rl_coupon = (RelativeLayout) this.findViewById(R.id.rl_coupon);
        rl_coupon.setOnClickListener(this);
        tv_contract_checkout = (TextView) this.findViewById(R.id.tv_contract_checkout);
        tv_contract_checkout.setOnClickListener(this);
        // The version request starts once tv_contract_checkout is bound above, so its callback
        // finds the view set.
        toGetVersion();
        ll_sjzf = (LinearLayout) this.findViewById(R.id.ll_sjzf);

        mContentView = (ViewGroup) this.findViewById(R.id.rl_checkout);
        ScrollView rl_transferable = (ScrollView) this
                .findViewById(R.id.so_checkout);
        // Touching the scroll view clears the amount field's focus, which fires the focus listener
        // in initData and so validates the amount; returning false lets the scroll go on as usual.
        rl_transferable.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                edt_checkout_money.clearFocus();
                return false;
            }
        });

    }


    /**
     * Shows the contract line when the version response has isText "1" and otherwise makes it
     * INVISIBLE, so it still takes its space in the layout.
     */
    private void toGetVersion() {//根据版本信息决定是否显示合同

        HXHttpUtils.toGetVersion(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject obj;

                try {

                    obj = new JSONObject(responseInfo.result.toString());
                    Log.w("toGetContract_transfer", obj.toString());
                    // The isRegis value is discarded, but getString throws JSONException when the
                    // key is missing, and then the visibility is left as it was.
                    obj.getString("isRegis");
                    String isText = obj.getString("isText");
                    if ("1".equals(isText)) {
                        if (null != tv_contract_checkout) {
                            tv_contract_checkout.setVisibility(View.VISIBLE);
                        }

                    } else {

                        if (null != tv_contract_checkout) {

                            tv_contract_checkout.setVisibility(View.INVISIBLE);
                        }


                    }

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
     * Fills the product labels from mData and registers the amount field's listeners; it runs once
     * per screen, after getData has the product.
     */
    private void initData() {//初始化数据
        mUserInfo = HanXinApplication.getInstance().getUserInfo();
        tv_checkout_title.setText(mData.getBorrowTitle());
        tv_checkout_left_availible.setText(MathUtils.mPropertyFormat1.format(mData
                .getResidualAmount()) + "元");
        tv_checkout_remainday.setText(mData.getBorrowDayStr() + "期限");
        // The balance comes from the user snapshot; with no logged-in user the label shows "--".
        tv_available
                .setText("可用余额:"
                        + (mUserInfo == null ? "--" : MathUtils.mPropertyFormat1
                                .format(mUserInfo.accountTotal)) + "元");
        // Hint from the minimum and step, e.g. minimum 100 and increment 100 read as
        // "100元起投,100元递增".
        edt_checkout_money
                .setHint(MathUtils.mDecimalFormat2.format(mData.getMinAmount())
                        + "元起投,"
                        + MathUtils.mDecimalFormat2.format(mData
                                .getIncrement()) + "元递增");

        // The per-order maximum line is hidden when the maximum is 0 or above the remaining
        // amount, since the remaining amount is then the real limit; e.g. maximum 50000 with 20000
        // left hides it.
        if (0d == mData.getMaxInvest() || mData.getMaxInvest() > mData.getResidualAmount()) {//产品无最高投资限制  该字段无效
            tv_checkout_maxInvest.setText("");
            tv_checkout_maxInvest.setVisibility(View.GONE);
            tv_checkout_diver.setVisibility(View.VISIBLE);
        } else {

            tv_checkout_maxInvest.setText(mData.getMaxInvest() == 0d ? ""
                    : "本次最多可购买" + MathUtils.mDecimalFormat.format(mData.getMaxInvest())
                    + "元");

        }

        // Tests the formatted text, so any additional rate that formats as 0.00% counts as having
        // no addition.
        if ("0.00%".equals(MathUtils.mFormat.format(mData.getAdditional()))) {

            tv_checkout_aditionnal.setVisibility(View.INVISIBLE);

            // Borrow type 4 always shows the start-to-end yield range and hides the addition line,
            // in both this branch and the one below.
            if (mData.getBorrowType() == 4) {//悠派 显示区间
                tv_checkout_yield.setText(mData.getStartYiled() + "~"
                        + mData.getEndYiled() + "%");
                tv_checkout_aditionnal.setVisibility(View.INVISIBLE);

            } else {
                tv_checkout_yield.setText(MathUtils.mFormat.format(mData.getYield()));
            }

        } else {

            tv_checkout_aditionnal.setVisibility(View.VISIBLE);
            tv_checkout_aditionnal.setText("+  "
                    + MathUtils.mFormat.format(mData.getAdditional()));

            if (mData.getBorrowType() == 4) {
                tv_checkout_yield.setText(mData.getStartYiled() + "~"
                        + mData.getEndYiled() + "%");
                tv_checkout_aditionnal.setVisibility(View.INVISIBLE);

            } else {
                // With an addition, the main label shows yield minus addition and the addition
                // line shows the rest; e.g. yield 0.10 with addition 0.02 shows 0.08 in the main
                // label, both formatted by mFormat.
                tv_checkout_yield.setText(MathUtils.mFormat.format(MathUtils
                        .sub(mData.getYield(),
                                mData.getAdditional())));
            }

        }

        if (ck_checkout.isChecked()) {

        } else {

        }
        // Registered only after the labels are filled. Every change of the amount text clears the
        // four coupon keys, so a coupon chosen for an earlier amount is not sent with a new one.
        edt_checkout_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                SPUtils.putString("couponCode", InvestCheckOutActivity.this, "");
                SPUtils.putString("couponID", InvestCheckOutActivity.this, "");
                SPUtils.putString("amount", InvestCheckOutActivity.this, "");
                SPUtils.putString("stype", InvestCheckOutActivity.this, "");
                String money = edt_checkout_money.getText().toString();
                // Empty text hides the payment summary row and resets the coupon label to zero
                // available.
                if (TextUtils.isEmpty(money)) {
                    showToast(getString(R.string.borrow_detail_invest_error_empty));
                    ll_sjzf.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.tv_coupon_money)).setText("0张可用");
                } else {
                    if (!".".equals(money.substring(money.length() - 1, money.length()))) {

                        String regEx = "^(([1-9]+)|([0-9]+\\.{0,1}[0-9]{1,2}))$";
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher matcher = pattern.matcher(money);
                        matcher.matches();
                    }
                }
            }
        });
        // Losing focus validates the amount; a pass through processError enables the button and
        // fetches coupons for it.
        edt_checkout_money.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    //校验金额，通过后请求可用优惠券
                    processError(validate(edt_checkout_money.getText().toString()
                            .trim()));
                }
            }
        });
        // onKey fires for both the press and the release of Enter, so this check can run twice per
        // key stroke; returning false lets the field handle the key too.
        edt_checkout_money.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    processError(validate(edt_checkout_money.getText().toString()
                            .trim()));
                }
                return false;
            }
        });
        // The IME Done action triggers the same check; returning false keeps the default Done
        // handling, such as closing the keyboard.
        edt_checkout_money.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                if (action == EditorInfo.IME_ACTION_DONE) {
                    processError(validate(edt_checkout_money.getText().toString()
                            .trim()));
                }
                return false;
            }
        });
    }

    /**
     * Largest amount that is both affordable and on the product's step grid. The base is the
     * smaller of the remaining amount and the balance, cut to a whole number; e.g. balance 1050,
     * minimum 100 and increment 200 give (1050 - 100) / 200 = 4 steps, 4 * 200 + 100 = 900. A base
     * under the minimum returns 0, an increment that truncates to 0 throws ArithmeticException,
     * and mUserInfo must not be null.
     */
    public long getInvestAllValue() {
        long base = Double.compare(mData.getResidualAmount(), mUserInfo.accountTotal) <= 0 ? (long) mData
                .getResidualAmount() : (long) mUserInfo.accountTotal;
        if (base < mData.getMinAmount()) {
            return 0;
        } else {
            long result = (base - (long) mData.getMinAmount())
                    / (long) mData.getIncrement() * (long) mData.getIncrement()
                    + (long) mData.getMinAmount();
            return result;
        }
    }

    /**
     * Returns 0 when the amount is acceptable, or 1 empty, 2 below the minimum, 3 off the step
     * grid, 4 above the remaining amount, 5 above the per-order maximum; the first failing test in
     * that order wins.
     */
    public int validate(CharSequence current) {
        int i = 0;
        if (TextUtils.isEmpty(current)) {
            i = 1;
        } else {
            long currentValue = 0;
            // Only whole numbers parse here; text such as "100.5" is logged and currentValue stays
            // 0, which then fails the minimum test for any positive minimum.
            try {
                currentValue = Long.valueOf(current.toString());
            } catch (NumberFormatException ne) {
                Log.printError(TAG, ne);
            }
            // The maximum applies only when getMaxInvest() is above 0. A valid amount is the
            // minimum plus whole increments: with minimum 500 and increment 1000, 1500 passes and
            // 1000 gives code 3.
            i = currentValue < mData.getMinAmount() ? 2
                    : currentValue > mData.getResidualAmount() ? 4
                            : (mData.getMaxInvest() > 0d && currentValue > mData
                                    .getMaxInvest()) ? 5
                                    : (currentValue - (long) mData.getMinAmount())
                                            % (long) mData.getIncrement() != 0 ? 3 : 0;
        }

        return i;
    }

    /**
     * Turns a validate code into UI state: the invest button is disabled first and re-enabled only
     * for code 0, which also fetches the coupons for that amount; every other code shows one
     * toast.
     */
    private void processError(int error) {
        bt_invest_checkout_button.setEnabled(false);

        Resources res = getResources();
        switch (error) {
            case 0:
                bt_invest_checkout_button.setEnabled(true);
                getAvailableCoupon();
                break;
            case 1:
                showToast(res
                        .getString(R.string.borrow_detail_invest_error_empty));
                break;
            case 2:
                showToast(res
                        .getString(
                                R.string.borrow_detail_invest_error_less_than_base,
                                MathUtils.mPropertyFormat1.format(mData.getMinAmount())));
                break;
            // The step and remaining amount are passed to the message as raw doubles, while the
            // minimum is formatted with mPropertyFormat1 first.
            case 3:
                showToast(res
                        .getString(
                                R.string.borrow_detail_invest_error_less_than_variation,
                                mData.getIncrement()));
                break;
            case 4:
                showToast(res
                        .getString(
                                R.string.borrow_detail_invest_error_greater_than_banlance,
                                mData.getResidualAmount()));
                break;
            case 5:
                // A product whose borrow level is "1" gets the message for new users, with the
                // maximum formatted; others get the general one.
                if (mData != null && "1".equals(mData.getBorrowLevel())) {
                    showToast(res
                            .getString(
                                    R.string.borrow_detail_invest_error_greater_than_max_for_newer,
                                    MathUtils.mPropertyFormat1.format(mData.getMaxInvest())));
                } else {
                    showToast(res
                            .getString(
                                    R.string.borrow_detail_invest_error_greater_than_max,
                                    mData.getMaxInvest()));
                }
                break;
        }
    }

    /**
     * Same code-to-message mapping as processError, but code 0 opens the invest confirmation
     * dialog instead of fetching coupons; the invest button calls both in turn.
     */
    private void processError_button(int error) {

        bt_invest_checkout_button.setEnabled(false);

        Resources res = getResources();
        switch (error) {
            case 0:
                bt_invest_checkout_button.setEnabled(true);
                showConfirmInvestDialog();
                Log.w("confirm", "stype" + SPUtils.getString("stype", this) + "amount" + SPUtils.getString("amount", this));

                break;
            case 1:
                showToast(res
                        .getString(R.string.borrow_detail_invest_error_empty));
                break;
            case 2:
                showToast(res
                        .getString(
                                R.string.borrow_detail_invest_error_less_than_base,
                                MathUtils.mPropertyFormat1.format(mData.getMinAmount())));
                break;
            case 3:
                showToast(res
                        .getString(
                                R.string.borrow_detail_invest_error_less_than_variation,
                                mData.getIncrement()));
                break;
            case 4:
                showToast(res
                        .getString(
                                R.string.borrow_detail_invest_error_greater_than_banlance,
                                mData.getResidualAmount()));
                break;
            case 5:
                if (mData != null && "1".equals(mData.getBorrowLevel())) {
                    showToast(res
                            .getString(
                                    R.string.borrow_detail_invest_error_greater_than_max_for_newer,
                                    MathUtils.mPropertyFormat1.format(mData.getMaxInvest())));
                } else {
                    showToast(res
                            .getString(
                                    R.string.borrow_detail_invest_error_greater_than_max,
                                    mData.getMaxInvest()));
                }
                break;
        }
    }

    /**
     * 获取汇总
     */
    private void getSummary(String couponType) {
        final HXHttpUtils utils = new HXHttpUtils(InvestCheckOutActivity.this);
        utils.getSummary(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("getSummary", responseInfo.result);
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result.toString());
                    String code = obj.optString("code");
                    String msg = obj.optString("msg");
                    if ("9999".equals(code)) {
                        CommonUtils.showToast(InvestCheckOutActivity.this, msg);
                    } else {
                        String actual = obj.getString("actual");
                        String interest = obj.getString("interest");
                        ll_sjzf.setVisibility(View.VISIBLE);
                        tv_checkout_actual.setText(actual);
                        tv_checkout_interest.setText(interest);
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or lacks actual or interest, shows the generic
                    // error and leaves the summary row as it was.
                    utils.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                utils.showError();
            }
        }, mData.getId() + "", edt_checkout_money.getText().toString(), "null".equals(SPUtils.getString("couponID", this)) ? "" : SPUtils.getString("couponID", this), couponType);
    }

    /**
     * 获取可用优惠券
     */
    private void getAvailableCoupon() {
        final HXHttpUtils utils = new HXHttpUtils(InvestCheckOutActivity.this);
        utils.getAvailableCoupon(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("getAvailableCoupon", responseInfo.result);
                try {
                    Gson gson = new Gson();
                    CouponEntity mEntity = gson.fromJson(responseInfo.result, CouponEntity.class);
                    if (mEntity.getCanUseNum() == 1) {
                        for (int i = 0; i < mEntity.getData().getList().size(); i++) {
                            if ("1".equals(mEntity.getData().getList().get(i).getCouponStatus())) {
                                mCouponEntity = mEntity.getData().getList().get(i);
                                // The literal string "null" in stype clears the label; the empty
                                // string left by a reset is not "null", so it falls through to the
                                // type checks.
                                if ("null".equals(SPUtils.getString("stype", InvestCheckOutActivity.this))) {
                                    ((TextView) findViewById(R.id.tv_coupon_money)).setText("");
                                } else if ("现金券".equals(mCouponEntity.getCouponTypeName())) {
                                    // The coupon amount is the second comma-separated part of
                                    // moneyCondition, e.g. "500,20" shows 20 in red; a condition
                                    // with no comma throws, and the catch below shows the generic
                                    // error.
                                    String[] aMount1 = mCouponEntity.getMoneyCondition().split(",");
                                    Log.e("aMount", aMount1[1] + "#" + mCouponEntity.getMoneyCondition());
                                    String aMount = aMount1[1];
                                    SpannableString finishMessage = new SpannableString(getResources().getString(R.string.borrow_checkout_coupon, aMount));
                                    int index = finishMessage.toString().indexOf(aMount);
                                    finishMessage
                                            .setSpan(
                                                    new ForegroundColorSpan(getResources()
                                                            .getColor(R.color.common_color_red)),
                                                    index, aMount.length() + index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    ((TextView) findViewById(R.id.tv_coupon_money)).setText(finishMessage);
                                    SPUtils.putString("couponCode", InvestCheckOutActivity.this, mCouponEntity.getCouponCode());
                                    // couponID stores the whole condition string, not the code;
                                    // getSummary sends it as given.
                                    SPUtils.putString("couponID", InvestCheckOutActivity.this, mCouponEntity.getMoneyCondition());
                                    getSummary(mCouponEntity.getCouponType());
                                } else if ("加息券".equals(mCouponEntity.getCouponTypeName())) {
                                    String[] aMount1 = mCouponEntity.getPlusCondition().split(",");
                                    Log.e("aMount", aMount1[1] + "#" + mCouponEntity.getPlusCondition());
                                    // The shown rate is the coupon's second plusCondition part
                                    // added to the yield in percent; e.g. a part of 1.5 with yield
                                    // 0.08 gives 1.5 + 8 = 9.5, shown as mDecimalFormat text plus
                                    // "%".
                                    String aMount = MathUtils.mDecimalFormat.format(MathUtils.add(Double.parseDouble(aMount1[1]), mData.getYield() * 100)) + "%";
                                    SpannableString finishMessage = new SpannableString(getResources().getString(R.string.borrow_checkout_coupon1, aMount));
                                    int index = finishMessage.toString().indexOf(aMount);
                                    finishMessage
                                            .setSpan(
                                                    new ForegroundColorSpan(getResources()
                                                            .getColor(R.color.common_color_red)),
                                                    index, aMount.length() + index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    ((TextView) findViewById(R.id.tv_coupon_money)).setText(finishMessage);
                                    SPUtils.putString("couponCode", InvestCheckOutActivity.this, mCouponEntity.getCouponCode());
                                    SPUtils.putString("couponID", InvestCheckOutActivity.this, mCouponEntity.getPlusCondition());
                                    getSummary(mCouponEntity.getCouponType());
                                }
                            }
                        }

                    } else if ("null".equals(SPUtils.getString("stype", InvestCheckOutActivity.this)) || "".equals(SPUtils.getString("stype", InvestCheckOutActivity.this))) {
                        ((TextView) findViewById(R.id.tv_coupon_money)).setText(mEntity.getCanUseNum() + "张可用");
                        if ("加息券".equals(SPUtils.getString("stype", InvestCheckOutActivity.this))) {
                            getSummary("2");
                        } else {
                            getSummary("1");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    utils.showError();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                utils.showError();
            }
        }, HanXinApplication.getInstance().getUserInfo().userId, mData.getId() + "", edt_checkout_money.getText().toString().trim(), mData.getBorrowType());
    }

    /**
     * Runs after onCreate and on every return to this screen: it refreshes the balance, and when a
     * coupon code is stored it rebuilds the coupon label from the stored amount and type and asks
     * for a new summary.
     */
    @Override
    protected void onResume() {
        super.onResume();
        realRefresh1();

        if (!"".equals(SPUtils.getString("couponCode", this))) {
            SPUtils.getString("amount", this);
            SPUtils.getString("stype", this);
            // The stored amount is shown as is for a 现金券 (cash) coupon and requests a type 1
            // summary; a 加息券 (rate) coupon below requests type 2.
            if ("现金券".equals(SPUtils.getString("stype", this))) {
                String aMount = SPUtils.getString("amount", this);
                SpannableString finishMessage = new SpannableString(getResources().getString(R.string.borrow_checkout_coupon, aMount));
                int index = finishMessage.toString().indexOf(aMount);
                finishMessage
                        .setSpan(
                                new ForegroundColorSpan(getResources()
                                        .getColor(R.color.common_color_red)),
                                index, aMount.length() + index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((TextView) findViewById(R.id.tv_coupon_money)).setText(finishMessage);
                getSummary("1");
            } else if ("加息券".equals(SPUtils.getString("stype", this))) {
                String aMount = SPUtils.getString("amount", this);
                SpannableString finishMessage = new SpannableString(getResources().getString(R.string.borrow_checkout_coupon1, aMount));
                int index = finishMessage.toString().indexOf(aMount);
                finishMessage
                        .setSpan(
                                new ForegroundColorSpan(getResources()
                                        .getColor(R.color.common_color_red)),
                                index, aMount.length() + index, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                ((TextView) findViewById(R.id.tv_coupon_money)).setText(finishMessage);
                getSummary("2");
            } else if ("null".equals(SPUtils.getString("stype", this))) {
                ((TextView) findViewById(R.id.tv_coupon_money)).setText("");
                getSummary("1");
            }
        }
    }

    /**
     * There are two sources for the product. A "mainPage" extra is used as is, without a detail
     * request. Otherwise the id from the Borrow parcel under KEY_BORROW_RESULT is fetched. The
     * contract title is requested once the product is known, on both paths.
     */
    private void getData() {

        if (getIntent().getSerializableExtra("mainPage") != null) {
            hideProgress();
            mData = (BorrowDetailEntity.BorrowInfoListBoEntity) getIntent().getSerializableExtra(
                    "mainPage");
            initData();
            toGetContract_checkout();
        } else {
            Borrow entities = (Borrow) getIntent().getParcelableExtra(
                    KEY_BORROW_RESULT);

            HttpUtils utils = new HttpUtils();
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("borrowId", entities.id));
            RequestParams requestParams = new RequestParams();
            requestParams.addQueryStringParameter(params);
            // The product id goes as a query parameter of a POST to the detail endpoint; the reply
            // is parsed with Gson.
            utils.send(HttpRequest.HttpMethod.POST,
                    "https://mobileserver.lending.example/borrow/borrowDetail.action",
                    requestParams, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.w(InvestCheckOutActivity.TAG, responseInfo.result);
                            try {
                                Gson gson = new Gson();
                                BorrowDetailEntity entity = gson.fromJson(responseInfo.result,
                                        BorrowDetailEntity.class);
                                // Only the first product in the list is used; an empty list or a
                                // parse error lands in the catch and shows the network toast.
                                mData = entity.getBorrowInfoListBo().get(0);
                                Log.w("InvestCheckOutActivity", mData.toString());
                                initData();
                                toGetContract_checkout();
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonUtils.showToast(InvestCheckOutActivity.this, "亲，网络不给力，请稍后再试^_^");
                            }
                            // Reached after success and after a parse failure, so the indicator
                            // never stays up once a reply arrives.
                            hideProgress();
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.w(InvestCheckOutActivity.TAG, "请求失败");
                            CommonUtils.showToast(InvestCheckOutActivity.this, "亲，网络不给力，请稍后再试^_^");
                            hideProgress();
                        }

                    });
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        switch (id) {
            case R.id.tv_checkout_all:
                // Fills in the largest valid amount and validates it at once; when that amount is
                // 0 the field shows "0" and the check fails.
                edt_checkout_money.setText("" + getInvestAllValue());
                processError(validate(edt_checkout_money.getText().toString()
                        .trim()));
                break;

            case R.id.rl_coupon:
                // Opens the coupon selection page with product id, typed amount and borrow type,
                // plus the stored coupon code when there is one, so the page can show the current
                // choice.
                rl_coupon.setBackgroundResource(R.drawable.background);//颜色
                Intent intent = new Intent(this, WebViewActivity.class);
                if ("".equals(SPUtils.getString("couponCode", this))) {
                    intent.putExtra("url", "https://m.lending.example/#selectCoupon?productId=" + mData.getId() + "&amountInput=" + edt_checkout_money.getText().toString().trim() + "&borrowType=" + mData.getBorrowType());
                } else {
                    intent.putExtra("url", "https://m.lending.example/#selectCoupon?productId=" + mData.getId() + "&amountInput=" + edt_checkout_money.getText().toString().trim() + "&borrowType=" + mData.getBorrowType() + "&couponId=" + SPUtils.getString("couponCode", this));
                }
                Log.w("couponId", SPUtils.getString("couponCode", this) + "couponId");
                startActivity(intent);
                break;
            case R.id.tv_contract_checkout:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                // The contract page gets the product id, a transfer flag of 0 and the canUseNum
                // from toGetContract_checkout.
                intent1.putExtra("url", "https://m.lending.example/#salesContract?productId=" + mData.getId() + "&isTransfer=0&canUseNum=" + canUse);
                startActivity(intent1);

                break;
            case R.id.bt_invest_checkout_button:
                double currentValue = 0;
                try {
                    // A non-numeric amount is logged and leaves currentValue at 0, which passes
                    // the balance test and is caught later by validate.
                    currentValue = Double.valueOf(edt_checkout_money.getText().toString().trim());
                } catch (NumberFormatException ne) {
                    Log.printError(TAG, ne);
                }
                // Checks run in order: empty or "0" text, no logged-in user, amount above the
                // balance, then validation. E.g. balance 500 and amount 1000 open the charge
                // dialog before any validation.
                if (TextUtils.isEmpty(edt_checkout_money.getText().toString().trim()) || edt_checkout_money.getText().toString().trim().equals("0")) {
                    showToast(getString(R.string.borrow_detail_invest_error_empty));
                } else if (null == mUserInfo) {
                    showLoginConfirmDialog();
                } else if (currentValue > mUserInfo.accountTotal) {
                    showDialogg(DIALOG_ID_CONFIM_CHARGE);
                } else {
                    // Both handlers run on the same code, so a valid amount enables the button,
                    // fetches coupons and opens the confirmation dialog.
                    processError(validate(edt_checkout_money.getText().toString()
                            .trim()));
                    processError_button(validate(edt_checkout_money.getText().toString()
                            .trim()));
                }

                break;

            case R.id.common_dialog_cancel_button:
                // The close icon of the confirmation dialog carries that dialog as its tag, set
                // when the holder is built in showDialogg.
                Dialog dialog = (Dialog) v.getTag();
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the common dialog for the login, charge, sold-out and new-user ids and caches it; for
     * these ids a new dialog is built on every call, while any other id returns the cached entry
     * or null.
     */
    private Dialog createDialog(int id) {
        Dialog dialog = mDialogMap.get(id);

        Resources res = getResources();
        switch (id) {
            case DIALOG_ID_UN_LOGIN:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_unlogin_message),
                        res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest),
                        true);
                break;
            case DIALOG_ID_CONFIM_CHARGE:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_positive),
                        true);
                break;
            case DIALOG_ID_NON_ENOUGH_BORROW:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive),
                        true);
                break;
            case DIALOG_ID_NEWER_NOT_PERMIT:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_borrow_privilege_for_newer),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive),
                        true);
                break;
        }
        if (null != dialog) {
            mDialogMap.put(id, dialog);
        }
        return dialog;
    }

    /**
     * Shows the dialog for an id, building and caching it on first use. The invest confirmation
     * dialog has its own layout and a view holder that is built once; later shows only rebind the
     * holder.
     */
    private void showDialogg(int id) {
        Dialog dialog = mDialogMap.get(id);
        if (null == dialog) {
            dialog = createDialog(id);
        }

        switch (id) {
            case DIALOG_ID_INVEST_CONFIRM:
                View contentView;
                // createDialog has no case for this id, so the first show builds the AlertDialog
                // here and caches it.
                if (null == dialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            AlertDialog.THEME_HOLO_LIGHT);
                    contentView = getLayoutInflater().inflate(
                            R.layout.layout_dialog_borrow_detail_invest_confirm, null);
                    builder.setView(contentView);
                    dialog = builder.create();
                    mDialogMap.put(id, dialog);
                } else {
                    // On later shows the content view is found again by its container id, and the
                    // holder comes back from its tag.
                    contentView = dialog
                            .findViewById(R.id.borrow_detail_invest_confirm_container);
                }
                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) contentView
                        .getTag();
                if (null == holder) {
                    holder = new ConfirmInvestDialogViewHolder();
                    contentView.setTag(holder);
                    holder.cancel = (ImageView) contentView
                            .findViewById(R.id.common_dialog_cancel_button);
                    holder.cancel.setOnClickListener(this);
                    // Tagging the close icon with its dialog lets onClick(View) dismiss it without
                    // a field.
                    holder.cancel.setTag(dialog);
                    holder.investBtn = (Button) contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_invest_btn);
                    holder.mobile = (TextView) contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_content_mobile);
                    holder.smsCodeBtn = (Button) contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_btn_smscode);
                    // 60 seconds counted in 1-second ticks; the timer belongs to the button in
                    // this holder.
                    time = new TimeCount(60000, 1000, holder.smsCodeBtn);
                    holder.smsCodeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {



                            // Three requests in a row: the IP lookup gives an address, the address
                            // gives a key, and the key with the stored phone number sends the SMS;
                            // each failure or bad JSON shows the generic error.
                            final String tel = SPUtils.getField("phoneNumber");
                            final HXHttpUtils utils = new HXHttpUtils(InvestCheckOutActivity.this);
                            // 依次获取 IP、IP 对应的 key，再发送短信验证码
                            utils.getIp(new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {

                                    Log.i("ip成功", responseInfo.result);
                                    JSONObject obj;
                                    try {
                                        obj = new JSONObject(responseInfo.result.toString());
                                        // The code value is not used, but getInt throws when it is
                                        // missing, which stops the chain at this step.
                                        obj.getInt("code");
                                        String address = obj.getString("address");

                                        utils.getipkeys(new RequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                                Log.i("ipkey成功", responseInfo.result);
                                                JSONObject obj;
                                                try {
                                                    obj = new JSONObject(responseInfo.result.toString());
                                                    obj.getInt("code");
                                                    String result = obj.getString("result");


                                                    utils.getSms(new RequestCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<String> responseInfo) {

                                                            Log.i("短信成功", responseInfo.result);
                                                            JSONObject obj;
                                                            try {
                                                                obj = new JSONObject(responseInfo.result.toString());
                                                                String code = obj.getString("code");
                                                                String message = obj.getString("message");

                                                                // Code "0000" means the SMS was sent; any other code
                                                                // shows the server message.
                                                                if ("0000".equals(code)) {
                                                                    CommonUtils.showToast(InvestCheckOutActivity.this, "验证码发送成功");

                                                                } else {
                                                                    CommonUtils.showToast(InvestCheckOutActivity.this, message);

                                                                }
                                                            } catch (JSONException e) {
                                                                utils.showError();
                                                                e.printStackTrace();
                                                            }


                                                        }

                                                        @Override
                                                        public void onFailure(HttpException error, String msg) {
                                                            Log.i("短信失败", msg);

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
                                                Log.i("短信失败", msg);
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
                                    // cancel does not invoke onFinish, so it is called here to
                                    // make the button usable again at once.
                                    time.cancel();
                                    time.onFinish();
                                    utils.showError();
                                }
                            });
                            // The countdown starts at the click itself, before any of the requests
                            // answer. A failed IP request shows an error and ends the
                            // countdown.
                            time.start();
                        }
                    });

                    holder.smsCodeContent = (FormatEditText) contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_content_smscode);
                    holder.investBtn.setText("确认投资");
                    // The confirm listener is built around the SMS field; its onSuccessClick finds
                    // the cached dialog again, and only while it is showing submits the trimmed
                    // SMS code.
                    holder.investBtn
                            .setOnClickListener(new FormatEditText.ConfirmClickListener(
                                    holder.smsCodeContent) {

                                @Override
                                public void onSuccessClick(View v) {
                                    Dialog investConfirmDialog = mDialogMap
                                            .get(DIALOG_ID_INVEST_CONFIRM);
                                    if (null != investConfirmDialog
                                            && investConfirmDialog.isShowing()) {
                                        ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) investConfirmDialog
                                                .findViewById(
                                                        R.id.borrow_detail_invest_confirm_container)
                                                .getTag();
                                        if (null != holder) {
                                            investUnChecked(CommonUtils
                                                    .toTrimedString(holder.smsCodeContent
                                                            .getText()));
                                        }
                                    }
                                }

                            });
                }
                // The dialog is shown before binding, so the holder fields are reset each time it
                // opens.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                bindConfirmInvestDialog(holder);
                break;
            default:
                if (null != dialog && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
    }


    /**
     * Both thresholds are set in onCreate before the layout listener is added; until then they
     * stay 0.
     */
    private int screenHeight = 0;//屏幕高度
    private int keyHeight = 0; //软件盘弹起后所占高度阀值

    /**
     * Only the keyboard closing matters: if the bottom edge moves down by more than a third of the
     * screen, the amount is validated. E.g. with keyHeight 640, a bottom going from 1000 to 1800
     * is a rise of 800 and triggers it. Zero bottoms, as on the first layout, are ignored.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right,
                               int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        //现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软件盘起来了；软键盘收起时校验金额

        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {


        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {


            processError(validate(edt_checkout_money.getText().toString()
                    .trim()));
        }
    }

    /**
     * Holds the views of the invest confirmation dialog; it is stored as the tag of the dialog's
     * content view.
     */
    private static class ConfirmInvestDialogViewHolder {
        Button investBtn;
        TextView mobile;
        Button smsCodeBtn;
        FormatEditText smsCodeContent;
        ImageView cancel;
    }


    /**
     * Clears any old SMS code, shows the user's phone number partly hidden through CommonUtils,
     * and passes the send-SMS label to mayBeginEnableTimer.
     */
    private void bindConfirmInvestDialog(ConfirmInvestDialogViewHolder holder) {
        holder.smsCodeContent.setText("");
        holder.mobile.setText(CommonUtils.fuzzyCharSequence(HanXinApplication
                .getInstance().getUserInfo().phoneNumber));
        mayBeginEnableTimer(holder.smsCodeBtn, getResources().getString(
                R.string.register_send_sms_code));
    }

    /**
     * Places the order with product id, trimmed amount, user id, SMS code and stored coupon code,
     * with a stored "null" sent as empty. A "9999" code shows the server text and keeps the dialog
     * open; otherwise every dialog is closed, the countdown stops, this screen finishes and the
     * success page opens.
     */
    private void investUnChecked(String smsCode) {

        final HXHttpUtils utils = new HXHttpUtils(InvestCheckOutActivity.this);
        utils.toInvest(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("InvestCheckOutActivity", responseInfo.result.toString());
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result);
                    String code = obj.optString("code");
                    String result = obj.optString("result");
                    if ("9999".equals(code)) {
                        CommonUtils.showToast(InvestCheckOutActivity.this, result);
                    } else {
                        hideAllDialog();
                        time.cancel();
                        InvestCheckOutActivity.this.finish();


                        Intent intent = new Intent(InvestCheckOutActivity.this, WebViewActivity.class);
                        // Yield on the success page: type 4 sends the range, a rate coupon sends
                        // the stored amount, and everything else sends the formatted product
                        // yield. The name and the yield are URL-encoded (Chinese text, "%").
                        if (mData.getBorrowType() == 4) {
                            intent.putExtra("url", "https://m.lending.example/#productInvestSuccess?proName=" + Uri.encode(mData.getBorrowTitle()) + "&prodYield=" + Uri.encode(mData.getStartYiled() + "~" + mData.getEndYiled() + "%") + "&proDay=" + mData.getBorrowDay() + "&payMethod=" + mData.getPayMethodId() + "&money=" + edt_checkout_money.getText().toString().trim() + "&profit=" + tv_checkout_interest.getText().toString().trim());

                        } else if ("加息券".equals(SPUtils.getString("stype", InvestCheckOutActivity.this))) {

                            intent.putExtra("url", "https://m.lending.example/#productInvestSuccess?proName=" + Uri.encode(mData.getBorrowTitle()) + "&prodYield=" + Uri.encode(SPUtils.getString("amount", InvestCheckOutActivity.this)) + "&proDay=" + mData.getBorrowDay() + "&payMethod=" + mData.getPayMethodId() + "&money=" + edt_checkout_money.getText().toString().trim() + "&profit=" + tv_checkout_interest.getText().toString().trim());

                        } else {

                            intent.putExtra("url", "https://m.lending.example/#productInvestSuccess?proName=" + Uri.encode(mData.getBorrowTitle()) + "&prodYield=" + Uri.encode(MathUtils.mFormat.format(mData.getYield())) + "&proDay=" + mData.getBorrowDay() + "&payMethod=" + mData.getPayMethodId() + "&money=" + edt_checkout_money.getText().toString().trim() + "&profit=" + tv_checkout_interest.getText().toString().trim());
                        }


                        startActivity(intent);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    utils.showError();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request closes all dialogs, so confirming again means reopening the
                // dialog from the invest button.
                hideAllDialog();
                Log.w(TAG, msg + "");
                utils.showError();

            }
        }, mData.getId() + "", edt_checkout_money.getText().toString().trim(), mUserInfo.userId, smsCode, "null".equals(SPUtils.getString("couponCode", this)) ? "" : SPUtils.getString("couponCode", this));

        Log.w("smsCode+couponCode", mData.getId() + "优惠券" + SPUtils.getString("couponCode", this));

    }

    /**
     * Dismisses each cached dialog that is showing; dialogs not in the map are not touched.
     */
    private void hideAllDialog() {
        Set<Map.Entry<Integer, Dialog>> set = mDialogMap.entrySet();
        for (Map.Entry<Integer, Dialog> entry : set) {
            Dialog d = entry.getValue();
            if (null != d && d.isShowing()) {
                d.dismiss();
            }
        }
    }

    private void showConfirmInvestDialog() {
        showDialogg(DIALOG_ID_INVEST_CONFIRM);
    }

    /**
     * Builds the login dialog the same way as createDialog and caches it under DIALOG_ID_UN_LOGIN,
     * so its positive button is matched in onClick(DialogInterface, int).
     */
    private void showLoginConfirmDialog() {
        Dialog dialog = mDialogMap.get(DIALOG_ID_UN_LOGIN);
        if (null == dialog) {
            Resources res = getResources();
            dialog = createCommonDialog(
                    res.getString(R.string.borrow_detail_dialog_unlogin_message),
                    res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest),
                    true);
            mDialogMap.put(DIALOG_ID_UN_LOGIN, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds the shared two-button dialog with a styled title, message and buttons; both buttons
     * report to this activity, which is why each dialog must be cached to be recognised. It can be
     * cancelled by the back key or a touch outside.
     */
    private Dialog createCommonDialog(String info, String positiveLabel, boolean showCancel) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        Resources res = getResources();
        SpannableString title = new SpannableString(
                res.getString(R.string.retrive_password_dialog_title));
        title.setSpan(
                new ColorSizeSpan(
                        res.getDimensionPixelOffset(
                                R.dimen.borrowdetail_dialog_common_titlte_size),
                        false,
                        res.getColor(R.color.borrow_detail_dialog_title_color)),
                0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setTitle(title);
        SpannableString message = new SpannableString(info);
        message.setSpan(
                new ColorSizeSpan(
                        res.getDimensionPixelOffset(
                                R.dimen.borrow_detail_dialog_message_size),
                        false,
                        res.getColor(R.color.borrow_detail_dialog_message_color)),
                0, message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setMessage(message);
        SpannableString negative = new SpannableString(
                res.getString(R.string.borrow_detail_dialog_unlogin_navigative_cancel));
        negative.setSpan(
                new ColorSizeSpan(
                        res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size),
                        false,
                        res.getColor(R.color.borrow_detail_dialog_navigative_color)),
                0, negative.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setNegative(negative, this);
        SpannableString positive = new SpannableString(positiveLabel);
        positive.setSpan(
                new ColorSizeSpan(
                        res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size),
                        false,
                        res.getColor(R.color.borrow_detail_dialog_positive_color)),
                0, positive.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setPositive(positive, this);
        builder.setShowCancleImage(false);
        builder.setCancelable(true);
        Dialog result = builder.build();
        result.setCanceledOnTouchOutside(true);
        return result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (dialog == mDialogMap.get(DIALOG_ID_NON_ENOUGH_BORROW)
                        || dialog == mDialogMap.get(DIALOG_ID_NEWER_NOT_PERMIT)) {
                    HanXinWealthyActivity.showProduct(this);
                    break;
                } else if (dialog == mDialogMap.get(DIALOG_ID_UN_LOGIN)) {
                    HanXinAccountActivity.signInCommon(this);
                    break;
                } else if (dialog == mDialogMap.get(DIALOG_ID_OPENFUYOU)) {
                    startActivity(new Intent(this, RealNameActivity.class));
                    break;
                } else if (dialog == mDialogMap.get(DIALOG_ID_CONFIM_CHARGE)) {
                    // The refresh starts first and charge() runs 500 ms later, reading the stored
                    // isUserName and isBankCard fields; nothing waits for the refresh reply
                    // itself.
                    realRefresh1();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            charge();
                        }
                    }, 500); // 延时0.5秒
                    break;
                }
                break;
            default:
                break;
        }

    }


    /**
     * Refreshes the account by the stored user id. On "0000" the reply is saved and the
     * application's account data is asked to refresh. The balance label is then rewritten from the
     * stored AccountTotal field, even after a non-"0000" code or bad JSON, and shows "--" while no
     * user snapshot exists.
     */
    private void realRefresh1() {

        String userId = SPUtils.getField("userId");
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject obj;
                try {

                    obj = new JSONObject(responseInfo.result.toString());
                    Log.w("refresh", obj.toString());
                    String code = obj.getString("code");
                    if ("0000".equals(code)) {
                        SPUtils.saveUserLoginInfo(responseInfo.result);
                        // 刷新主页账户信息
                        HanXinApplication.getInstance().requestRefreshAccount();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (null != tv_available) {
                    tv_available
                            .setText("可用余额:"
                                    + (mUserInfo == null ? "--" : SPUtils.getField("AccountTotal")) + "元");
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        }, userId);
    }


    /**
     * Unlike charge(View), a real-named user without a bound card goes to the binding flow only
     * when isBankCard is exactly "0"; other values do nothing.
     */
    private void charge() {//充值
        String isUserName = SPUtils.getField("isUserName");
        String isBankCard = SPUtils.getField("isBankCard");
        if (UserInfo.isUserName(isUserName)) {
            if (UserInfo.isBankCard(isBankCard)) {//已绑卡，实名
                Intent intent = new Intent(this, BindedCardToChargeActivity.class);
                intent.putExtra("code", "2");
                startActivity(intent);
            } else if ("0".equals(isBankCard)) {//未绑卡，走绑卡流程
                Intent intent = new Intent(this, BindedCardToChargeActivity.class);
                intent.putExtra("code", "1");
                startActivity(intent);
            }
        } else if (!UserInfo.isUserName(isUserName) && "0".equals(isUserName)) {//未实名，充值前请进行实名认证
            CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.setTitle("提示");
            builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
            builder.setPositive("立即认证", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(InvestCheckOutActivity.this, RealNameActivity.class);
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
            builder.build().show();
        }

    }


    /**
     * Replaces the screen content with the success layout and a six-row list. The yield uses
     * "#0.00%", so 0.085 shows "8.50%"; amounts use ",##0.00", so 12345 shows "12,345.00". The
     * amount field and interest label must hold plain numbers, or Double.parseDouble throws.
     */
    public void showSuccessfullyPage() {
        mContentView.removeAllViews();
        View pageContainer = getLayoutInflater().inflate(
                R.layout.layout_fragment_borrow_transfer_successful, mContentView);
        Resources res = getResources();
        DecimalFormat format = new DecimalFormat("#0.00%");
        DecimalFormat amountFormat = new DecimalFormat(",##0.00");
        String yuan = res.getString(R.string.common_one_yuan);
        ((ListView) pageContainer
                .findViewById(R.id.borrow_detail_successfull_label_container))
                .setAdapter(new BorrowDetailFragment_current.SuccessfulLabelItemAdapter(
                        new BorrowDetailFragment_current.DataItem(
                                res.getString(R.string.borrow_detail_successfull_label_name),
                                mData.getBorrowTitle()),
                        new BorrowDetailFragment_current.DataItem(
                                res.getString(R.string.borrow_detail_successfull_label_year_rate),
                                format.format((mData.getYield()))
                                ),
                        new BorrowDetailFragment_current.DataItem(
                                res.getString(R.string.borrow_detail_successfull_label_deadline),
                                mData.getBorrowDayStr()),
                        new BorrowDetailFragment_current.DataItem(
                                res.getString(R.string.borrow_detail_successfull_label_back_method),
                                mData.getPayMethodId() == 3 ? "等额本息" : res.getString(
                                        R.string.borrow_detail_successfull_label_back_method_value)),
                        new BorrowDetailFragment_current.DataItem(
                                res.getString(R.string.borrow_detail_successfull_label_amount),
                                amountFormat
                                        .format(Double.parseDouble(edt_checkout_money.getText().toString().trim())) + yuan),
                        new BorrowDetailFragment_current.DataItem(
                                res.getString(R.string.borrow_detail_successfull_label_income_expect),
                                amountFormat
                                        .format(Double.parseDouble(tv_checkout_interest.getText().toString().trim())) + yuan
                                )));
        getTitleBar().resetTitle();
        getTitleBar().setTextTitle(R.string.borrow_detail_result_title);
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the account screen.
     */
    public void showAccount(View view) { // 查看账户
        HanXinWealthyActivity.showAccount(this);
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the product list.
     */
    public void continueInvest(View view) { // 继续投资
        HanXinWealthyActivity.showProduct(this);
    }

    /**
     * Drives the SMS button: while counting it stays disabled and shows the seconds left, and at
     * the end it is enabled again with the resend text.
     */
    private class TimeCount extends CountDownTimer {

        Button smsCodeBtn;

        public TimeCount(long millisInFuture,
                         long countDownInterval, Button smsCodeBtn) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

            this.smsCodeBtn = smsCodeBtn;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            smsCodeBtn.setClickable(true);
            smsCodeBtn.setEnabled(true);
            smsCodeBtn.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            smsCodeBtn.setClickable(false);
            smsCodeBtn.setEnabled(false);
            // Whole seconds by integer division, e.g. 45300 ms left shows "45秒后重发".
            smsCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
