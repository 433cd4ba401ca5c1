/*
 * Hosts a single WebViewHierarchy page whose URL, title, title-bar visibility and login-watching
 * behaviour come from the fragment arguments. onCreateView builds the page, adds it to the
 * hierarchy controller and returns the controller's root as the fragment's view. onActivityCreated
 * and onHiddenChanged then reapply the title-bar setting to whichever frame is current. When
 * observation is turned on, a user-info observer registered with the application reloads the page
 * as the logged-in user changes.
 */
package com.briletor.platform;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briletor.platform.account_login.UserInfoChangeObserver;
import com.briletor.platform.common.HierarchyTypedActivityFragment;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.ui.hierarchy.WebViewHierarchy;

public class WebViewFragment<T extends CommonOperationActivity> extends HierarchyTypedActivityFragment<T> implements View.OnClickListener {

    private static final String TAG = "WebView";

    private WebViewHierarchy mHierarchy;
    private boolean mShowTitle;
    /**
     * Set either from the "should_observer_user" argument or by a call to
     * setUserinfoChangeObservered before onCreateView runs; it only decides whether the observer
     * is registered there.
     */
    private boolean mShouldObserverUserInfo = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Arguments are read without a null check, so the fragment must be created with a Bundle;
        // a missing boolean key reads as false.
        mShowTitle = getArguments().getBoolean("show_title");
        if (getArguments().getBoolean("should_observer_user")) {
            setUserinfoChangeObservered();
        }

        if (mShouldObserverUserInfo) {
            HanXinApplication.getInstance().addUserInfoChangeObserver(mUserInfoChangeObserver);
        }
        HierarchyController controller = getHierarchyController();
        mHierarchy = new WebViewHierarchy(getArguments().getString("url"), getArguments()
                .getString("title"));
        // The controller's root becomes the fragment's view rather than an inflated layout, so the
        // page must be added before that root is returned.
        controller.addPage(mHierarchy);

        return controller.getHierarchyRoot();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshEndNavigation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When the fragment is shown again, the title-bar rule is reapplied and a page left in an
        // error state is loaded again; hiding does neither.
        if (!hidden) {
            refreshEndNavigation();
        }
        if (!hidden) {
            refreshIfError();
        }
        super.onHiddenChanged(hidden);
    }

    private void refreshIfError() {
        mHierarchy.refreshIfError();
    }

    private void refreshEndNavigation() {
        View view = getHierarchyController().getCurrentFrame();
        if (view instanceof FramePage) {
            TitleBarView titleBar = ((FramePage) view).getTitleBar();
            // With titles turned off the bar is cleared and set to GONE; with them on it is left
            // as the page set it.
            if (!mShowTitle) {
                titleBar.resetTitle();
                titleBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removal runs even when the observer was never added in onCreateView.
        HanXinApplication.getInstance().removeUserInfoChangeObserver(mUserInfoChangeObserver);
        super.onDestroy();
    }

    public void setUserinfoChangeObservered() {
        mShouldObserverUserInfo = true;
    }

    private UserInfoChangeObserver mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter() {

        @Override
        public void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo) {
            // A non-null new user always reloads the page. A null one (logged out) reloads unless
            // the "can_reload_if_not_login" argument is false, and a fragment with no arguments
            // reloads as well.
            if (newInfo != null) {
                mHierarchy.reload();
            } else {
                boolean canReload = getArguments() == null
                        || getArguments().getBoolean("can_reload_if_not_login", true);
                if (canReload) {
                    mHierarchy.reload();
                }

                Log.d(TAG, "userinfo change to null and may reload: " + canReload);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.webview_load_error_go_back:
            // The error page's back button retries a failed load only when the host is
            // HanXinWealthyActivity, then returns to the main screen in either case.
            if (getCustomActivity() instanceof HanXinWealthyActivity) {
                refreshIfError();
            }
            HanXinWealthyActivity.showMain(getActivity());
            break;

        default:
            break;
        }
    }
}
