/*
 * Tests the JavaScript bridge registered as nativeObj on the web screen that the settings' help
 * row opens. helpPage goes to the settings screen, either logged in as DEMO or logged out, taps
 * the row and follows into WebViewActivity. The test then calls the bridge's methods directly, as
 * a page script would. Results are read from intents taken with Steps.next, the clipboard, stored
 * preferences and the application's user info. In bridgeCalls the order matters: signOut comes
 * after every call that needs a logged-in user, and the later getLoginInfo and signUp checks rely
 * on it.
 */
package com.briletor.platform.ui.hierarchy;

import static com.briletor.platform.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.MoreInfoActivity;
import com.briletor.platform.Steps;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.product.BorrowDetailActivityAll;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewInterfaceTest {

    /** The help page as the settings open it. */
    private static WebViewActivity helpPage(boolean login) throws Exception {
        // A null phone leaves the app logged out.
        MoreInfoActivity more = Steps.settings(Steps.start(login ? Steps.DEMO : null));
        Steps.clickRow((ListView) more.findViewById(R.id.multi_list_listview), "帮助中心");
        WebViewActivity page = AppStart.follow(more, WebViewActivity.class);
        // The short idle lets the web screen finish its start-up posts before the test reads it.
        AppStart.idleFor(200);
        return page;
    }

    private static WebViewInterface bridge(WebViewActivity page) {
        // The shadow returns the object that the activity added with addJavascriptInterface under
        // the name nativeObj.
        return (WebViewInterface) shadowOf(web(page)).getJavascriptInterface("nativeObj");
    }

    private static WebView web(WebViewActivity page) {
        return (WebView) page.findViewById(R.id.public_webview_webview);
    }

    /** The page loads its URL with the bridge; a failed load shows the load-error view, whose button goes home. */
    @Test
    public void pageAndLoadError() throws Exception {
        WebViewActivity page = helpPage(false);
        WebView web = web(page);
        assertEquals("https://m.lender.example/#/helpCenter", shadowOf(web).getLastLoadedUrl());
        assertEquals("android", bridge(page).os());

        // The WebViewClient's error callback is called directly, as if the load had failed.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED",
                "https://m.lender.example/#/helpCenter");
        // The idle runs the UI work the error callback posts, after which the error view is shown
        // and the WebView hidden.
        AppStart.idleFor(100);
        View goBack = page.findViewById(R.id.webview_load_error_go_back);
        assertEquals(View.VISIBLE, goBack.getVisibility());
        assertEquals("页面加载失败，返回首页", ((TextView) goBack).getText().toString());
        assertEquals(View.INVISIBLE, web.getVisibility());
        goBack.performClick();
        // The -1 default makes the assertion fail if the extra is missing; 0 selects the main
        // screen's first tab.
        assertEquals(0, next(HanXinWealthyActivity.class).getIntExtra("current_item", -1));
    }

    /** What a page asks of the app for a logged-in user: screens, the chosen coupon, the user, sign-out, sign-up. */
    @Test
    public void bridgeCalls() throws Exception {
        WebViewActivity page = helpPage(true);
        WebViewInterface js = bridge(page);

        js.signIn();
        // signIn opens the login screen with a finish_intent that leads back to the web screen.
        Intent finish = next(HanXinAccountActivity.class).getParcelableExtra("finish_intent");
        assertEquals(WebViewActivity.class.getName(), finish.getComponent().getClassName());
        js.goToVerified();
        next(RealNameActivity.class);
        js.goToRecharge();
        assertEquals("2", next(BindedCardToChargeActivity.class).getStringExtra("code"));
        js.brokerMain();
        next(BrokerActivity.class);
        js.shareApp();
        assertEquals("http://h5.app.example/#/download", next(CommonShareActivity.class).getStringExtra("shared_url"));
        // shareSocial's content and link are joined with nothing between them into the
        // shared_content extra, and share is set to "1".
        js.shareSocial("1001", "标题", "内容", "http://m.lender.example/#/a");
        Intent social = next(CommonShareActivity.class);
        assertEquals("1", social.getStringExtra("share"));
        assertEquals("内容http://m.lender.example/#/a", social.getStringExtra("shared_content"));
        js.goToProductList();
        // goToProductList opens the main screen on tab 1.
        assertEquals(1, next(HanXinWealthyActivity.class).getIntExtra("current_item", -1));
        js.copyWx();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("demo_wechat_id", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // getLoginInfo returns text containing the logged-in phone, and null once the user has
        // signed out.
        assertTrue(js.getLoginInfo().contains(Steps.DEMO));

        // The coupon's id "301" and type text are saved to preferences, and the page then
        // finishes.
        js.checkoutSelectedCoupon("2", "301", "50", "现金券");
        assertEquals("301", SPUtils.getString("couponID", page));
        assertEquals("现金券", SPUtils.getString("stype", page));
        assertTrue(page.isFinishing());
        // The product id passed in arrives as the borrow_result_all extra.
        js.productDetail(5);
        assertEquals(5, next(BorrowDetailActivityAll.class).getIntExtra("borrow_result_all", 0));

        // signOut clears the application's user and returns to the main screen's first tab.
        js.signOut();
        assertNull(HanXinApplication.getInstance().getUserInfo());
        assertNull(js.getLoginInfo());
        assertEquals(0, next(HanXinWealthyActivity.class).getIntExtra("current_item", -1));
        // signUp stores the invite code in preferences under InvitedCode_event and opens the
        // account screen in register mode.
        js.signUp("HX8888");
        assertEquals("register", next(HanXinAccountActivity.class).getStringExtra("register"));
        assertEquals("HX8888", SPUtils.getString("InvitedCode_event", page));
    }
}
