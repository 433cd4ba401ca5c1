/*
 * Builds and drives the "more settings" screen: a list of membership, account, help, sharing and
 * version rows, plus a call link and a login/logout button. Each onResume rebuilds the list. When
 * logged out it is built at once; when logged in, the member record is fetched first and init runs
 * from the success callback with the fetched VIP level. Row taps go through one shared listener
 * that dispatches on each row's icon id and sends logged-out users to sign-in for account-only
 * rows. An AppUpgrader is created on demand from the version row and torn down through its
 * callbacks or onDestroy.
 */
package com.briletor.platform;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_login.SafetyCenterActivity;
import com.briletor.platform.account_login.UserInfoChangeObserver;
import com.briletor.platform.appupgrade.AppUpgrader;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.common.MultipleViewAdapter.CommonInfo;
import com.briletor.platform.common.MultipleViewAdapter.InfoItem;
import com.briletor.platform.common.MultipleViewAdapter.SpacerItem;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.AppinfoResult;
import com.briletor.platform.model.MemberEntity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * @ClassName: MoreInfoActivity
 * @Description: 更多设置-Activity
 */
public class MoreInfoActivity extends TitleBarActivity implements View.OnClickListener, AppUpgrader.UpgradeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "MoreInfoActivity";

    /**
     * Replaced with a fresh adapter on every init call, so each resume rebuilds the rows instead
     * of adding to old ones.
     */
    private MultipleViewAdapter mAdapter;
    private ListView            mListView;
    /**
     * Built once by setListListener and reused, so repeated calls only re-attach the same
     * listener.
     */
    private OnItemClickListener mListener;
    private View                mLogoutButton;
    /**
     * Null when no upgrade is running; destroyUpgrader resets it so the version row can start a
     * new one later.
     */
    private AppUpgrader         mUpgrader;
    private TextView            tv_callnum;
    /**
     * Set only by a successful member fetch; init reads its level only in the logged-in branch, so
     * the fetch must finish before init runs there.
     */
    private MemberEntity.DataEntity.VipEntity mVipEntity;
    /**
     * Registered in onCreate and removed in onDestroy; it keeps the logout button's visibility
     * tied to whether a user is present.
     */
    private UserInfoChangeObserver              mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter() {
        @Override
        public void onUserInfoChange(final UserInfo newInfo, final UserInfo oldInfo) {
            // A null new user means logged out, so the button is hidden; any non-null user shows
            // it.
            mLogoutButton.setVisibility(null != newInfo ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_more);
        mListView = (ListView) findViewById(R.id.multi_list_listview);
        // The spinner stays up until one of the onResume paths or the member callbacks calls
        // hideProgress.
        showProgress("");
        setListListener(mListView);
        // Sets the title bar first so the title is in place before the list loads.
        refreshEndNavigation();
        mLogoutButton = findViewById(R.id.more_info_button_logout);
        mLogoutButton.setOnClickListener(this);
        tv_callnum = (TextView) findViewById(R.id.tv_callnum);
        tv_callnum.setOnClickListener(this);
        HanXinApplication app = HanXinApplication.getInstance();
        // Must stay paired with the removal in onDestroy; otherwise the application would keep a
        // reference to this finished activity.
        app.addUserInfoChangeObserver(mUserInfoChangeObserver);
    }

    /**
     * Fetches the member record for the stored userId. It rebuilds the list only when the response
     * parses and has a data section. Null data, a parse error or a network failure only hide the
     * spinner, and the last two also show an error; the list then keeps whatever adapter it had.
     */
    private void getData_member() {
        final HXHttpUtils httpUtils = new HXHttpUtils(this);
        httpUtils.getMember(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getData_member", responseInfo.result);
                try {
                    Gson gson = new Gson();
                    MemberEntity status = gson.fromJson(responseInfo.result, MemberEntity.class);
                    // A body that parses to null, or whose data section is missing, skips the
                    // rebuild, so init never sees an unset mVipEntity from this path.
                    if (null == status || null == status.getData()) {
                        hideProgress();
                    } else {
                        // The body is parsed a second time to pull out the VIP entity that init's
                        // level switch reads.
                        mVipEntity = gson.fromJson(responseInfo.result, MemberEntity.class).getData().getVip();
                        init(mListView);
                        hideProgress();
                    }
                } catch (JsonSyntaxException e) {
                    // Malformed JSON is treated like a network failure: error shown, spinner
                    // hidden, list unchanged.
                    e.printStackTrace();
                    httpUtils.showError();
                    hideProgress();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // The message string from the HTTP layer is only logged; the user sees the generic
                // error from showError.
                Log.i("失败", s);
                httpUtils.showError();
                hideProgress();
            }
        }, SPUtils.getField("userId"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HanXinApplication app = HanXinApplication.getInstance();
        ((Button) mLogoutButton).setText(app.isLogin() ? "退出" : "登录");
        // Logged out: build the list at once without a level badge. Logged in: defer building
        // until the member data arrives.
        if (!HanXinApplication.getInstance().isLogin()) {
            init(mListView);
            hideProgress();
        } else {
            Log.w("mm", "onResume");
            getData_member();
        }
    }

    /**
     * Installs the shared row-click handler. Each branch picks an action from the tapped row's
     * icon id, so an icon id must be unique to its row or two rows would share an action.
     */
    private void setListListener(final ListView lv) {
        if (null == mListener) {
            mListener = new FastTabLimitedItemClickListener() {
                @Override
                public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only InfoItem rows carry a CommonInfo; spacer rows fall through and do
                    // nothing.
                    Object item = parent.getItemAtPosition(position);
                    if (item instanceof InfoItem) {
                        CommonInfo info = ((InfoItem) item).info;
                        switch (info.iconId){
                            case R.drawable.account_info_vip_info:
                                // Account-only rows (member info, safety center, member level,
                                // feedback) start sign-in and return early when logged out, so no
                                // target screen opens.
                                if (!HanXinApplication.getInstance().isLogin()) {
                                    HanXinAccountActivity.signIn(MoreInfoActivity.this);
                                    return;
                                }
                                Intent intent1 = new Intent(MoreInfoActivity.this,
                                        WebViewActivity.class);
                                intent1.putExtra("url", "https://m.lender.example/#/userProfile");
                                startActivity(intent1);
                                break;
                            case R.drawable.account_info_detail_safty:
                                if (!HanXinApplication.getInstance().isLogin()) {
                                    HanXinAccountActivity.signIn(MoreInfoActivity.this);
                                    return;
                                }
                                Intent intent2 = new Intent(MoreInfoActivity.this,
                                        SafetyCenterActivity.class);
                                startActivity(intent2);
                                break;
                            case R.drawable.hjb:
                                if (!HanXinApplication.getInstance().isLogin()) {
                                    HanXinAccountActivity.signIn(MoreInfoActivity.this);
                                    return;
                                }
                                Intent levelIntent = new Intent(MoreInfoActivity.this,
                                        MemberLevelActivity.class);
                                startActivity(levelIntent);
                                break;
                            case R.drawable.more_info_edition_upgrade:
                                // The same check init uses for the row text: a missing app info
                                // counts as already newest, and so does a version that is not
                                // newer than the installed one.
                                AppinfoResult appinfo = HanXinApplication.getInstance().getAppInfo();
                                String versionInfo = CommonUtils.getCurrentAppVersion(MoreInfoActivity.this);
                                boolean isNewest = null == appinfo || !appinfo.isNewerThan(versionInfo);
                                if (isNewest) {
                                    // info.summary is the "newest version" message init put into
                                    // this row, so the toast repeats it.
                                    showToast(info.summary);
                                } else {
                                    // Guards against stacking upgraders on repeated taps; a new
                                    // one is made only when none exists or the last one was
                                    // destroyed.
                                    if (null == mUpgrader || mUpgrader.isDestroyed()) {
                                        mUpgrader = new AppUpgrader(MoreInfoActivity.this, MoreInfoActivity.this);
                                        mUpgrader.setNeedConfirmWhenCancel(false);
                                        // This activity is both the context and the
                                        // UpgradeListener, so the upgrade flow reports back
                                        // through the callbacks below.
                                        mUpgrader.onCreate(null);
                                    }
                                }
                                break;
                            // About-us and help-center open their web pages without a login check.
                            case R.drawable.more_info_about_us:
                                Intent intentAbout = new Intent(MoreInfoActivity.this,
                                        WebViewActivity.class);
                                intentAbout.putExtra("url", "https://m.lender.example/#/aboutBriletor");
                                startActivity(intentAbout);
                                break;
                            case R.drawable.more_info_feedback:
                                if (!HanXinApplication.getInstance().isLogin()) {
                                    HanXinAccountActivity.signIn(MoreInfoActivity.this);
                                    return;
                                }
                                Intent intent3 = new Intent(MoreInfoActivity.this,
                                        WebViewActivity.class);
                                intent3.putExtra("url", "https://m.lender.example/#/aboutSuggestion");
                                startActivity(intent3);
                                break;
                            case R.drawable.more_info_help_center:
                                Intent intent4 = new Intent(MoreInfoActivity.this,
                                        WebViewActivity.class);
                                intent4.putExtra("url", "https://m.lender.example/#/helpCenter");
                                startActivity(intent4);
                                break;
                            case R.drawable.more_info_share_to_frends:
                                String link = "http://newh5.lender.example/#/download";
                                // The share text is the localized prefix followed by the download
                                // link; the row title is passed as the share title.
                                String content = getResources().getString(R.string.share_content_prefix) + link;
                                if (!TextUtils.isEmpty(link)) {
                                    CommonShareActivity.showShareUI(MoreInfoActivity.this, content, info.title, link);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
        }
        lv.setOnItemClickListener(mListener);
    }

    // 显示返回按钮并设置标题
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void refreshEndNavigation() {
        // Resets the title bar before showing the back navigation and the fixed title.
        resetTitle();
        TitleBarView tb = getTitleBar();
        tb.setStartNavigationVisible(true);
        tb.setTextTitle("我的设置");
    }

    @Override
    public void onDestroy() {
        // The upgrader is torn down and the observer removed before super.onDestroy.
        destroyUpgrader();
        HanXinApplication app = HanXinApplication.getInstance();
        app.removeUserInfoChangeObserver(mUserInfoChangeObserver);
        super.onDestroy();
    }

    private void destroyUpgrader() {
        // isDestroyed guards against a second onDestroy on an upgrader that already ended itself;
        // the field is cleared in either case.
        if (null != mUpgrader && !mUpgrader.isDestroyed()) {
            mUpgrader.onDestroy();
        }
        mUpgrader = null;
    }

    @Override
    public void onGotUpgradeInfoError() {
    }

    @Override
    public void onUpgradeNeedless() {
    }

    @Override
    public void onUpgradeSkipped() {
        // A skipped upgrade releases the upgrader so the next tap on the version row can make a
        // new one.
        destroyUpgrader();
    }

    @Override
    public void onUpgradeForced() {

    }

    @Override
    public void onAkpFileDownLoadStart() {
    }

    @Override
    public void onApkFileDownLoadEnd() {
    }

    @Override
    public void onUpgradeProcessEnd() {
        // Finishing the process closes this screen as well.
        finished();
    }

    public void finished() {
        // finish is posted to the UI thread, so the upgrader may call this from whatever thread it
        // runs callbacks on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MoreInfoActivity.this.finish();
            }
        });
    }

    @Override
    public void onUpgradeProcessCancel() {
        // Cancelling is handled like skipping: the upgrader is released for reuse.
        destroyUpgrader();
    }

    // 更多中显示项目的初始化
    private void init(View view) {
        // Rows are added in display order: spacer, member level, spacer, member info and safety,
        // spacer, help, feedback, share, about, then the version row last.
        final Resources res = getResources();
        if (null != this) {
            mAdapter = new MultipleViewAdapter(this);
        }
        final MultipleViewAdapter adapter = mAdapter;
        // The first spacer uses a fixed 12 while the later ones use the dimension resource, so
        // only the later gaps follow that resource.
        final int spacerheight = res.getDimensionPixelOffset(R.dimen.account_info_spacer_height);
        // 分隔项
        adapter.add(new SpacerItem(12, ""));
        // Logged out, the level row shows a not-logged-in summary and no badge; tapping it still
        // goes to sign-in through the click handler.
        if (!HanXinApplication.getInstance().isLogin()) {
            adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                    "会员等级", "未登录", R.layout.layout_item_borrowdetail_common, 0)));
        } else {
            // Levels 0 through 5 each choose a badge drawable for the same row. Any other level
            // matches no case, so no member-level row is added at all.
            switch (mVipEntity.getLevel()) {
                case 0:
                    adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                            "会员等级", "", R.layout.layout_item_borrowdetail_common, 0, R.drawable.pt72)));
                    break;
                case 1:
                    adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                            "会员等级", "", R.layout.layout_item_borrowdetail_common, 0, R.drawable.qt72)));
                    break;
                case 2:
                    adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                            "会员等级", "", R.layout.layout_item_borrowdetail_common, 0, R.drawable.by72)));
                    break;
                case 3:
                    adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                            "会员等级", "", R.layout.layout_item_borrowdetail_common, 0, R.drawable.hj72)));
                    break;
                case 4:
                    adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                            "会员等级", "", R.layout.layout_item_borrowdetail_common, 0, R.drawable.bj72)));
                    break;
                case 5:
                    adapter.add(new InfoItem(new CommonInfo(R.drawable.hjb,
                            "会员等级", "", R.layout.layout_item_borrowdetail_common, 0, R.drawable.zs72)));
                    break;
            }
        }
        // The VIP info and safety rows use icon ids that the click handler treats as login-gated.
        adapter.add(new SpacerItem(spacerheight, ""));
        // 会员信息与安全中心
        adapter.add(new InfoItem(new CommonInfo(R.drawable.account_info_vip_info,
                res.getString(R.string.account_info_vip_info), "", R.layout.layout_item_borrowdetail_common, 0)));
        adapter.add(new InfoItem(new CommonInfo(R.drawable.account_info_detail_safty,
                res.getString(R.string.account_info_safty), "", R.layout.layout_item_borrowdetail_common, 0)));
        // 分隔项
        adapter.add(new SpacerItem(spacerheight, ""));
        // 帮助与反馈等
        adapter.add(new InfoItem(new CommonInfo(R.drawable.more_info_help_center,
                res.getString(R.string.more_info_label_help_center), "", R.layout.layout_item_borrowdetail_common, 0)));
        adapter.add(new InfoItem(new CommonInfo(R.drawable.more_info_feedback,
                res.getString(R.string.more_info_label_feedback), "", R.layout.layout_item_borrowdetail_common, 0)));
        adapter.add(new InfoItem(new CommonInfo(R.drawable.more_info_share_to_frends,
                res.getString(R.string.more_info_label_share_to_frends), "", R.layout.layout_item_borrowdetail_common, 0)));
        adapter.add(new InfoItem(new CommonInfo(R.drawable.more_info_about_us,
                res.getString(R.string.more_info_label_about_us), "", R.layout.layout_item_borrowdetail_common, 0)));
        // 版本更新
        mListView.setAdapter(adapter);

        // The version row is appended after the adapter is attached to the list, so it ends up as
        // the last row.
        AppinfoResult appinfo = HanXinApplication.getInstance().getAppInfo();
        String versionInfo = CommonUtils.getCurrentAppVersion(MoreInfoActivity.this);
        // For example, with no app info cached, isNewest is true and the row shows the installed
        // version with the "newest" message.
        boolean isNewest = (null == appinfo || !appinfo.isNewerThan(versionInfo));

        String message = "";
        // When a newer build exists, the text shows the server's versionCode instead of the
        // installed version, together with the upgrade message.
        versionInfo = isNewest ? versionInfo : appinfo.versionCode;
        if (isNewest) {
            message = res.getString(R.string.more_info_message_newest_editon, versionInfo);
        } else {
            message = res.getString(R.string.more_info_message_need_upgrade, versionInfo);
        }
        // The notify icon is added only when an upgrade is available; 0 means no extra icon.
        adapter.add(new InfoItem(new CommonInfo(R.drawable.more_info_edition_upgrade,
                res.getString(R.string.more_info_label_edition_upgrade), message,
                R.layout.layout_item_borrowdetail_common, 0, isNewest ? 0 : R.drawable.more_info_update_notify)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_callnum:
                // An ACTION_VIEW intent on a tel: URI opens the dialer with the number filled in;
                // it does not place the call.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4001234567"));
                startActivity(intent);
                break;
            case R.id.more_info_button_logout:
                // Logging out clears the user and both gesture-password settings, then goes to the
                // main screen; a logged-out tap goes to the sign-in screen.
                if (HanXinApplication.getInstance().isLogin()) {
                    HanXinApplication.getInstance().setUserInfo(null);
                    SPUtils.setGesturePwdEnable(false);
                    SPUtils.setGesturePwd("");
                    HanXinWealthyActivity.showMain(this);
                } else {
                    HanXinAccountActivity.signInCommon(this);
                }
                break;
            default:
                break;
        }
    }
}
