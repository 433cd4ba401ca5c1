/*
 * Shows one loan product's detail page and runs the invest flow started from it. initData reads
 * the Borrow from the arguments and builds an InvestSumCalculator from the product limits and the
 * user's balance. It also registers an observer, so a change in user info rebinds the open invest
 * dialog and re-evaluates the root page's invest button. The root hierarchy page builds the detail
 * list, and its invest button opens one of the common dialogs or starts InvestCheckOutActivity.
 * The invest dialog and the confirm dialog are kept with the common dialogs in mDialogMap by id,
 * and a successful invest result replaces the page content with a summary. onDestroyView dismisses
 * and drops every dialog and unregisters the observer.
 */
package com.briletor.platform.product;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_login.UserInfoChangeObserver;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.HierarchyTypedActivityFragment;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Borrow;
import com.briletor.platform.model.BorrowDetailEntity;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.SmsCodeResult;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.model.UserNewerStatusResult;
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.ui.MutilSpannedTextView;
import com.briletor.platform.ui.ProgressTextView;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.ui.hierarchy.WebViewHierarchy;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own views and for every dialog built by createCommonDialog,
 * telling the sources apart by view id or by dialog identity.
 */
public class BorrowDetailFragment extends HierarchyTypedActivityFragment<BorrowDetailActivity> implements View.OnClickListener, DialogInterface.OnClickListener {
    private static final String TAG = "BorrowDetailFragment";
    /**
     * Product being shown, read from the "borrow_result" argument in initData; nearly every method
     * below reads it, so it must be set before the root page is built.
     */
    private Borrow mData;

    private BorrowDetailEntity.BorrowInfoListBoEntity mDataDetail;
    /**
     * Page stack for this fragment; the root detail page and any web pages opened from the list
     * are added to it.
     */
    HierarchyController controller;

    /**
     * Replaces whatever is in R.id.activity_content with a new instance that carries the given
     * Bundle as its arguments. commitAllowingStateLoss lets the call go through even after the
     * activity state was saved, at the cost of the change being dropped if that state is later
     * restored.
     */
    public static void show(FragmentManager manager, Bundle Bundle) {
        BorrowDetailFragment detailfragmet = new BorrowDetailFragment();

        FragmentTransaction ft = manager.beginTransaction();
        detailfragmet.setArguments(Bundle);
        ft.replace(R.id.activity_content, detailfragmet, TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Shows a progress indicator first; it is hidden by the detail request callbacks in
     * BorrowNameInfoItem, or by onUiResult and onError. initData runs before the root page is
     * added, so mData and mCalculator already exist when that page binds its views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        String str=getString(R.string.draging_list_header_refreshing);
        getCustomActivity().showProgress(str);
        initData();

        controller = getHierarchyController();// 可以认为是一个集合，代表了所有的页面
        controller.addPage(mBorrowDetailRootHierarchy);// 添加页面
        return controller.getHierarchyRoot();
    }

    private void initData() {

        Bundle bundle = getArguments();
        // The arguments must hold a Parcelable under "borrow_result"; if they do not, mData stays
        // null and the next line throws.
        mData = bundle.getParcelable("borrow_result");
        UserInfo info = HanXinApplication.getInstance().getUserInfo();
        // With nobody logged in, the calculator starts from an account balance of 0.0.
        mCalculator = new InvestSumCalculator(mData.residualAmount, info != null ? info.accountTotal : 0.0);
        // The casts to long drop any fraction, so a minimum of 100.9 becomes 100.
        mCalculator.setBaseAndVeration((long) mData.borrowMinAmount, (long) mData.borrowVariationAmount,
                (long) mData.borrowMaxInvestAmount);
        // Paired with the removal in onDestroyView, so the observer lives only as long as this
        // view.
        HanXinApplication.getInstance().addUserInfoChangeObserver(mUserInfoChangeObserver);
    }

    /**
     * Returns the cached dialog for the id, or asks createDialog for it. createDialog builds only
     * the common dialogs, so the invest and confirm dialogs reach the switch as null the first
     * time and are built there. Each dialog layout keeps its view holder as the container's tag,
     * so listeners are attached once per dialog and are reused on later shows.
     */
    private void showDialog(int id) {
        Dialog dialog = mDialogMap.get(id);
        if (null == dialog) {
            dialog = createDialog(id);
        }

        switch (id) {
            case DIALOG_ID_INVEST:
                View container = null;
                if (null == dialog) {
                    // The dialog is cached before its views are wired, so later lookups through
                    // mDialogMap find it even while the holder is still being built.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
                    container = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_borrow_detail_invest, null);
                    builder.setView(container);
                    dialog = builder.create();
                    mDialogMap.put(id, dialog);
                } else {
                    // On reuse, the container is found by id inside the dialog. The same id lookup
                    // is used by the observer, the text watcher and onClick to reach the holder.
                    container = dialog.findViewById(R.id.borrow_detail_invest_container);
                }

                if (null != container) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder)container.getTag();
                    // The holder is null only on the first show of this dialog, so the text
                    // watcher and click listeners are never added twice.
                    if (null == holder) {
                        Resources res = getActivity().getResources();
                        holder = new InvestDialogViewHolder();
                        holder.availableInvestAmount = (TextView)container.findViewById(R.id.borrow_detail_invest_availible);
                        holder.remainAmount = (TextView)container.findViewById(R.id.borrow_detail_invest_remain);
                        holder.investAmount = (EditText)container.findViewById(R.id.borrow_detail_invest_mount);
                        holder.investAmount.addTextChangedListener(new BorrowAmountTextWatcher());
                        holder.borrowInvestTips = (TextView)container.findViewById(R.id.borrow_detail_invest_tips);
                        // For a newcomer-only product that has a positive per-account maximum, the
                        // tip names the base and the maximum. Otherwise it names the base and the
                        // step.
                        if (mData.isPrivilegeForNewer() && mCalculator.getMaxInvestAmount() > 0) {
                            SpannableStringBuilder sb = new SpannableStringBuilder(res
                                    .getString(R.string.borrow_detail_dialog_invest_tips_newer_prefix));
                            // Marks where the prefix ends, so the highlight colour covers only the
                            // prefix and not the appended amounts.
                            int length = sb.length();
                            sb.append(res.getString(R.string.borrow_detail_dialog_invest_tips_newer_suffix,
                                    mCalculator.getFormattedBaseString(res), CommonUtils.formatedMinMount(
                                            mCalculator.getMaxInvestAmount(), res)));
                            sb.setSpan(
                                    new ForegroundColorSpan(res.getColor(R.color.borrow_detail_dialog_color_higlight)),
                                    0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            holder.borrowInvestTips.setText(sb);
                        } else {
                            holder.borrowInvestTips.setText(getActivity().getResources().getString(R.string.borrow_detail_dialog_invest_tips,
                                    mCalculator.getFormattedBaseString(res),
                                    mCalculator.getFormattedVariationString(res)));
                        }

                        holder.expectInCome = (TextView)container.findViewById(R.id.borrow_detail_invest_income);
                        holder.investButton = (Button)container.findViewById(R.id.borrow_detail_invest_btn);
                        holder.investButton.setOnClickListener(this);
                        holder.charge = (TextView)container.findViewById(R.id.borrow_detail_invest_charge);
                        holder.charge.setOnClickListener(this);
                        holder.amountReduce = (ImageView)container.findViewById(R.id.borrow_detail_invest_amount_reduce);
                        holder.amountReduce.setOnClickListener(this);
                        holder.amountIncrease = (ImageView)container.findViewById(R.id.borrow_detail_invest_amount_increase);
                        holder.amountIncrease.setOnClickListener(this);
                        holder.cancel = (ImageView)container.findViewById(R.id.common_dialog_cancel_button);
                        holder.cancel.setOnClickListener(this);
                        // The cancel icon carries its own dialog as a tag, so onClick(View) can
                        // dismiss whichever dialog owns the pressed icon.
                        holder.cancel.setTag(dialog);

                        // set invest all
                        holder.investAll = (TextView)container.findViewById(R.id.borrow_detail_invest_all);
                        holder.investAll.setOnClickListener(this);
                        // Underlines the invest-all label by setting a flag on the paint, without
                        // any span.
                        holder.investAll.getPaint().setUnderlineText(true);
                        container.setTag(holder);
                    }
                    // Shows the dialog before binding. bindInvestDialogData sets the amount text,
                    // and the text watcher acts only while the dialog is showing, so this order
                    // makes the prefilled amount get validated and its expected income computed.
                    dialog.show();
                    bindInvestDialogData(holder);
                }
                break;
            // Built and cached the same way as the invest dialog. Its holder is keyed by the
            // confirm container id, which setSmsCode, onUiResult and onSuccessClick also use.
            case DIALOG_ID_INVEST_CONFIRM:
                if (null == dialog) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            AlertDialog.THEME_HOLO_LIGHT);
                    container = getActivity().getLayoutInflater().inflate(R.layout.layout_dialog_borrow_detail_invest_confirm,null);
                    builder.setView(container);
                    dialog = builder.create();
                    mDialogMap.put(id, dialog);
                } else {
                    container = dialog.findViewById(R.id.borrow_detail_invest_confirm_container);
                }
                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder)container
                        .getTag();
                if (null == holder) {
                    holder = new ConfirmInvestDialogViewHolder();
                    container.setTag(holder);

                    holder.cancel = (ImageView)container.findViewById(R.id.common_dialog_cancel_button);
                    holder.cancel.setOnClickListener(this);
                    holder.cancel.setTag(dialog);
                    holder.investBtn = (Button)container.findViewById(R.id.borrow_detail_invest_confirm_invest_btn);
                    holder.mobile = (TextView)container.findViewById(R.id.borrow_detail_invest_confirm_content_mobile);
                    holder.smsCodeBtn = (Button)container.findViewById(R.id.borrow_detail_invest_confirm_btn_smscode);
                    // Sends a code to the logged-in user's phone with type "2" and this fragment
                    // as the callback. It reads getUserInfo() without a null check, so it expects
                    // a user to be logged in.
                    holder.smsCodeBtn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            getCustomActivity().sendSms((TextView)v,
                                    HanXinApplication.getInstance().getUserInfo().phoneNumber, "2",
                                    BorrowDetailFragment.this);

                        }
                    });
                    holder.smsCodeContent = (FormatEditText)container
                            .findViewById(R.id.borrow_detail_invest_confirm_content_smscode);
                    // The invest request is sent from onSuccessClick, using mInvestAmount, which
                    // was set when the first dialog's invest button was pressed, and the trimmed
                    // code typed here.
                    holder.investBtn.setOnClickListener(new FormatEditText.ConfirmClickListener(holder.smsCodeContent) {

                        @Override
                        public void onSuccessClick(View v) {
                            Dialog investConfirmDialog = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
                            if (null != investConfirmDialog && investConfirmDialog.isShowing()) {
                                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder)investConfirmDialog
                                        .findViewById(R.id.borrow_detail_invest_confirm_container)
                                        .getTag();
                                if (null != holder) {
                                    // The amount is sent as String.valueOf(double), so an amount
                                    // of 1000 is sent as "1000.0".
                                    investUnChecked(String.valueOf(mInvestAmount),
                                            CommonUtils.toTrimedString(holder.smsCodeContent.getText()));
                                }
                            }

                        }
                    });

                }
                // Avoids calling show on a dialog that is already visible. bindConfirmInvestDialog
                // still runs each time.
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                bindConfirmInvestDialog(holder);
                break;
            // Covers the common dialogs from createDialog; for an id that createDialog does not
            // build, dialog stays null and nothing is shown.
            default:
                if (null != dialog && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
    }

    /**
     * 订阅事件，觉得是否需要在登陆事件发生变化的时候刷新借款可用余额
     */
    private UserInfoChangeObserver mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter(){
        // With a non-null new user, it recomputes the calculator from the product's residual
        // amount and the new account total, then rebinds the invest dialog if it is open. A null
        // newInfo skips that part.
        public void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo) {
            if (null != mCalculator && null != newInfo) {
                mCalculator.updateBase(mData.residualAmount, newInfo.accountTotal);
                Dialog investDialog = mDialogMap.get(DIALOG_ID_INVEST);

                if (null != investDialog && investDialog.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder)investDialog
                            .findViewById(R.id.borrow_detail_invest_container)
                            .getTag();
                    bindInvestDialogData(holder);
                }
            }
            // Runs for both login and logout changes, so the invest button text and state follow
            // the current user.
            HierarchyController.HierarchyInfo rootHierarchy = getHierarchyController()
                    .getRootHierarchyInfo();
            if (rootHierarchy instanceof BorrowDetailRootHierarchy) {
                ((BorrowDetailRootHierarchy)rootHierarchy).processUserInfoChange();
            }

        };

    };
    /**
     * Keys into mDialogMap and cases in showDialog and createDialog; the values only need to be
     * distinct.
     */
    private static final int DIALOG_ID_UN_LOGIN = 1;
    private static final int DIALOG_ID_INVEST = 2;
    private static final int DIALOG_ID_OPENFUYOU = 3;
    private static final int DIALOG_ID_CONFIM_CHARGE = 4;
    private static final int DIALOG_ID_NON_ENOUGH_BORROW = 5;
    private static final int DIALOG_ID_INVEST_CONFIRM = 6;
    private static final int DIALOG_ID_NEWER_NOT_PERMIT = 7;
    /**
     * Holds the product limits and the user's balance; it does all parsing, validation and income
     * maths for the invest dialog. Created in initData and updated by the user-info observer.
     */
    private InvestSumCalculator mCalculator;
    /**
     * Amount chosen in the invest dialog, set when its invest button is pressed. Read by the
     * confirm dialog's request and by the success page.
     */
    private double mInvestAmount;
    /**
     * Holds at most one dialog per id. onDestroyView dismisses and then clears every entry, so a
     * new view builds fresh dialogs.
     */
    private Map<Integer, Dialog> mDialogMap = new HashMap<Integer, Dialog>();//现在正创建的dialog

    /**
     * Builds only the five common dialogs. The value read from the map at the start is kept only
     * for ids without a case, so for the invest ids it returns either the cached dialog or null.
     * Every dialog built here sends its button clicks to onClick(DialogInterface), which matches
     * the dialog against this map.
     */
    private Dialog createDialog(int id){
        Dialog dialog = mDialogMap.get(id);
        Resources res = getActivity().getResources();
        switch (id) {
            case DIALOG_ID_UN_LOGIN:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_unlogin_message),
                        res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
                break;
            case DIALOG_ID_CONFIM_CHARGE:
                dialog = createCommonDialog(
                        res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_positive),
                        true);
                break;
            case DIALOG_ID_OPENFUYOU:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_message_open_fuyou),
                        res.getString(R.string.register_successful_establish_account), true);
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
        }

        // Caches what was built, so onClick(DialogInterface) can identify the dialog by comparing
        // it with the map entry.
        if (null != dialog) {
            mDialogMap.put(id, dialog);
        }
        return dialog;
    }

    /**
     * Builds the same login prompt as createDialog's DIALOG_ID_UN_LOGIN case and stores it under
     * the same key, so either path reuses the other's dialog.
     */
    private void showLoginConfirmDialog() {
        Dialog dialog = mDialogMap.get(DIALOG_ID_UN_LOGIN);
        if (null == dialog) {
            Resources res = getResources();
            dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_unlogin_message),
                    res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
            mDialogMap.put(DIALOG_ID_UN_LOGIN, dialog);
            }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void showNewerNotPermitDialog() {
        showDialog(DIALOG_ID_NEWER_NOT_PERMIT);
    }

    private void showOpenFuyouDialog() {
        showDialog(DIALOG_ID_OPENFUYOU);
    }

    private void showInvestDialog() {
        showDialog(DIALOG_ID_INVEST);
    }

    /**
     * Grouped, with no fraction digits, so 12345.6 is shown as "12,346".
     */
    private DecimalFormat mAmountFormat = new DecimalFormat(",###");
    /**
     * Fills in the investable amount and the account balance, then prefills the amount field.
     * Consumer products get the recommended base and others the plain base. Setting that text
     * fires BorrowAmountTextWatcher, which validates the value and fills in the expected income.
     */
    private void bindInvestDialogData(InvestDialogViewHolder holder) {
        Resources res = getResources();
        holder.availableInvestAmount.setText(res.getString(
                R.string.borrow_detail_dialog_invest_availible,
                mAmountFormat.format(mCalculator.getInvestBalance())));
        holder.remainAmount.setText(res.getString(R.string.borrow_detail_dialog_invest_remain,
                mAmountFormat.format(mCalculator.getAccountBalance())));
        setTextAndMoveSlectionToEnd(holder.investAmount, mData.isConsumer() ? mCalculator
                .getRecomendBaseString() : mCalculator.getBaseString());
            
    }
    private String MaxInvest;//投资上限   
    /**
     * Last expected income formatted by the text watcher; the success page shows it for
     * PayMethodId 3. It stays null until a valid amount has been typed.
     */
    private String value;//到期收益金额   
    /**
     * Replaces the detail content with the success layout, inflated straight into mContentView.
     * That view is set by the root page's onCreateView, so the root page must have been built
     * first.
     */
    public void showSuccessfullyPage() {
        mContentView.removeAllViews();
        View pageContainer = getActivity().getLayoutInflater().inflate(
                R.layout.layout_fragment_borrow_invest_successful, mContentView);

        Borrow data = mData;
        Resources res = getActivity().getResources();
        // Percent pattern that multiplies by 100, so 0.0875 is shown as "8.75%" and 0.08 as "8%".
        DecimalFormat format = new DecimalFormat("#0.##%");
        // Always two decimals with grouping, so 1000 is shown as "1,000.00".
        DecimalFormat amountFormat = new DecimalFormat(",##0.00");
        String yuan = res.getString(R.string.common_one_yuan);
        ListView listView = (ListView)pageContainer.findViewById(R.id.borrow_detail_successfull_label_container);//投资成功详情列表

        // Six label and value rows: name, yearly rate, term, repayment method, amount and expected
        // income. For PayMethodId 3, the repayment method is a fixed label and the income is the
        // text watcher's value. Otherwise the income is recomputed from the amount cut to a whole
        // number, so 1000.5 is passed as "1000".
        listView.setAdapter(new SuccessfulLabelItemAdapter(new DataItem(res
                .getString(R.string.borrow_detail_successfull_label_name), data.title),//产品名称
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_year_rate),
                        format.format(data.mIncomeRatePerYear)),//预期年化收益率
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_deadline),
                        data.mDeadline),//投资期限
                        new DataItem(res.getString(R.string.borrow_detail_successfull_label_back_method),//还款方式
                                data.PayMethodId == 3?"等额本息":  res
                                .getString(R.string.borrow_detail_successfull_label_back_method_value)),
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_amount),
                        amountFormat.format(mInvestAmount) + yuan),//投资金额:
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_income_expect),
                        data.PayMethodId == 3? value+yuan:amountFormat.format(mCalculator
                                .calculatorIncome(String.valueOf((long)mInvestAmount),
                                        data.mIncomeRatePerYear, data.borrowDay)) + yuan)));
        // The title bar is saved by the root page's onCreateView and stays null if that page was
        // never built.
        if (null != mRootTitleBar) {
            mRootTitleBar.setTextTitle(R.string.borrow_detail_successfull_title);//投资成功
        }
    }

    private void showBorrowNotEnoughDialog() {
        showDialog(DIALOG_ID_NON_ENOUGH_BORROW);
    }

    private void showConfirmChargeDialog() {
        showDialog(DIALOG_ID_CONFIM_CHARGE);
    }

    private void showConfirmInvestDialog() {
        showDialog(DIALOG_ID_INVEST_CONFIRM);
    }

    /**
     * Clears any earlier code on each show and shows the logged-in user's phone number through
     * CommonUtils.fuzzyCharSequence. It then passes the code button and its send label to the
     * activity's timer handling.
     */
    private void bindConfirmInvestDialog(ConfirmInvestDialogViewHolder holder) {
        holder.smsCodeContent.setText("");
        holder.mobile
                .setText(CommonUtils.fuzzyCharSequence(HanXinApplication.getInstance()
                        .getUserInfo().phoneNumber));
        getCustomActivity().mayBeginEnableTimer(holder.smsCodeBtn,
                getResources().getString(R.string.register_send_sms_code));
    }

    /**
     * Only positive buttons act. The clicked dialog is matched by identity against mDialogMap
     * entries, so it works only for dialogs that were cached there.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (dialog == mDialogMap.get(DIALOG_ID_NON_ENOUGH_BORROW) ||
                    dialog == mDialogMap.get(DIALOG_ID_NEWER_NOT_PERMIT)) {
                    HanXinWealthyActivity.showProduct(getActivity());
                } else if (dialog == mDialogMap.get(DIALOG_ID_UN_LOGIN)) {
                    HanXinAccountActivity.signInCommon(getActivity());
                } else if (dialog == mDialogMap.get(DIALOG_ID_OPENFUYOU)) {
                    startActivity(new Intent(getActivity(), RealNameActivity.class));
                } else if(dialog == mDialogMap.get(DIALOG_ID_CONFIM_CHARGE)){
                	// Refreshes the stored user info first and calls charge half a second later,
                	// because charge reads the real-name and bank-card flags from SPUtils. If the
                	// refresh has not answered by then, charge reads the values stored earlier.
                	realRefresh1();
                	new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							charge();
						}
					}, 500L);
                }

                break;
        }
    }

    /**
     * Hides progress for every command, then handles the command by its origin number and passes
     * it on to the superclass.
     */
    @Override
    public void onUiResult(int command) {
        getCustomActivity().hideProgress();
        switch (CommandDispatcher.getOriginCommand(command)) {
            // Starts the resend countdown on the code button, but only while the confirm dialog is
            // open.
            case 2:// 验证码已发送
                Dialog investConfirmDialog = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
                if (null != investConfirmDialog && investConfirmDialog.isShowing()) {
                    ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder)investConfirmDialog
                            .findViewById(R.id.borrow_detail_invest_confirm_container)
                            .getTag();
                    if (null != holder) {
                        getCustomActivity().beginSendSmsTimer(holder.smsCodeBtn, this);
                    }
                }
                break;
            case 7:// 请求成功获取验证码
                // Takes the result saved by onAsyncResult; setSmsCode fills it in only when the
                // field is still empty.
                Object smscodeResult = removeResult(command);
                if (smscodeResult instanceof SmsCodeResult) {
                    // 自动填充
                    setSmsCode(((SmsCodeResult)smscodeResult).smsCode);
                }
                break;
            case 8:// 投资
                // On success, it tells the application that the product and the account changed,
                // closes all dialogs and shows the summary. On failure, nothing is done here
                // beyond the superclass call.
                Result result = (Result)removeResult(command);
                if (Result.isSuccessFul(result)) {
                    HanXinApplication.getInstance().notifyBorrowChange();
                    HanXinApplication.getInstance().requestRefreshAccount();
                    hideAllDialog();
                    showSuccessfullyPage();
                }
                break;
            // On success, it records the newer status and refreshes the invest button only when
            // the stored value changed. When the result is not successful, control falls into
            // default, which does nothing more.
            case 15:// 是否新手
            	HierarchyController.HierarchyInfo rootHierarchy = getHierarchyController()
                        .getRootHierarchyInfo();
                UserNewerStatusResult isNewerResult = (UserNewerStatusResult) removeResult(command);
                if (Result.isSuccessFul(isNewerResult)) {
                    boolean isUpdated = HanXinApplication.getInstance().updateUserInfoNewerStatus(isNewerResult.category);
                    if (isUpdated && rootHierarchy instanceof BorrowDetailRootHierarchy) {
                    	((BorrowDetailRootHierarchy)rootHierarchy).processInvestButtonState(false);
                    }
                    break;
                }
            default:
                break;
        }
        super.onUiResult(command);

    }

    /**
     * Does not overwrite a code the user has already typed; it also does nothing once the confirm
     * dialog is closed.
     */
    private void setSmsCode(String code) {
        Dialog investConfirmDialog = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
        if (null != investConfirmDialog && investConfirmDialog.isShowing()) {
            ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder)investConfirmDialog
                    .findViewById(R.id.borrow_detail_invest_confirm_container)
                    .getTag();
            if (null != holder && TextUtils.isEmpty(holder.smsCodeContent.getText())) {
                holder.smsCodeContent.setText(code);
            }
        }
    }

    @Override
    public void onError(int command) {
        getCustomActivity().hideProgress();
        super.onError(command);
    }

    /**
     * Stores every async result under its command, so onUiResult can take it with removeResult.
     */
    @Override
    public void onAsyncResult(Result result, int command) {
        putResult(command, result);
        super.onAsyncResult(result, command);
    }

    /**
     * Chooses the result class used to parse commands 7 and 15; every other command uses the
     * superclass's choice.
     */
    @Override
    public Class<? extends Result> getClassType(int command) {
        Class c = null;
        switch (CommandDispatcher.getOriginCommand(command)) {
            case 7:
                c = SmsCodeResult.class;
                break;
            case 15:
                c = UserNewerStatusResult.class;
                break;
            default:
                c = super.getClassType(command);
        }
        return c;
    }
    /**
     * Detail content area, set by the root page; showSuccessfullyPage clears and refills it.
     */
    private ViewGroup mContentView;

    /**
     * Handles clicks from the root invest button and from both dialogs' controls, telling them
     * apart by view id.
     */
    @Override
    public void onClick(View v) {
        Borrow data = mData;
        int id = v.getId();
        Dialog investDialog = mDialogMap.get(DIALOG_ID_INVEST);
        switch (id) {
            // Checks are made in order. A selected button means processInvestButtonState marked
            // the product as newcomer-only for this user. After that come a full product, no
            // logged-in user, and an account that is not real-named according to both user info
            // and SPUtils. Only after all of these does it start the checkout.
            case R.id.borrow_detail_unlogin_inveset_button: 
                if(v.isSelected()){
                	showNewerNotPermitDialog();
                }else if (data.isComplete()) {
                    showBorrowNotEnoughDialog();
                } else {
                    UserInfo info = HanXinApplication.getInstance().getUserInfo();
                    if(info == null){
                    	showLoginConfirmDialog();
                    }else{                    	
                    	if("0".equals(info.isUserName) && "0".equals(SPUtils.getField("isUserName"))){
                    		showDialog(DIALOG_ID_OPENFUYOU);
                    	}else{
                    		// finish only schedules the close, so the activity can still serve as
                    		// the Intent's context on the next lines.
                    		getCustomActivity().finish();
                    		Intent intent = new Intent(getCustomActivity(), InvestCheckOutActivity.class);
                    		intent.putExtra("borrow_result", mData);
                    		startActivity(intent);
                    	}
                    }
                    
                }

                break;
            case R.id.common_dialog_cancel_button:
                // The tag was set to the owning dialog when the holder was built.
                Dialog dialog=(Dialog)v.getTag();
                if(null != dialog && dialog.isShowing()){
                    dialog.dismiss();
                }
                break;
            case R.id.borrow_detail_invest_all:
                if (null != investDialog && investDialog.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder)investDialog
                            .findViewById(R.id.borrow_detail_invest_container)
                            .getTag();
                    // Fills in the calculator's invest-all value; the text watcher then validates
                    // it.
                    setTextAndMoveSlectionToEnd(holder.investAmount, String.valueOf(mCalculator.getInvestAllValue()));//放入投资限额
                }
                break;
            case R.id.borrow_detail_invest_amount_reduce:
            case R.id.borrow_detail_invest_amount_increase:
                if (null != investDialog && investDialog.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder)investDialog
                            .findViewById(R.id.borrow_detail_invest_container)
                            .getTag();
                    // Steps the current amount down or up by the calculator's step, with the
                    // direction taken from which icon was pressed.
                    String increaseValue = String.valueOf(mCalculator.changeByDegrees(
                            holder.investAmount.getText(),
                            R.id.borrow_detail_invest_amount_increase == id));
                    setTextAndMoveSlectionToEnd(holder.investAmount, increaseValue);
                }
                break;
            case R.id.borrow_detail_invest_btn:
                if (null != investDialog && investDialog.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder)investDialog
                            .findViewById(R.id.borrow_detail_invest_container)
                            .getTag();
                    // Amounts up to the account balance go to the code confirmation. Larger ones
                    // ask the user to top up, so with a balance of 500 and an amount of 1000 the
                    // charge dialog opens.
                    mInvestAmount = mCalculator.calculatorBalance(holder.investAmount.getText());
                    if (Double.compare(mInvestAmount, mCalculator.getAccountBalance()) <= 0) {
                        showConfirmInvestDialog();// 确认投资
                        investDialog.dismiss();
                    } else {
                        showConfirmChargeDialog();//确认充值
                        investDialog.dismiss();
                    }
                }
                
                break;
            case R.id.borrow_detail_invest_charge:
            	// Same refresh-then-charge sequence as the charge-confirm dialog, started from the
            	// top-up link inside the invest dialog.
            	investDialog.dismiss();
            	//实时刷新
            	realRefresh1();
            	 new Handler().postDelayed(new Runnable() {
						
						public void run() {
							charge();
						}
					}, 500L);
            	 break;
            default:
                break;
        }
    }
    /**
     * Dismisses only the dialogs that are showing and keeps them cached; null entries are skipped.
     */
    private void hideAllDialog() {
        Set<Map.Entry<Integer, Dialog>> set = mDialogMap.entrySet();
        for (Map.Entry<Integer, Dialog> entry : set) {
            Dialog d = entry.getValue();
            if (null == d) {
                continue;
            } else if (d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /**
     * Dispatches command 520 with the product id, the amount, the user id and the code. The
     * progress shown afterwards is hidden in onUiResult or onError.
     */
    private void investUnChecked(String amount, String smsCode) {
        CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
        dispatcher.dispatch(520, this,//投资
                mData.id, amount, HanXinApplication.getInstance().getUserInfo().userId, smsCode);
        getCustomActivity().showProgress(
                getResources().getString(R.string.borrow_detail_progress_invest));
    }

    /**
     * Puts the cursor after the new text. setSelection is skipped for empty text, and setText
     * still fires any text watcher on the field.
     */
    private void setTextAndMoveSlectionToEnd(EditText target, CharSequence text) {
        target.setText(text);
        if (!TextUtils.isEmpty(text)) {
            target.setSelection(text.length());
        }
    }
    

    /**
     * Views of the invest dialog, looked up once in showDialog and kept as the container's tag.
     */
    private static class InvestDialogViewHolder {
        ImageView cancel;// 对话框上的X
        TextView remainAmount;// 账户剩余金额
        TextView availableInvestAmount;// 可用余额
        TextView borrowInvestTips;// 起投金额及递增提示
        TextView expectInCome;// 预期收益
        TextView charge;// 立即充值
        TextView investAll;// 全投
        EditText investAmount;// 投资金额（输入框）,随之输入自动实时计算预期收益
        ImageView amountReduce;// 投资金额递减
        ImageView amountIncrease;// 投资金额递增
        Button investButton;// 立即投资
    }
    
    /**
     * Views of the code confirmation dialog, built once in showDialog and kept as the container's
     * tag.
     */
    private static class ConfirmInvestDialogViewHolder {
        ImageView cancel;
        TextView mobile;// 展示手机号模糊显示
        FormatEditText smsCodeContent;// 验证码（输入框）
        Button smsCodeBtn;// 获取验证码
        Button investBtn;// 立即投资
    }

    /**
     * List row showing the total amount, the remaining amount and the completion rate of one
     * product.
     */
    private static class BorrowAmountInfoItem extends MultipleViewAdapter.DisableItem {

        /**
         * Whole percent, so a completion rate of 0.456 is shown as "46%".
         */
        private DecimalFormat mFormat = new DecimalFormat("##%");
        private DecimalFormat mAmountFormat = new DecimalFormat(",###");
        private Borrow mBorrow;

        public BorrowAmountInfoItem(Borrow borrow) {
            super(R.layout.layout_item_borrowdetail_borrow_amount);
            mBorrow = borrow;
        }

        @Override
        public int getViewType() {
            return getMoreExtraViewType(2);
        }

        /**
         * Writes "label" plus "value" pairs through MutilSpannedTextView and feeds the same
         * completion rate to the text and to the progress bar.
         */
        @Override
        public void bindView(View convertView) {
            BorrowAmountInfoViewHolder tag = (BorrowAmountInfoViewHolder)convertView.getTag();
            if (null == tag) {
                tag = new BorrowAmountInfoViewHolder();
                tag.amountInAll = (MutilSpannedTextView)convertView
                        .findViewById(R.id.borrow_detail_amount_inall);
                tag.amountRemain = (MutilSpannedTextView)convertView
                        .findViewById(R.id.borrow_detail_amount_remain);
                tag.progressText = (TextView)convertView.findViewById(R.id.progress_bar_percent_text);
                tag.progress = (ProgressTextView)convertView.findViewById(R.id.progress_bar);
            }
            tag.amountInAll.setFirstCharSequence(convertView.getContext().getString(
                    R.string.borrow_detail_amount));
            float completeRate = mBorrow.getCompleteRate();
            tag.amountInAll.setSecondCharSequence(mAmountFormat.format(mBorrow.borrowAmount));
            tag.amountInAll.generateAndSetText();

            tag.amountRemain.setFirstCharSequence(convertView.getContext().getString(
                    R.string.borrow_detail_remain_amount));
            tag.amountRemain.setSecondCharSequence(mAmountFormat.format(mBorrow.residualAmount));
            tag.amountRemain.generateAndSetText();
            tag.progressText.setText(mFormat.format(completeRate));
            tag.progress.setBorrowRate(completeRate);
        }

        private static class BorrowAmountInfoViewHolder {
            MutilSpannedTextView amountRemain;
            MutilSpannedTextView amountInAll;
            TextView progressText;
            ProgressTextView progress;
        }
    }

    /**
     * Header row of the detail list. It is an inner class because it opens the fragment's transfer
     * popup.
     */
    private class BorrowNameInfoItem extends MultipleViewAdapter.DisableItem {
        /**
         * At least two and at most three decimals of a percent, so 0.085 is shown as "8.50%" and
         * 0.08125 as "8.125%".
         */
        private DecimalFormat mFormat = new DecimalFormat("#0.00#%");
        private Borrow mBorrow;

		public BorrowNameInfoItem(Borrow borrow) {
            super(R.layout.layout_item_borrowdetail_borrow_name_new);
            mBorrow = borrow;

        }

        @Override
        public int getViewType() {
            return getMoreExtraViewType(1);
        }

        @Override
        public void bindView(final View convertView) {
            // When no holder is found, it looks up the views and sends the detail request that
            // fills in the selling point and the invest period.
            BorrowNameInfoViewHolder tag =(BorrowNameInfoViewHolder)convertView.getTag();
            if (null == tag) {
                tag = new BorrowNameInfoViewHolder();
                tag.borrowDeadline = (TextView)convertView.findViewById(R.id.borrow_detail_deadline);
                tag.borrow_detail_year_rate1 = (TextView)convertView
                        .findViewById(R.id.borrow_detail_year_rate1);
                tag.borrow_detail_additional = (TextView)convertView
                        .findViewById(R.id.borrow_detail_additional);
                tag.tv_borrow_dateTime = (TextView) convertView.findViewById(R.id.tv_borrow_dateTime);
                tag.borrowRing = (ProgressTextView)convertView.findViewById(R.id.borrow_ring);
                tag.borrowAmountInAll = (TextView)convertView
                        .findViewById(R.id.borrow_amount_inall);
                tag.borrow_detail_MinAmount = (TextView)convertView
                        .findViewById(R.id.borrow_detail_MinAmount);
                tag.borrowAmountFinish = (TextView)convertView
                        .findViewById(R.id.borrow_amount_begin);
                tag.borrow_detail_transfer=(TextView)convertView.findViewById(R.id.borrow_detail_transfer);
                tag.borrow_detail_transfer.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						showQuestionMarkPopWindow(v);
					}
				});
                // For PayMethodId 3, a fixed label replaces the layout's repayment text.
                if(mBorrow.PayMethodId == 3){
                    TextView tvLiXi = (TextView)convertView.findViewById(R.id.tv_borrow_detail_lixi);
                    tvLiXi.setText("等额本息");
                }
                // 请求借款详情，填充卖点及投资起止日期
                HttpUtils httpUtils = new HttpUtils();
                // Sends borrowId as a query parameter on a POST. The reply is parsed twice: Gson
                // for the first entry's guarantee remark, and JSONObject for each entry's type
                // text and dates.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
        		params.add(new BasicNameValuePair("borrowId",mBorrow.id));
        		RequestParams requestParams = new RequestParams();
        		requestParams.addQueryStringParameter(params);
                final BorrowNameInfoViewHolder finalTag = tag;

                httpUtils.send(HttpRequest.HttpMethod.POST, "https://mobileserver.lender.example/borrow/borrowDetail.action", requestParams,new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 设置，及关闭进度对话框
                        Log.w("BorrowDetailFragment" , responseInfo.result);
                        try {
                            Gson gson = new Gson();
                            BorrowDetailEntity borrowDetailEntity= gson.fromJson(responseInfo.result, BorrowDetailEntity.class);

                            // An empty list throws here; the catch below absorbs it and leaves
                            // both fields unchanged.
                            BorrowDetailEntity.BorrowInfoListBoEntity detail = borrowDetailEntity.getBorrowInfoListBo().get(0);
                            JSONObject jsonOjb = new JSONObject(responseInfo.result);
                            Log.w("BorrowDetailFragment", jsonOjb.optString("borrowInfoListBo"));//打印信息
                            JSONArray arrays = new JSONArray(jsonOjb.optString("borrowInfoListBo"));
                            for(int i=0;i<arrays.length();i++){
                                JSONObject obj = (JSONObject) arrays.get(i);
                                // Type 3 products show the guarantee remark, or a fixed default
                                // when it is null. Others show borrowTypeDesc. With several
                                // entries, the last entry's text remains.
                                if(mBorrow.type == 3) {
                                	TextView borrowTypeDesc = (TextView)convertView
                                            .findViewById(R.id.borrow_detail_sellpoints_1);
                                    borrowTypeDesc.setText((detail.getGuaranteeRemark()) == null ? "银行承兑" : detail.getGuaranteeRemark());
                                }else {
                                	TextView borrowTypeDesc = (TextView)convertView
                                            .findViewById(R.id.borrow_detail_sellpoints_1);
                                    borrowTypeDesc.setText(obj.optString("borrowTypeDesc"));
                                }
                                // Keeps the first ten characters of each date, so a value shaped
                                // like "yyyy-MM-dd HH:mm:ss" is cut to its date part. A shorter
                                // value throws and is caught below.
                                if(obj.optString("InvestStartDate").length() != 0 && obj.optString("InvestEndDate").length() != 0){
                                	finalTag.tv_borrow_dateTime.setText(obj.optString("InvestStartDate").substring(0,10)+
                                			"至"+obj.optString("InvestEndDate").substring(0, 10));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Hides progress whether or not parsing worked. The null check covers a
                        // fragment that is no longer attached when the reply arrives.
                        if(getCustomActivity() != null) {
                            getCustomActivity().hideProgress();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.w("BorrowDetailFragment", "BorrowDetailFragment请求失败");
                        if(getCustomActivity() != null) {
                            getCustomActivity().hideProgress();
                        }
                    }
                });
                Log.s("mBorrow", mBorrow.type+"");
               
            }
            tag.borrowDeadline.setText(mBorrow.mDeadline);
            // 0 shows the transfer mark and 1 hides it; any other value leaves its visibility as
            // it was.
            if(mBorrow.isTransfer == 0){
            	//0可转让
            	tag.borrow_detail_transfer.setVisibility(View.VISIBLE);
            }else if(1 == mBorrow.isTransfer){
            	//1不可转让
            	tag.borrow_detail_transfer.setVisibility(View.INVISIBLE);
            }
            
            // A bonus rate that formats to exactly "0.00%", such as 0, counts as no bonus and
            // hides the bonus label.
            if("0.00%".equals(mFormat.format(mBorrow.mAdditional))){
                tag.borrow_detail_additional.setVisibility(View.INVISIBLE);
                // Type 4 shows a yield range built from StartYiled and EndYiled and never shows
                // the bonus label.
                if(mBorrow.type == 4){
                    tag.borrow_detail_year_rate1.setText(mBorrow.StartYiled + "~"+mBorrow.EndYiled+"%");
                    tag.borrow_detail_additional.setVisibility(View.INVISIBLE);
                }else {
                    tag.borrow_detail_year_rate1.setText(mFormat.format(mBorrow.mIncomeRatePerYear));
                }

            }else {
                tag.borrow_detail_additional.setVisibility(View.VISIBLE);
                tag.borrow_detail_additional.setText("+"+mFormat.format(mBorrow.mAdditional));
                if(mBorrow.type == 4){
                    tag.borrow_detail_year_rate1.setText(mBorrow.StartYiled + "~"+mBorrow.EndYiled+"%");
                    tag.borrow_detail_additional.setVisibility(View.INVISIBLE);
                }else {
                    // The main rate shows the total minus the bonus, so a total of 0.10 with a
                    // bonus of 0.02 is shown as "8.00%" next to "+2.00%".
                    tag.borrow_detail_year_rate1.setText(mFormat.format(MathUtils.sub(mBorrow.mIncomeRatePerYear, mBorrow.mAdditional)));
                }
            }
            tag.borrowRing.setBorrowRate(mBorrow.getCompleteRate());
            tag.borrowRing.setVisibility(View.VISIBLE);

            tag.borrow_detail_MinAmount.setText(MathUtils.mDecimalFormat.format(mBorrow.borrowMinAmount)+"元");
            Resources res = tag.borrowDeadline.getResources();
            // These locals hide the field mFormat for the rest of the method, so the completion
            // rate below uses whole percents.
            DecimalFormat mPropertyFormat = new DecimalFormat(",##0.##");
            DecimalFormat mFormat = new DecimalFormat("##%");
            // Up to two decimals with grouping, so 12345.5 is shown as "12,345.5".
            String borrowAmount = String.valueOf(mPropertyFormat.format(mBorrow.residualAmount));
            SpannableString allmessage = new SpannableString(res.getString(
                    R.string.main_page_borrow_amount_remain_with_args,
                    borrowAmount));
            // Colours the first place the formatted number appears in the message, so only the
            // number stands out.
            int index = allmessage.toString().indexOf(borrowAmount);
            allmessage
                    .setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_text1)),
                            index, index + borrowAmount.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tag.borrowAmountInAll.setText(allmessage);

            // A completion rate of 0.456 gives "46%", which is coloured the same way.
            String borrowFinish = String.valueOf(mFormat.format(mBorrow.getCompleteRate()));
            SpannableString finishMessage = new SpannableString(res.getString(
                    R.string.main_page_borrow_finish_tip_already, borrowFinish));
            index = finishMessage.toString().indexOf(borrowFinish);
            finishMessage
                    .setSpan(new ForegroundColorSpan(res.getColor(R.color.common_color_text1)),
                            index, index + borrowFinish.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tag.borrowAmountFinish.setText(finishMessage);

            mBorrow.getLevelLabel(convertView.getContext().getResources());
        }

        private class BorrowNameInfoViewHolder {

            TextView borrowDeadline;
            TextView borrow_detail_year_rate1;
            TextView borrow_detail_additional;
            TextView borrowAmountInAll;
            TextView borrow_detail_MinAmount;
            TextView borrowAmountFinish;
            ProgressTextView borrowRing;
            TextView borrowLevelName;
            MutilSpannedTextView borrowRate;
            TextView borrow_detail_transfer;
            TextView tv_borrow_dateTime;

        }

    }

    /**
     * Read-only list for the success page; every row is disabled, so nothing can be clicked.
     */
    static class SuccessfulLabelItemAdapter extends BaseAdapter {

        private DataItem[] mData;

        public SuccessfulLabelItemAdapter(DataItem... data) {
            // A null varargs array is replaced with an empty one, so getCount returns 0 instead of
            // throwing.
            mData = (null == data) ? new DataItem[0] : data;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * Inflates a new row on each call without reusing convertView. It widens the parent's
         * layout width to the row's desired width whenever the parent is narrower, so the list
         * grows to fit its widest label seen so far.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MutilSpannedTextView textview = (MutilSpannedTextView)LayoutInflater.from(
                    parent.getContext()).inflate(
                    R.layout.layout_borrow_detail_successfull_label_item, null);
            textview.setFirstCharSequence(mData[position].first);
            textview.setSecondCharSequence(mData[position].second);
            textview.generateAndSetText();
            int desiredWidth = (int)textview.getDesiredWidth();
            if (null != parent.getLayoutParams()
                    && parent.getLayoutParams().width < desiredWidth) {
                parent.getLayoutParams().width = desiredWidth;
            }
            return textview;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mData[position];
        }

        @Override
        public int getCount() {
            return mData.length;
        }

    }

    /**
     * One label and value pair shown by SuccessfulLabelItemAdapter.
     */
    static class DataItem {
        String first;
        String second;

        public DataItem(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Validates the invest amount after each edit, then either shows the expected income and
     * enables the invest button, or disables it and explains the error.
     */
    private class BorrowAmountTextWatcher implements TextWatcher {

        /**
         * Always two decimals, so an income of 12.5 is shown as "12.50" and 0.3 as "0.30".
         */
        DecimalFormat mFormat = new DecimalFormat("#0.00");

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Dialog investDialog = mDialogMap.get(DIALOG_ID_INVEST);
            // Acts only while the invest dialog is showing; this is why showDialog shows the
            // dialog before it binds the amount.
            if (null != investDialog && investDialog.isShowing()) {
                InvestDialogViewHolder holder = (InvestDialogViewHolder)investDialog
                        .findViewById(R.id.borrow_detail_invest_container).getTag();
                // 0 means valid; processError maps 1 to 5 to empty, below the base, off the step,
                // above the investable balance and above the maximum.
                int error = mCalculator.validate(s);
                if (0 == error) {
                    Resources res = getActivity().getResources();
                    double doubleValue = mCalculator.calculatorIncome(s,
                            mData.mIncomeRatePerYear, mData.borrowDay);
                    // Kept in the field value so the success page can show it for PayMethodId 3.
                    value = mFormat.format(doubleValue);
                    SpannableStringBuilder sb = new SpannableStringBuilder(value
                            + res.getString(R.string.common_one_yuan));
                    // Highlights only the number and leaves the currency suffix in the normal
                    // colour.
                    sb.setSpan(
                            new ForegroundColorSpan(res
                                    .getColor(R.color.borrow_detail_dialog_color_higlight)), 0, value
                                    .length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.expectInCome.setText(sb);
                    holder.investButton.setEnabled(true);
                } else {
                    processError(holder, error);
                }
            }
        }

        /**
         * Every error clears the income and disables the invest button before the toast.
         */
        private void processError(InvestDialogViewHolder holder, int error) {
            holder.expectInCome.setText("");
            holder.investButton.setEnabled(false);
            Resources res = getActivity().getResources();
            switch (error) {
                case 1:// 为空
                    getCustomActivity().showToast(
                            res.getString(R.string.borrow_detail_invest_error_empty));
                    break;
                case 2:// 小于起投金额
                    getCustomActivity().showToast(
                            res.getString(R.string.borrow_detail_invest_error_less_than_base,
                                    mCalculator.getBaseString()));
                    break;
                case 3:// 不符合递增金额
                    getCustomActivity().showToast(
                            res.getString(R.string.borrow_detail_invest_error_less_than_variation,
                                    mCalculator.getVariationString()));
                    break;
                case 4:// 大于可投余额
                    getCustomActivity().showToast(
                            res.getString(
                                    R.string.borrow_detail_invest_error_greater_than_banlance,
                                    mCalculator.getInvestBalanceString(res)));
                    // Replaces the amount with the largest investable value. That setText fires
                    // this watcher again, so the replacement is validated in turn.
                    setTextAndMoveSlectionToEnd(holder.investAmount, String.valueOf(mCalculator.getInvestAllBalanceValue()));
                    break;
                case 5:// 大于投资上限
                    // Newcomer-only products get a wording of their own for the over-maximum
                    // toast.
                    if (mData != null && mData.isPrivilegeForNewer())  {
                        getCustomActivity().showToast(
                                res.getString(
                                        R.string.borrow_detail_invest_error_greater_than_max_for_newer,
                                        mCalculator.getMaxString(res)));
                    }
                    else {
                        getCustomActivity().showToast(
                                res.getString(
                                        R.string.borrow_detail_invest_error_greater_than_max,
                                        mCalculator.getMaxString(res)));
                    }
                    break;
            }
        }
    };

    /**
     * Root page of the hierarchy, holding the title bar, the detail list and the invest button.
     */
    private class BorrowDetailRootHierarchy extends HierarchyController.HierarchyInfo {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View onCreateView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            FramePage current = BorrowDetailFragment.this.createNewPage(inflater);
            current.setBackgroundColor(Color.WHITE);
            // Saved so showSuccessfullyPage can change the title later.
            mRootTitleBar = current.getTitleBar();
            mRootTitleBar.setTextTitle(mData.title);
            inflater.inflate(R.layout.layout_fragment_borrow_detail_new, current);
            // Saved as mContentView, the area that the success page replaces.
            mContentView = (ViewGroup)current.findViewById(R.id.borrow_detail_container);
            init(mContentView);

            return current;
        }

        /**
         * Wires the invest button and sets its state before the list is built. The list holds the
         * header row, a spacer and three info rows that open web pages.
         */
        private void init(View view) {
            Borrow data = mData;
            Resources res = view.getContext().getResources();
            mInvestButton = (Button)view.findViewById(R.id.borrow_detail_unlogin_inveset_button);
            mInvestButton.setOnClickListener(BorrowDetailFragment.this);
            processUserInfoChange();
            ListView listView = (ListView)view.findViewById(R.id.borrow_detail_list);
            Context context = listView.getContext();
            MultipleViewAdapter adapter = new MultipleViewAdapter(context);
            adapter.add(new BorrowNameInfoItem(data));
            int commonheight = res.getDimensionPixelOffset(R.dimen.borrow_detail_common_height);

            int spacerheight = res.getDimensionPixelOffset(R.dimen.more_info_spacer_height_detail);
            adapter.add(new MultipleViewAdapter.SpacerItem(spacerheight, ""));// 空白的行
            // Only level 1 products show their per-account maximum in this row; other levels get
            // an empty subtitle.
            adapter.add(new MultipleViewAdapter.InfoItem(
                    new MultipleViewAdapter.CommonInfo(R.drawable.icon_borrow_detai_introduction,
                            res.getString(R.string.borrow_detail_introduction),
                            mData.level == 1 ? "单账户最高可投" + MathUtils.mDecimalFormat2.format(mData.borrowMaxInvestAmount)+"元" : "",
                            R.layout.layout_item_borrowdetail_common, 0),
                    commonheight));
            adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(
                    R.drawable.icon_borrow_detai_safty, res
                            .getString(R.string.borrow_detail_security),
                    "", R.layout.layout_item_borrowdetail_common, 0),
                    commonheight));
            adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(
                    R.drawable.icon_borrow_detai_record, res
                            .getString(R.string.borrow_detail_investment_record),
                            mData.usercount == 0 ? ""
                                    : "已有" + mData.usercount + "人购买", R.layout.layout_item_borrowdetail_common, 0),
                    commonheight));
            listView.setAdapter(adapter);
            // Rows are told apart by their icon id. Each of the three info rows pushes a web page
            // for that row onto the hierarchy.
            listView.setOnItemClickListener(new FastTabLimitedItemClickListener() {

                @Override
                public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object o = parent.getItemAtPosition(position);
                    if (o instanceof MultipleViewAdapter.InfoItem) {
                        MultipleViewAdapter.CommonInfo info = ((MultipleViewAdapter.InfoItem)o).info;
                        switch (info.iconId) {
                            case R.drawable.icon_borrow_detai_introduction:
                            case R.drawable.icon_borrow_detai_record://投资记录
                            case R.drawable.icon_borrow_detai_safty:
                                WebViewHierarchy hierarchyInfo = new WebViewHierarchy(getUrl(info.iconId));
                                BorrowDetailFragment.this.getHierarchyController().addPage(hierarchyInfo);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Set in init and stays null until the root view is built, which is why both button
         * methods check it first.
         */
        private Button mInvestButton;

        /**
         * A full product always gets the "invest other products" text with no selection.
         * Otherwise, a logged-in user triggers a request, and its reply sets the selected flag,
         * background and text; with no user, the button is left as it is.
         */
        public void processInvestButtonState(boolean isFirst) {
            if (null != mInvestButton) {
                Resources res = BorrowDetailFragment.this.getActivity().getResources();
                final Button investBtn = mInvestButton;
                if(mData.isComplete()) {
                    investBtn.setSelected(false);
                    investBtn.setText("投资其他产品");
                } else {
                final UserInfo user = HanXinApplication.getInstance().getUserInfo();
                if (user!=null) {
                    Log.w("isNew_boDetail", "userId#"+user.userId );
                    final HXHttpUtils utils = new HXHttpUtils(BorrowDetailFragment.this.getCustomActivity());
                    utils.isNew(new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            utils.showError();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.w("isNew_boDetail", responseInfo.result );
                            try {
                                String isRookie = new JSONObject(responseInfo.result.toString()).getString("isRookie");
                                // A newcomer-only product for a user whose isRookie is not "true"
                                // becomes selected with a disabled look; onClick reads that flag
                                // to show the not-permitted dialog.
                                if (mData.isPrivilegeForNewer() && null != user && !("true").equals(isRookie)) {
                                    investBtn.setSelected(true);
                                    investBtn.setBackgroundResource(R.drawable.button_background_disabled);
                                    investBtn.setText(R.string.borrow_detail_dialog_invest_btn_disable_for_newer);
                                } else {
                                    investBtn.setSelected(false);
                                    investBtn.setBackgroundResource(R.drawable.button_background);
                                    investBtn.setText(R.string.borrow_detail_btn_inveset);
                                }
                            } catch (JSONException e) {
                                // A reply without "isRookie" lands here and leaves the button
                                // unchanged.
                                utils.showError();
                                e.printStackTrace();
                            }
                        }
                    }, user.userId);
                }
                }
            }
        }

        /**
         * Builds the web address for a row from its icon id and the product id; the safety page
         * also carries the product type. Unknown ids give an empty string.
         */
        private String getUrl(int iconId) {

            String url  = "";
            switch (iconId) {
                case R.drawable.icon_borrow_detai_introduction:
                    url = "https://m.lender.example/#/productDetail/" + mData.id;
                    break;
                case R.drawable.icon_borrow_detai_more:
                    url = "https://m.lender.example/#productDetailInfo/" + mData.id;
                    break;
                case R.drawable.icon_borrow_detai_record:
                    url = "https://m.lender.example/#/investRecord/" + mData.id;
                    break;
                case R.drawable.icon_borrow_detai_safty:
                    url = String.format("https://m.lender.example/#/safetyGuarantee?borrowId=%1$s&borrowType=%2$s", mData.id,mData.type);
                    break;
            }
            return url;
        }

        /**
         * Re-evaluates the invest button. For a user whose category counts as new viewing a
         * newcomer-only product, it also dispatches command 15; onUiResult case 15 handles the
         * reply.
         */
        public void processUserInfoChange() {
            if (null != mInvestButton) {
                processInvestButtonState(true);
                UserInfo info = HanXinApplication.getInstance().getUserInfo();
                if (info != null && UserInfo.isNew(info.category) && mData != null && mData.isPrivilegeForNewer()) {
                    HanXinApplication.getInstance().getCommandDispatcher().dispatch(15, BorrowDetailFragment.this, info.userId);
                }
            }
        }

    }

    private TitleBarView mRootTitleBar;

    /**
     * Created along with the fragment and added as the first page in onCreateView.
     */
    BorrowDetailRootHierarchy mBorrowDetailRootHierarchy = new BorrowDetailRootHierarchy();

    @Override
    public void onDestroyView() {
        // Dismisses before clearing, so no dialog stays on screen after its map entry is gone.
        hideAllDialog();
        mDialogMap.clear();
        HanXinApplication.getInstance().removeUserInfoChangeObserver(mUserInfoChangeObserver);
        super.onDestroyView();
    }


	/**
	 * Builds a dialog with a fixed title, the given message, a cancel button and a positive
	 * button, each styled with its own size and colour. Both buttons report to this fragment, and
	 * a touch outside cancels the dialog.
	 */
	private Dialog createCommonDialog(String info, String positiveLabel, boolean showCancel) {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        Resources res = getResources();
        SpannableString title = new SpannableString(
                res.getString(R.string.retrive_password_dialog_title));
        title.setSpan(
                new ColorSizeSpan(res
                        .getDimensionPixelOffset(R.dimen.borrowdetail_dialog_common_titlte_size),
                        false, res.getColor(R.color.borrow_detail_dialog_title_color)), 0,
                title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setTitle(title);
        SpannableString message = new SpannableString(info);

        message.setSpan(
                new ColorSizeSpan(res
                        .getDimensionPixelOffset(R.dimen.borrow_detail_dialog_message_size), false,
                        res.getColor(R.color.borrow_detail_dialog_message_color)), 0, message.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        builder.setMessage(message);
        SpannableString negative = new SpannableString(
                res.getString(R.string.borrow_detail_dialog_unlogin_navigative_cancel));
        negative.setSpan(
                new ColorSizeSpan(res
                        .getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false,
                        res.getColor(R.color.borrow_detail_dialog_navigative_color)), 0, negative.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setNegative(negative,this);
        SpannableString positive = new SpannableString(positiveLabel);
        positive.setSpan(
                new ColorSizeSpan(res
                        .getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false,
                        res.getColor(R.color.borrow_detail_dialog_positive_color)), 0,
                positive.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setPositive(positive, this);
        builder.setShowCancleImage(false);
        builder.setCancelable(true);
        Dialog dialog = builder.build();
        dialog.setCanceledOnTouchOutside(true);
        return dialog;

    }

/**
 * Builds the transfer explanation popup once and caches it, with its size fixed by the first
 * unconstrained measure. It is placed over the given view. For a view at (200, 600) that is 40
 * wide and 30 tall, and a popup 120 tall, it shows at x = 180 and y = 490.
 */
private void showQuestionMarkPopWindow(View centerView) {
    int viewheight;
    if(null == mQuestionMarkPopupWindow) {
        View popuContent = getCustomActivity().getLayoutInflater().inflate(
                R.layout.layout_popupwindow_transfer_mark, null);
        // Any touch on the popup closes it, and returning true consumes the event.
        popuContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopWindown();
                return true;
            }

        });
        // Back closes the popup on key down; returning true consumes every key while the popup has
        // focus.
        popuContent.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissPopWindown();
                }
                return true;
            }
        });
        popuContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        viewheight = popuContent.getMeasuredHeight();
        mQuestionMarkPopupWindow = new PopupWindow(popuContent.getMeasuredWidth(), viewheight);
        mQuestionMarkPopupWindow
                .setContentView(popuContent);
        mQuestionMarkPopupWindow.setFocusable(true);
        mQuestionMarkPopupWindow.setOutsideTouchable(true);

    } else {
        viewheight = mQuestionMarkPopupWindow.getHeight();
    }
    int[] location = new int[2];
    centerView.getLocationInWindow(location);
    mQuestionMarkPopupWindow.showAtLocation(
            centerView, Gravity.TOP | Gravity.LEFT,
            location[0] - centerView.getWidth()/2, location[1] + centerView.getHeight()/3 - viewheight);

}

    private PopupWindow mQuestionMarkPopupWindow;

    /**
     * Safe to call before the popup exists or after it has closed.
     */
    private void dismissPopWindown() {
        if(null != mQuestionMarkPopupWindow) {
            if(mQuestionMarkPopupWindow.isShowing()) {
                mQuestionMarkPopupWindow.dismiss();
            }
        }
    }
    
    
    /*充值：根据实名及绑卡状态跳转*/
    private void charge(){
    	// Reads the flags saved by the last user-info refresh. A real-named user with a bound card
    	// opens the charge screen with code "2", and one whose card flag is "0" opens it with code
    	// "1". Other card values do nothing. A user not real-named whose flag is "0" gets a prompt
    	// that leads to real-name verification.
    	String isUserName=SPUtils.getField("isUserName");//0未实名
    	String isBankCard=SPUtils.getField("isBankCard");//0未绑定银行卡
    	if(UserInfo.isUserName(isUserName)){
    		if(UserInfo.isBankCard(isBankCard)){//已实名、已绑卡
    			Intent intent = new Intent(getActivity(),BindedCardToChargeActivity.class);
    			intent.putExtra("code", "2");
    			startActivity(intent);
    		}else if("0".equals(isBankCard)){//已实名、未绑卡
    			Intent intent = new Intent(getActivity(),BindedCardToChargeActivity.class);
    			intent.putExtra("code", "1");
    			startActivity(intent);
    		}
    	}else if(!UserInfo.isUserName(isUserName) && "0".equals(isUserName)){
    		// The prompt is built anew on each call and is not kept in mDialogMap.
    		CustomDialogBuilder builder=new CustomDialogBuilder(getCustomActivity());
			builder.setTitle("提示");
			builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
			builder.setPositive("立即认证",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//进行实名认证
					Intent intent =new Intent(getCustomActivity(),RealNameActivity.class);
					intent.putExtra("flag", "charge");
					startActivity(intent);
				}});
			builder.setNegative("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}});
			builder.build().show();
    	}
    }
    
	/**
	 * Fetches user info for the saved userId, stores the reply in SPUtils and asks the application
	 * to refresh the account. Failures are ignored, so the stored values then stay as they were.
	 */
	private void realRefresh1(){
    	String userId = SPUtils.getField("userId");
    	HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>(){

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				SPUtils.saveUserLoginInfo(responseInfo.result);//保存数据
				HanXinApplication.getInstance().requestRefreshAccount();
				Log.s("BorrowDetailFragment", "刷新用户信息--产品"+responseInfo.result);
			}}, userId);
    }
    
}
