/*
 * Lets a signed-in user put a held investment up for transfer at a discount, then confirm it with
 * an SMS code. onCreate binds the views and calls getData. getData starts an asynchronous request
 * for the transfer settings (validDays and the fee rate transYield) and reads the holding from the
 * intent before filling the screen. On every edit, a text watcher on the discount field recomputes
 * the transfer price, the fee and the net amount from the holding's transfer cost and transYield.
 * The submit button opens a cached confirmation dialog, where a countdown-guarded chain of three
 * requests sends the code and investUnChecked posts the transfer. Dialogs live in mDialogMap,
 * keyed by id, so each one is built once and all of them can be dismissed together.
 */
package com.briletor.platform.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.TransferRecordEntity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for view clicks (the submit button and the close image of the
 * confirmation dialog) and for the common dialogs' buttons. Each onClick routes either by view id
 * or by which cached dialog instance fired.
 */
public class ApplyTransferActivity extends TitleBarActivity
        implements View.OnClickListener, android.content.DialogInterface.OnClickListener,
        View.OnLayoutChangeListener {
    private static final String TAG = "ApplyTransferActivity";

    /**
     * Intent extra holding the TransferRecordEntity.ResultEntity.ListsEntity to transfer. Without
     * it getData finishes the activity before initData runs.
     */
    public static final String KEY_BORROW_RESULT = "transfer_result";
    /**
     * Keys into mDialogMap. createDialog builds the common dialogs for the unlogin,
     * confirm-charge, non-enough and newer ids, while DIALOG_ID_INVEST_CONFIRM is built inline by
     * showDialogg.
     */
    private static final int DIALOG_ID_UN_LOGIN = 0x1;
    private static final int DIALOG_ID_INVEST = 0x02;
    private static final int DIALOG_ID_OPENFUYOU = 0x03;
    private static final int DIALOG_ID_CONFIM_CHARGE = 0x04;
    private static final int DIALOG_ID_NON_ENOUGH_BORROW = 0x05;
    private static final int DIALOG_ID_INVEST_CONFIRM = 0x06;
    private static final int DIALOG_ID_NEWER_NOT_PERMIT = 0x07;

    /**
     * Cache of dialogs by id. onClick(DialogInterface, int) tells dialogs apart by comparing
     * instances against this map, so a dialog that bypasses the map is never matched.
     */
    private Map<Integer, Dialog> mDialogMap = new HashMap<Integer, Dialog>();

    private InvestSumCalculator mCalculator;
    private DecimalFormat mAmountFormat = new DecimalFormat(",###");

    private double mInvestAmount;
    /**
     * The percent pattern multiplies by 100 before formatting, so a transYield of 0.005 prints as
     * "0.5%" and 0.01 as "1%".
     */
    protected DecimalFormat mFormat = new DecimalFormat("#0.##%");
    /**
     * Both fields start at 0 and are set only by the transfer-detail response. Any fee computed by
     * the text watcher before that response arrives therefore uses a rate of 0.
     */
    int validDays;
    double transYield;
    TextView borrowDeadline;
    TextView borrow_hold_money;
    TextView borrow_detail_year_yield;
    TextView borrow_detail_additional;
    TextView creditor_money;
    TextView tv_zrfwf_money;
    TextView tv_sjdzje_money;
    TextView tv_transfer_fee;
    TextView tv_title_transfer;
    EditText edt_discount_money;
    Button borrow_transfer_button;
    EditText edt_transfer_money;
    TextView tv_tip_applyTransfer;
    TextView tv_transfer_tips;
    private ViewGroup mContentView;
    /**
     * The holding being transferred, set in getData from the intent extra. The text watcher and
     * investUnChecked read it, so it must be non-null before initData runs.
     */
    private TransferRecordEntity.ResultEntity.ListsEntity entities;
    /**
     * Stored as the tag of the confirmation dialog's content view. Its views are looked up and
     * their listeners attached only once per dialog instance; later openings reuse them.
     */
    private static class ConfirmInvestDialogViewHolder {
        Button investBtn;
        ImageView cancel;
        TextView mobile;
        Button smsCodeBtn;
        FormatEditText smsCodeContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_borrow_transfer);
        // init must run before getData, because getData can call initData synchronously and
        // initData writes into the views found here. If getData calls finish(), the rest of
        // onCreate still runs, since finish() does not return early.
        init();
        getData();
        initTitle();
        activityRootView = findViewById(R.id.root_layout);
        // 获取屏幕的高度
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // 阀值设置为屏幕高度的1/3
        keyHeight = screenHeight / 3;
        activityRootView.addOnLayoutChangeListener(this);
    }

    private void initTitle() {
        getTitleBar().setTextTitle("申请转让");
    }

    /**
     * Only looks up views. The submit button is the only one given a click listener here; the
     * others are filled by initData and the text watcher.
     */
    private void init() {
        tv_transfer_fee = (TextView)findViewById(R.id.tv_transfer_fee);
        borrow_transfer_button = (Button)findViewById(R.id.borrow_transfer_button);
        borrow_transfer_button.setOnClickListener(this);
        borrow_detail_year_yield = (TextView)findViewById(R.id.borrow_detail_year_yield);
        borrow_detail_additional = (TextView)findViewById(R.id.borrow_detail_additional);
        borrowDeadline = (TextView)findViewById(R.id.borrow_detail_deadline_transfer);
        borrow_hold_money = (TextView)findViewById(R.id.borrow_hold_money);
        creditor_money = (TextView)findViewById(R.id.creditor_money);
        tv_title_transfer = (TextView)findViewById(R.id.tv_title_transfer_name);
        tv_zrfwf_money = (TextView)findViewById(R.id.tv_zrfwf_money);
        tv_sjdzje_money = (TextView)findViewById(R.id.tv_sjdzje_money);
        tv_transfer_tips = (TextView)findViewById(R.id.tv_transfer_tips);
        edt_discount_money = (EditText)findViewById(R.id.edt_discount_money);
        edt_transfer_money = (EditText)findViewById(R.id.edt_transfer_money);
        tv_tip_applyTransfer = (TextView)findViewById(R.id.tv_tip_applyTransfer);
    }

    /**
     * Requires entities to be set. It fills the fixed holding figures, the allowed discount range
     * and the discount watcher.
     */
    private void initData() {
        ScrollView rl_transferable = (ScrollView)findViewById(R.id.so_transferable);
        // Touching the scroll area pulls focus away from the discount field. Returning false lets
        // the ScrollView still handle the touch as a scroll.
        rl_transferable.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In touch mode a view must be focusable in touch mode before requestFocus can
                // give it focus, so both flags are set first.
                rl_transferable.setFocusable(true);
                rl_transferable.setFocusableInTouchMode(true);
                rl_transferable.requestFocus();
                edt_discount_money.clearFocus();
                return false;
            }
        });
        borrow_detail_year_yield.setText(entities.getYield() + "%");
        borrowDeadline.setText(entities.getTransferDays() + "天");
        borrow_hold_money.setText(entities.getAmount() + "元");
        tv_title_transfer.setText(entities.getBorrowInfoTitle());
        // The upper bound is MathUtils.subString of the transfer cost and the first amount, with
        // thousands separators stripped, capped at 1000. A value of 800 shows as the bound, while
        // 2400 shows as 1000. The watcher below checks input against the same bound.
        tv_transfer_tips.setText("折价需在0元~"
                + MathUtils.mDecimalFormat2.format(MathUtils.subString(entities.getTransferCost(), entities.getFirstAmout()
                        .replaceAll(",", "")) > 1000 ? 1000 : MathUtils.subString(
                        entities.getTransferCost(),
                        entities.getFirstAmout().replaceAll(",", "")))
                + "元之间,目前仅支持全部债权转让");
        // The transfer cost is the base from which the watcher derives the transfer price.
        creditor_money.setText(entities.getTransferCost() + "元");
        edt_discount_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String money = (edt_discount_money.getText().toString());

                // An empty field, or one ending in a dot such as "12.", is an incomplete entry.
                // The derived fields are blanked, which also makes the submit button refuse to
                // proceed.
                if (TextUtils.isEmpty(money) || money.endsWith(".")) {
                    tv_zrfwf_money.setText("");
                    tv_sjdzje_money.setText("");
                    edt_transfer_money.setText("");
                } else if (!".".equals(money.substring(money.length() - 1, money.length()))) {
                    if("0".equals(money)){
                        // With a zero discount the transfer price is the whole transfer cost. The
                        // fee and net amount use the same formulas as the in-range branch below.
                        String transferMoney = MathUtils.mDecimalFormat.format(MathUtils.subString(entities.getTransferCost(), money));
                		edt_transfer_money.setText(transferMoney + "元");
                		tv_zrfwf_money.setText(MathUtils.mDecimalFormat.format(MathUtils.mul1(transferMoney, transYield)) + "元");
                		tv_sjdzje_money.setText(MathUtils.mDecimalFormat.format(MathUtils.round(MathUtils.subString(transferMoney, MathUtils.mDecimalFormat.format(MathUtils.mul1(transferMoney, transYield))), 3)) + "元");
                    }
                    
                    // Accepts digits with at most two decimal places. "0" matches neither branch,
                    // because the second one needs at least two digits, which is why it is handled
                    // just above. "1.234" also fails and blanks the derived values, so it can't be
                    // submitted.
                    String regEx = "^(([1-9]+)|([0-9]+\\.{0,1}[0-9]{1,2}))$";
                    Pattern pattern = Pattern.compile(regEx);
                    Matcher matcher = pattern.matcher(money);
                    boolean b = matcher.matches();
                    if (b) {
                        //两者比较返回较小的值。
                    	if ((Double.parseDouble(money)) > (MathUtils.subString(entities.getTransferCost(), entities.getFirstAmout().replaceAll(",", "")) > 1000 ? 1000 : (MathUtils.subString(entities.getTransferCost(), entities.getFirstAmout().replaceAll(",", ""))))) {
                            CommonUtils.showToast(ApplyTransferActivity.this,
                                    "您的折价需在0元~"
                                            + MathUtils.mDecimalFormat2.format(MathUtils.subString(entities.getTransferCost(), entities.getFirstAmout().replaceAll(",", "")) > 1000 ? 1000 : (MathUtils.subString(entities.getTransferCost(), entities.getFirstAmout().replaceAll(",", ""))))
                                            + "元之间，请重新输入");
                            // Clearing the discount field fires afterTextChanged again with empty
                            // text, which takes the empty branch and blanks the fee and net amount
                            // too.
                            edt_discount_money.setText("");
                            edt_transfer_money.setText("");
                        }else{
                            // The transfer price string, without the unit suffix, feeds both later
                            // figures. The fee is mul1 of that price and transYield. The net
                            // amount subtracts the already formatted fee, so it agrees with the
                            // fee shown on screen.
                            String transferMoney = MathUtils.mDecimalFormat.format(MathUtils.subString(entities.getTransferCost(), money));
                       		edt_transfer_money.setText(transferMoney + "元");
                       		tv_zrfwf_money.setText(MathUtils.mDecimalFormat.format(MathUtils.mul1(transferMoney, transYield)) + "元");
                       		tv_sjdzje_money.setText(MathUtils.mDecimalFormat.format(MathUtils.round(MathUtils.subString(transferMoney, MathUtils.mDecimalFormat.format(MathUtils.mul1(transferMoney, transYield))), 3)) + "元");
                       }
                    } else if (!"0".equals(money)) {
                        tv_zrfwf_money.setText("");
                        tv_sjdzje_money.setText("");
                        edt_transfer_money.setText("");
                    }
                }
            }

        });
    }

    /**
     * The detail request is only started here; its callback fills the tip and fee texts whenever
     * it arrives. The intent extra is read synchronously meanwhile, so initData always runs before
     * that callback.
     */
    private void getData() {
        final HXHttpUtils utils = new HXHttpUtils(
                ApplyTransferActivity.this);
        utils.toGetTransferDetail(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("TransferDetail", responseInfo.result);
                try {
                    JSONObject obj = new JSONObject(responseInfo.result.toString());
                    validDays = obj.getInt("validDays");
                    transYield = obj.getDouble("transYield");
                    // When validDays is 3, the tip text from the layout is left as is. Any other
                    // value replaces it with a sentence naming that number of days.
                    if(validDays!=3){
                        tv_tip_applyTransfer.setText("温馨提示：\n债权转让有效期为" + validDays + "天；转让有效期内未达成转让的，平台将自动撤销该转让的申请。");
                    }
                    // With a transYield of 0.005 the fee sentence reads "0.5%".
                    tv_transfer_fee.setText("转让成功将扣取转让价格"+mFormat.format(transYield)+"的服务费");
                } catch (JSONException e) {
                    // A response without a numeric validDays or transYield ends up here. If
                    // transYield was never set, it stays 0 for later fee computations.
                    utils.showError();
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.w("TransferDetail", msg);
                utils.showError();
            }
        });
        Intent intent = getIntent();
        TransferRecordEntity.ResultEntity.ListsEntity data = (TransferRecordEntity.ResultEntity.ListsEntity) intent
                .getSerializableExtra(KEY_BORROW_RESULT);
        // A missing extra leaves entities null and skips initData. The activity is finishing, so
        // the watcher and the submit flow never get wired to data.
        if (null == data) {
            Log.w(TAG, "Launch BorrowDetailActivity while the data borrow is null");
            finish();
            return;
        } else {
            Log.s(TAG, "Launch BorrowDetailActivity borrow " + data);
        }

        entities = data;
        initData();

    }

    /**
     * Handles the submit button and the close image of the confirmation dialog; other view ids are
     * ignored.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.borrow_transfer_button:
                edt_discount_money.clearFocus();
                UserInfo info = HanXinApplication.getInstance().getUserInfo();
                // Checks run in order, so an unsigned-in user sees the login dialog even when the
                // discount field is empty.
                if (info == null) {
                    showLoginConfirmDialog();
                    break;
                } else if (TextUtils.isEmpty(edt_discount_money.getText().toString().trim())) {
                    CommonUtils.showToast(ApplyTransferActivity.this, "折价金额不能为空");
                    break;
                } else if (TextUtils.isEmpty(tv_sjdzje_money.getText().toString().trim())) {
                    edt_discount_money.clearFocus();
                    tv_sjdzje_money.requestFocus();
                    break;
                }

                showConfirmInvestDialog();

                break;
            case R.id.common_dialog_cancel_button:
                // The tag is the confirmation dialog itself, attached when the close image was
                // wired in showDialogg.
                Object tag = v.getTag();
                if (null != tag) {
                    Dialog dialog = (Dialog)tag;
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * For the four common-dialog ids it always builds a fresh dialog and replaces any cached one.
     * For other ids it returns the cached dialog, or null. DIALOG_ID_INVEST_CONFIRM comes back
     * null on first use, which tells showDialogg to build it.
     */
    private Dialog createDialog(int id) {
        Dialog dialog = mDialogMap.get(id);
        final Resources res = getResources();
        switch (id) {
            case DIALOG_ID_UN_LOGIN:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_unlogin_message),
                        res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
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
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive), true);
                break;
            case DIALOG_ID_NEWER_NOT_PERMIT:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_borrow_privilege_for_newer),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive), true);
                break;

            default:
                break;
        }
        if (dialog != null) {
            mDialogMap.put(id, dialog);
        }
        return dialog;
    }

    /**
     * Looks in the cache first and builds only on a miss. Only the invest-confirm branch populates
     * the dialog's content, and it does that every time the dialog is shown.
     */
    private void showDialogg(int requestCode) {
        Dialog dialog = mDialogMap.get(requestCode);
        if (null == dialog) {
            dialog = createDialog(requestCode);
        }
        switch (requestCode) {
            case DIALOG_ID_INVEST_CONFIRM:
                View contentView;
                if (dialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            AlertDialog.THEME_HOLO_LIGHT);
                    contentView = getLayoutInflater().inflate(
                            R.layout.layout_dialog_borrow_detail_invest_confirm, null);
                    builder.setView(contentView);
                    dialog = builder.create();
                    mDialogMap.put(DIALOG_ID_INVEST_CONFIRM, dialog);
                } else {
                    // The first build sets the holder tag on the inflated root. It is found again
                    // here only if that root carries this id; otherwise the holder is recreated
                    // and the listeners are wired again.
                    contentView = dialog
                            .findViewById(R.id.borrow_detail_invest_confirm_container);
                }
                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder)contentView
                        .getTag();
                // Null only when this content view is new. The listeners and the shared TimeCount
                // are therefore created once per dialog instance, not on each opening.
                if (holder == null) {
                    holder = new ConfirmInvestDialogViewHolder();
                    contentView.setTag(holder);
                    holder.cancel = (ImageView)contentView
                            .findViewById(R.id.common_dialog_cancel_button);
                    holder.cancel.setOnClickListener(this);
                    holder.cancel.setTag(dialog);
                    holder.investBtn = (Button)contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_invest_btn);
                    holder.mobile = (TextView)contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_content_mobile);
                    holder.smsCodeBtn = (Button)contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_btn_smscode);
                    // A 60-second countdown ticking once a second, bound to the code button. It
                    // lives in a field so the getIp failure path and a successful submit can stop
                    // it.
                    time = new TimeCount(60000L, 1000L, holder.smsCodeBtn);
                    holder.smsCodeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The phone number comes from stored preferences, not from the
                            // UserInfo used to show the masked number.
                            String tel = SPUtils.getField("phoneNumber");
                            final HXHttpUtils utils = new HXHttpUtils(
                                    ApplyTransferActivity.this);
                            // Three requests run in sequence. The address from getIp feeds
                            // getipkeys, and its result plus the stored phone number feeds getSms.
                            // Each getInt("code") throws when code is missing or not numeric,
                            // sending that response to showError. A failure of getIp shows an
                            // error and ends the countdown.
                            utils.getIp(new RequestCallBack<String>() {

                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    Log.i("ip成功", responseInfo.result.toString());
                                    try {
                                        JSONObject obj = new JSONObject(responseInfo.result
                                                .toString());
                                        obj.getInt("code");
                                        String address = obj.getString("address");
                                        utils.getipkeys(new RequestCallBack<String>() {

                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                Log.i("ipkey成功", responseInfo.result.toString());
                                                try {
                                                    JSONObject obj = new JSONObject(responseInfo.result.toString());
                                                    obj.getInt("code");
                                                    String result = obj.getString("result");
                                                    utils.getSms(new RequestCallBack<String>() {

                                                        @Override
                                                        public void onSuccess(
                                                                ResponseInfo<String> responseInfo) {
                                                            Log.i("短信成功", responseInfo.result.toString());
                                                            try {
                                                                JSONObject obj = new JSONObject(responseInfo.result.toString());
                                                                obj.getInt("code");
                                                                String message = obj.getString("message");
                                                                CommonUtils.showToast(ApplyTransferActivity.this,
                                                                        message);
                                                            } catch (JSONException e) {
                                                                utils.showError();
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(
                                                                HttpException error, String msg) {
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
                                    // Only a failure of the first request cancels the countdown
                                    // and calls onFinish directly, so the button comes back at
                                    // once. Failures of the later two requests leave the countdown
                                    // running until it ends.
                                    utils.showError();
                                    time.cancel();
                                    time.onFinish();
                                }
                            });

                            // The countdown starts right after the first request is issued,
                            // without waiting for any response. This blocks repeated taps from the
                            // first tick onward.
                            time.start();
                        }
                    });
                    holder.smsCodeContent = (FormatEditText)contentView
                            .findViewById(R.id.borrow_detail_invest_confirm_content_smscode);
                    holder.investBtn.setText("确认转让");
                    // onSuccessClick is the callback FormatEditText.ConfirmClickListener invokes,
                    // given the code field. holder is reassigned above and so can't be captured by
                    // this anonymous class, which is why the dialog and holder are fetched again
                    // from mDialogMap and the view tag.
                    holder.investBtn.setOnClickListener(new FormatEditText.ConfirmClickListener(
                            holder.smsCodeContent) {

                        @Override
                        public void onSuccessClick(View v) {
                            // A tap is acted on only while the dialog is showing.
                            Dialog investConfirmDialog = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
                            if (investConfirmDialog != null && investConfirmDialog.isShowing()) {
                                View contentView = investConfirmDialog
                                        .findViewById(
                                                R.id.borrow_detail_invest_confirm_container);
                                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder)contentView
                                        .getTag();
                                if (holder != null) {
                                    investUnChecked(String.valueOf(entities.getInvestRecordId()),
                                            CommonUtils.toTrimedString(holder.smsCodeContent
                                                    .getText()));
                                }
                            }
                        }
                    });

                }
                // The dialog is shown before binding, and binding runs on every opening. So the
                // code field is emptied and the masked phone number refreshed each time the dialog
                // appears.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                bindConfirmInvestDialog(holder);
                break;
            default:
                // Shows a common dialog if one was built or cached; for an unknown id with nothing
                // cached, nothing happens.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
    }

    private TimeCount time;

    /**
     * Drives the SMS code button. onTick keeps it disabled and shows the whole seconds left, so
     * 45500 ms gives "45秒后重发". onFinish re-enables it with the resend label. The getIp failure
     * path also calls onFinish directly.
     */
    private class TimeCount extends CountDownTimer {
        Button smsCodeBtn;

        public TimeCount(long millisInFuture, long countDownInterval, Button smsCodeBtn) {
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
            smsCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

    private View activityRootView;
    private int screenHeight = 0;// 屏幕高度
    private int keyHeight = 0;// 软键盘弹出的高度阀值

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight)) {
        } else if (oldBottom == 0) {
            return;
        } else if (bottom == 0) {
            return;
        }

    }

    /**
     * Reached only through the submit button after getUserInfo() was checked non-null, so
     * phoneNumber is read from a signed-in user. It is shown masked by fuzzyCharSequence.
     */
    private void bindConfirmInvestDialog(ConfirmInvestDialogViewHolder holder) {
        holder.smsCodeContent.setText("");
        holder.mobile
                .setText(CommonUtils.fuzzyCharSequence(HanXinApplication.getInstance().getUserInfo().phoneNumber));
        mayBeginEnableTimer(holder.smsCodeBtn,
                getResources().getString(R.string.register_send_sms_code));
    }

    /**
     * Submits the transfer with the SMS code. The progress indicator is shown first and hidden
     * once the response has been handled or the request has failed.
     */
    private void investUnChecked(String id, String smsCheckCode) {
        showProgress("转让中...");
        final HXHttpUtils utils = new HXHttpUtils(ApplyTransferActivity.this);
        utils.toConfirm(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("confirmTransfer", responseInfo.result.toString());
                try {
                    JSONObject o = new JSONObject(responseInfo.result);
                    String code = o.optString("code");
                    String message = o.optString("message");
                    // "9999" shows the server message and keeps the dialog open for another try.
                    // "0000" completes the transfer. Any other code only hides the progress.
                    if ("9999".equals(code)) {
                        CommonUtils.showToast(ApplyTransferActivity.this, message);
                    } else if ("0000".equals(code)) {
                        // Dismisses the dialogs and stops the countdown before the activity
                        // finishes, so no tick updates a button of a dismissed dialog. time is set
                        // here, because this path is reachable only from the dialog that created
                        // it.
                        hideAllDialog();
                        time.cancel();
                        finish();
                        CommonUtils.showToast(ApplyTransferActivity.this, "您的债券转让已提交至平台处理");
                        // Opens TransferActivity with the extra "item" set to "1" after this
                        // activity has been finished.
                        Intent intent = new Intent(ApplyTransferActivity.this, TransferActivity.class);
                        intent.putExtra("item", "1");
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    utils.showError();
                }
                // Runs after the catch as well, so a response that can't be parsed still removes
                // the progress indicator.
                hideProgress();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A network failure closes every dialog, so the user must open the confirmation
                // again to retry.
                hideAllDialog();
                hideProgress();
                Log.w("confirmTransfer", msg + "#err#");
                utils.showError();
            }
        }, HanXinApplication.getInstance().getUserInfo().userId, smsCheckCode,
                entities.getInvestRecordId(), edt_discount_money.getText().toString().trim());
    }

    /**
     * Dismisses every cached dialog that is showing and keeps them all in the cache for reuse.
     */
    private void hideAllDialog() {
        for (Map.Entry<Integer, Dialog> entry : mDialogMap.entrySet()) {
            Dialog d = entry.getValue();
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
    }

    private void showConfirmInvestDialog() {

        showDialogg(DIALOG_ID_INVEST_CONFIRM);
    }

    /**
     * Builds the same login dialog as createDialog's unlogin case, but only when none is cached,
     * so repeated taps reuse one instance.
     */
    private void showLoginConfirmDialog() {
        Dialog dialog = mDialogMap.get(DIALOG_ID_UN_LOGIN);
        if (dialog == null) {
            final Resources res = getResources();
            dialog = createCommonDialog(
                    res.getString(R.string.borrow_detail_dialog_unlogin_message),
                    res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
            mDialogMap.put(DIALOG_ID_UN_LOGIN, dialog);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Title, message and both button labels each get a ColorSizeSpan with their own size and
     * colour. Both buttons report to this activity's onClick(DialogInterface, int), and the result
     * closes on back or on a touch outside.
     */
    private Dialog createCommonDialog(String info, String positiveLabel, boolean showCancel) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        Resources res = getResources();
        SpannableString spanIt = new SpannableString(
                res.getString(R.string.retrive_password_dialog_title));
        spanIt.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(
                        R.dimen.borrowdetail_dialog_common_titlte_size), false, res
                        .getColor(R.color.borrow_detail_dialog_title_color)), 0, spanIt.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setTitle(spanIt);

        spanIt = new SpannableString(info);
        spanIt.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_message_size),
                        false, res.getColor(R.color.borrow_detail_dialog_message_color)), 0,
                spanIt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setMessage(spanIt);

        spanIt = new SpannableString(
                res.getString(R.string.borrow_detail_dialog_unlogin_navigative_cancel));
        spanIt.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size),
                        false, res.getColor(R.color.borrow_detail_dialog_navigative_color)), 0,
                spanIt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setNegative(spanIt, this);

        spanIt = new SpannableString(positiveLabel);
        spanIt.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size),
                        false, res.getColor(R.color.borrow_detail_dialog_positive_color)), 0,
                spanIt.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setPositive(spanIt, this);
        builder.setShowCancleImage(false);
        builder.setCancelable(true);
        Dialog result = builder.build();
        result.setCanceledOnTouchOutside(true);
        return result;
    }

    /**
     * Only the positive button is handled. It matches the dialog by instance against the cache, so
     * a dialog that createDialog later replaces stops matching the old instance.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (dialog == mDialogMap.get(DIALOG_ID_NON_ENOUGH_BORROW)
                        || dialog == mDialogMap.get(DIALOG_ID_NEWER_NOT_PERMIT)) {
                    HanXinWealthyActivity.showProduct(this);
                } else if (dialog == mDialogMap.get(DIALOG_ID_UN_LOGIN)) {
                    // An unsigned-in user who confirms is sent to the sign-in flow.
                    HanXinAccountActivity.signInCommon(this);
                } else if (dialog == mDialogMap.get(DIALOG_ID_OPENFUYOU)) {
                    startActivity(new Intent(this, RealNameActivity.class));
                } else if (dialog == mDialogMap.get(DIALOG_ID_CONFIM_CHARGE)) {
                    // For the confirm-charge dialog, the stored user info is refreshed from the
                    // server.
                    realRefresh1();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads userId from preferences. On success it saves the raw response as login info and asks
     * the application to refresh the account. A failure leaves the stored info unchanged.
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
}
