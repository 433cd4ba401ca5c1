/*
 * Shows one URL in a WebView inside a page built by onCreateView, with an optional title bar, a
 * progress bar and a loading placeholder whose animation runs while pages load. initWebView sets
 * up settings, cookies, the JavaScript bridge and the clients, then loads mUrl. The clients drive
 * the progress bar and the placeholder, and on any load or SSL error they show an error view that
 * is inflated on first use. onCreateView must run before the other methods, because they use the
 * views it stores. URLs judged local by NetWorkUtils never show the progress bar or the loading
 * animation.
 */
package com.briletor.platform.ui.hierarchy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.utils.AppCompat;
import com.briletor.platform.utils.NetWorkUtils;

public class WebViewHierarchy extends HierarchyController.HierarchyInfo implements View.OnClickListener {

    private static final String TAG = "WebView";

    private static final String JS_INTERFACE_NAME = "nativeObj";

    /**
     * Fixed in the constructor from the first URL, so it does not change after the user navigates
     * or after reload.
     */
    private boolean mIsLocal;

    /**
     * Replaced by reload when a fresh instance is built; getActivity reads its context, so that
     * returns null until onCreateView has run.
     */
    private WebView webview;

    private ProgressBar progressBar;

    private String mUrl;

    private CharSequence mTitle;

    private View mContentView;

    /**
     * Null until the first load error inflates the stub; refreshIfError treats this view being
     * visible as the error state.
     */
    private View mLoadErrorView;

    private TextView loadingView;

    public WebViewHierarchy(String url) {
        this(url, null);
    }

    public WebViewHierarchy(String url, CharSequence title) {
        this.mUrl = url;
        this.mTitle = title;
        this.mIsLocal = NetWorkUtils.isLocalUrl(mUrl);
    }

    @Override
    public View onCreateView(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With a non-null root, inflate attaches the layout and returns that root, so the cast
        // yields the page from createNewPage.
        FramePage view = (FramePage) inflater.inflate(R.layout.layout_fragment_webview, FramePage.createNewPage(inflater));
        view.setBackgroundColor(Color.WHITE);

        // A null or empty title hides the title bar rather than showing a blank one.
        if (TextUtils.isEmpty(mTitle)) {
            view.getTitleBar().setVisibility(View.GONE);
        } else {
            view.getTitleBar().setTextTitle(mTitle);
        }

        progressBar = (ProgressBar) view.findViewById(R.id.public_webview_progressbar);
        loadingView = (TextView) view.findViewById(R.id.webview_loading_image);

        // progressBar and loadingView are looked up first because the clients installed here use
        // them once loading starts.
        initWebView((WebView) view.findViewById(R.id.public_webview_webview));

        this.mContentView = view;

        return view;
    }

    private void initWebView(WebView view) {
        // Stored first because getActivity, used just below for the cache directory, reads the
        // activity from this field's context, so the context must be an Activity.
        this.webview = view;

        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //取消滚动条白边效果
        // LOAD_NO_CACHE makes each load go to the network instead of the HTTP cache.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.getSettings().setDomStorageEnabled(true);

        String appCachePath = getActivity().getCacheDir().getAbsolutePath();
        webview.getSettings().setAppCachePath(appCachePath);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setAppCacheEnabled(true);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        webview.setWebViewClient(new CustomWebViewClient());
        // On API 17 and later the bridge object is registered directly as nativeObj; on older
        // versions InjectedChromeClient is given the interface name and class instead.
        if (Build.VERSION.SDK_INT >= 17) {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.addJavascriptInterface(new WebViewInterface(webview), JS_INTERFACE_NAME);
            webview.setWebChromeClient(new CustomWebChromeClientJellybean());
        } else {
            webview.getSettings().setJavaScriptEnabled(true);
            webview.setWebChromeClient(new CustomWebChromeClient(JS_INTERFACE_NAME, WebViewInterface.class));
        }

        // Removes any interface registered under this name, so pages cannot call it.
        webview.removeJavascriptInterface("searchBoxJavaBridge_");
        // Loading starts only after the clients are set, so the first page's start, progress and
        // error callbacks reach them.
        webview.loadUrl(mUrl);
    }

    /**
     * Acts only while the error view is showing: it makes the WebView visible, reloads the current
     * page and hides the error view. Before any error, or after recovery, it does nothing.
     */
    public void refreshIfError() {
        if (mLoadErrorView != null && mLoadErrorView.getVisibility() == View.VISIBLE) {
            webview.setVisibility(View.VISIBLE);
            webview.reload();
            mLoadErrorView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode) {

        boolean consume = false;

        //拦截手机back键 webview后退一级
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            consume = true;
        }

        return consume;
    }

    private class CustomWebChromeClient extends InjectedChromeClient {
        public CustomWebChromeClient(String interfaceName, Class injectedClass) {
            super(interfaceName, injectedClass);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // For remote pages a value of 100 hides the bar, and any other value, e.g. 40, is set
            // on the bar and shows it; local pages always keep it hidden.
            if (!mIsLocal) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.s(TAG, "shouldOverrideUrlLoading, url: " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.s(TAG, "shouldInterceptRequest " + url);
            // Only logs; returning super's result lets the WebView fetch the resource as usual.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.s(TAG, "page load begin, url: " + url);

            if (!mIsLocal) {
                // For remote pages the end of a load shows the WebView again and stops the
                // animation started in onPageStarted.
                stopLoadingAnimation();
            }

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.s(TAG, "page load onPageStarted, url: " + url);
            if (!mIsLocal) {
                beginLoadingAnimation();
            }

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.s(TAG, "page load error, url: " + failingUrl + ", errcode: " + errorCode + "description: " + description);

            // Ordinary and SSL errors both bring up the error view through handleLoadError.
            handleLoadError();

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            Log.s(TAG, "page load onReceivedSslError, url: ");

            handleLoadError();

            super.onReceivedSslError(view, handler, error);
        }
    }

    private void handleLoadError() {
        // Skipped once the activity is finished. Otherwise the work is posted to the UI thread,
        // where it creates the error view if needed, hides the WebView and placeholder, and shows
        // the error view.
        if (!AppCompat.isActivityFinished(getActivity())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initErrorView();
                    webview.setVisibility(View.INVISIBLE);
                    loadingView.setVisibility(View.INVISIBLE);
                    mLoadErrorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Derived from the WebView's context rather than stored; null before onCreateView or when that
     * context is not an Activity.
     */
    public Activity getActivity() {
        if (webview != null && webview.getContext() instanceof Activity) {
            return (Activity) webview.getContext();
        }
        return null;
    }

    /**
     * Used on API 17 and later, where the bridge is added directly, so a plain WebChromeClient is
     * enough; progress handling matches CustomWebChromeClient.
     */
    private class CustomWebChromeClientJellybean extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (!mIsLocal) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            } else {
                progressBar.setVisibility(View.GONE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private void beginLoadingAnimation() {
        // The WebView stays hidden so only the placeholder shows; index 1 of getCompoundDrawables
        // (left, top, right, bottom) is the top drawable, which is animated only if it is an
        // AnimationDrawable.
        webview.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.VISIBLE);

        Drawable d = loadingView.getCompoundDrawables()[1];
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).start();
        }
    }

    private void stopLoadingAnimation() {
        webview.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        Drawable d = loadingView.getCompoundDrawables()[1];
        if (d instanceof AnimationDrawable) {
            ((AnimationDrawable) d).stop();
        }
    }

    /**
     * 新建一个webview的实例来实现刷新
     */
    public void reload() {

        // Does nothing before onCreateView or without an Activity context.
        if (webview == null || getActivity() == null) {
            return;
        }

        // With back history, a fresh WebView replaces the old one, which drops that history and
        // loads mUrl rather than the current page; without history a plain reload is enough.
        if (webview.canGoBack()) {
            ViewGroup vg = (ViewGroup) webview.getParent();
            Log.w(TAG, "reload webview can go back, use a new webview ? " + (vg != null));

            // 无法添加进去则还是使用老的
            if (vg != null) {

                long ts = System.currentTimeMillis();

                ViewGroup.LayoutParams lp = webview.getLayoutParams();
                // The index and layout params are read before removal, so the new view takes the
                // same slot and size among its siblings.
                int index = vg.indexOfChild(webview);

                WebView newWebView = (WebView) getActivity().getLayoutInflater().inflate(R.layout.layout_webview, null);
                vg.removeView(webview);
                webview.destroy();
                vg.addView(newWebView, index, lp);

                // Applies settings, clients and bridge again, points webview at the new instance
                // and loads mUrl.
                initWebView(newWebView);

                Log.w(TAG, "reload use a new webview usage: " + (System.currentTimeMillis() - ts));
            } else {
                webview.reload();
            }

        } else {
            Log.w(TAG, "reload webview can not go back, just reload ");
            webview.reload();
        }
    }

    private void initErrorView() {
        // ViewStub.inflate can run only once, so this check limits it to the first error and later
        // errors reuse mLoadErrorView.
        if (mLoadErrorView == null) {
            mLoadErrorView = ((ViewStub) mContentView.findViewById(R.id.webview_error_stub)).inflate();
            TextView goBack = (TextView) mLoadErrorView.findViewById(R.id.webview_load_error_go_back);
            goBack.setOnClickListener(this);
            goBack.getPaint().setUnderlineText(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the go-back link is handled: the error state is cleared only when the activity has
        // the checked type, and showMain is then called with the activity in every case.
        switch (v.getId()) {
            case R.id.webview_load_error_go_back:
                if (getActivity() instanceof HanXinWealthyActivity) {
                    refreshIfError();
                }

                HanXinWealthyActivity.showMain(getActivity());
        }
    }

    public WebView getWebView() {
        return webview;
    }
}
