/*
 * Shows the signed-in user's account summary as one list row: total, available and frozen amounts,
 * accumulated profit, current and fixed holdings, a coupon count and a transferable-item count.
 * Whenever the fragment becomes visible, it reloads the stored user info and sends three count
 * requests. Their results land in the fields totalItem, canUseNum and not_used, and each success
 * calls notifyDataSetChanged so that AccountPropertyItem.bindView reads those fields and the
 * application's UserInfo again. Taps on the buttons and rows inside that item all go to onClick,
 * which picks a page by view id. List-level row taps pick one by the row's icon id.
 */
package com.briletor.platform.account_login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.MessageActivity;
import com.briletor.platform.MoreInfoActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_wealth.BindCardToChargeActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.account_wealth.WithdrawActivity;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.common.TypedActivityFragment;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.TradeEntity;
import com.briletor.platform.model.TransferRecordEntity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.product.TransferActivity;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.ui.CountView;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.MutilSpannedTextView;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户信息
 */
public class MyAcountInfoFragment extends TypedActivityFragment<HanXinWealthyActivity> implements View.OnClickListener {
    /** log标签 */
    private static final String TAG = "MyAcountInfoFragment";
    /** 上下文实例 */
    private Context mContext = getCustomActivity();
    /** listview的适配器 */
    private MultipleViewAdapter mAdapter;
    /** 列表 */
    private ListView mListView;
    /** 用户信息 */
    private UserInfo userinfo;
    /** 用户信息更新的回调 */
    private UserInfoChangeObserver mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter() {
        // Called by the application after it is registered in onCreateView; redraws with whatever
        // adapter init last built.
        @Override
        public void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo) {
            // 如果账户信息跟新的时候直接刷新
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
    /** 问号处的窗口 */
    private PopupWindow mQuestionMarkPopupWindow;
    /** 可转让项目数量 */
    private int totalItem = 0;
    /** 可用优惠卷数量 */
    private int canUseNum = 0;
    /**
     * Count of entries from getAvailableGolden whose experienceStatus is "not_used"; bindView adds
     * it to canUseNum for the coupon text.
     */
    private int not_used = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout's root is itself the ListView, so inflating with no parent and casting the
        // root gives the list directly.
        View rootView = inflater.inflate(R.layout.layout_fragment_mutil_list,null);
        mListView = (ListView)rootView;
        // Paired with the removal in onDestroyView, so the observer is only registered while this
        // view exists.
        HanXinApplication.getInstance().addUserInfoChangeObserver(mUserInfoChangeObserver);
        init(mListView);
        return rootView;
    }

    /**
     * Loads user info for the userId kept in SPUtils and stores the raw response. It then asks the
     * application to refresh the account and rebuilds the list through init. The getCustomActivity
     * null checks cover callbacks that arrive after the fragment has left its activity.
     */
    private void realRefresh() {
        String userId = SPUtils.getField("userId");
        HXHttpUtils.toRefreshUserInfo(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                SPUtils.saveUserLoginInfo(responseInfo.result);
                //刷新用户信息
                HanXinApplication.getInstance().requestRefreshAccount();
                Log.s(TAG, "刷新用户信息" + responseInfo.result);
                if(getCustomActivity() != null) getCustomActivity().hideProgress();
                // Rebuilding here lets the amounts in bindView pick up the user info that was just
                // saved.
                init(mListView);
            }

            @Override
            public void onFailure(HttpException e,String s) {
                if(getCustomActivity() != null) getCustomActivity().hideProgress();
                // On failure the progress is still hidden and the list is rebuilt from whatever
                // user info the application already holds.
                init(mListView);
            }
        }, userId);
    }

    /**
     * Reads "totalRows" from the response as the number of usable coupons; optInt gives 0 when the
     * key is missing. A malformed body keeps the previous count and shows the error.
     */
    private void getAvailableCoupon() {
        HXHttpUtils http = new HXHttpUtils(getCustomActivity());
        http.getAvailableCoupon_Acount(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("getCoupon", responseInfo.result);
                try {
                    JSONObject jo = new JSONObject(responseInfo.result.toString());
                    canUseNum = jo.optInt("totalRows");
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    http.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                http.showError();
            }
        }, SPUtils.getField("userId"));
    }
    /**
     * Last result list parsed by getAvailableGolden; only that method's counting loop reads it.
     */
    List<TradeEntity.ResultEntity> entity1;

    /**
     * Counts how many returned entries are still "not_used". For example, statuses "not_used",
     * "used", "not_used" give not_used = 2. A null list or a null status throws inside the try, so
     * the error is shown and the previous count stays.
     */
    private void getAvailableGolden() {
        HXHttpUtils http = new HXHttpUtils(getCustomActivity());
        http.getAvailableGolden(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("getGolden", responseInfo.result);
                try {
                    Gson gson = new Gson();
                    TradeEntity tradeEntity = gson.fromJson(responseInfo.result, TradeEntity.class);
                    entity1 = tradeEntity.getResult();
                    int noUsed = 0;
                    for(TradeEntity.ResultEntity entity2 : entity1){
                        if(entity2.getExperienceStatus().equals("not_used")){
                            noUsed++;
                        }
                    }
                    // The field is written only after the loop finishes, so a half-counted value
                    // is never drawn.
                    not_used = noUsed;
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    http.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                http.showError();
            }
        }, SPUtils.getField("userId"));
    }

    /**
     * Gets the transfer record total for the current user and keeps only getTotalRows in
     * totalItem. With no user info it returns at once and the previous count stays on screen.
     */
    public void downTransferRecord() {
        UserInfo info = HanXinApplication.getInstance().getUserInfo();
        if (info == null) return;
        HXHttpUtils http = new HXHttpUtils(getCustomActivity());
        http.toGetTransferRecord(new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w("GetTransferRecord", responseInfo.result);
                try {
                    Gson gson = new Gson();
                    TransferRecordEntity entity = gson.fromJson(responseInfo.result, TransferRecordEntity.class);
                    totalItem = entity.getResult().getTotalRows();
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    http.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Unlike the coupon and golden requests, a failure here is only logged; no error
                // is shown and totalItem is left as it was.
                Log.w(TAG, ""+msg);
            }

        }, info.userId, 6,1,1);
    }

    /**
     * 请求结果
     */
    @Override
    public void onAsyncResult(Result result, int commandId) {
        super.onAsyncResult(result, commandId);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away so that user info changes stop reaching this
        // fragment's list. It also hides any progress that the charge click may have left showing.
        HanXinApplication.getInstance().removeUserInfoChangeObserver(mUserInfoChangeObserver);
        if(getCustomActivity() != null) getCustomActivity().hideProgress();
        super.onDestroyView();
    }

    /**
     * 初始化账户基本信息内容
     **/
    private void init(View rootView) {
        final Resources res = rootView.getResources();
        if(getActivity() != null) mAdapter = new MultipleViewAdapter(getActivity());
        res.getDimensionPixelOffset(R.dimen.account_info_spacer_height);
        mAdapter.add(new AccountPropertyItem());
        userinfo = HanXinApplication.getInstance().getUserInfo();
        final DecimalFormat mFormat = new DecimalFormat(",##0.00");
        mListView.setAdapter(mAdapter);
        // Each call replaces the list's adapter and item listener with new ones holding a single
        // AccountPropertyItem.
        mListView.setOnItemClickListener(new FastTabLimitedItemClickListener(){
            @Override
            public void onRealItemClick(AdapterView<?> parent, View v, int position, long id) {
                Object maybeInfo = parent.getItemAtPosition(position);
                Intent intent;
                // Only rows that are InfoItem carry a destination; taps on any other row do
                // nothing.
                if (maybeInfo instanceof MultipleViewAdapter.InfoItem) {
                    MultipleViewAdapter.CommonInfo info = ((MultipleViewAdapter.InfoItem) maybeInfo).info;
                    // The row's icon drawable id doubles as its identity, so two rows that share
                    // an icon would open the same page.
                    switch (info.iconId) {
                        case R.drawable.account_info_detail:{
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            // Web pages open in WebViewActivity, which receives the page address
                            // in the "url" extra.
                            intent.putExtra("url", "https://m.sample-bank.example/#/tradeRecord");
                            getActivity().startActivity(intent);
                            break;
                        }
                        case R.drawable.account_info_broker 		:{
                            intent = new Intent(getActivity(), BrokerActivity.class);
                            getActivity().startActivity(intent);
                            break;
                        }
                        case R.drawable.account_info_vip_info:{
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", "https://m.sample-bank.example/#/userProfile");
                            getActivity().startActivity(intent);
                            break;
                        }
                        case R.drawable.account_info_detail_safty:{
                            intent = new Intent(getActivity(), SafetyCenterActivity.class);
                            getActivity().startActivity(intent);
                            break;
                        }
                        case R.drawable.hjb:{
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", "https://m.sample-bank.example/#/currentProductInfoSummary");
                            getActivity().startActivity(intent);
                            break;
                        }
                        case R.drawable.dqlc:{
                            intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("url", "https://m.sample-bank.example/#/productInvestRecordList");
                            getActivity().startActivity(intent);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });
    }
    /**
     * Sends command 522 through the application's dispatcher with the phone number and userId,
     * with this fragment as the receiver. It does nothing when no user info is held.
     */
    public void requestRefreshAccountInfo() {
        UserInfo mInfo = HanXinApplication.getInstance().getUserInfo();
        if (mInfo != null) {
            CommandDispatcher dispatcher=HanXinApplication.getInstance().getCommandDispatcher();
            dispatcher.dispatch(522, this, mInfo.phoneNumber, mInfo.userId);
        }
    }

    /**
     * onResume does not run when a fragment is only shown or hidden, so this path repeats the same
     * refresh set when the fragment is shown again. It also resets the title bar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!hidden) {
            refreshEndNavigation();
            realRefresh();
            Log.s(TAG,"onHiddenChanged");
            downTransferRecord();
            getAvailableCoupon();
            getAvailableGolden();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onUiResult(int commandId) {
        super.onUiResult(commandId);
        // Redraws the current adapter after any UI result passed to the base class.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        Log.s(TAG,"onstart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(!isHidden()){
            realRefresh();
            Log.s(TAG,"onResume");
            downTransferRecord();
            getAvailableCoupon();
            getAvailableGolden();
        }
    }

    /**
     * 刷新尾部导航栏
     */
    private void refreshEndNavigation() {
        //获取所属的activity
        HanXinWealthyActivity context = getCustomActivity();
        // Resets the activity's title first, then sets the name text and hides the bar. The text
        // is therefore in place even though the bar stays hidden here.
        context.resetTitle();
        //获取标题栏
        TitleBarView titleBar = context.getTitleBar();
        String title = "";
        //根据用户是否登录设置标题
        HanXinApplication application = HanXinApplication.getInstance();
        // Relies on getUserInfo being non-null whenever isLogin returns true.
        if (application.isLogin()) {
            title = application.getUserInfo().userName;
        }
        titleBar.setTextTitle(title);
        titleBar.setVisibility(View.GONE);
    }


    /**
     * Title setup happens once the activity exists; refreshEndNavigation needs getCustomActivity
     * to be non-null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        //设置尾部导航栏
        refreshEndNavigation();
        Log.s(TAG,"onactivityCreate");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Every click, whatever the view, first asks the application to refresh the account.
        HanXinApplication.getInstance().requestRefreshAccount();
        // This local shadows the userinfo field; each branch that needs it reads it again from the
        // application.
        final UserInfo userinfo;
        switch (v.getId()) {
            case R.id.message:{
                Intent intent = new Intent(getCustomActivity(), MessageActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.setting:{
                Intent intent = new Intent(getCustomActivity(), MoreInfoActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.account_info_withdraw:{
                userinfo = HanXinApplication.getInstance().getUserInfo();
                String userType = SPUtils.getCategory("category");
                String isUserName = SPUtils.getField("isUserName");
                String isBankCard = SPUtils.getField("isBankCard");
                String isPassword = SPUtils.getField("isPassword");
                // The real-name and bank-card flags come from SPUtils and are checked with
                // UserInfo's helpers. If both pass, the withdraw page opens.
                if(UserInfo.isUserName(isUserName)) {
                    if(UserInfo.isBankCard(isBankCard)) {
                        Intent intent=new Intent(getActivity(),WithdrawActivity.class);
                        startActivity(intent);
                    } else {
                        // Opens card binding only when both the stored flag and the in-memory
                        // UserInfo flag are "0"; if the two disagree, the tap does nothing.
                        if(("0").equals(isBankCard) && ("0").equals(userinfo.isBankCard)){
                            Intent intent = new Intent(getActivity(),BindCardToChargeActivity.class);
                            startActivity(intent);
                        }
                    }
                } else{
                    if(!UserInfo.isUserName(isUserName)) {
                        // The real-name prompt also needs both sources to say "0"; otherwise no
                        // dialog appears.
                        if(("0").equals(isUserName) && ("0").equals(userinfo.isUserName)){
                            CustomDialogBuilder builder = new CustomDialogBuilder(getCustomActivity());
                            builder.setTitle("提示");
                            builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，提现前请进行实名认证!");
                            builder.setPositive("立即认证", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    Intent intent = new Intent(getCustomActivity(), RealNameActivity.class);
                                    // The "withdraw" flag marks this entry into RealNameActivity;
                                    // the charge path passes "charge" instead.
                                    intent.putExtra("flag", "withdraw");
                                    startActivity(intent);
                                }
                            });
                            builder.setNegative("取消", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.build().show();
                        }
                    }
                }
                break;
            }
            case R.id.account_info_charge:{
                userinfo = HanXinApplication.getInstance().getUserInfo();
                String userType = SPUtils.getCategory("category");
                String isUserName = SPUtils.getField("isUserName");
                String isBankCard = SPUtils.getField("isBankCard");
                if(UserInfo.isUserName(isUserName)) {
                    if(UserInfo.isBankCard(isBankCard)) {
                        // Shows progress and starts realRefresh, whose callbacks hide it again.
                        // The charge page with code "2" opens right away without waiting for the
                        // refresh.
                        getCustomActivity().showProgress(getString(R.string.draging_list_header_refreshing));
                        realRefresh();
                        Intent mIntent = new Intent(getActivity(),BindedCardToChargeActivity.class);
                        mIntent.putExtra("code", "2");
                        startActivity(mIntent);
                    } else {
                        // An unbound card whose flags are both "0" opens the same charge activity,
                        // with code "1" instead of "2".
                        if(("0").equals(isBankCard) && ("0").equals(userinfo.isBankCard)){
                            Intent intent = new Intent(getActivity(),BindedCardToChargeActivity.class);
                            intent.putExtra("code", "1");
                            startActivity(intent);
                        }
                    }
                } else{
                    // Same two-source check as the withdraw path, written in the opposite order.
                    if(("0").equals(userinfo.isUserName) && ("0").equals(isUserName)) {
                        CustomDialogBuilder builder = new CustomDialogBuilder(getCustomActivity());
                        builder.setTitle("提示");
                        builder.setMessage("您尚未完成实名认证，为了保障您的账户安全及投资收益，充值前请进行实名认证!");
                        builder.setPositive("立即认证", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                Intent intent = new Intent(getCustomActivity(), RealNameActivity.class);
                                intent.putExtra("flag", "charge");
                                startActivity(intent);
                            }
                        });
                        builder.setNegative("取消", new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.build().show();
                    }
                }
                break;
            }
            case R.id.account_property_in_all_label: {
                // 显示问号处的说明窗口
                showQuestionMarkPopWindow(v);
                break;
            }
            // These row ids mirror the list-level icon routes in init, for the rows drawn inside
            // the property item.
            case R.id.rl_jyjl:{
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://m.sample-bank.example/#/tradeRecord");
                getActivity().startActivity(intent);
                break;
            }
            case R.id.rl_wyzr:{
                Intent intent = new Intent(getActivity(), TransferActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.rl_hqlc:{
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://m.sample-bank.example/#/currentProductInfoSummary");
                getActivity().startActivity(intent);
                break;
            }
            case R.id.rl_dqlc:{
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://m.sample-bank.example/#/productInvestRecordList");
                getActivity().startActivity(intent);
                break;
            }
            case R.id.rl_wdyh:{
                Intent intent = new Intent(getCustomActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://m.sample-bank.example/#myPrivilege");
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * The popup is built on the first call and reused after that. Its content is measured
     * unconstrained, so the window takes the content's natural width and height.
     */
    private void showQuestionMarkPopWindow(View v) {
        // 1.获取布局
        int height = 0;
        // Height must be known before showing, because the popup is placed by its bottom edge
        // rather than its top.
        if (mQuestionMarkPopupWindow == null) {
            View myAccountItemQuestionMark = getActivity().getLayoutInflater().inflate(
                    R.layout.layout_popupwindow_account_question_mark, null);
            // 点击窗口内容关闭
            myAccountItemQuestionMark.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissPopWindown();
                    // Any touch on the popup content closes it and consumes the event.
                    return true;
                }

            });

            // 按系统返回键关闭
            myAccountItemQuestionMark.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissPopWindown();
                    }
                    // Returns true for every key, so all keys are consumed while the popup has
                    // focus, not only back.
                    return true;
                }
            });
            myAccountItemQuestionMark.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height = myAccountItemQuestionMark.getMeasuredHeight();
            // 2,实例化一个PopupWindow
            mQuestionMarkPopupWindow = new PopupWindow(myAccountItemQuestionMark.getMeasuredWidth(), height);
            mQuestionMarkPopupWindow.setContentView(myAccountItemQuestionMark);

            // Focus is what lets key events reach the content's key listener.
            mQuestionMarkPopupWindow.setFocusable(true);
            mQuestionMarkPopupWindow.setOutsideTouchable(true);
        } else {
            // A reused window keeps the height it was created with.
            height = mQuestionMarkPopupWindow.getHeight();
        }
        // 3.定出位置
        int[] location = new int[2];
        // The view's position within its window, used directly as showAtLocation offsets from the
        // top-left.
        v.getLocationInWindow(location);
        // 4.显示
        mQuestionMarkPopupWindow.showAtLocation(v, Gravity.LEFT | Gravity.TOP,
                location[0] + v.getWidth(), (location[1] + (v.getHeight() / 2)) - height);

    }

    /**
     * Does nothing if the popup was never built or is already closed.
     */
    private void dismissPopWindown() {
        if (mQuestionMarkPopupWindow != null && mQuestionMarkPopupWindow.isShowing()) {
            mQuestionMarkPopupWindow.dismiss();
        }
    }

    /**
     * 个人资产项
     */
    private class AccountPropertyItem extends MultipleViewAdapter.DisableItem {
        /**
         * No grouping separator and two decimals: 1234.5 becomes "1234.50".
         */
        private DecimalFormat mPropertyFormat = new DecimalFormat("##0.00");

        /**
         * 构造函数
         */
        public AccountPropertyItem() {
            // Every amount, count and button for the account lives in this one layout.
            super(R.layout.layout_item_account_property);
        }

        @Override
        public void bindView(final View view) {
            AccountPropertyHolder holder = (AccountPropertyHolder) view.getTag();
            // 缓存适配
            if (holder == null) {
                holder = new AccountPropertyHolder();
                holder.chargeButton = (TextView) view.findViewById(R.id.account_info_charge);
                holder.chargeButton.setOnClickListener(MyAcountInfoFragment.this);
                holder.withdrawButton = (TextView) view.findViewById(R.id.account_info_withdraw);
                holder.withdrawButton.setOnClickListener(MyAcountInfoFragment.this);
                holder.account_property_in_all_label = (TextView) view
                        .findViewById(R.id.account_property_in_all_label);
                holder.account_property_in_all_label.setOnClickListener(MyAcountInfoFragment.this);
                holder.setting = (TextView) view.findViewById(R.id.setting);
                holder.setting.setOnClickListener(MyAcountInfoFragment.this);
                holder.message = (TextView) view.findViewById(R.id.message);
                holder.message.setOnClickListener(MyAcountInfoFragment.this);
                holder.hqlc_num = (TextView) view.findViewById(R.id.tv_hqlc_num);
                holder.dqlc_num = (TextView) view.findViewById(R.id.tv_dqlc_num);
                holder.wdyh_num = (TextView) view.findViewById(R.id.tv_wdyh_num);
                holder.wyzr_num = (TextView) view.findViewById(R.id.tv_wyzr_num);
                holder.rl_jyjl = (RelativeLayout) view.findViewById(R.id.rl_jyjl);
                holder.rl_wyzr = (RelativeLayout) view.findViewById(R.id.rl_wyzr);
                holder.rl_hqlc = (RelativeLayout) view.findViewById(R.id.rl_hqlc);
                holder.rl_dqlc = (RelativeLayout) view.findViewById(R.id.rl_dqlc);
                holder.rl_wdyh = (RelativeLayout) view.findViewById(R.id.rl_wdyh);
                holder.account_property_in_all = (TextView) view.findViewById(R.id.account_property_in_all);
                holder.account_property_availible = (CountView) view.findViewById(R.id.account_property_availible);
                holder.account_property_frozen = (TextView) view.findViewById(R.id.account_property_frozen);
                holder.accumulative = (CountView) view.findViewById(R.id.tv_accumulative);
            }
            // Reads the latest UserInfo on each bind. With none held, every amount shows 0.00.
            userinfo = HanXinApplication.getInstance().getUserInfo();
            String availableContent = mPropertyFormat.format(userinfo != null ? userinfo.accountTotal : 0d);
            holder.account_property_availible.setText(availableContent);
            // Animates profit only while the view's text is the literal "null"; otherwise the
            // formatted value is set directly. The animation target is cast to int, so 1234.56
            // counts up to 1234 and ends with the text "1234.56".
            if(holder.accumulative.getText().toString().equals("null")){
                holder.accumulative.showNumberWithAnimation((int) (userinfo != null ? userinfo.investProfit : 0d), mPropertyFormat.format(userinfo != null ? userinfo.investProfit : 0d), holder.accumulative);
            } else {
                holder.accumulative.setText(mPropertyFormat.format(userinfo != null ? userinfo.investProfit : 0d));
            }
            String reclaimContent = mPropertyFormat.format(userinfo != null ? userinfo.freezAmount : 0d);
            holder.account_property_frozen.setText(reclaimContent);
            String allContent = mPropertyFormat.format(userinfo != null ? userinfo.totalAmount : 0d);
            holder.account_property_in_all.setText(allContent);
            try {
                Log.w("sssssssssssss", mPropertyFormat.format(userinfo != null ? userinfo.totalAmount : 0d) + "%%" + SPUtils.getField("TotalAmount"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.hqlc_num.setText("￥"+mPropertyFormat.format(userinfo != null ? userinfo.freeTotal : 0d));
            holder.dqlc_num.setText("￥"+mPropertyFormat.format(userinfo != null ? userinfo.investAmount : 0d));
            // Coupons shown are canUseNum plus not_used. For example, 3 and 2 show "5张可用".
            holder.wdyh_num.setText(canUseNum+not_used == 0 ? "0张可用" : (canUseNum+not_used) + "张可用");
            // Filled by downTransferRecord; 0 until that request succeeds.
            holder.wyzr_num.setText(totalItem == 0 ? "0个可转让" : totalItem + "个可转让");
            // Row listeners are set on every bind and all route to the fragment's onClick by view
            // id.
            holder.rl_jyjl.setOnClickListener(MyAcountInfoFragment.this);
            holder.rl_wyzr.setOnClickListener(MyAcountInfoFragment.this);
            holder.rl_hqlc.setOnClickListener(MyAcountInfoFragment.this);
            holder.rl_dqlc.setOnClickListener(MyAcountInfoFragment.this);
            holder.rl_wdyh.setOnClickListener(MyAcountInfoFragment.this);
        }

        /**
         * 子类根据<code>extraViewTypeCount</code> 0-n复写实现。
         */
        @Override
        public int getViewType() {
            return getMoreExtraViewType(1);
        }

    }

    /**
     * Holds the property item's views as bindView finds them.
     */
    private class AccountPropertyHolder {
        private TextView chargeButton, withdrawButton, account_property_in_all_label, message, setting;
        public CountView account_property_availible, accumulative;
        public TextView account_property_frozen, account_property_in_all;
        public MutilSpannedTextView dueIn;
        public TextView hqlc_num, dqlc_num, wdyh_num, wyzr_num;
        RelativeLayout rl_jyjl, rl_wyzr, rl_hqlc, rl_dqlc, rl_wdyh;
    }
}
