/*
 * Hosts a WebViewFragment and passes the address, title and display flags from the launching
 * intent into the fragment's arguments. On every resume while logged out it reloads the page, and
 * while logged in it reloads only on the first resume.
 */
package com.briletor.platform;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

public class WebViewActivity extends CommonOperationActivity   {
    /**
     * 网页加载地址, {@link String}.
     */
    public static final String INTENT_EXTRA_URL = "url";

    /**
     * 网页标题, {@link String}.
     */
    public static final String INTENT_EXTRA_TITLE = "title";

    /**
     * 显示标题否, {@code boolean}.
     */
    public static final String INTENT_EXTRA_SHOW_TITLE = "show_title";

    /**
     * 显示返回标识，{@code boolean}.
     */
    public static final String INTENT_EXTRA_SHOW_BACK_ARROW = "show_back_arrow";

    public static final String INTENT_EXTRA_CAN_RELOAD_IF_NOT_LOGIN = "can_reload_if_not_login";

    public static final String INTENT_EXTRA_SHOULD_OBSERVER_USER = "should_observer_user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_webview);

        Intent intent = getIntent();

        // 参数
        String title = intent.getStringExtra(INTENT_EXTRA_TITLE);
        // The title is shown only when the flag (default true) is set and a title is present; for
        // example, with the flag left at true but no title given, showTitle is false.
        boolean showTitle = intent.getBooleanExtra(INTENT_EXTRA_SHOW_TITLE, true) && !TextUtils.isEmpty(title);
        String url = intent.getStringExtra(INTENT_EXTRA_URL);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment fragment = new WebViewFragment<>();

        Bundle argumentBundle = new Bundle();
        argumentBundle.putString(INTENT_EXTRA_URL, url);
        argumentBundle.putBoolean(INTENT_EXTRA_SHOW_TITLE, showTitle);
        // The back arrow is always requested, whatever the intent holds.
        argumentBundle.putBoolean(INTENT_EXTRA_SHOW_BACK_ARROW, true);
        argumentBundle.putString(INTENT_EXTRA_TITLE, title);
        // The two optional flags are copied only when the intent carries them, so otherwise the
        // fragment's own defaults apply.
        if (intent.hasExtra(INTENT_EXTRA_CAN_RELOAD_IF_NOT_LOGIN)) {
            argumentBundle.putBoolean(INTENT_EXTRA_CAN_RELOAD_IF_NOT_LOGIN, intent.getBooleanExtra(INTENT_EXTRA_CAN_RELOAD_IF_NOT_LOGIN, false));
        }
        if (intent.hasExtra(INTENT_EXTRA_SHOULD_OBSERVER_USER)) {
            argumentBundle.putBoolean(INTENT_EXTRA_SHOULD_OBSERVER_USER, intent.getBooleanExtra(INTENT_EXTRA_SHOULD_OBSERVER_USER, false));
        }

        fragment.setArguments(argumentBundle);

        transaction.replace(R.id.webview_activity_container, fragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    private WebView mWebView;
    /**
     * Tracks whether the logged-in reload has happened yet; it is set false only in the logged-in
     * branch.
     */
    boolean isFirst = true;

    @Override
    protected void onResume() {
        super.onResume();
        // Logged in: the first resume reloads and later ones do not. Logged out: every resume
        // reloads. The web view is looked up by id in the fragment's layout each time it reloads.
        if (HanXinApplication.getInstance().isLogin()) {
            if (isFirst) {
                mWebView = (WebView) findViewById(R.id.public_webview_webview);
                mWebView.reload();
                isFirst = false;
            }
        } else {
            mWebView = (WebView) findViewById(R.id.public_webview_webview);
            mWebView.reload();
        }
    }
}
