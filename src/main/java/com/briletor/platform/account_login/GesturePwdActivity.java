/*
 * Gesture-pattern screen that either records a new pattern or checks the stored one, chosen by the
 * "mode" extra. Once the application is preloaded, loadWhenCreate turns the mode into a layout and
 * view setup, and the GesturePwdView reports each attempt through onPwdStatusChange. That callback
 * saves or clears the pattern in SPUtils, opens the setting screen, shows a retry limit dialog, or
 * finishes and starts the "finish_intent" carried in the intent. The overridden finish() reads two
 * extras to show the exit page or reset the preloaded flag. For that reason the paths that go on
 * into the app remove those extras before finishing.
 */
package com.briletor.platform.account_login;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.WelcomPageActivity;
import com.briletor.platform.common.KeyValuePair;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.GesturePwdView;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.SPUtils;

public class GesturePwdActivity extends TitleBarActivity implements GesturePwdView.OnPwdStatusListener,
        View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Mode values: 0 validate at login, 1 set a new pattern, 3 validate before modifying, 4
     * validate before switching off.
     */
    public static final String KEY_MODE = "mode";
    public static final String KEY_FROM_WELCOM = "from_welcom";
    public static final String KEY_FORCE_EXIT_WHEN_FINISH = "force_exit";

    private GesturePwdView mGestureView;
    private GesturePwdView mDemoGesture;
    private TextView mHeaderMessage;
    private TextView mFooterMessage;
    private View mHeadPortrait;
    private View mFooterBar;

    /**
     * Starts at -1 so the first loadWhenCreate always builds the layout; a later intent with the
     * same mode leaves the current screen as it is.
     */
    private int mMode = -1;
    private Animation mShakeAnimation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without preloading, the welcome page runs first and this screen closes without building
        // its views.
        if (!HanXinApplication.getInstance().isPreloaded()) {
            WelcomPageActivity.startWelcomeActivity(this);
            finish();
        } else {
            setBackground(R.drawable.gesture_pwd_background);
            loadWhenCreate();
        }
    }

    // modes: 0 validate login, 1 setting, 3 validate before modify, 4 validate before switching off
    private int validateMode(int mode) {
        // Any value other than 1, 3 or 4 (for example 2 or -1) falls back to 0, validate at login.
        switch (mode) {
            case 1:
            case 3:
            case 4:
                return mode;
            default:
                return 0;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The old intent is read before setIntent replaces it, so its finish_intent can be copied
        // over before the screen reloads.
        fitNewIntent(getIntent(), intent);
        setIntent(intent);
        loadWhenCreate();
        super.onNewIntent(intent);
    }

    private void fitNewIntent(Intent oldIntent, Intent intent) {
        // The new intent keeps its own finish_intent if it has one; only a missing one is filled
        // from the old intent.
        Intent oldFinishIntent = oldIntent.getParcelableExtra("finish_intent");
        Intent newFinishIntent = intent.getParcelableExtra("finish_intent");
        if (newFinishIntent == null && oldFinishIntent != null) {
            intent.putExtra("finish_intent", oldFinishIntent);
        }
    }

    private void loadWhenCreate() {
        // Drag-to-close stays on unless the caller passes "dragclose_enable" false.
        setDragClosedEnable(getIntent().getBooleanExtra("dragclose_enable", true));

        int mode = getIntent().getIntExtra(KEY_MODE, 0);
        if (mode != mMode) {
            mMode = validateMode(mode);
            // The layout is inflated again on each mode change, so initView must look up every
            // view anew.
            setContentView(R.layout.layout_activity_geture_pwd);
            initView(mMode);
            bindData(mMode);
        }
    }

    private void initView(int mode) {
        TitleBarView titlebar = getTitleBar();
        titlebar.setShowDevider(false);
        titlebar.setTitleTextColor(Color.WHITE);

        mGestureView = (GesturePwdView) findViewById(R.id.gesture_main);
        mGestureView.setMode(mode);
        mHeaderMessage = (TextView) findViewById(R.id.gesture_pwd_header_message);
        mFooterMessage = (TextView) findViewById(R.id.gesture_pwd_footer_message);
        mHeadPortrait = findViewById(R.id.gesture_pwd_head_portrait);
        mFooterBar = findViewById(R.id.gesture_pwd_footerbar_container);

        mDemoGesture = (GesturePwdView) findViewById(R.id.gesture_demo);
        ViewGroup.MarginLayoutParams mlp;

        // Setting mode shows the demo pattern and footer message and hides the portrait; the
        // validate modes do the reverse and load the stored pattern to compare against.
        switch (mode) {
            case 1:
                mFooterBar.setVisibility(View.GONE);
                mFooterMessage.setVisibility(View.VISIBLE);
                mHeadPortrait.setVisibility(View.GONE);
                mDemoGesture.setVisibility(View.VISIBLE);
                mHeaderMessage.setText(R.string.gesture_passwd_header_message_setting);
                setTextTitle(R.string.gesture_passwd_title_setting);

                mlp = (ViewGroup.MarginLayoutParams) mGestureView.getLayoutParams();
                mlp.topMargin = getResources().getDimensionPixelSize(R.dimen.gesture_pwd_gesture_margin_top_setting);
                break;
            case 3:
            case 4:
                mFooterBar.setVisibility(View.GONE);
                setTextTitle(R.string.gesture_passwd_title_modify_validate);
                mHeaderMessage.setText(R.string.gesture_passwd_header_message_modify_validate);
                // falls through to the common validate setup
            default:
                // Only mode 0 sets its title and message here, because modes 3 and 4 already set
                // theirs before falling through.
                if (mode == 0) {
                    mFooterBar.setVisibility(View.VISIBLE);
                    setTextTitle(R.string.gesture_passwd_title_common);
                    mHeaderMessage.setText(R.string.gesture_passwd_header_message_setting);
                }
                mFooterMessage.setVisibility(View.GONE);
                mHeadPortrait.setVisibility(View.VISIBLE);
                mDemoGesture.setVisibility(View.GONE);
                // The view checks the user's input against this stored pattern.
                mGestureView.setOriginPwd(SPUtils.getGesturePwd());

                mlp = (ViewGroup.MarginLayoutParams) mGestureView.getLayoutParams();
                mlp.topMargin = getResources().getDimensionPixelSize(R.dimen.gesture_pwd_gesture_margin_top_validate);
                break;

        }
        mGestureView.setListener(this);
    }

    private void bindData(int mode) {

    }

    @Override
    public boolean onPwdStatusChange(int type, int statusCode) {
        Resources res = getResources();
        boolean intercept = false;

        switch (type) {
            case 0:
            case 3:
            case 4:
                switch (statusCode) {
                    case 4:
                        // 手势密码至少连接4个点
                        setHeaderMessage(res.getString(R.string.gesture_passwd_message_too_short, 4), true);
                        break;
                    case 0:
                        // Below 5 errors the message shows the count and the tries left, e.g. 2
                        // errors shows 2 and 3. At 5, modes 3 and 4 just close, and mode 0 shows
                        // the limit dialog.
                        int count = mGestureView.getErrorCount();
                        if (count < 5) {
                            // 密码校验失败，可重试
                            setHeaderMessage(res.getString(R.string.gesture_passwd_message_passwd_validate_error_can_retry, count,
                                    5 - count), true);
                        } else {
                            if (type == 3 || type == 4) {
                                finish();
                            } else {
                                // 已达到最大密码校验次数
                                showMaxRetryCountReachDialog();
                            }
                        }
                        break;
                    case 1:
                        // A successful check before switching off clears and disables the pattern
                        // and stores a login count of 3.
                        if (type == 4) {
                            SPUtils.setGesturePwd("");
                            SPUtils.setGesturePwdEnable(false);
                            SPUtils.saveLoginCount(3);
                            finish();
                        } else if (type == 3) {
                            // A successful check before modifying opens a setting-mode instance in
                            // a new task; this screen is not finished here.
                            Intent intent = new Intent(this, GesturePwdActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra(KEY_MODE, 1);
                            startActivity(intent);
                        } else {
                            // 密码校验通过
                            finishAfterValidate();
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                // The demo view mirrors the pattern just drawn on every status in setting mode.
                mDemoGesture.setSelectPwd(mGestureView.getUserPasswd());

                switch (statusCode) {
                    case 4:
                        // 手势密码至少连接4个点
                        setHeaderMessage(res.getString(R.string.gesture_passwd_message_too_short, 4), true);
                        break;
                    case 2:
                        // 首次设置手势密码，需要再次确认
                        setHeaderMessage(res.getString(R.string.gesture_passwd_message_confirm_passwd), false);
                        getTitleBar().setTextTitle(R.string.gesture_passwd_title_confirm);
                        break;
                    case 0:
                        setHeaderMessage(res.getString(R.string.gesture_passwd_message_passwd_inconsistant), true);
                        getTitleBar().setTextTitle(R.string.gesture_passwd_title_setting);
                        break;
                    case 1:
                        // The pattern is enabled and saved only after the second drawing matches
                        // the first.
                        SPUtils.setGesturePwdEnable(true);
                        //密码保存在本地
                        SPUtils.setGesturePwd(mGestureView.getUserPasswd());
                        finish();
                        break;
                    default:
                        break;

                }
                break;
            default:
                break;

        }

        return intercept;
    }

    /**
     * The two extras are removed before finish() so the override neither shows the exit page nor
     * resets the preloaded flag. The transition is applied only if the finish intent names an
     * enter or exit animation; 0 for both keeps the default.
     */
    private void finishAfterValidate() {
        getIntent().removeExtra(KEY_FORCE_EXIT_WHEN_FINISH);
        getIntent().removeExtra(KEY_FROM_WELCOM);
        Intent finishIntent = getIntent().getParcelableExtra("finish_intent");
        finish();
        if (finishIntent != null) {
            int in = finishIntent.getIntExtra("override_in_anim", 0);
            int exit = finishIntent.getIntExtra("override_EXIT_anim", 0);
            if (in != 0 || exit != 0) {
                overridePendingTransition(in, exit);
            }
            startActivity(finishIntent);
        }
    }

    /**
     * The positive button calls onClick(DialogInterface), which goes to the password login screen
     * as in the forgot path.
     */
    private void showMaxRetryCountReachDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        Resources res = getResources();
        builder.setTitle(res.getString(R.string.gesture_passwd_dialog_title));
        builder.setMessage(res.getString(R.string.gesture_passwd_message_passwd_validate_error_max_retry_times_reach, 5));
        builder.setPositive(res.getString(R.string.error_dialog_confirm), this);
        builder.build().show();
    }

    /**
     * Errors turn the text to the error color and shake it; the animation is loaded on first use
     * and reused after that.
     */
    private void setHeaderMessage(CharSequence message, boolean error) {
        mHeaderMessage.setText(message);
        if (error) {
            mHeaderMessage.setTextColor(getResources().getColor(R.color.gesture_pwd_header_message_color_error));
            if (mShakeAnimation == null) {
                mShakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_gesture_pwd_header_message);
            }
            mHeaderMessage.startAnimation(mShakeAnimation);
        } else {
            mHeaderMessage.setTextColor(getResources().getColor(R.color.gesture_pwd_header_message_color_normal));
        }
    }

    @Override
    public void onClick(View v) {
        // The left footer button treats the pattern as forgotten; the right one only switches to
        // the account login.
        switch (v.getId()) {
            case R.id.gesture_pwd_footer_bar_left:
                switchLoginMethod(true);
                break;
            case R.id.gesture_pwd_footer_bar_right:
                switchLoginMethod(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switchLoginMethod(true);
    }

    /**
     * Both paths clear the extras before finish(), log the user out and store a login count of 3.
     * The forgot path also wipes the pattern and passes page intent 6 as the account screen's
     * finish_intent.
     */
    private void switchLoginMethod(boolean forgot) {
        getIntent().removeExtra(KEY_FORCE_EXIT_WHEN_FINISH);
        getIntent().removeExtra(KEY_FROM_WELCOM);
        finish();
        clearUserInfo();
        SPUtils.saveLoginCount(3);
        if (forgot) {
            SPUtils.setGesturePwd("");
            SPUtils.setGesturePwdEnable(false);
            Intent finishIntent = HanXinWealthyActivity.getPageIntent(6);
            HanXinWealthyActivity.showAccount(this, new KeyValuePair[]{new KeyValuePair("finish_intent", finishIntent)});
        } else {
            HanXinWealthyActivity.showAccount(this);
        }
    }

    private void clearUserInfo() {
        HanXinApplication.getInstance().setUserInfo(null);
    }

    @Override
    public void finish() {
        super.finish();
        if (getIntent().getBooleanExtra(KEY_FORCE_EXIT_WHEN_FINISH, false)) {
            HanXinWealthyActivity.showExit(this);
        }
        if (getIntent().getBooleanExtra(KEY_FROM_WELCOM, false)) {
            HanXinApplication.getInstance().setPreloaded(false);
        }
    }
}
