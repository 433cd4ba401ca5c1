/*
 * Exercises the three product detail activities in Robolectric against the test backend.
 * BorrowDetailActivityAll is reached from the product tab's list, while BorrowDetailActivity and
 * BorrowDetailActivity_current are built straight from an intent carrying a Borrow taken from the
 * application's preload data. Every test that uses these preloads calls start(...) first.
 * preloaded picks the Borrow, and currentProductPage opens the page and waits until its invest
 * button is ready. Each test then checks what the page shows, which activity or dialog a tap leads
 * to, and, when investing, the SMS-confirmed purchase and the balance that results.
 */
package com.briletor.platform.product;

import static com.briletor.platform.AppStart.visibleText;
import static com.briletor.platform.Steps.*;
import static com.briletor.platform.product.ProductJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.model.Borrow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Product detail pages: the main one from the list, the newer product's and the in-place invest one. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailTest {

    /** The newer product's Borrow, as the welcome screen preloads it for the home tab. */
    private static Borrow preloaded(int type, int level) {
        // The preload data is looked up by the Integer that CommandDispatcher.addExtraInfo builds
        // from 5, the type and the level; the value is a Borrow array, and only its first element
        // is used.
        return ((Borrow[]) HanXinApplication.getInstance().getPreloadData(
                Integer.valueOf(CommandDispatcher.addExtraInfo(5, type, level))))[0];
    }

    /** BorrowDetailActivity_current for this product, once its invest button is ready. */
    private static BorrowDetailActivity_current currentProductPage(Borrow borrow) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BorrowDetailActivity_current.class)
                .putExtra("borrow_result", borrow);
        BorrowDetailActivity_current detail =
                Robolectric.buildActivity(BorrowDetailActivity_current.class, intent).setup().get();
        Button invest = (Button) detail.findViewById(R.id.borrow_detail_unlogin_inveset_button);
        // Returning only once the invest button reads 立即投资 keeps callers from tapping it before
        // that text is set.
        waitFor(() -> "立即投资".equals(invest.getText().toString()));
        return detail;
    }

    @Test
    public void detailShowsProductOpensPagesAndAsksForLogin() throws Exception {
        // With start(null) the invest tap below ends in the login dialog; row 1 is the product
        // with id 2, as the record URL shows.
        BorrowDetailActivityAll detail = detailFromList(start(null), 1);
        String page = visibleText(detail.getWindow().getDecorView());
        assertTrue(page, page.contains("汇盈优选A-2401") && page.contains("8.50%") && page.contains("90天")
                && page.contains("1000.00元") && page.contains("已售40%") && page.contains("已有50人购买"));
        // The date range must read as two yyyy-MM-dd dates joined by 至.
        assertTrue(text(detail, R.id.tv_borrow_dateTime).matches("\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));

        detail.findViewById(R.id.rl_record).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The record page's URL ends in the product id, 2.
        assertEquals("http://m.lendingapp.example/#/investRecord/2", web.getStringExtra("url"));

        detail.findViewById(R.id.borrow_detail_unlogin_inveset_button).performClick();
        assertTrue(dialogText().contains("您还没有登录"));
        clickInDialog(R.id.button_positive);
        assertEquals(HanXinAccountActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void newerProductLeadsNewerWithoutRealNameToVerification() throws Exception {
        // Row 0 is the newer product; for the user 13600136000 the invest tap leads to the
        // real-name dialog and on to RealNameActivity.
        BorrowDetailActivityAll detail = detailFromList(start("13600136000"), 0);
        Button invest = (Button) detail.findViewById(R.id.borrow_detail_unlogin_inveset_button);
        // The button is clicked only after its text has been set.
        waitFor(() -> "立即投资".equals(invest.getText().toString()));
        invest.performClick();
        assertTrue(dialogText().contains("实名认证"));
        clickInDialog(R.id.button_positive);
        assertEquals(RealNameActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The home tab's newer product (BorrowDetailActivity) is closed to a user who has invested before. */
    @Test
    public void newerProductPageIsClosedToOldUsers() throws Exception {
        start(DEMO);
        // preloaded(0, 1) gives the newer product, opened directly as the home tab would open it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BorrowDetailActivity.class)
                .putExtra("borrow_result", preloaded(0, 1));
        BorrowDetailActivity detail = Robolectric.buildActivity(BorrowDetailActivity.class, intent).setup().get();
        Button invest = (Button) detail.findViewById(R.id.borrow_detail_unlogin_inveset_button);
        // For the demo user the button text becomes the newcomer-only label instead of the invest
        // label.
        waitFor(() -> "仅限新手投资".equals(invest.getText().toString()));
        ListView list = (ListView) detail.findViewById(R.id.borrow_detail_list);
        String head = visibleText(list.getAdapter().getView(0, null, list));
        // The list header shows the base rate 8.00% and the extra +2.00% separately.
        assertTrue(head, head.contains("8.00%") && head.contains("+2.00%") && head.contains("100.00元")
                && head.contains("已售64%"));
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("新手专享30天"));

        // The waits around the item click give the list and then the web view time to settle;
        // position 2 is passed as both the position and the id.
        later(500);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        later(500);
        WebView web = (WebView) detail.findViewById(R.id.public_webview_webview);
        // The shadow web view records the last URL loaded, which is the product's detail page.
        assertEquals("https://m.lender.example/#/productDetail/1", shadowOf(web).getLastLoadedUrl());

        invest.performClick();
        assertTrue(dialogText().contains("新手专享"));
        clickInDialog(R.id.button_positive);
        // The positive button sends the user to the main activity with current_item 1, the index
        // that ProductJobs.productTab also selects for the product tab.
        Intent tab = nextStarted();
        assertEquals(HanXinWealthyActivity.class.getName(), tab.getComponent().getClassName());
        assertEquals(1, tab.getIntExtra("current_item", -1));
    }

    /** BorrowDetailActivity of a product that the server no longer has: no crash, and the progress ends. */
    @Test
    public void productPageOfAProductGoneFromTheServerEndsItsProgress() throws Exception {
        start(DEMO);
        Borrow gone = preloaded(1, 0);
        // Setting the id to 999 makes the page ask the server for a product it does not have.
        gone.id = "999";
        Robolectric.buildActivity(BorrowDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BorrowDetailActivity.class).putExtra("borrow_result", gone))
                .setup();
        // later(0) runs the queued work so the progress dialog is showing before it is captured.
        later(0);
        Dialog progress = latestDialog();
        // The test passes only if the progress closes despite the failed lookup.
        waitFor(() -> !progress.isShowing());
    }

    /** BorrowDetailActivity_current: invest in place with the amount steps, an SMS code and the success page. */
    @Test
    public void currentProductInvestsInPlace() throws Exception {
        start(DEMO);
        BorrowDetailActivity_current detail = currentProductPage(preloaded(1, 0));
        Button invest = (Button) detail.findViewById(R.id.borrow_detail_unlogin_inveset_button);
        ListView list = (ListView) detail.findViewById(R.id.borrow_detail_list);
        assertTrue(visibleText(list.getAdapter().getView(0, null, list)).contains("汇盈优选A-2401"));

        invest.performClick();
        TextView amount = (TextView) latestDialog().findViewById(R.id.borrow_detail_invest_mount);
        // The invest dialog starts at 1000, and one increase adds 100.
        assertEquals("1000", amount.getText().toString());
        clickInDialog(R.id.borrow_detail_invest_amount_increase);
        assertEquals("1100", amount.getText().toString());
        // 23.05 agrees with 1100 × 8.50% × 90 / 365, the rate and term this product shows on its
        // detail page.
        assertEquals("23.05元", ((TextView) latestDialog().findViewById(R.id.borrow_detail_invest_income)).getText().toString());
        clickInDialog(R.id.borrow_detail_invest_btn);
        confirmWithSmsCode();
        waitFor(() -> detail.findViewById(R.id.borrow_detail_successfull_label_container) != null);
        later(100);
        assertTrue(visibleText(detail.getWindow().getDecorView()).contains("投资成功"));
        // 48900 is 50000 − 1100, the amount invested.
        assertEquals(48900, backend.BackendServer.balance(DEMO), 0.001);
    }

    /** BorrowDetailActivity_current, a product paid in instalments: an income answer for an amount since changed is dropped. */
    @Test
    public void currentProductInInstalmentsDropsTheIncomeOfAChangedAmount() throws Exception {
        start(DEMO);
        Borrow borrow = preloaded(1, 0);
        // PayMethodId 3 makes this a product paid in instalments, whose income comes as an answer
        // from the server.
        borrow.PayMethodId = 3;
        currentProductPage(borrow).findViewById(R.id.borrow_detail_unlogin_inveset_button).performClick();
        TextView amount = (TextView) latestDialog().findViewById(R.id.borrow_detail_invest_mount);
        TextView income = (TextView) latestDialog().findViewById(R.id.borrow_detail_invest_income);
        amount.setText("1100");
        amount.setText("1"); // below the minimum, before the server's answer for 1100 is in
        // idleFor(1000) gives the late answer for 1100 time to arrive; an empty income afterwards
        // shows that the answer was dropped rather than shown against the amount 1.
        AppStart.idleFor(1000);
        assertEquals("", income.getText().toString());
        // The invest button stays disabled because 1 is below the minimum.
        assertFalse(latestDialog().findViewById(R.id.borrow_detail_invest_btn).isEnabled());
    }
}
