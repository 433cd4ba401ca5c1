/*
 * Shows one transferred loan listing, passed in through the launching intent, and lets a logged-in
 * user buy it after entering an SMS code. onCreate sends the loan-detail request and onResume
 * sends a funds refresh; a background thread waits on a two-count latch that those responses count
 * down, then posts to a main-thread handler that inflates the layout, fills the views and sends
 * the contract and display-flag requests. The buy button runs through login, real-name, balance
 * and bank-card checks, and each failed check opens a cached dialog. Passing every check opens the
 * SMS confirmation dialog, whose submit sends the purchase and, on success, replaces the page with
 * a result summary. Dialogs are cached per id in one map, and the positive-button handler tells
 * them apart by comparing against those cached instances.
 */
package com.briletor.platform.product;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.BorrowDetailEntity;
import com.briletor.platform.model.TransferDetailEntity;
import com.briletor.platform.model.TransferEntity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.FormatEditText;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.NetWorkUtils;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 借款标详情页
 */
public class BorrowDetailActivity_transfer extends TitleBarActivity implements View.OnClickListener, DialogInterface.OnClickListener {

    private static final String TAG = "BorrowDetailTransfer";

    /**
     * Intent extra key under which the launcher must put the serializable transfer listing;
     * initDate finishes the activity when the extra is missing.
     */
    public static final String KEY_BORROW_RESULT = "transfer_result";

    /**
     * 用户未登录
     */
    private static final int DIALOG_ID_UN_LOGIN = 1;

    private static final int DIALOG_ID_INVEST = 2;

    /**
     * Shown when neither the user object nor the stored preferences mark the user as real-name
     * verified; its positive button opens RealNameActivity.
     */
    private static final int DIALOG_ID_OPENFUYOU = 3;

    /**
     * 充值确认
     */
    private static final int DIALOG_ID_CONFIM_CHARGE = 4;

    /**
     * 可投金额不足
     */
    private static final int DIALOG_ID_NON_ENOUGH_BORROW = 5;

    /**
     * 投资确认界面
     */
    private static final int DIALOG_ID_INVEST_CONFIRM = 6;

    /**
     * 不能投资该标
     */
    private static final int DIALOG_ID_NEWER_NOT_PERMIT = 7;
    /**
     * Contract link. Its text comes from the checkout response, and toGetVersion sets its
     * visibility together with tv_djljgm.
     */
    TextView tv_contract_transfer;
    TextView tv_djljgm;
    /**
     * 缓存所有Dialog
     */
    private Map<Integer, Dialog> mDialogMap = new HashMap<Integer, Dialog>();

    /**
     * 显示的数据
     */
    private BorrowDetailEntity.BorrowInfoListBoEntity mData;
    /**
     * Result part of the transfer-detail response, set by getTransfer_detail.
     */
    private TransferDetailEntity.ResultEntity mData_transfer;

    /**
     * The listener is attached in init only after both data objects exist, so the buy branch of
     * onClick can rely on tv_transfer_money being set.
     */
    Button mInvestButton;

    TextView borrow_detail_year_yield;
    TextView borrow_detail_additional;
    TextView borrowDeadline;
    TextView payMethod;

    private InvestSumCalculator mCalculator;

    private DecimalFormat mAmountFormat = new DecimalFormat("#0.00");

    /**
     * Both popups are built lazily and reused. The first closes on any touch or back key; in this
     * class the second is dismissed only by showSuccessfullyPage.
     */
    private PopupWindow mQuestionMarkPopupWindow;
    private PopupWindow mQuestionMarkPopupWindow1;


    /**
     * 用来保存用户信息
     */
    private UserInfo mUserInfo = HanXinApplication.getInstance().getUserInfo();
    /**
     * Transfer listing taken from the intent in initDate; it is set before any request is sent,
     * and nearly every later step reads it.
     */
    private TransferEntity.ResultEntity.ListsEntity entities;
    /**
     * Countdown for the SMS button; a new one is created each time the confirm dialog's view
     * holder is built.
     */
    private TimeCount time;
    /**
     * canUseNum from the checkout response, appended to the contract page query; it stays 0 until
     * that response arrives.
     */
    private int canUse;
    /**
     * Root container of the loaded layout; the error and success pages are inflated into it after
     * it is cleared.
     */
    private ViewGroup mContentView;
    RelativeLayout rl_original_detail;
    TextView tv_transfer_money;
    TextView tv_transfer_charge;
    TextView tv_borrowdetail_transfer_tip;

    /**
     * The order of steps matters: initDate sends the detail request before testCountDownLatch
     * assigns the latch, which is safe because the response callback is delivered on the main
     * thread only after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner stays up until the handler builds the page after the latch opens.
        showProgress(getString(R.string.draging_list_header_refreshing));
        initDate();
        testCountDownLatch();
        setDragClosedEnable(false);
    }

    /**
     * Counted down once by each getData response and each realRefresh1 response, success or
     * failure. The first realRefresh1 runs from onResume, so the page is built once the loan
     * detail and the first funds refresh have both answered.
     */
    private CountDownLatch latch;

    private void testCountDownLatch() {
        // Created on the main thread inside onCreate, so it is bound to the main looper, and all
        // view work in handleMessage runs there even though the message comes from the waiting
        // thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    //当CountDownLatch中的计数器变为0后，执行住下面的代码,即解除了多个线程的阻塞
                    setContentView(R.layout.layout_activity_borrowdetail_transfer);
                    mContentView = (ViewGroup) findViewById(R.id.rl_transfer);

                    tv_contract_transfer = (TextView) findViewById(R.id.tv_contract_transfer);
                    tv_contract_transfer.setOnClickListener(BorrowDetailActivity_transfer.this);
                    tv_djljgm = (TextView) findViewById(R.id.tv_djljgm);
                    hideProgress();
                    initTitle();
                    // init returns early when the detail request failed, which leaves the layout's
                    // default texts in place and attaches no click listeners.
                    init();
                    toGetContract_checkout();
                    toGetVersion();
                    if (entities != null) {
                        TextView tv = (TextView) findViewById(R.id.tv_transfer_applyTime);
                        tv.setText(entities.getInvestStart());
                        TextView t = (TextView) findViewById(R.id.tv_yjsy_money);
                        t.setText(entities.getProspective());

                        // Opens the tip popup 400 ms later, once the layout has been placed and
                        // getLocationInWindow returns real coordinates. The null check covers init
                        // returning early, which leaves the tip view unset.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (tv_borrowdetail_transfer_tip != null) {
                                    tv_borrowdetail_transfer_tip.performClick();
                                }

                            }
                        }, 400);
                        Log.d("MainActivity", "========================SUCESS========================");
                    } else {
                        // Without a listing, the whole page is replaced by the load-error layout.
                        mContentView.removeAllViews();
                        getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
                    }
                }
            }

            ;
        };

        // Two counts: one for the loan-detail response and one for the funds refresh.
        latch = new CountDownLatch(2);
        // Blocking on the latch happens on this extra thread so the main thread keeps running and
        // can deliver the callbacks that count the latch down.
        new Thread() {
            @Override
            public void run() {
                ExecutorService exec = Executors.newCachedThreadPool();

                try {
                    // If this thread is interrupted, the trace is printed and the message below is
                    // still sent, so the page is built without waiting for the responses.
                    latch.await();//侦听，是否latch里的计数器变为0
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                handler.sendEmptyMessage(1);//发送消息，传递2个线程已执行完成的消息参数

                exec.shutdown();
            }

            ;
        }.start();
    }

    /**
     * Prefixes the listing title with the 【转】 marker; with no listing the title bar keeps its
     * default text.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initTitle() {
        if (entities != null) {
            getTitleBar().setTextTitle("【转】" + entities.getBorrowInfoTitle());
        }
    }


    /**
     * Reads canUseNum into canUse, which the contract page query uses later, and shows msg wrapped
     * in 《》 as the link text. A parse failure or request failure leaves both unchanged.
     */
    private void toGetContract_checkout() {
        HXHttpUtils.toGetContract_checkout(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result.toString());
                    Log.w("toGetContract_checkout", obj.toString());
                    canUse = obj.getInt("canUseNum");
                    String msg = obj.getString("msg");
                    tv_contract_transfer.setText("《" + msg + "》");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        }, entities.getBorrowinfoid() + "");
    }

    /**
     * Asks for display flags; only isText is acted on, and it shows or hides the contract link and
     * its label.
     */
    private void toGetVersion() {
        HXHttpUtils.toGetVersion(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                JSONObject obj;
                try {
                    obj = new JSONObject(responseInfo.result.toString());
                    Log.w("toGetVersion_transfer", obj.toString());
                    String isRegis = obj.getString("isRegis");
                    String isText = obj.getString("isText");
                    // An isText of "1" shows the contract link and its label; any other value hides
                    // them. A response without isRegis or isText throws before any view changes.
                    if ("1".equals(isText)) {
                        if (tv_contract_transfer != null) {
                            tv_contract_transfer.setVisibility(View.VISIBLE);
                            tv_djljgm.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tv_contract_transfer != null) {
                            tv_contract_transfer.setVisibility(View.INVISIBLE);
                            tv_djljgm.setVisibility(View.INVISIBLE);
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
     * Fills the page from the listing (entities) and the loan detail (mData) and attaches the
     * click listeners. Both must be present, or nothing is bound.
     */
    private void init() {
        if (mData == null) {
            return;
        }
        if (entities == null) {
            return;
        }
        mInvestButton = (Button) findViewById(R.id.borrow_detail_unlogin_inveset_button);
        mInvestButton.setOnClickListener(this);


        borrow_detail_year_yield = (TextView) findViewById(R.id.borrow_detail_year_yield);
        // The yield is shown as returned with a "%" appended, for example 8.5 becomes "8.5%".
        borrow_detail_year_yield.setText(entities.getYield() + "%");

        borrow_detail_additional = (TextView) findViewById(R.id.borrow_detail_additional);
        borrowDeadline = (TextView) findViewById(R.id.borrow_detail_deadline_transfer);
        borrowDeadline.setOnClickListener(this);


        // Remaining days of the transfer, for example 45 becomes "45天".
        borrowDeadline.setText(entities.getTransferDays() + "天");


        TextView borrow_detail_money = (TextView) findViewById(R.id.borrow_detail_money);
        borrow_detail_money.setText(entities.getAmount() + "元");

        TextView tv_transfer_creditValue = (TextView) findViewById(R.id.tv_transfer_creditValue);
        tv_transfer_creditValue.setText(entities.getTransferCost() + "元");
        TextView borrow_detail_year_yield_original = (TextView) findViewById(R.id.borrow_detail_year_yield_original);
        // The original rate goes through MathUtils.mDecimalFormat before the "%" is added.
        borrow_detail_year_yield_original.setText(MathUtils.mDecimalFormat.format(entities.getCost()) + "%");


        tv_transfer_money = (TextView) findViewById(R.id.tv_transfer_money);

        // Plain number with no unit, because the buy check in onClick parses this text back with
        // Double.parseDouble; adding a suffix here would make that parse throw.
        tv_transfer_money.setText("" + entities.getBuyAmount());


        final TextView tv_avi_money = (TextView) findViewById(R.id.tv_avi_money);
        // Shows "--" when no user object existed when the activity was constructed, and otherwise
        // the stored AccountTotal string; realRefresh1 overwrites this text when its response
        // arrives.
        tv_avi_money.setText("您的可用余额:" + (mUserInfo == null ? "--" :
                SPUtils.getField("AccountTotal")) + "元");

        TextView intrestReturn = (TextView) findViewById(R.id.tv_borrowdetail_transfer_guarantee);
        intrestReturn.setText(mData.getBorrowTypeDesc());


        payMethod = (TextView) findViewById(R.id.tv_borrow_detail_payMethod);

        // Pay method id 3 is shown as 等额本息; every other id is shown as 一次性还本付息.
        // showSuccessfullyPage uses the same mapping.
        if (mData.getPayMethodId() == 3) {
            payMethod.setText("等额本息");
        } else {
            payMethod.setText("一次性还本付息");
        }


        rl_original_detail = (RelativeLayout) findViewById(R.id.rl_original_detail);
        rl_original_detail.setOnClickListener(this);

        // Looks up the same container the handler already found, so mContentView still points at
        // it.
        mContentView = (ViewGroup) findViewById(R.id.rl_transfer);

        tv_transfer_charge = (TextView) findViewById(R.id.tv_transfer_charge);
        tv_transfer_charge.setOnClickListener(this);


        // This view is also clicked automatically 400 ms after the page is built, which opens the
        // second popup.
        tv_borrowdetail_transfer_tip = (TextView) findViewById(R.id.tv_borrowdetail_transfer_tip);
        tv_borrowdetail_transfer_tip.setOnClickListener(this);
    }


    /**
     * Takes the listing from the intent. Without one, the activity finishes and no request is
     * sent; otherwise the listing is stored and the loan-detail request goes out.
     */
    private void initDate() {
        TransferEntity.ResultEntity.ListsEntity data = (TransferEntity.ResultEntity.ListsEntity) getIntent()
                .getSerializableExtra(KEY_BORROW_RESULT);
        if (data == null) {
            Log.w(TAG, "Launch BorrowDetailActivity while the data borrow is null");
            finish();
            return;
        } else {
            Log.s(TAG, "Launch BorrowDetailActivity borrow " + data);
        }
        this.entities = data;
        getData();
    }

    /**
     * POSTs the listing's borrow id as a query parameter, parses the reply with Gson and keeps
     * only the first element of the returned list.
     */
    private void getData() {

        HttpUtils http = new HttpUtils();
        String url = "https://mobileserver.lender.example/borrow/borrowDetail.action";

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("borrowId",
                entities.getBorrowinfoid()));

        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter(nameValuePairs);

        http.send(HttpRequest.HttpMethod.POST,
                url, requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        //获取用户数据信息
                        try {
                            Gson gson = new Gson();
                            BorrowDetailEntity entity = gson.fromJson(responseInfo.result, BorrowDetailEntity.class);
                            List<BorrowDetailEntity.BorrowInfoListBoEntity> list = entity.getBorrowInfoListBo();
                            // An empty or missing list throws here; the catch then shows the
                            // network toast and mData stays null, so init later binds nothing.
                            mData = list.get(0);
                            Log.w("detail", mData.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtils.showToast(BorrowDetailActivity_transfer.this, "亲，网络不给力，请稍后再试^_^");
                        }
                        // Counted down after the try block, so a parse failure still releases the
                        // latch and the page still gets built.
                        latch.countDown();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        Log.w("detail", "请求失败");
                        CommonUtils.showToast(BorrowDetailActivity_transfer.this, "亲，网络不给力，请稍后再试^_^");
                        latch.countDown();
                    }
                });


    }

    /**
     * Fetches the transfer detail by invest record id into mData_transfer. Only the success path
     * counts the latch down; the failure path only shows the error.
     */
    private void getTransfer_detail() {
        final HXHttpUtils mHttpUtils = new HXHttpUtils(this);
        mHttpUtils.toGetTransfer_detail(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                //获取用户数据信息
                try {
                    Gson gson = new Gson();
                    TransferDetailEntity entity = gson.fromJson(responseInfo.result, TransferDetailEntity.class);
                    mData_transfer = entity.getResult();
                    Log.w("transfer_detail", mData_transfer.toString());
                } catch (Exception e) {
                    mHttpUtils.showError();
                    e.printStackTrace();
                }
                latch.countDown();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.w("transfer_detail", s + "#err#");
                mHttpUtils.showError();
            }
        }, entities.getInvestRecordId() + "");

    }

    /**
     * Handles clicks from the page and from the confirm dialog's cancel image; dialog buttons go
     * to the other onClick overload.
     */
    @Override
    public void onClick(View v) {
        Dialog dialog;
        switch (v.getId()) {
            case R.id.borrow_detail_deadline_transfer:
                showQuestionMarkPopWindow(borrowDeadline);
                break;

case R.id.borrow_detail_unlogin_inveset_button:

    // The user object is read again at click time, so a login that finished after the page opened
    // is picked up.
    UserInfo info = HanXinApplication.getInstance().getUserInfo();
    if (info == null) {
        showLoginConfirmDialog();
    } else {
        // Both sources must say "0" to count as unverified; if either one marks the user verified,
        // the check passes.
        if ("0".equals(info.isUserName) && "0".equals(SPUtils.getField("isUserName"))){
            showDialogg(DIALOG_ID_OPENFUYOU);
            break;
        }
        // A balance of 0, or one below the buy amount, asks the user to top up. For example,
        // accountTotal 500 against "1000.0" gives 500 < 1000, so the charge dialog opens.
        if (info.accountTotal == 0 || info.accountTotal < Double.parseDouble(tv_transfer_money.getText().toString().trim() )) {
            showDialogg(DIALOG_ID_CONFIM_CHARGE);
            break;
        }
        else if ("0".equals(info.isBankCard) && "0".equals(SPUtils.getField("isBankCard"))) {
            showDialogg(DIALOG_ID_CONFIM_CHARGE);
            break;
        } else {
            showConfirmInvestDialog();
        }
    }
    break;
            case R.id.tv_borrowdetail_transfer_tip:
                showQuestionMarkPopWindow1(tv_borrowdetail_transfer_tip);
                break;

            case R.id.tv_transfer_charge:
                if (HanXinApplication.getInstance().getUserInfo() == null) {
                    showLoginConfirmDialog();
                } else {
                    charge();
                }
                break;

            case R.id.rl_original_detail:
                Intent intent = new Intent();
                intent.setClass(this, BorrowDetailActivityAll.class);
                // The borrow id is sent as an int, so it must be a decimal integer string, or
                // parseInt throws.
                intent.putExtra("borrow_result_all", Integer.parseInt(entities.getBorrowinfoid()));
                startActivity(intent);

                break;
            case R.id.tv_contract_transfer:
                Intent it = new Intent(this, WebViewActivity.class);

                // The contract page's query carries the invest record id, a transfer marker and
                // canUse, which is 0 if the checkout response has not arrived yet.
                it.putExtra("url",
                        "https://m.lender.example/#salesContract?productId=" + entities.getInvestRecordId() + "&isTransfer=1&canUseNum=" + canUse);
                startActivity(it);
                break;

            //  confirm dialog actions
            case R.id.common_dialog_cancel_button:
                // showDialogg stores the confirm dialog in this button's tag when it builds the
                // view holder.
                dialog = (Dialog) v.getTag();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;

        }


    }


    /**
     * Builds the first popup once, sized to its content, and places it over the anchor view on
     * each call.
     */
    private void showQuestionMarkPopWindow(View v) {
        if (mQuestionMarkPopupWindow == null) {
            View content = getLayoutInflater().inflate(R.layout.layout_popupwindow_transfer_mark, null);
            content.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                    return true;
                }
            });

            // Measuring with 0, which is MeasureSpec.UNSPECIFIED, lets the content take its
            // natural size, and that size becomes the popup's fixed width and height.
            content.measure(0, 0);
            int viewheight = content.getMeasuredHeight();
            mQuestionMarkPopupWindow = new PopupWindow(content.getMeasuredWidth(), viewheight);
            mQuestionMarkPopupWindow.setContentView(content);
            // Focusable so the back key reaches the content's key listener; that listener consumes
            // every key and closes the popup on back.
            mQuestionMarkPopupWindow.setFocusable(true);
            mQuestionMarkPopupWindow.setOutsideTouchable(true);
        }
        int height = mQuestionMarkPopupWindow.getHeight();
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // The popup's left edge sits a third of the way into the anchor, and its bottom sits a
        // third of the way down it. For example, an anchor at (100, 400) that is 90×60 with a 120
        // px popup gives x = 130 and y = 400 + 20 − 120 = 300.
        mQuestionMarkPopupWindow.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] + v.getWidth() / 3, location[1]
                + v.getHeight() / 3 - height);
    }

    private void dismissPopWindown() {
        if (mQuestionMarkPopupWindow != null && mQuestionMarkPopupWindow.isShowing()) {
            mQuestionMarkPopupWindow.dismiss();
        }
    }

    /**
     * Same construction as the first popup, but touches and keys on the content are consumed
     * without closing it, and it is not focusable.
     */
    private void showQuestionMarkPopWindow1(View v) {
        if (mQuestionMarkPopupWindow1 == null) {
            View content = getLayoutInflater().inflate(R.layout.layout_popupwindow_transfer_mark1, null);
            content.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            content.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    }
                    return true;
                }
            });

            content.measure(0, 0);
            int viewheight = content.getMeasuredHeight();
            mQuestionMarkPopupWindow1 = new PopupWindow(content.getMeasuredWidth(), viewheight);
            mQuestionMarkPopupWindow1.setContentView(content);
            mQuestionMarkPopupWindow1.setFocusable(false);
            mQuestionMarkPopupWindow1.setOutsideTouchable(true);
        }
        int height = mQuestionMarkPopupWindow1.getHeight();
        int[] location = new int[2];
        v.getLocationInWindow(location);

        // x is half of the anchor's centre x, for example left 200 and width 100 give (200 + 50) /
        // 2 = 125; y follows the same rule as the first popup.
        mQuestionMarkPopupWindow1.showAtLocation(v, Gravity.TOP | Gravity.LEFT, (location[0] + v.getWidth() / 2) / 2, location[1]
                + v.getHeight() / 3 - height);
    }

    private void dismissPopWindown1() {
        if (mQuestionMarkPopupWindow1 != null && mQuestionMarkPopupWindow1.isShowing()) {
            mQuestionMarkPopupWindow1.dismiss();
        }
    }

    /**
     * 创建各中Dialog
     */
    private Dialog createDialog(int id) {
        // For the five ids handled below, any cached dialog is replaced by a new one. For other
        // ids, including DIALOG_ID_INVEST_CONFIRM, the cached value, possibly null, is returned
        // unchanged, and showDialogg builds those.
        Dialog dialog = mDialogMap.get(id);

        Resources res = getResources();
        switch (id) {
            case DIALOG_ID_UN_LOGIN:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_unlogin_message),
                        res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
                break;

            case DIALOG_ID_OPENFUYOU:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_message_open_fuyou),
                        res.getString(R.string.register_successful_establish_account), true);
                break;

            case DIALOG_ID_CONFIM_CHARGE:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_confirm_charge_positive), true);
                break;

            case DIALOG_ID_NEWER_NOT_PERMIT:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_borrow_privilege_for_newer),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive), true);
                break;

            case DIALOG_ID_NON_ENOUGH_BORROW:
                dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_borrow_complete_message),
                        res.getString(R.string.borrow_detail_dialog_borrow_complete_positive), true);
                break;
        }

        // Cached so that showDialogg reuses the dialog and onClick(DialogInterface, int) can
        // recognise it by identity.
        if (dialog != null) {
            mDialogMap.put(id, dialog);
        }
        return dialog;
    }

    /**
     * 显示某一个Dialog
     */
    private void showDialogg(int id) {
        // Looks in the cache first, so each dialog is built once per activity and then shown
        // again.
        Dialog dialog = mDialogMap.get(id);
        if (dialog == null) {
            dialog = createDialog(id);
        }
        switch (id) {
            case DIALOG_ID_INVEST_CONFIRM:
                View contentView;
                if (dialog == null) {
                    // First request: builds the SMS confirmation dialog from its layout and caches
                    // it at once.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                    contentView = getLayoutInflater().inflate(R.layout.layout_dialog_borrow_detail_invest_confirm, null);
                    builder.setView(contentView);
                    dialog = builder.create();

                    mDialogMap.put(id, dialog);
                } else {
                    // Later requests find the content by the container id, so the holder tagged on
                    // the first inflated view is found again only if that id belongs to the same
                    // view.
                    contentView = dialog.findViewById(R.id.borrow_detail_invest_confirm_container);
                }

                // The holder sits in the view's tag, so the listeners and the timer are set up
                // only on the first build.
                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) contentView.getTag();
                if (holder == null) {
                    holder = new ConfirmInvestDialogViewHolder();

                    contentView.setTag(holder);

                    //cancel
                    holder.cancel = (ImageView) contentView.findViewById(R.id.common_dialog_cancel_button);
                    holder.cancel.setOnClickListener(this);
                    // The onClick cancel branch reads this tag to know which dialog to dismiss.
                    holder.cancel.setTag(dialog);

                    //invest
                    holder.investBtn = (Button) contentView.findViewById(R.id.borrow_detail_invest_confirm_invest_btn);

                    //中间的短信布局
                    holder.mobile = (TextView) contentView.findViewById(R.id.borrow_detail_invest_confirm_content_mobile);
                    holder.smsCodeBtn = (Button) contentView.findViewById(R.id.borrow_detail_invest_confirm_btn_smscode);
                    // 60 s in 1 s steps; the timer is kept in a field because the request
                    // callbacks below cancel it.
                    time = new TimeCount(60000, 1000, holder.smsCodeBtn);


                    /**
                     * 获取短信验证码
                     */
                    holder.smsCodeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The phone number comes from stored preferences, not from the user
                            // object.
                            final String tel = SPUtils.getField("phoneNumber");

                            final HXHttpUtils utils = new HXHttpUtils(BorrowDetailActivity_transfer.this);
                            //1 先去获取ip地址
                            utils.getIp(new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    Log.i("ip成功", responseInfo.result);
                                    JSONObject obj;
                                    try {
                                        obj = new JSONObject(responseInfo.result.toString());
                                        int code = obj.getInt("code");
                                        String address = obj.getString("address");
                                        //2 用获取的ip地址去获取ipkey
                                        utils.getipkeys(new RequestCallBack<String>() {
                                            @Override
                                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                                Log.i("ipkey成功", responseInfo.result);
                                                JSONObject obj;
                                                try {
                                                    obj = new JSONObject(responseInfo.result.toString());
                                                    int code = obj.getInt("code");
                                                    String result = obj.getString("result");
                                                    //3 用获取的ipkey去获取短信验证码
                                                    utils.getSms(new RequestCallBack<String>() {
                                                        @Override
                                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                                            Log.i("短信成功", responseInfo.result);
                                                            JSONObject obj;
                                                            try {
                                                                obj = new JSONObject(responseInfo.result.toString());
                                                                int code = obj.getInt("code");
                                                                String message = obj.getString("message");
                                                                // The server's message is shown whatever code came
                                                                // back.
                                                                CommonUtils.showToast(BorrowDetailActivity_transfer.this, message);
                                                            } catch (JSONException e) {
                                                                utils.showError();
                                                                e.printStackTrace();
                                                            }

                                                        }

                                                        @Override
                                                        public void onFailure(HttpException e, String s) {
                                                            Log.i("短信失败", s);
                                                            utils.showError();
                                                        }
                                                    }, tel, result);

                                                } catch (JSONException e) {
                                                    utils.showError();
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(HttpException e, String s) {
                                                Log.i("短信失败", s);
                                                utils.showError();
                                            }
                                        }, address);
                                    } catch (JSONException e) {
                                        utils.showError();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    Log.i("ip失败", s);
                                    utils.showError();
                                    // Only an address failure stops the countdown, and calling
                                    // onFinish straight after cancel re-enables the button and
                                    // sets its retry text at once.
                                    time.cancel();
                                    time.onFinish();
                                }
                            });
                            // The countdown starts right after the first request is sent, so the
                            // button stays disabled for 60 s even when a later step of sending
                            // fails.
                            time.start();
                        }
                    });
                    holder.smsCodeContent = (FormatEditText) contentView.findViewById(R.id.borrow_detail_invest_confirm_content_smscode);
                    // The listener is given the code field; the purchase is sent from its
                    // onSuccessClick callback.
                    holder.investBtn.setOnClickListener(new FormatEditText.ConfirmClickListener(holder.smsCodeContent) {
                        @Override
                        public void onSuccessClick(View v) {
                            // The dialog and holder are looked up again from the cache, so the
                            // purchase goes ahead only while the confirm dialog is actually
                            // showing.
                            Dialog investConfirmDialog = mDialogMap.get(DIALOG_ID_INVEST_CONFIRM);
                            if (investConfirmDialog != null && investConfirmDialog.isShowing()) {
                                ConfirmInvestDialogViewHolder holder = (ConfirmInvestDialogViewHolder) investConfirmDialog
                                        .findViewById(R.id.borrow_detail_invest_confirm_container).getTag();
                                if (holder != null) {
                                    // Sends the listing's invest record id with the trimmed SMS
                                    // code.
                                    investUnChecked(entities.getInvestRecordId() + "", CommonUtils.toTrimedString(holder.smsCodeContent.getText()));// 短信验证码
                                }
                            }
                        }
                    });
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                // Runs on every show, so a code typed earlier is cleared and the masked phone
                // number is refreshed.
                bindConfirmInvestDialog(holder);

                break;

            default:
                // Every other id just shows its dialog, if there is one, when it is not already
                // visible.
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
                break;
        }
    }

    /**
     * Views of the confirm dialog, kept in the content view's tag so the listeners are wired only
     * once.
     */
    private static class ConfirmInvestDialogViewHolder {
        ImageView cancel;
        Button investBtn;

        TextView mobile;
        Button smsCodeBtn;
        FormatEditText smsCodeContent;
    }

    /**
     * Needs a logged-in user, since the phone number is read from the user object; the buy path
     * checks that before this dialog can open.
     */
    private void bindConfirmInvestDialog(ConfirmInvestDialogViewHolder holder) {
        holder.smsCodeContent.setText("");
        holder.mobile.setText(CommonUtils.fuzzyCharSequence(HanXinApplication.getInstance().getUserInfo().phoneNumber));
        mayBeginEnableTimer(holder.smsCodeBtn, getResources().getString(R.string.register_send_sms_code));
    }

    /**
     * Refreshes funds on every resume, for example after returning from a top-up. After the first
     * time the latch is already at zero, and further countDown calls do nothing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        realRefresh1();
    }


    /**
     * Sends the purchase with a progress spinner. A network error closes all dialogs; code "9999"
     * keeps the confirm dialog open and shows the server message; any other code, including a
     * missing one, which optString turns into "", counts as success.
     */
    private void investUnChecked(String id, String smsCode) {
        showProgress("抢购中");
        NetWorkUtils.investBorwowTransfer(HanXinApplication.getInstance().getUserInfo().userId, id, smsCode,
                new IAsyncResultCallback<String>() {
                    @Override
                    public void onError(int error) {
                        hideProgress();
                        hideAllDialog();
                        CommonUtils.showToast(BorrowDetailActivity_transfer.this, R.string.error_message_network_error);
                    }

                    @Override
                    public void onResult(String result) {
                        Log.w("transfers", result.toString());
                        try {
                            JSONObject o = new JSONObject(result);
                            String code = o.optString("code");
                            String message = o.optString("message");
                            // "9999" is the only code treated as a refusal, so the user can
                            // correct the SMS code and submit again.
                            if ("9999".equals(code)) {
                                CommonUtils.showToast(BorrowDetailActivity_transfer.this, message);

                            } else {
                                // Dialogs are closed before the page is swapped, so none is left
                                // over the success summary.
                                hideAllDialog();
                                showSuccessfullyPage();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showToast(BorrowDetailActivity_transfer.this, R.string.error_message_network_error);
                        }
                        // Reached after every result, including a parse failure, so the spinner
                        // never stays up.
                        hideProgress();
                    }

                    @Override
                    public boolean isWeakReferenced() {
                        return false;
                    }

                    @Override
                    public void onPartResult(int percent, String result) {

                    }
                });
    }

    /**
     * Dismisses every cached dialog that is showing; the entries stay cached for reuse.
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
     * Builds the same dialog as createDialog's DIALOG_ID_UN_LOGIN case under the same cache key,
     * so the positive-button handler still recognises it.
     */
    private void showLoginConfirmDialog() {
        Dialog dialog = mDialogMap.get(DIALOG_ID_UN_LOGIN);

        if (dialog == null) {
            Resources res = getResources();
            dialog = createCommonDialog(res.getString(R.string.borrow_detail_dialog_unlogin_message),
                    res.getString(R.string.borrow_detail_dialog_unlogin_positive_invest), true);
            mDialogMap.put(DIALOG_ID_UN_LOGIN, dialog);
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    /**
     * Builds a styled two-button dialog. Both buttons report to this activity, which tells dialogs
     * apart only by instance, so the caller must cache the result under its id.
     */
    private Dialog createCommonDialog(String info, String positiveLabel, boolean showCancel) {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);

        Resources res = getResources();
        // Every common dialog gets the same title text from a shared string resource.
        SpannableString title = new SpannableString(res.getString(R.string.retrive_password_dialog_title));
        title.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrowdetail_dialog_common_titlte_size), false, res
                        .getColor(R.color.borrow_detail_dialog_title_color)), 0, title.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setTitle(title);

        SpannableString message = new SpannableString(info);
        message.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_message_size), false, res
                        .getColor(R.color.borrow_detail_dialog_message_color)), 0, message.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setMessage(message);

        SpannableString negative = new SpannableString(res.getString(R.string.borrow_detail_dialog_unlogin_navigative_cancel));
        negative.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false, res.getColor(R.color.borrow_detail_dialog_navigative_color)),
                0, negative.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The negative button also goes to this activity, but onClick(DialogInterface, int) acts
        // only on BUTTON_POSITIVE.
        builder.setNegative(negative, this);


        SpannableString positive = new SpannableString(positiveLabel);
        positive.setSpan(
                new ColorSizeSpan(res.getDimensionPixelOffset(R.dimen.borrow_detail_dialog_btn_size), false, res.getColor(R.color.borrow_detail_dialog_positive_color)),
                0, positive.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setPositive(positive, this);
        builder.setShowCancleImage(false);
        builder.setCancelable(true);
        Dialog result = builder.build();

        // Tapping outside cancels the dialog, the same as the cancelable flag above.
        result.setCanceledOnTouchOutside(true);
        return result;
    }

    /**
     * Dispatches positive-button presses by comparing the dialog against the cached instances; a
     * dialog missing from the cache matches nothing and does nothing.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The not-enough and not-permitted dialogs both send the user on to the product
                // list.
                if ((dialog == mDialogMap.get(DIALOG_ID_NON_ENOUGH_BORROW))
                        || (dialog == mDialogMap.get(DIALOG_ID_NEWER_NOT_PERMIT))) {
                    HanXinWealthyActivity.showProduct(this);
                } else if (dialog == mDialogMap.get(DIALOG_ID_UN_LOGIN)) {
                    HanXinAccountActivity.signInCommon(this);
                } else if (dialog == mDialogMap.get(DIALOG_ID_OPENFUYOU)) {
                    Intent it = new Intent(this, RealNameActivity.class);
                    this.startActivity(it);
                } else if (dialog == mDialogMap.get(DIALOG_ID_CONFIM_CHARGE)) {
                    // Refreshes funds, then opens the top-up flow 500 ms later. charge reads the
                    // stored flags, and the delay does not wait for the refresh response.
                    realRefresh1();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            charge();
                        }
                    }, 500);
                }
                break;

        }
    }

    /**
     * 刷新用户资金信息
     */
    private void realRefresh1() {

        // The user id comes from stored preferences; the response replaces the stored login info.
        String userId = SPUtils.getField("userId");
        //获取用户数据信息
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The stored fields are updated first, because the balance text below reads
                // AccountTotal back from storage.
                SPUtils.saveUserLoginInfo(responseInfo.result);
                HanXinApplication.getInstance().requestRefreshAccount();

                UserInfo mUserInfo1 = HanXinApplication.getInstance()
                        .getUserInfo();
                Log.s(TAG,"刷新转让标"+responseInfo.result+"##"+SPUtils.getField("AccountTotal")+"##"+(mUserInfo1 == null ? "- -" :
                        mUserInfo1.accountTotal));
                // Before the latch opens, the layout is not installed and this view is null, so
                // the text is set only once the page exists.
                if (findViewById(R.id.tv_avi_money) != null) {
                    ((TextView) findViewById(R.id.tv_avi_money))
                            .setText("您的可用余额:" + (mUserInfo1 == null ? "- -" :
                                    SPUtils.getField("AccountTotal"))
                                    + "元");
                }

                // This counts as the second latch count on the first call. Later calls leave the
                // count at zero.
                latch.countDown();

            }

            @Override
            public void onFailure(HttpException error, String msg) {
                CommonUtils.showToast(BorrowDetailActivity_transfer.this, R.string.error_message_network_error);
                latch.countDown();

            }


        }, userId);

    }

    /**
     * Replaces the page with a summary of the purchase and turns the title bar into the result
     * title with no back navigation.
     */
    public void showSuccessfullyPage() {
        // The tip popup is anchored to a view that is about to be removed, so it is closed first.
        dismissPopWindown1();
        // Clears the detail page; the success layout is then inflated into the same container.
        mContentView.removeAllViews();

        View pageContainer = getLayoutInflater().inflate(R.layout.layout_fragment_borrow_transfer_successful, mContentView);
        TransferEntity.ResultEntity.ListsEntity data = entities;
        Resources res = getResources();

        DecimalFormat percentFormat = new DecimalFormat("#0.##%");
        DecimalFormat moneyFormat = new DecimalFormat(",##0.00");

        String yuan = res.getString(R.string.common_one_yuan);

        ListView labelListView = (ListView) pageContainer.findViewById(R.id.borrow_detail_successfull_label_container);

        // Six rows: title, original rate, remaining days, pay method, buy amount and expected
        // income, with the amounts followed by the currency string.
        BorrowDetailFragment_current.SuccessfulLabelItemAdapter adapter = new BorrowDetailFragment_current.SuccessfulLabelItemAdapter(
                new BorrowDetailFragment_current.DataItem(res.getString(R.string.borrow_detail_successfull_label_name), data.getBorrowInfoTitle()),
                new BorrowDetailFragment_current.DataItem(res.getString(R.string.borrow_detail_successfull_label_year_rate), data.getCost() + "%"),
                new BorrowDetailFragment_current.DataItem("剩余期限 ：", data.getTransferDays() + "天"),
                new BorrowDetailFragment_current.DataItem(res.getString(R.string.borrow_detail_successfull_label_back_method),
                        mData.getPayMethodId() == 3 ? "等额本息" : "一次性还本付息"),
                new BorrowDetailFragment_current.DataItem("投资金额 : ", data.getBuyAmount() + yuan),
                new BorrowDetailFragment_current.DataItem(res.getString(R.string.borrow_detail_successfull_label_income_expect),
                        data.getProspective() + yuan));
        labelListView.setAdapter(adapter);

        // The title is reset before the new one is set, so the transfer title from initTitle is
        // replaced.
        getTitleBar().resetTitle();
        getTitleBar().setStartNavigationVisible(false);
        getTitleBar().setTextTitle(R.string.borrow_detail_result_title);
    }

    /**
     * Opens the top-up screen, with code "2" when a card is bound and "1" when not. An unverified
     * user gets a prompt to verify first.
     */
    private void charge() {
        String isUserName = SPUtils.getField("isUserName");
        String isBankCard = SPUtils.getField("isBankCard");
        // Both flags come from stored preferences, not from the user object.
        if (UserInfo.isUserName(isUserName)) {
            // 已实名认证
            if (UserInfo.isBankCard(isBankCard)) {
                // 已绑定银行卡
                Intent intent = new Intent(this, BindedCardToChargeActivity.class);
                intent.putExtra("code", "2");
                startActivity(intent);
            } else {
                // 未绑定银行卡
                Intent intent = new Intent(this, BindedCardToChargeActivity.class);
                intent.putExtra("code", "1");
                startActivity(intent);
            }
        } else if (!UserInfo.isUserName(isUserName) && "0".equals(isUserName)) {
            // 未实名认证
            final CustomDialogBuilder builder = new CustomDialogBuilder(this);
            builder.setTitle("提示");
            builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
            builder.setPositive("立即认证", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(BorrowDetailActivity_transfer.this, RealNameActivity.class);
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
            // This dialog is built on each call and is not cached, so the positive-button handler
            // above never sees it.
            builder.build().show();

        }
    }

    /**
     * 查看账户信息
     */
    public void showAccount(View view) {
        // The View parameter matches the signature Android needs for a layout onClick handler.
        HanXinWealthyActivity.showAccount(this);

    }

    /**
     * 查看更多债券
     */
    public void continueInvest(View view) {
        // Same View signature as showAccount, so a layout can call it directly.
        HanXinWealthyActivity.showProduct(this);
    }

    /**
     * Drives the SMS button: disabled with a seconds countdown while running, then re-enabled with
     * the retry text.
     */
    private class TimeCount extends CountDownTimer {
        Button smsCodeBtn;

        public TimeCount(long millisInFuture, long countDownInterval, Button smsCodeBtn) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
            this.smsCodeBtn = smsCodeBtn;
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // Also called by hand after cancel when the address request fails, to re-enable the
            // button at once.
            smsCodeBtn.setClickable(true);
            smsCodeBtn.setEnabled(true);
            smsCodeBtn.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            smsCodeBtn.setClickable(false);
            smsCodeBtn.setEnabled(false);
            // Shows whole seconds left, rounded down, for example 59,400 ms shows "59秒后重发".
            smsCodeBtn.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }

}
