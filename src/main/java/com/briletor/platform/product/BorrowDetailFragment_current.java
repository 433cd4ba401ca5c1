/*
 * Shows the detail page of one borrow product and runs the invest flow that starts from it.
 * onCreateView reads the Borrow from the arguments, builds an InvestSumCalculator from its amounts
 * and the account total, registers a user-info observer, and pushes a root page whose list shows
 * the title, rates, amounts and links to web pages. The invest button leads through eligibility,
 * login and account checks to an amount dialog. From there the user reaches either an SMS-confirm
 * dialog that dispatches the investment or a charge prompt. Dialogs are cached by id in
 * mDialogMap, which the dialog click handler also uses to tell them apart, and a successful
 * investment replaces the list with a summary.
 */
package com.briletor.platform.product;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.briletor.platform.common.MultipleViewAdapter.CommonInfo;
import com.briletor.platform.common.MultipleViewAdapter.DisableItem;
import com.briletor.platform.common.MultipleViewAdapter.InfoItem;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Borrow;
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
import com.briletor.platform.ui.hierarchy.HierarchyController.HierarchyInfo;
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
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as listener both for view clicks (page buttons and dialog controls) and for the common
 * dialogs' buttons, so each onClick tells its source apart by view id or by dialog identity.
 */
public class BorrowDetailFragment_current extends HierarchyTypedActivityFragment<BorrowDetailActivity_current>
        implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Tag under which show() registers the fragment; also used as the log tag after a user
     * refresh.
     */
    private static final String TAG = "DetailCurrent";

    /**
     * Replaces whatever sits in the activity_content container with a new instance. The arguments
     * must hold a Borrow under "borrow_result" for initData. commitAllowingStateLoss lets the
     * commit go through even after the activity has saved its state, and that change can then be
     * lost on restore.
     */
    public static void show(FragmentManager fm, Bundle arguments) {
        BorrowDetailFragment_current fragment = new BorrowDetailFragment_current();
        FragmentTransaction ft = fm.beginTransaction();
        fragment.setArguments(arguments);
        ft.replace(R.id.activity_content, fragment, TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * List container inside the root page; set when the root page builds its view, and emptied by
     * showSuccessfullyPage to host the summary layout.
     */
    private ViewGroup mContentView;
    /**
     * Borrow read from the arguments; the same object is handed to the list items, so changes they
     * make to it, such as PayMethodId, are seen here too.
     */
    private Borrow mData;
    /**
     * Holds the amount rules used by the invest dialog; created in initData and rebased whenever
     * the user info changes.
     */
    private InvestSumCalculator mCalculator;
    /**
     * Title bar of the root page, kept so the summary page can change its title.
     */
    private TitleBarView mRootTitleBar;

    /**
     * initData must run before the root page is added, because the page's init reads mData and the
     * calculator while building its list and button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initData();
        HierarchyController controller = getHierarchyController();
        controller.addPage(new BorrowDetailRootHierarchy());
        return controller.getHierarchyRoot();
    }

    /**
     * Keys into mDialogMap. createDialog builds ids 1, 3, 4, 5 and 7 as common two-button dialogs,
     * while showDialog builds 2 and 6 from their own layouts.
     */
    private static final int DIALOG_ID_UN_LOGIN = 1;
    private static final int DIALOG_ID_INVEST = 2;
    private static final int DIALOG_ID_OPENFUYOU = 3;
    private static final int DIALOG_ID_CONFIM_CHARGE = 4;
    private static final int DIALOG_ID_NON_ENOUGH_BORROW = 5;
    private static final int DIALOG_ID_INVEST_CONFIRM = 6;
    private static final int DIALOG_ID_NEWER_NOT_PERMIT = 7;

    /**
     * Caches each dialog by id so that repeat opens reuse it. onClick(DialogInterface, int)
     * compares the clicked dialog against these entries, so a common dialog missing from the map
     * would do nothing on its positive button.
     */
    private Map<Integer, Dialog> mDialogMap = new HashMap<Integer, Dialog>();
    /**
     * Groups thousands and keeps no fraction digits, so 12345.6 shows as 12,346.
     */
    private DecimalFormat mAmountFormat = new DecimalFormat(",###");
    /**
     * Registered in initData and removed in onDestroyView.
     */
    private UserInfoChangeObserver mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter() {
        @Override
        public void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo) {
            // Without a calculator or new info there is nothing to rebase, but the button state
            // below is still refreshed.
            if (mCalculator != null && newInfo != null) {
                // Rebases the calculator on the borrow's remaining amount and the new account
                // total, so the available-amount and balance lines follow the account.
                mCalculator.updateBase(mData.residualAmount, newInfo.accountTotal);
                // An open invest dialog is rebound right away; this also resets its amount field,
                // which runs the text watcher again.
                Dialog dlg = mDialogMap.get(DIALOG_ID_INVEST);
                if (dlg != null && dlg.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder) dlg.findViewById(
                            R.id.borrow_detail_invest_container).getTag();
                    bindInvestDialogData(holder);
                }
            }

            // 处理可投资按钮状态
            HierarchyInfo rootHierarchy = getHierarchyController().getRootHierarchyInfo();
            // The cast is guarded because the controller only hands back a HierarchyInfo for its
            // root entry.
            if (rootHierarchy instanceof BorrowDetailRootHierarchy) {
                ((BorrowDetailRootHierarchy) rootHierarchy).processUserInfoChange();
            }
        }
    };

    /**
     * Reads the Borrow and seeds the calculator with its remaining amount and the account total,
     * which is 0 when nobody is logged in. It then sets min, step and max amounts truncated to
     * long, and starts listening for user info changes.
     */
    private void initData() {
        mData = (Borrow) getArguments().getParcelable("borrow_result");
        UserInfo info = HanXinApplication.getInstance().getUserInfo();
        mCalculator = new InvestSumCalculator(mData.residualAmount, info != null ? info.accountTotal
                : 0);
        // Casting to long drops any fraction, so a minimum of 100.5 becomes 100.
        mCalculator.setBaseAndVeration((long) mData.borrowMinAmount, (long) mData.borrowVariationAmount,
                (long) mData.borrowMaxInvestAmount);
        // The observer stays registered until onDestroyView removes it, so each initData call must
        // be matched by a destroy.
        HanXinApplication.getInstance().addUserInfoChangeObserver(mUserInfoChangeObserver);
    }

    /**
     * Opens the dialog for an id, reusing a cached one when present. For the invest and confirm
     * dialogs createDialog returns null on first use, so those cases inflate their layouts here,
     * store the dialog and attach a view holder to the content view's tag. Later opens then find
     * the views again through findViewById on the dialog.
     */
    private void showDialog(int id) {
        Dialog dlg = mDialogMap.get(id);
        if (dlg == null) {
            // createDialog also stores whatever it builds in mDialogMap.
            dlg = createDialog(id);
        }
        switch (id) {
            case DIALOG_ID_INVEST:
                View contentViewInvest;
                // First open of the invest dialog: the layout is inflated by hand so the content
                // view is at hand before the dialog is ever shown.
                if (dlg == null) {
                    AlertDialog.Builder builderInvest = new AlertDialog.Builder(getActivity(),
                            AlertDialog.THEME_HOLO_LIGHT);
                    contentViewInvest = getActivity().getLayoutInflater().inflate(
                            R.layout.layout_dialog_borrow_detail_invest, null);
                    builderInvest.setView(contentViewInvest);
                    dlg = builderInvest.create();
                    mDialogMap.put(id, dlg);
                } else {
                    // On reuse the content view is found by id inside the dialog, and the holder
                    // saved in its tag carries all its child views.
                    contentViewInvest = dlg.findViewById(R.id.borrow_detail_invest_container);
                }
                if (contentViewInvest != null) {
                    InvestDialogViewHolder holderInvest = (InvestDialogViewHolder) contentViewInvest.getTag();
                    // A null holder means this content view has not been wired yet. Listeners are
                    // attached only in this branch, so repeated opens do not stack text watchers
                    // or click listeners.
                    if (holderInvest == null) {
                        Resources res = getActivity().getResources();
                        holderInvest = new InvestDialogViewHolder();
                        holderInvest.availableInvestAmount = (TextView)
                                contentViewInvest.findViewById(R.id.borrow_detail_invest_availible);
                        holderInvest.remainAmount = (TextView) contentViewInvest.findViewById(R.id.borrow_detail_invest_remain);
                        holderInvest.investAmount = (EditText) contentViewInvest
                                .findViewById(R.id.borrow_detail_invest_mount);
                        // Every edit runs validation and income calculation through this watcher,
                        // including the edits made by setTextAndMoveSlectionToEnd.
                        holderInvest.investAmount.addTextChangedListener(new BorrowAmountTextWatcher());
                        holderInvest.borrowInvestTips = (TextView) contentViewInvest
                                .findViewById(R.id.borrow_detail_invest_tips);
                        // 标的的特权为新手有效且当前用户为新手
                        if (mData.isPrivilegeForNewer() && mCalculator.getMaxInvestAmount() > 0) {
                            // Only the prefix part, up to its length, is coloured; the suffix
                            // carries the formatted base amount and the per-user maximum.
                            SpannableStringBuilder sb = new SpannableStringBuilder(res.getString(R.string.borrow_detail_dialog_invest_tips_newer_prefix));
                            int length = sb.length();
                            sb.append(res.getString(R.string.borrow_detail_dialog_invest_tips_newer_suffix,
                                    mCalculator.getFormattedBaseString(res),
                                    CommonUtils.formatedMinMount(mCalculator.getMaxInvestAmount(), res)));
                            sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.borrow_detail_dialog_color_higlight)), 0,
                                    length, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            holderInvest.borrowInvestTips.setText(sb);
                        } else {
                            // Otherwise the tip shows the calculator's formatted base and
                            // variation strings.
                            holderInvest.borrowInvestTips
                                    .setText(getActivity().getResources().getString(R.string.borrow_detail_dialog_invest_tips,
                                            mCalculator.getFormattedBaseString(res),
                                            mCalculator.getFormattedVariationString(res)));
                        }
                        holderInvest.expectInCome = (TextView) contentViewInvest
                                .findViewById(R.id.borrow_detail_invest_income);
                        holderInvest.investButton = (Button) contentViewInvest
                                .findViewById(R.id.borrow_detail_invest_btn);
                        // The dialog's buttons route into this fragment's onClick(View), which
                        // tells them apart by id.
                        holderInvest.investButton.setOnClickListener(this);
                        holderInvest.charge = (TextView) contentViewInvest.findViewById(R.id.borrow_detail_invest_charge);
                        holderInvest.charge.setOnClickListener(this);
                        holderInvest.amountReduce = (ImageView) contentViewInvest
                                .findViewById(R.id.borrow_detail_invest_amount_reduce);
                        holderInvest.amountReduce.setOnClickListener(this);
                        holderInvest.amountIncrease = (ImageView) contentViewInvest
                                .findViewById(R.id.borrow_detail_invest_amount_increase);
                        holderInvest.amountIncrease.setOnClickListener(this);
                        holderInvest.cancel = (ImageView) contentViewInvest
                                .findViewById(R.id.common_dialog_cancel_button);
                        holderInvest.cancel.setOnClickListener(this);
                        // The cancel button keeps its own dialog in its tag, and onClick dismisses
                        // whatever dialog it finds there.
                        holderInvest.cancel.setTag(dlg);
                        holderInvest.investAll = (TextView) contentViewInvest.findViewById(R.id.borrow_detail_invest_all);
                        holderInvest.investAll.setOnClickListener(this);
                        // 开启下划线效果
                        holderInvest.investAll.getPaint().setUnderlineText(true);
                        contentViewInvest.setTag(holderInvest);
                    }
                    // The dialog is shown before binding because the text watcher only acts while
                    // the dialog is showing. Binding afterwards lets the initial amount be
                    // validated and its expected income filled in.
                    dlg.show();
                    bindInvestDialogData(holderInvest);
                }
                break;
            // The confirm dialog asks for an SMS code before the investment is dispatched.
            case DIALOG_ID_INVEST_CONFIRM:
                View contentView;
                if (dlg == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                            AlertDialog.THEME_HOLO_LIGHT);
                    contentView = getActivity().getLayoutInflater().inflate(
                            R.layout.layout_dialog_borrow_detail_invest_confirm, null);
                    builder.setView(contentView);
                    dlg = builder.create();
                    mDialogMap.put(id, dlg);
                } else {
                    contentView = dlg.findViewById(R.id.borrow_detail_invest_confirm_container);
                }
                // The holder is created once per content view and stored in the tag before its
                // fields are filled.
                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) contentView.getTag();
                if (holder == null) {
                    holder = new ConfirmInvestDialogViewHolder();
                    contentView.setTag(holder);
                    holder.cancel = (ImageView) contentView.findViewById(R.id.common_dialog_cancel_button);
                    holder.cancel.setOnClickListener(this);
                    holder.cancel.setTag(dlg);

                    holder.investBtn = (Button) contentView.findViewById(R.id.borrow_detail_invest_confirm_invest_btn);
                    holder.mobile = (TextView) contentView.findViewById(R.id.borrow_detail_invest_confirm_content_mobile);
                    holder.smsCodeBtn = (Button) contentView.findViewById(R.id.borrow_detail_invest_confirm_btn_smscode);
                    // Sends a code to the stored phone number through the activity, which reports
                    // back to this fragment.
                    holder.smsCodeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCustomActivity().sendSms((TextView) v, HanXinApplication.getInstance().getUserInfo().phoneNumber, "2", BorrowDetailFragment_current.this);
                        }
                    });
                    holder.smsCodeContent = (FormatEditText) contentView.findViewById(R.id.borrow_detail_invest_confirm_content_smscode);

                    // The amount sent is mInvestAmount, set by the invest button before this
                    // dialog opens; 1000.0 goes out as the string "1000.0".
                    holder.investBtn.setOnClickListener(new FormatEditText.ConfirmClickListener(holder.smsCodeContent) {
                        @Override
                        public void onSuccessClick(View v) {
                            // Re-reads the dialog and holder from the map at click time, and sends
                            // nothing when the dialog is not showing.
                            Dialog dlg = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
                            if (dlg != null && dlg.isShowing()) {
                                final ConfirmInvestDialogViewHolder holder =
                                        (ConfirmInvestDialogViewHolder) dlg.findViewById(R.id.borrow_detail_invest_confirm_container).getTag();
                                if (holder != null) {
                                    investUnChecked(String.valueOf(mInvestAmount), CommonUtils.toTrimedString(holder.smsCodeContent.getText()));
                                }
                            }
                        }
                    });
                }
                // Shows the dialog only when hidden. The holder is rebound on every open so the
                // code field is cleared and the SMS button state is restored.
                if (!dlg.isShowing()) {
                    dlg.show();
                }
                bindConfirmInvestDialog(holder);
                break;
            // Common dialogs only need showing; a null dialog, for an id createDialog does not
            // know, is ignored.
            default:
                if (dlg != null && !dlg.isShowing()) {
                    dlg.show();
                }
                break;
        }
    }

    /**
     * Builds the common two-button dialogs from a message and a positive label. For ids it does
     * not handle it returns whatever is cached, which is null on first use of the invest and
     * confirm dialogs. Any non-null result is stored, so the positive-button routing can recognise
     * it.
     */
    private Dialog createDialog(int id) {
        Dialog dlg = mDialogMap.get(id);
        Resources res = getActivity().getResources();
        switch (id) {
            case DIALOG_ID_UN_LOGIN:
                dlg = createCommonDialog(res.getString(R.string.borrow_detail_dialog_unlogin_message),
                        res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
                break;
            case DIALOG_ID_NON_ENOUGH_BORROW:
                dlg = createCommonDialog(res.getString(R.string.borrow_detail_dialog_borrow_complete_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive), true);
                break;
            case DIALOG_ID_OPENFUYOU:
                dlg = createCommonDialog(res.getString(R.string.borrow_detail_message_open_fuyou),
                        res.getString(R.string.register_successful_establish_account), true);
                break;
            case DIALOG_ID_CONFIM_CHARGE:
                dlg = createCommonDialog(res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_positive), true);
                break;
            case DIALOG_ID_NEWER_NOT_PERMIT:
                dlg = createCommonDialog(res.getString(R.string.borrow_detail_dialog_borrow_privilege_for_newer),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive), true);
                break;
        }
        // Storing here is what lets onClick(DialogInterface, int) match the dialog later.
        if (dlg != null) {
            mDialogMap.put(id, dlg);
        }
        return dlg;
    }

    /**
     * Shows the login prompt, building it directly through createCommonDialog and caching it under
     * the same id that showDialog uses.
     */
    private void showLoginConfirmDialog() {
        Dialog dlg = mDialogMap.get(DIALOG_ID_UN_LOGIN);
        if (dlg == null) {
            Resources res = getResources();
            dlg = createCommonDialog(res.getString(R.string.borrow_detail_dialog_unlogin_message),
                    res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
            mDialogMap.put(DIALOG_ID_UN_LOGIN, dlg);
        }
        // Calling show on a dialog that is already visible is skipped.
        if (!dlg.isShowing()) {
            dlg.show();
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
     * Fills the invest dialog's available-amount and account-balance lines and resets the amount
     * field. Consumer borrows start from the calculator's recommended base, and others start from
     * the base itself.
     */
    private void bindInvestDialogData(InvestDialogViewHolder holder) {
        Resources res = getResources();
        holder.availableInvestAmount.setText(res.getString(R.string.borrow_detail_dialog_invest_availible,
                mAmountFormat.format(mCalculator.getInvestBalance())));
        holder.remainAmount.setText(res.getString(R.string.borrow_detail_dialog_invest_remain,
                mAmountFormat.format(mCalculator.getAccountBalance())));
        // Setting the amount triggers the text watcher, which validates it and fills in the
        // expected income.
        setTextAndMoveSlectionToEnd(holder.investAmount,
                mData.isConsumer() ? mCalculator.getRecomendBaseString()
                        : mCalculator.getBaseString());
    }

    /**
     * Replaces the page content with the success summary, so mContentView must already be set by
     * the root page. Rows are name, yearly rate, deadline, repayment method, invested amount and
     * expected income. All values are read at call time, so mInvestAmount and, for PayMethodId 3,
     * the value field must already hold this investment's figures.
     */
    public void showSuccessfullyPage() {
        // 移除现有的子页面
        mContentView.removeAllViews();
        // Inflating with mContentView as parent attaches the layout to it, and the returned view
        // is that container.
        View pageContainer = getActivity().getLayoutInflater().inflate(
                R.layout.layout_fragment_borrow_invest_successful, mContentView);
        Borrow mData2 = this.mData;
        ListView labelsLv = (ListView) pageContainer.findViewById(R.id.borrow_detail_successfull_label_container);
        Resources res = getActivity().getResources();
        // "#0.##%" multiplies by 100 and keeps up to two decimals: 0.085 shows as 8.5%.
        DecimalFormat format = new DecimalFormat("#0.##%");
        // ",##0.00" always shows two decimals and groups thousands: 1234.5 becomes 1,234.50.
        DecimalFormat format2 = new DecimalFormat(",##0.00");
        String yuan = res.getString(R.string.common_one_yuan);
        // For PayMethodId 3 the income row uses the server value kept in the value field. Other
        // methods compute it from mInvestAmount truncated to long, so 1000.0 is passed as "1000".
        labelsLv.setAdapter(new SuccessfulLabelItemAdapter(
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_name), mData2.title),
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_year_rate),
                        format.format(mData2.mIncomeRatePerYear)),
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_deadline), mData2.mDeadline),
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_back_method), mData2.PayMethodId ==3 ? "等额本息"
                        : res.getString(R.string.borrow_detail_successfull_label_back_method_value)),
                new DataItem(res.getString(R.string.borrow_detail_successfull_label_amount), format2.format(mInvestAmount) + yuan),
                new DataItem(
                        res.getString(R.string.borrow_detail_successfull_label_income_expect),
                        mData2.PayMethodId == 3 ? value+yuan :
                        format2.format(
                                mCalculator.calculatorIncome(String.valueOf((long) mInvestAmount),
                                        mData2.mIncomeRatePerYear, mData2.borrowDay)) + yuan)));

        // The title bar only exists once the root page has been built.
        if (mRootTitleBar != null) {
            mRootTitleBar.setTextTitle(R.string.borrow_detail_successfull_title);
        }
    }

    /**
     * Adapter for the read-only summary list; each row is one label and value pair drawn by a
     * MutilSpannedTextView.
     */
    static class SuccessfulLabelItemAdapter extends BaseAdapter {

        private DataItem[] mData;

        /**
         * A null array is replaced by an empty one, so getCount returns 0 instead of failing.
         */
        public SuccessfulLabelItemAdapter(DataItem... data) {
            mData = data == null ? new DataItem[0] : data;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            MutilSpannedTextView textview = (MutilSpannedTextView) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_borrow_detail_successfull_label_item, null);
            textview.setFirstCharSequence(mData[position].first);
            textview.setSecondCharSequence(mData[position].second);
            textview.generateAndSetText();
            // The list's own width is raised to the widest row seen so far, so it only ever grows,
            // and only when the list has layout params.
            int desiredWidth = (int) textview.getDesiredWidth();
            if (parent.getLayoutParams() != null && parent.getLayoutParams().width < desiredWidth) {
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

        /**
         * Rows report themselves disabled, so the ListView treats them as not clickable.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }
    }

    /**
     * Plain label and value pair for one summary row.
     */
    static class DataItem {

        String first, second;

        public DataItem(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Views of the invest dialog, kept in the content view's tag so they are looked up once per
     * dialog.
     */
    private static class InvestDialogViewHolder {
        // 可用投资金额
        // 账户余额
        // 投资金额
        // 投资规则
        // 预期收益
        // 投资按钮
        // 递减金额
        // 递增金额
        TextView availableInvestAmount, remainAmount, investAll, expectInCome, borrowInvestTips, charge;
        EditText investAmount;
        ImageView amountReduce, amountIncrease, cancel;
        Button investButton;
    }

    /**
     * Views of the SMS confirm dialog, stored in its content view's tag; the cancel button's own
     * tag holds the dialog to dismiss.
     */
    private static class ConfirmInvestDialogViewHolder {
        ImageView cancel;
        TextView mobile;
        Button investBtn;
        Button smsCodeBtn;
        FormatEditText smsCodeContent;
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
     * Runs on every open. It empties the code field, shows the user's phone number passed through
     * CommonUtils.fuzzyCharSequence, and hands the SMS button and its send label to the activity's
     * mayBeginEnableTimer.
     */
    private void bindConfirmInvestDialog(final ConfirmInvestDialogViewHolder holder) {
        holder.smsCodeContent.setText("");
        holder.mobile.setText(CommonUtils.fuzzyCharSequence(HanXinApplication.getInstance().getUserInfo().phoneNumber));
        getCustomActivity().mayBeginEnableTimer(holder.smsCodeBtn, getResources().getString(R.string.register_send_sms_code));
    }

    /**
     * Amount parsed from the invest dialog when its button is pressed; read later by the confirm
     * dialog's send and by the summary page.
     */
    private double mInvestAmount;
    /**
     * Handles the common dialogs' buttons; the negative button needs nothing further. For the
     * positive button the clicked dialog is matched by identity against the map.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // The not-enough and newer-not-permitted dialogs both lead to the product list.
                if (dialog == mDialogMap.get(DIALOG_ID_NON_ENOUGH_BORROW)
                        || dialog == mDialogMap.get(DIALOG_ID_NEWER_NOT_PERMIT)) {
                    HanXinWealthyActivity.showProduct(getActivity());
                } else if (dialog == mDialogMap.get(DIALOG_ID_UN_LOGIN)) {
                    // The login dialog opens sign-in; when the user info changes afterwards, the
                    // observer refreshes the button.
                    HanXinAccountActivity.signInCommon(getActivity());
                } else if (dialog == mDialogMap.get(DIALOG_ID_OPENFUYOU)) {
                    startActivity(new Intent(getActivity(), RealNameActivity.class));
                } else if (dialog == mDialogMap.get(DIALOG_ID_CONFIM_CHARGE)) {
                    // realRefresh1 rewrites the saved login fields that charge() reads, and the
                    // 500 ms delay gives that request a chance to return before they are read.
                    realRefresh1();
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            charge();
                        }
                    }, 500);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs for the results of dispatched commands. The progress indicator is hidden first for
     * every result, the cases go by origin command, and the base class is called after them.
     */
    @Override
    public void onUiResult(int result) {
        getCustomActivity().hideProgress();
        switch (CommandDispatcher.getOriginCommand(result)) {
            // Once a code send is reported, the SMS button's timer starts, but only while the
            // confirm dialog is open.
            case 2:
                Dialog dlg = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
                if (dlg != null && dlg.isShowing()) {
                    final ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) dlg
                            .findViewById(R.id.borrow_detail_invest_confirm_container).getTag();
                    if (holder != null) {
                        getCustomActivity().beginSendSmsTimer(holder.smsCodeBtn, this);
                    }
                }
                break;
            // A successful result refreshes borrow and account data through the application,
            // closes every dialog and switches to the summary page. A failed one leaves the
            // dialogs as they are.
            case 8: {

                Result result1 = (Result) removeResult(result);
                if (Result.isSuccessFul(result1)) {
                    // 刷新首页
                    HanXinApplication.getInstance().notifyBorrowChange();
                    // 刷新账户信息
                    HanXinApplication.getInstance().requestRefreshAccount();
                    // Dialogs are dismissed before the summary replaces the list, so none is left
                    // over the new page.
                    hideAllDialog();
                    // 显示成功页面
                    showSuccessfullyPage();
                }

                break;
            }
            // The result is parsed as SmsCodeResult through getClassType, and its code is offered
            // to the confirm dialog.
            case 7:
                Object value = removeResult(result);
                if (value instanceof SmsCodeResult) {
                    setSmsCode(((SmsCodeResult) value).smsCode);
                }
                break;
            // The result is parsed as UserNewerStatusResult. The invest button is rebuilt only
            // when the application reports that the user's newer status actually changed.
            case 15: {
                HierarchyInfo rootHierarchy = getHierarchyController().getRootHierarchyInfo();
                UserNewerStatusResult isNewerResult = (UserNewerStatusResult) removeResult(result);
                if (Result.isSuccessFul(isNewerResult)) {
                    boolean changed = HanXinApplication.getInstance().updateUserInfoNewerStatus(isNewerResult.category);
                    if (changed && rootHierarchy instanceof BorrowDetailRootHierarchy) {
                        ((BorrowDetailRootHierarchy) rootHierarchy).processInvestButtonState(false);
                    }
                }
                break;
            }
        }
        super.onUiResult(result);
    }

    /**
     * Fills the code field of the open confirm dialog. A code the user has already typed is not
     * overwritten.
     */
    private void setSmsCode(String value) {
        Dialog dialog = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
        if (dialog != null && dialog.isShowing()) {
            final ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) dialog
                    .findViewById(R.id.borrow_detail_invest_confirm_container).getTag();
            if (holder != null && TextUtils.isEmpty(holder.smsCodeContent.getText())) {
                holder.smsCodeContent.setText(value);
            }
        }
    }

    /**
     * Hides any progress indicator before the base class handles the error.
     */
    @Override
    public void onError(int error) {
        getCustomActivity().hideProgress();
        super.onError(error);
    }

    /**
     * Stores the result under its type through putResult, so that onUiResult can take it back with
     * removeResult.
     */
    @Override
    public void onAsyncResult(Result result, int type) {
        putResult(type, result);
        super.onAsyncResult(result, type);
    }

    /**
     * Tells the base class which Result subclass to parse for each origin command; other commands
     * fall back to the default.
     */
    @Override
    public Class<? extends Result> getClassType(int resultCode) {
        switch (CommandDispatcher.getOriginCommand(resultCode)) {
            case 7:
                return SmsCodeResult.class;
            case 15:
                return UserNewerStatusResult.class;
            default:
                return super.getClassType(resultCode);
        }
    }

    /**
     * Handles every clickable view of the page and the invest dialogs, keyed by view id. Most
     * dialog actions only act while the invest dialog is showing.
     */
    @Override
    public void onClick(View v) {
        Borrow data = mData;
        int id = v.getId();
        Dialog dlg = mDialogMap.get(DIALOG_ID_INVEST);
        switch (id) {
            // Checks run in this order: a selected button (set when a newer-only borrow meets a
            // non-newer user), a complete borrow, no logged-in user, and an account failing
            // isFuyouValid. The amount dialog opens only when all of them pass.
            case R.id.borrow_detail_unlogin_inveset_button:
                if (v.isSelected()) {
                    showNewerNotPermitDialog();
                } else if (data.isComplete()) {
                    showBorrowNotEnoughDialog();
                } else {
                    UserInfo info = HanXinApplication.getInstance().getUserInfo();
                    if (info == null) {
                        showLoginConfirmDialog();
                    } else if (!info.isFuyouValid()) {
                        showOpenFuyouDialog();
                    } else {
                        showInvestDialog();
                    }
                }
                break;
            // Both dialogs' cancel buttons share this id; the dialog to close is read from the
            // button's tag.
            case R.id.common_dialog_cancel_button:
                Dialog dlgCancel = (Dialog) v.getTag();
                if (dlgCancel != null && dlgCancel.isShowing()) {
                    dlgCancel.dismiss();
                }
                break;
            // Fills in the calculator's invest-all value, and the text watcher then validates it.
            case R.id.borrow_detail_invest_all:
                if (dlg != null && dlg.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder) dlg.findViewById(R.id.borrow_detail_invest_container)
                            .getTag();
                    setTextAndMoveSlectionToEnd(holder.investAmount,
                            String.valueOf(mCalculator.getInvestAllValue()));
                }
                break;
            case R.id.borrow_detail_invest_amount_reduce:
            case R.id.borrow_detail_invest_amount_increase:
                if (dlg != null && dlg.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder) dlg
                            .findViewById(R.id.borrow_detail_invest_container).getTag();
                    // changeByDegrees gets the current text and whether to go up, and its result
                    // goes back into the field, which runs the watcher again.
                    final String value = String.valueOf(mCalculator.changeByDegrees(
                            holder.investAmount.getText(), R.id.borrow_detail_invest_amount_increase == id));
                    setTextAndMoveSlectionToEnd(holder.investAmount, value);
                }
                break;
            case R.id.borrow_detail_invest_btn:
                if (dlg != null && dlg.isShowing()) {
                    InvestDialogViewHolder holder = (InvestDialogViewHolder) dlg
                            .findViewById(R.id.borrow_detail_invest_container).getTag();
                    // The parsed amount is kept for the confirm dialog and the summary. An amount
                    // up to the account balance goes to SMS confirmation, while a larger one, say
                    // 5000 against 3000, goes to the charge prompt.
                    mInvestAmount = mCalculator.calculatorBalance(holder.investAmount.getText());
                    if (Double.compare(mInvestAmount, mCalculator.getAccountBalance()) <= 0) {
                        showConfirmInvestDialog();
                    } else {
                        showConfirmChargeDialog();
                    }
                    // The invest dialog closes after the next dialog has been opened.
                    dlg.dismiss();
                }
                break;
            // Same refresh-then-charge sequence as the charge prompt's positive button, started
            // from the dialog's charge link.
            case R.id.borrow_detail_invest_charge: {
                dlg.dismiss();
                realRefresh1();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        charge();
                    }
                }, 500);
                break;
            }

        }

    }

     /**
      * Server-computed expected income for PayMethodId 3; set by the last accepted getExpectInCome
      * answer and shown on the summary page.
      */
     String value;

     /**
      * Root page of the hierarchy: a title bar with a share button, the detail list and the invest
      * button, whose state follows the user info.
      */
     private class BorrowDetailRootHierarchy extends HierarchyInfo {
        private Button mInvestButton;

        @Override
        public View onCreateView(Context context) {
            LayoutInflater inflater = LayoutInflater.from(context);
            FramePage current = createNewPage(inflater);
            current.setBackgroundColor(Color.WHITE);
            mRootTitleBar = current.getTitleBar();

            // 设置右按钮
            Button btn = new Button(context);
            // A null background leaves only the label visible on the title bar.
            btn.setBackground(null);
            btn.setText("分享");
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CommonUtils.showShare(getCustomActivity());
                }
            });
            mRootTitleBar.addEndNavigationItem(btn);
            mRootTitleBar.setTextTitle(getResources().getString(R.string.borrow_detail_current_title));
            inflater.inflate(R.layout.layout_fragment_borrow_detail, current);
            // showSuccessfullyPage later empties this same container.
            mContentView = (ViewGroup) current.findViewById(R.id.borrow_detail_container);
            init(mContentView);
            return current;
        }

        /**
         * Wires the invest button to the fragment and sets its first state. It then fills the list
         * with the name and amount items, a spacer line holding the minimum amount, and four link
         * rows.
         */
        private void init(View view) {
            Borrow data = mData;
            final Resources res = view.getContext().getResources();

            mInvestButton = (Button) view.findViewById(R.id.borrow_detail_unlogin_inveset_button);
            mInvestButton.setOnClickListener(BorrowDetailFragment_current.this);
            // Needs mInvestButton set just above, since processUserInfoChange does nothing while
            // it is null.
            processUserInfoChange();
            // 设置listview
            ListView listView = (ListView) view.findViewById(R.id.borrow_detail_list);
            Context context = listView.getContext();
            MultipleViewAdapter adapter = new MultipleViewAdapter(context);
            // 添加数据
            adapter.add(new BorrowNameInfoItem(data));
            adapter.add(new BorrowAmountInfoItem(data));
            // Shared row height for the four link rows.
            int commonheight = res.getDimensionPixelOffset(R.dimen.borrow_detail_common_height);
            // 起投金额及起息日期
            if (mData.InvestStartDate != null) {
                adapter.add(new MultipleViewAdapter.SpacerItem(res.getDimensionPixelSize(R.dimen.borrow_detail_spacer_height),
                        new DecimalFormat(",###").format((long) data.borrowMinAmount) + res.getString(R.string.borrow_detail_min_invest_mount)+"                                               起息日期:"+mData.InvestStartDate.substring(0,10)));
            }else {
                adapter.add(new MultipleViewAdapter.SpacerItem(res.getDimensionPixelSize(R.dimen.borrow_detail_spacer_height),
                        new DecimalFormat(",###").format((long) data.borrowMinAmount) + res.getString(R.string.borrow_detail_min_invest_mount)));
            }


            // 项目介绍，安全措施，投资记录，更多详情
            adapter.add(new InfoItem(new CommonInfo(R.drawable.icon_borrow_detai_introduction,
                    res.getString(R.string.borrow_detail_introduction), "",
                    R.layout.layout_item_borrowdetail_common, 0), commonheight));
            // Each link row is told apart later by its icon id, which is why both the click
            // handler and getUrl switch on drawables.
            adapter.add(new InfoItem(new CommonInfo(R.drawable.icon_borrow_detai_safty,
                    res.getString(R.string.borrow_detail_security), "",
                    R.layout.layout_item_borrowdetail_common, 0), commonheight));
            adapter.add(new InfoItem(new CommonInfo(R.drawable.icon_borrow_detai_record,
                    res.getString(R.string.borrow_detail_investment_record), "",
                    R.layout.layout_item_borrowdetail_common, 0), commonheight));
            adapter.add(new InfoItem(new CommonInfo(R.drawable.icon_borrow_detai_more,
                    res.getString(R.string.borrow_detail_more_detail), "",
                    R.layout.layout_item_borrowdetail_common, 0), commonheight));
            listView.setAdapter(adapter);
            // Only InfoItem rows react, and their icon id selects the web page pushed on top of
            // the root page.
            listView.setOnItemClickListener(new FastTabLimitedItemClickListener() {

                @Override
                public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object o = parent.getItemAtPosition(position);
                    if (o instanceof InfoItem) {
                        CommonInfo info = ((InfoItem) o).info;
                        switch (info.iconId) {
                            case R.drawable.icon_borrow_detai_introduction:
                            case R.drawable.icon_borrow_detai_safty:
                            case R.drawable.icon_borrow_detai_more:
                            case R.drawable.icon_borrow_detai_record:
                                getHierarchyController().addPage(
                                        new WebViewHierarchy(getUrl(info.iconId)));
                                break;
                        }
                    }
                }
            });
        }

        /**
         * Sets the invest button's look and its selected flag, which onClick reads as "not
         * permitted for this user". A complete borrow shows its status label. Otherwise, for a
         * logged-in user, the server's isRookie answer decides, and with no user the button is
         * left as it was.
         */
        public void processInvestButtonState(boolean flag) {
            if (mInvestButton != null) {
                Resources res = getActivity().getResources();
                final Button investBtn = mInvestButton;
                if (mData.isComplete()) {
                    investBtn.setSelected(false);
                    investBtn.setBackgroundResource(R.drawable.button_background_disabled);
                    investBtn.setText(mData.getStatusLabel(res));
                } else {
                    final UserInfo user = HanXinApplication.getInstance().getUserInfo();
                    if (user != null) {
                        Log.w("isNew", "#" + user.userId);
                        final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
                        // The answer arrives asynchronously, so the button keeps its earlier state
                        // until then. A parse failure or a network failure shows the helper's
                        // error and leaves the button unchanged.
                        utils.isNew(new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.w("isNew", responseInfo.result);
                                JSONObject jsonObj;
                                try {
                                    jsonObj = new JSONObject(responseInfo.result.toString());
                                    // getString throws JSONException when isRookie is missing,
                                    // which lands in the catch below.
                                    String isRookie = jsonObj.getString("isRookie");
                                    // A newer-only borrow with an answer other than "true" gets a
                                    // selected, disabled-looking button; every other case gets the
                                    // normal invest look.
                                    if (mData.isPrivilegeForNewer() && user != null && !"true".equals(isRookie)) {
                                        investBtn.setSelected(true);
                                        investBtn.setBackgroundResource(R.drawable.button_background_disabled);
                                        investBtn.setText(R.string.borrow_detail_dialog_invest_btn_disable_for_newer);
                                    } else {
                                        investBtn.setSelected(false);
                                        investBtn.setBackgroundResource(R.drawable.button_background);
                                        investBtn.setText(R.string.borrow_detail_btn_inveset);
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
        }

        /**
         * Maps a link row's icon id to the web page for this borrow, built from its id (plus its
         * type for the security page). An unknown id gives an empty string.
         */
        private String getUrl(int id) {
            String url = "";
            switch (id) {
                case R.drawable.icon_borrow_detai_introduction:
                    url = "http://m.lending.example/#/productDetail/" + mData.id;
                    break;
                case R.drawable.icon_borrow_detai_safty:
                    url = String.format("http://m.lending.example/#/safetyGuarantee?borrowId=%1$s&borrowType=%2$s", mData.id,
                            mData.type);
                    break;
                case R.drawable.icon_borrow_detai_record:
                    url = "http://m.lending.example/#/investRecord/" + mData.id;
                    break;
                case R.drawable.icon_borrow_detai_more:
                    url = "http://m.lending.example/#productDetailInfo/" + mData.id;
                    break;
            }
            return url;
        }

        /**
         * Refreshes the button. For a user whose category counts as new and a newer-only borrow,
         * it also asks the server to confirm the status, and the answer comes back in onUiResult.
         */
        public void processUserInfoChange() {
            if (mInvestButton != null) {
                processInvestButtonState(true);
                UserInfo info = HanXinApplication.getInstance().getUserInfo();
                if (info != null && UserInfo.isNew(info.category) && mData != null
                        && mData.isPrivilegeForNewer()) {
                    HanXinApplication.getInstance().getCommandDispatcher()
                            .dispatch(15,
                                    BorrowDetailFragment_current.this, info.userId);
                }
            }
        }

    }

    /**
     * Validates the amount on every edit while the invest dialog is showing. It then either fills
     * in the expected income and enables the button, or clears both and toasts the error.
     */
    private class BorrowAmountTextWatcher implements TextWatcher {
        /**
         * Two fixed decimals: 123.456 shows as 123.46.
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
            Dialog dlg = mDialogMap.get(DIALOG_ID_INVEST);
            if (dlg != null && dlg.isShowing()) {
                InvestDialogViewHolder holder = (InvestDialogViewHolder) dlg.findViewById(R.id.borrow_detail_invest_container).getTag();
                // validate returns 0 for a usable amount and 1 to 5 for the errors that
                // processError maps to messages.
                int errorType = mCalculator.validate(s);
                if (errorType == 0) {
                    // PayMethodId 3 asks the server for the income of this exact amount, while
                    // other methods compute it locally from the yearly rate and borrow days.
                    if (mData.PayMethodId == 3) {
                        Resources res = getActivity().getResources();
                        double doubleValue = mCalculator.calculatorIncome(s, mData.mIncomeRatePerYear,mData.borrowDay);
                        final String amount = s.toString();
                        HXHttpUtils.getExpectInCome(new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.w("getExpectInCome", responseInfo.result);
                                // An answer for an amount that has since been changed is dropped.
                                if (!amount.equals(holder.investAmount.getText().toString())) {
                                    return;
                                }
                                // Kept in the field so the summary page can show the same figure
                                // after investing.
                                value = responseInfo.result.toString();
                                // Only the number is highlighted; the currency suffix keeps the
                                // default colour.
                                SpannableStringBuilder sb = new SpannableStringBuilder(value+res.getString(R.string.common_one_yuan));
                                sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.borrow_detail_dialog_color_higlight)), 0,
                                        value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                holder.expectInCome.setText(sb);
                                holder.investButton.setEnabled(true);
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                // A failed request shows a toast and leaves the income line and
                                // the button as they were.
                                CommonUtils.showToast(getCustomActivity(), "网络异常");
                            }
                        }, mData.id, amount);
                    }else {

                    Resources res = getActivity().getResources();
                    double doubleValue = mCalculator.calculatorIncome(s, mData.mIncomeRatePerYear,
                            mData.borrowDay);
                    // This local value hides the field, so the field is not touched on this path.
                    String value = mFormat.format(doubleValue);
                    SpannableStringBuilder sb = new SpannableStringBuilder(value+res.getString(R.string.common_one_yuan));
                    sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.borrow_detail_dialog_color_higlight)), 0,
                            value.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.expectInCome.setText(sb);
                    holder.investButton.setEnabled(true);
                }
                } else {
                    processError(holder, errorType);
                }
            }
        }

        /**
         * Clears the income and disables the invest button, then toasts a message for the error
         * code. The codes cover an empty amount, one below the base, one off the variation step,
         * one above the available balance, and one above the maximum, worded for newer users on
         * newer-only borrows.
         */
        private void processError(InvestDialogViewHolder holder, int errorType) {
            holder.expectInCome.setText("");
            holder.investButton.setEnabled(false);
            Resources res = getActivity().getResources();
            switch (errorType) {
                case 1:
                    getCustomActivity().showToast(res.getString(R.string.borrow_detail_invest_error_empty));
                    break;
                case 2:
                    getCustomActivity().showToast(res.getString(R.string.borrow_detail_invest_error_less_than_base, mCalculator.getBaseString()));
                    break;
                case 3:
                    getCustomActivity().showToast(res.getString(R.string.borrow_detail_invest_error_less_than_variation, mCalculator.getVariationString()));
                    break;
                case 4:
                    getCustomActivity().showToast(res.getString(R.string.borrow_detail_invest_error_greater_than_banlance, mCalculator.getInvestBalanceString(res)));
                    // For code 4 the field is reset to the calculator's full-balance value, which
                    // runs the watcher again on that amount.
                    setTextAndMoveSlectionToEnd(holder.investAmount, String.valueOf(mCalculator.getInvestAllBalanceValue()));
                    break;
                case 5:
                    if (mData != null && mData.isPrivilegeForNewer()) {
                        getCustomActivity().showToast(res.getString(R.string.borrow_detail_invest_error_greater_than_max_for_newer, mCalculator.getMaxString(res)));
                    } else {
                        getCustomActivity().showToast(res.getString(R.string.borrow_detail_invest_error_greater_than_max, mCalculator.getMaxString(res)));
                    }
                    break;
            }
        }
    }

    /**
     * Sets the text, which runs any text watcher, and puts the cursor after it: "5000" leaves the
     * cursor at 4. Empty text leaves the selection alone.
     */
    private void setTextAndMoveSlectionToEnd(EditText target, CharSequence text) {
        target.setText(text);
        if (!TextUtils.isEmpty(text)) {
            target.setSelection(text.length());
        }
    }

    /**
     * List item for the borrow's title, deadline, yearly rate split into base and additional
     * parts, and level label. When the view carries no holder, it also posts the borrow id to the
     * detail service and updates labels from the answer.
     */
    private static class BorrowNameInfoItem extends DisableItem {
        private DecimalFormat mFormat = new DecimalFormat("#0.00#");
        private Borrow mBorrow;

        /**
         * Receives the fragment's own Borrow, so writes to it are seen by the fragment.
         */
        public BorrowNameInfoItem(Borrow mBorrow) {
            super(R.layout.layout_item_borrowdetail_borrow_name);
            this.mBorrow = mBorrow;
        }

        @Override
        public int getViewType() {
            return getMoreExtraViewType(1);
        }

        @Override
        public void bindView(final View convertView) {
            // When the view carries no holder, the child views are looked up and the detail
            // request is sent.
            BorrowNameInfoViewHolder tag = (BorrowNameInfoViewHolder) convertView.getTag();
            if (tag == null) {
                tag = new BorrowNameInfoViewHolder();
                tag.borrowDeadline = (TextView) convertView.findViewById(R.id.borrow_detail_deadline);
                tag.borrow_detail_year_rate1 = (TextView) convertView.findViewById(R.id.borrow_detail_year_rate1);
                tag.borrow_detail_additional = (TextView) convertView.findViewById(R.id.borrow_detail_additional);
                tag.borrowName = (TextView) convertView.findViewById(R.id.borrow_detail_name_info);
                tag.borrowLevelName = (TextView) convertView.findViewById(R.id.borrow_detail_level_name);
//                请求网络
                if (mBorrow.type == 1) {
                    ((TextView) convertView.findViewById(R.id.borrow_detail_sellpoints_1)).setText(R.string.main_page_borrow_tips_consumer);
                }
                // The repayment label switches when the Borrow already says method 3, and the
                // request below can still switch it later.
                if (mBorrow.PayMethodId == 3) {
                    ((TextView) convertView.findViewById(R.id.tv_borrow_detail_lixi)).setText("等额本息");
                }
                HttpUtils httpUtiles=new HttpUtils();
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("borrowId", mBorrow.id));
                RequestParams requestParams=new RequestParams();
                requestParams.addQueryStringParameter(params);
                // POST carrying borrowId as a query parameter; the answer's borrowInfoListBo is a
                // JSON array in string form, parsed separately.
                httpUtiles.send(HttpRequest.HttpMethod.POST, "https://mobileserver.lending.example/borrow/borrowDetail.action", requestParams,new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.w("BorrowDetailFrag*", responseInfo.result);
                        JSONObject jsonObj;
                        try {

                            jsonObj = new JSONObject(responseInfo.result);
                            Log.w("borrowInfoListBo", jsonObj.optString("borrowInfoListBo"));
                            JSONArray jsonArrays = new JSONArray(jsonObj.optString("borrowInfoListBo"));
                            for (int i = 0; i < jsonArrays.length(); i++) {
                                JSONObject object = (JSONObject) jsonArrays.get(i);

                                // Runs for each array entry, so for type 3 the sell-point label is
                                // set once per entry.
                                if (mBorrow.type == 3) {
                                    ((TextView) convertView.findViewById(R.id.borrow_detail_sellpoints_1)).setText("银行承兑");
                                }
                                // An entry with PayMethodId "3" switches the label and writes 3
                                // into the shared Borrow. This moves the fragment's expected
                                // income and summary onto the server-computed path.
                                if ("3".equals(object.optString("PayMethodId"))) {
                                    ((TextView) convertView.findViewById(R.id.tv_borrow_detail_lixi)).setText("等额本息");
                                    mBorrow.PayMethodId = 3;
                                }
                                // getString throws when GuaranteeRemark is missing, which ends the
                                // loop in the catch below.
                                System.out.println(object.getString("GuaranteeRemark") + "xxx" + object.optString("PayMethodId"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.w("BorrowDetailFrag*", "BorrowDetailFragment请求失败");

                    }
                });
                Log.s("mBorrow", mBorrow.type + "");
            }

            tag.borrowDeadline.setText(mBorrow.mDeadline);
            // An additional rate that rounds to 0.00 percent hides the extra label and shows the
            // full rate. Otherwise the rate is split: an additional of 0.02 shows "+2.00%", and
            // the main text shows MathUtils.sub of the rate and that part, times 100. "#0.00#"
            // keeps two or three decimals, so 0.1234 times 100 shows 12.34.
            if ("0.00".equals(mFormat.format(mBorrow.mAdditional * 100))) {
                tag.borrow_detail_additional.setVisibility(View.INVISIBLE);
                tag.borrow_detail_year_rate1.setText(mFormat.format(mBorrow.mIncomeRatePerYear * 100));
            } else {
                tag.borrow_detail_additional.setVisibility(View.VISIBLE);
                tag.borrow_detail_additional.setText("+" + mFormat.format(mBorrow.mAdditional * 100) + "%" );
                tag.borrow_detail_year_rate1.setText(mFormat.format(MathUtils.sub(
                        mBorrow.mIncomeRatePerYear, mBorrow.mAdditional) * 100));
            }
            tag.borrowName.setText(mBorrow.title);
            CharSequence levelLabel = mBorrow.getLevelLabel(convertView.getContext().getResources());
            // An empty level label removes the view from the layout rather than leaving a gap.
            if (TextUtils.isEmpty(levelLabel)) {
                tag.borrowLevelName.setVisibility(View.GONE);
            } else {
                tag.borrowLevelName.setText(levelLabel);
                tag.borrowLevelName.setVisibility(View.VISIBLE);
            }
        }

        private static class BorrowNameInfoViewHolder {
            TextView borrowDeadline, borrow_detail_year_rate1, borrow_detail_additional,borrowName,
                    borrowLevelName;
            MutilSpannedTextView borrowRate;
        }

    }

    /**
     * List item for the total and remaining amounts and the completion progress.
     */
    private static class BorrowAmountInfoItem extends DisableItem {
        /**
         * "##%" scales by 100 with no decimals: a completion rate of 0.456 shows as 46%.
         */
        private DecimalFormat mFormat = new DecimalFormat("##%");
        private DecimalFormat mAmountFormat = new DecimalFormat(",###");
        private Borrow mBorrow;

        public BorrowAmountInfoItem(Borrow mBorrow) {
            super(R.layout.layout_item_borrowdetail_borrow_amount);
            this.mBorrow = mBorrow;
        }

        @Override
        public int getViewType() {
            return getMoreExtraViewType(2);
        }

        @Override
        public void bindView(View convertView) {
            BorrowAmountInfoViewHolder tag = (BorrowAmountInfoViewHolder) convertView.getTag();
            if (tag == null) {
                tag = new BorrowAmountInfoViewHolder();
                tag.amountInAll = (MutilSpannedTextView) convertView.findViewById(R.id.borrow_detail_amount_inall);
                tag.amountRemain = (MutilSpannedTextView) convertView.findViewById(R.id.borrow_detail_amount_remain);
                tag.progressText = (TextView) convertView.findViewById(R.id.progress_bar_percent_text);
                tag.progress = (ProgressTextView) convertView.findViewById(R.id.progress_bar);
            }
            tag.amountInAll.setFirstCharSequence(convertView.getContext().getString(R.string.borrow_detail_amount));
            // The same rate feeds the percent text and the progress bar, so the two agree.
            float completeRate = mBorrow.getCompleteRate();
            tag.amountInAll.setSecondCharSequence(mAmountFormat.format(mBorrow.borrowAmount));
            tag.amountInAll.generateAndSetText();
            tag.amountRemain.setFirstCharSequence(convertView.getContext().getString(R.string.borrow_detail_remain_amount));
            tag.amountRemain.setSecondCharSequence(mAmountFormat.format(mBorrow.residualAmount));
            tag.amountRemain.generateAndSetText();
            tag.progressText.setText(mFormat.format(completeRate));
            tag.progress.setBorrowRate(completeRate);
        }

        private static class BorrowAmountInfoViewHolder {
            MutilSpannedTextView amountInAll, amountRemain;
            TextView progressText;
            ProgressTextView progress;
        }
    }

    /**
     * Dismisses every showing dialog but keeps them in the map for reuse.
     */
    private void hideAllDialog() {
        Set<Entry<Integer, Dialog>> entrySet = mDialogMap.entrySet();
        for (Entry<Integer, Dialog> entry : entrySet) {
            Dialog d = entry.getValue();
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        }
    }

    /**
     * Dispatches the investment with borrow id, amount string, user id and SMS code, then shows
     * progress. A logged-in user is required, and onUiResult or onError hides the progress.
     */
    private void investUnChecked(String mount, String smsCode) {
        CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
        dispatcher.dispatch(520, this, mData.id, mount, HanXinApplication.getInstance().getUserInfo().userId, smsCode);
        getCustomActivity().showProgress(getResources().getString(R.string.borrow_detail_progress_invest));
    }

    /**
     * Closes and forgets all dialogs, which hold this fragment as their listener. It then
     * unregisters the observer added in initData, so no later user change reaches a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        hideAllDialog();
        mDialogMap.clear();
        HanXinApplication.getInstance().removeUserInfoChangeObserver(mUserInfoChangeObserver);
        super.onDestroyView();
    }

    /**
     * Builds a styled two-button dialog with a fixed title, the given message, a cancel label and
     * the given positive label, each coloured and sized through ColorSizeSpan. Both buttons report
     * to this fragment's onClick(DialogInterface, int).
     */
    private Dialog createCommonDialog(String message, String positiveButtonLabel, boolean needCancel) {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        Resources res = getResources();
        SpannableString titleLabel = new SpannableString(res.getString(R.string.retrive_password_dialog_title));
        titleLabel.setSpan(new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrowdetail_dialog_common_titlte_size),
                        false, res.getColor(R.color.borrow_detail_dialog_title_color)), 0, titleLabel.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setTitle(titleLabel);

        SpannableString messageLabel = new SpannableString(message);
        messageLabel.setSpan(new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_message_size),
                        false, res.getColor(R.color.borrow_detail_dialog_message_color)), 0, messageLabel.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setMessage(messageLabel);
        SpannableString navLabel = new SpannableString(
                res.getString(R.string.borrow_detail_dialog_unlogin_navigative_cancel));
        navLabel.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false,
                        res.getColor(R.color.borrow_detail_dialog_navigative_color)), 0, navLabel.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setNegative(navLabel, this);

        SpannableString poLabel = new SpannableString(positiveButtonLabel);
        poLabel.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false,
                        res.getColor(R.color.borrow_detail_dialog_positive_color)), 0, poLabel.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setPositive(poLabel, this);

        builder.setShowCancleImage(false);
        // The dialog can be dismissed with back or by touching outside, which counts as neither
        // button, so nothing further runs.
        builder.setCancelable(true);
        Dialog result = builder.build();
        result.setCanceledOnTouchOutside(true);
        return result;
    }
    /**
     * Fetches fresh user info for the saved user id. On success it saves the login info and asks
     * the application to refresh the account; failures are ignored.
     */
    private void realRefresh1() {
        String saveduserId = SPUtils.getField("userId");
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> response) {
                SPUtils.saveUserLoginInfo(response.result);
                HanXinApplication.getInstance().requestRefreshAccount();
                com.briletor.platform.log.Log.s(TAG, "刷新用户信息--产品");
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        }, saveduserId);
    }

    /**
     * Chooses the next step from two saved flags. When UserInfo.isUserName accepts the name flag,
     * it opens the card charge screen with code "2" if isBankCard accepts the card flag and "1"
     * otherwise. When the name flag is "0" it prompts for RealNameActivity with flag "charge", and
     * any other value does nothing.
     */
    private void charge() {
        String flag_name = SPUtils.getField("isUserName");
        String flag_bank = SPUtils.getField("isBankCard");
        if (UserInfo.isUserName(flag_name)) {
            // 是否已绑定银行卡 ---已绑定
            if (UserInfo.isBankCard(flag_bank)) {
                Intent it = new Intent(getActivity(), BindedCardToChargeActivity.class);
                it.putExtra("code", "2");
                startActivity(it);
            }else {//---未绑定
                Intent it = new Intent(getActivity(), BindedCardToChargeActivity.class);
                it.putExtra("code", "1");
                startActivity(it);
            }
        }else if (!UserInfo.isUserName(flag_name) && "0".equals(flag_name)) {
            final CustomDialogBuilder builder = new CustomDialogBuilder(getCustomActivity());
            builder.setTitle("提示");
            builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
            builder.setPositive("立即认证", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent it = new Intent(getCustomActivity(), RealNameActivity.class);
                    it.putExtra("flag", "charge");
                    startActivity(it);

                }
            });
            builder.setNegative("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            // The prompt is built fresh on each call and is not kept in mDialogMap, so
            // hideAllDialog does not reach it.
            builder.build().show();
        }

    }

}
