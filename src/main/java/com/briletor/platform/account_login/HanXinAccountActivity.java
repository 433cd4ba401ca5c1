/*
 * Account activity that stacks login, register, password retrieval and password change screens as
 * pages in a HierarchyController. Each showFragment call pushes a FramePage that wraps a new
 * FrameLayout with a fresh id, and AcountFragment.show puts the matching fragment inside it. When
 * a page is removed, the listener finds its fragment through the content view's tag and removes
 * it. Fragments call the request methods here, which show progress and hand a numbered command to
 * the application's CommandDispatcher with the fragment as callback. successFinish then starts any
 * "finish_intent" and pops every page before closing.
 */
package com.briletor.platform.account_login;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.control.IAsyncCallbackFragement;
import com.briletor.platform.model.Result;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.ui.DraggingClosedContainer;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.utils.CommonUtils;

public class HanXinAccountActivity extends CommonOperationActivity {
    private static final String TAG = "HanXinAccountActivity";

    private Context mContext = this;
    /**
     * Each page's container takes the next value, so the ids used as fragment containers stay
     * distinct within this activity.
     */
    private int mHierarchyId = 1;

    /**
     * Touch-down position, compared with the up or cancel position in dispatchTouchEvent.
     */
    private float mDownX;
    private float mDownY;

    private HierarchyController mHierarchyController;
    private DraggingClosedContainer mRootContainer;
    private HierarchyController.HierarchyListener mHierarchyListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createDefaultViewHierchy(getLayoutInflater());

        mHierarchyController = getHierarchyController();

        mRootContainer = (DraggingClosedContainer) mHierarchyController
                .getHierarchyRoot();
        mHierarchyListener = new HierarchyController.HierarchyListener() {
            @Override
            public void onHierarchyRemove(HierarchyController.HierarchyInfo hierarchyInfo) {
                // The fragment is found through the tag AcountFragment.show set on the content
                // view; pages that are not FramePages, or have no tagged fragment, are skipped.
                View view = hierarchyInfo.getView(HanXinAccountActivity.this,
                        false);
                Fragment fragment = null;
                if (view instanceof FramePage) {
                    View contentView = ((FramePage) view).getContentView();
                    if (contentView != null) {
                        fragment = (Fragment) contentView.getTag();
                        if (fragment != null) {
                            FragmentManager fm = getFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.remove(fragment);
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }

            @Override
            public void onHierarchyAdd(HierarchyController.HierarchyInfo hierarchyInfo) {
            }
        };
        mHierarchyController.setHierarchyListener(mHierarchyListener);

        setContentView(mRootContainer);

        // A "register" extra equal to "register" opens the registration page directly; otherwise
        // the fragment-type extra decides, defaulting to login.
        if ("register".equals(getIntent().getStringExtra("register"))){
            startTypedFragmentActivity(AcountFragment.FRAGMENT_TYPE_REGISTER);
        }else {
            judgeAndShowingFragment();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void judgeAndShowingFragment() {
        int type = getIntent().getIntExtra(AcountFragment.EXTRA_FRAGMENT_TYPE,
                AcountFragment.FRAGMENT_TYPE_AUTH);
        showFragment(type);
    }


    private void showFragment(int type) {
        FramePage page = FramePage.createNewPage(getLayoutInflater());
        FrameLayout layout = new FrameLayout(this);
        layout.setId(mHierarchyId++);
        page.addView(layout);

        // The background follows the fragment type the activity was started with, not the type
        // argument. So pages pushed later by the jumpTo methods keep the first page's choice.
        switch (getIntent().getIntExtra(AcountFragment.EXTRA_FRAGMENT_TYPE,
                AcountFragment.FRAGMENT_TYPE_AUTH)) {
            case AcountFragment.FRAGMENT_TYPE_MODIFY_PASSWD:
                break;
            default:
                // 账户界面使用layout back background
                page.setBackgroundResource(R.drawable.activity_acount_background);
                break;
        }

        // The page goes into the hierarchy before the fragment transaction, so the container with
        // the new id is in the view tree when the transaction runs.
        mHierarchyController.addPage(null, page);

        switch (type) {
            case AcountFragment.FRAGMENT_TYPE_REGISTER:
                AcountFragment.show(getFragmentManager(), layout,
                        RegisterFragment.class);
                break;
            case AcountFragment.FRAGMENT_TYPE_RETRIVE_PASSWORD:
                AcountFragment.show(getFragmentManager(), layout,
                        RetrivePasswdFragment.class);
                break;
            case AcountFragment.FRAGMENT_TYPE_MODIFY_PASSWD:
                AcountFragment.show(getFragmentManager(), layout,
                        ModifyPasswdFragment.class);
                break;
            // FRAGMENT_TYPE_AUTH and any unknown type show the login fragment.
            default:
                AcountFragment.show(getFragmentManager(), layout,
                        LoginFragment.class);
                break;
        }


    }

    public void setDragClosedEnable(boolean enable) {
        mRootContainer.setDragEnable(enable);
    }

    /**
     * Login and register use the login-style progress; the other requests use the plain one. Each
     * command number matches a case in AcountFragment.getClassType, and the result goes to the
     * callback.
     */
    public void login(final String username, final String passwd,
                      IAsyncCallbackFragement callback) {

        showProgressLogin(getString(R.string.progress_auth));
        CommandDispatcher commandDispatcher = HanXinApplication.getInstance()
                .getCommandDispatcher();
        Log.i("login", "hanxinaccountactivity");
        // command 1: login
        commandDispatcher.dispatch(1, callback, username,
                passwd);
    }

    public void retrivePasswd(String token, final String passwd,
                              IAsyncCallbackFragement callback) {
        showProgress(getString(R.string.progress_retrive_passwd));
        CommandDispatcher commandDispatcher = HanXinApplication.getInstance()
                .getCommandDispatcher();
        // command 4: retrieve password
        commandDispatcher.dispatch(4, callback,
                token, passwd);
    }

    public void validateSmsCode(String mobile, String mmsCode,
                                IAsyncCallbackFragement callback) {
        showProgress(getString(R.string.progress_validate_sms_code));
        CommandDispatcher commandDispatcher = HanXinApplication.getInstance()
                .getCommandDispatcher();
        // command 3: validate sms code
        commandDispatcher.dispatch(3, callback,
                mobile, mmsCode);
    }

    public void register(String username, String password, String smsToken,
                         String inviteCode, IAsyncCallbackFragement callback) {
        showProgressLogin(getString(R.string.progress_register));

        CommandDispatcher commandDispatcher = HanXinApplication.getInstance()
                .getCommandDispatcher();
        // command 0: register
        commandDispatcher.dispatch(0, callback, username,
                password, smsToken, inviteCode);
    }

    public void modifyPasswd(String userId, String oldPasswd,
                             String newPasswd, IAsyncCallbackFragement callback) {
        showProgress(getString(R.string.progress_modify_passwd));

        CommandDispatcher commandDispatcher = HanXinApplication.getInstance()
                .getCommandDispatcher();
        // command 9: modify password
        commandDispatcher.dispatch(9, callback,
                userId, oldPasswd, newPasswd);
    }

    /**
     * Failed or cancelled commands only hide the progress indicator; the fragment handles any
     * message.
     */
    public void onCommandResultUnsuccessfull(Result result) {
        hideProgress();
    }

    public void onCommandCancel() {
        com.briletor.platform.log.Log.i(TAG, "onAuthenticationCancel()");
        hideProgress();
    }

    /**
     * The view argument is not used, which lets the method be bound to a click.
     */
    public void establishAccount(View view) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(mContext, RealNameActivity.class));
            }
        });
    }

    /**
     * The jump methods push another page inside this activity rather than starting a new activity.
     */
    public void jumpToRegister() {

        startTypedFragmentActivity(AcountFragment.FRAGMENT_TYPE_REGISTER);
    }

    public void jumpToRetrivePasswd() {
        startTypedFragmentActivity(AcountFragment.FRAGMENT_TYPE_RETRIVE_PASSWORD);
    }

    public void jumpToLogin() {
        startTypedFragmentActivity(AcountFragment.FRAGMENT_TYPE_AUTH);
    }

    public void showMainPage(View view) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HanXinWealthyActivity.showCurrent(HanXinAccountActivity.this);
            }
        });
    }

    public void successFinish() {
        // The follow-up activity is started before the pages are popped and this activity
        // finishes.
        Intent finishIntent = getIntent().getParcelableExtra("finish_intent");
        if(finishIntent != null) {
            CommonUtils.safeStartActivity(this, finishIntent); 
        }
        // finish() alone would only pop a page pushed over the first one (e.g. login over register).
        while (mHierarchyController.finish()) {
        }
        finish();
    }
    
    public void showProduct(View view) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                HanXinWealthyActivity.showProduct(HanXinAccountActivity.this);
            }
        });
    }

    private void startTypedFragmentActivity(int fragmentType) {
        showFragment(fragmentType);
    }

    public static void signIn(Activity activity) {
        signIn(activity, null);
    }

    /**
     * With no intent given, the default reopens the caller's own class in a new task, so the
     * caller comes back after login.
     */
    public static void signIn(Activity activity, Intent extraIntent) {
        Intent intent = new Intent(activity, HanXinAccountActivity.class);
        if(extraIntent == null) {
            extraIntent = new Intent(activity, activity.getClass());
            extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("finish_intent", extraIntent);
        activity.startActivity(intent);
    }
    
    /**
     * 跳转到主页面
     */
    public static void brokerMain(Activity activity) {
        Intent intent = new Intent(activity, BrokerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到登录界面
     */
    public static void signInCommon(Activity activity) {
        // No finish_intent is attached, so successFinish starts nothing afterwards.
        Intent intent = new Intent(activity, HanXinAccountActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // For example, down at (100,100) and up at (100,125) moves 25 pixels and hides the
        // keyboard. The event is always passed on to super either way.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // hide the soft keyboard once the touch has moved noticeably
                if (Math.abs(mDownX - ev.getX()) > 20
                        || Math.abs(mDownY - ev.getY()) > 20) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mRootContainer.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setTextTitle(CharSequence title) {
        getTitleBar().setTextTitle(title);
    }

    public void setTextTitle(int resId) {
        getTitleBar().setTextTitle(resId);
    }

    /**
     * The title bar belongs to the current top page, so title changes affect only that page and
     * assume it is a FramePage.
     */
    public TitleBarView getTitleBar() {
        FramePage currentFrame = (FramePage) mHierarchyController.getCurrentFrame();
        TitleBarView titleBar = currentFrame.getTitleBar();
        return titleBar;
    }

    /**
     * Besides resetting the text, a default navigation listener for this activity is installed
     * again.
     */
    public void resetTitle() {
        getTitleBar().resetTitle();
        getTitleBar().setTitleBarnavigationListener(new TitleBarActivity.DefaultTitleBarNavigationListener(this));
    }

}
