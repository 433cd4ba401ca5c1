/*
 * Drives the broker area end to end under Robolectric, starting each test from a logged-in main
 * screen. openBroker reaches BrokerActivity the way a web page does, by calling the bridge's
 * brokerMain. top then reads whichever page was pushed last. The home grid is tapped by position:
 * 1 opens the rule page, 2 the customers and 3 the brokerage records. Data arrives after the views
 * exist, so each check first polls with waitFor. Started screens are read back with nextStarted as
 * unlaunched intents, and customerRow and withText search the built view trees.
 */
package com.briletor.platform.product.broker;

import static com.briletor.platform.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.model.BrokerCustomer;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.hierarchy.WebViewInterface;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The broker area: home totals and rule page, brokerage records, customers and a customer's detail. */
@RunWith(RobolectricTestRunner.class)
public class BrokerTest {

    /** Logged in, a web page of the app calls nativeObj.brokerMain(), as the broker pages do. */
    static BrokerActivity openBroker(String phone) throws Exception {
        // start logs in with this phone and returns the main screen, which then serves as the
        // context for the web screen's intent.
        Activity main = start(phone);
        Intent page = new Intent(main, WebViewActivity.class).putExtra("url", "http://m.lender.example/#brokerRule");
        // setup() runs create, start and resume, so the WebView and its registered nativeObj
        // bridge exist before the lookup below.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = (WebView) web.findViewById(R.id.public_webview_webview);
        ((WebViewInterface) shadowOf(view).getJavascriptInterface("nativeObj")).brokerMain();
        // brokerMain starts the broker screen from web, and follow returns it as a built
        // BrokerActivity the test can drive.
        return AppStart.follow(web, BrokerActivity.class);
    }

    /** The page on top of the broker screen's page stack. */
    static View top(BrokerActivity broker) {
        // The pages of the stack are children of the BrokerFragment's root view, with a pushed
        // page added after the earlier ones.
        ViewGroup pages = (ViewGroup) broker.getFragmentManager().findFragmentByTag("BrokerFragment").getView();
        // The last child is therefore the top page; with no children, getChildAt(-1) yields null.
        return pages.getChildAt(pages.getChildCount() - 1);
    }

    @Test
    public void inviteFriendsSharesTheSignupLinkWithAQrCode() throws Exception {
        HanXinWealthyActivity main = start(DEMO);
        // findViewById returns null until the main screen has built that item, so the click waits
        // for it.
        waitFor(() -> main.findViewById(R.id.invite_friend) != null);
        main.findViewById(R.id.invite_friend).performClick();
        Intent intent = nextStarted();
        String code = HanXinApplication.getInstance().getUserInfo().inviteCode;
        // The shared link is the signup address ending in the logged-in user's own invite code,
        // read from the application's user info.
        assertEquals("http://m.lender.example/#/signup/" + code, intent.getStringExtra(CommonShareActivity.KEY_SHARE_URL));
        CommonShareActivity share = Robolectric.buildActivity(CommonShareActivity.class, intent).setup().get();
        TextView qr = (TextView) share.findViewById(R.id.share_qrcode_text);
        // getCompoundDrawables() is ordered left, top, right, bottom, so index 1 is the drawable
        // above the text; it is set later than the text, hence the wait.
        waitFor(() -> qr.getCompoundDrawables()[1] != null); // the QR code, above the message
        assertEquals("我的邀请码：" + code, qr.getText().toString());
        GridView targets = (GridView) share.findViewById(R.id.share_grid_items);
        // visibleText ends each item's text with a newline, so the six share targets read as six
        // lines in grid order.
        assertEquals("微信好友\n微信朋友圈\n新浪微博\nQQ好友\nQQ空间\n腾讯微博\n", AppStart.visibleText(targets));
        tapItem(targets, 0);
        assertEquals("正在分享到微信好友…", ShadowToast.getTextOfLatestToast());
        // the title bar's end item opens the invite rule
        ((View) withText(share.getWindow().getDecorView(), "活动规则").getParent()).performClick();
        // The title bar item is found by its label, and its parent is what takes the click, which
        // starts the rule page.
        Intent rule = nextStarted();
        assertEquals("http://m.lender.example/#brokerRule", rule.getStringExtra("url"));
    }

    @Test
    public void homeShowsCustomerCountAndBrokerageAndOpensTheRulePage() throws Exception {
        BrokerActivity broker = openBroker(DEMO);
        View home = top(broker);
        // The totals fill in after the page's data loads; the brokerage line is read only once the
        // customer count has appeared.
        waitFor(() -> text(home, R.id.broker_main_property_number_people).equals("累计客户：6人"));
        assertEquals("累计佣金：414元", text(home, R.id.broker_main_property_brokerage));
        GridView grid = (GridView) home.findViewById(R.id.broker_main_operation_conatiner);
        // The grid order fixes the positions every test taps: 0 invite, 1 rule, 2 customers, 3
        // brokerage.
        assertEquals("邀请好友\n活动规则\n我的客户\n我的佣金\n", AppStart.visibleText(grid));
        // The rule page is pushed onto the stack, so top(broker) now returns it rather than the
        // home page.
        tapItem(grid, 1);
        WebView rule = (WebView) top(broker).findViewById(R.id.public_webview_webview);
        assertEquals("file:///android_asset/html/activityRule.html", shadowOf(rule).getLastLoadedUrl());
        // AssetManager.open throws if the file is absent, so this proves the loaded page ships in
        // the app's assets.
        assertNotNull(broker.getAssets().open("html/activityRule.html"));
    }

    @Test
    public void brokeragePageListsRecordsWithTotalsAndPagesOn() throws Exception {
        BrokerActivity broker = openBroker(DEMO);
        // Position 3 opens the brokerage records.
        tapItem((GridView) top(broker).findViewById(R.id.broker_main_operation_conatiner), 3);
        View page = top(broker);
        CustomPullToRefresh records = (CustomPullToRefresh) page.findViewById(R.id.broker_brokerage_record_list);
        ListView list = records.getRefreshableView();
        // getRefreshableView gives the ListView inside the pull-to-refresh wrapper, and the test
        // waits for all five records.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // The two totals add up to the home figure: 213.00 due plus 201.00 received makes 414.
        assertEquals("待收佣金213.00元", text(page, R.id.broker_brokerage_duein));
        assertEquals("已收佣金201.00元", text(page, R.id.broker_brokerage_received));
        // getView(4, null, list) builds the fifth row afresh, so this works even when that row is
        // off screen.
        String row = AppStart.visibleText(list.getAdapter().getView(4, null, list));
        assertTrue(row, row.contains("+90.00") && row.contains("已收"));
        // a pull-up asks for the records after the five shown: none, and none repeated
        pullUp(records);
        // idleFor lets the next-page request finish; the count staying 5 shows nothing was
        // appended and nothing repeated.
        AppStart.idleFor(500);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void brokerageWithoutRecordsShowsTheInviteLink() throws Exception {
        // This phone logs in a user who has no brokerage records.
        BrokerActivity broker = openBroker("13900139000");
        tapItem((GridView) top(broker).findViewById(R.id.broker_main_operation_conatiner), 3);
        View page = top(broker);
        waitFor(() -> page.findViewById(R.id.broker_brokerage_no_result) != null);
        assertEquals("暂无佣金记录，快去邀请好友赚佣金吧~", text(page, R.id.broker_brokerage_no_result));
        // The empty-state text doubles as the invite link and starts the share screen; only the
        // target class is checked.
        page.findViewById(R.id.broker_brokerage_no_result).performClick();
        Intent share = nextStarted();
        assertEquals(CommonShareActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void customersInThreeStatusTabsAndADetailWithACallButton() throws Exception {
        BrokerActivity broker = openBroker(DEMO);
        // Position 2 opens the customer list.
        tapItem((GridView) top(broker).findViewById(R.id.broker_main_operation_conatiner), 2);
        View page = top(broker);
        waitFor(() -> AppStart.visibleText(page).contains("已注册(2)"));
        // The indicator container's first child holds one view per status tab, in tab order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.pager_indicater_container)).getChildAt(0);
        assertEquals("已注册(2)\n已实名(2)\n已投资(2)\n", AppStart.visibleText(tabs));
        tabs.getChildAt(1).performClick();
        ViewPager pager = (ViewPager) page.findViewById(R.id.viewpager);
        // customerRow finds only rows that are on screen, so this waits until the second tab's
        // list has loaded and shows that customer.
        waitFor(() -> customerRow(pager, "13700137000") != null);
        ListView realNamed = (ListView) customerRow(pager, "13700137000").getParent();
        assertEquals(2, realNamed.getAdapter().getCount());
        // The row's child index in the list is what gets tapped, and this pushes the detail page.
        tapItem(realNamed, realNamed.indexOfChild(customerRow(pager, "13700137000")));
        View detail = top(broker);
        assertEquals("姓名：王芳", text(detail, R.id.broker_customer_detail_name));
        // The shown phone keeps the first three and last three digits and puts five stars between
        // them.
        assertEquals("手机号：137*****000", text(detail, R.id.broker_customer_detail_phonenumber));
        String steps = AppStart.visibleText(detail.findViewById(R.id.broker_customer_detail_indicater_layout));
        assertTrue(steps, steps.contains("已注册") && steps.contains("已实名") && steps.contains("未投资"));
        detail.findViewById(R.id.broker_customer_detail_call_button_container).performClick();
        Intent call = nextStarted();
        // The call button starts an ACTION_VIEW intent on a tel: URI carrying the full, unmasked
        // number.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:13700137000", call.getDataString());
    }

    /** The shown row of the customer with this phone, on any page of the pager. */
    static View customerRow(ViewPager pager, String phone) {
        // Only the pages the pager currently holds as children are searched, and in each list only
        // the rows on screen.
        for (int p = 0; p < pager.getChildCount(); p++) {
            ListView list = ((CustomPullToRefresh) pager.getChildAt(p)).getRefreshableView();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Child i shows adapter position getFirstVisiblePosition() + i, hence the offset;
                // items that are not BrokerCustomer are skipped.
                Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
                if (item instanceof BrokerCustomer && phone.equals(((BrokerCustomer) item).phoneNumber)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Null means no shown row has that phone, which the waitFor callers poll on.
        return null;
    }

    /**
     * Depth-first search that checks v itself before its children and returns the first TextView
     * whose whole text equals text.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition stops the descent at leaf views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

}
