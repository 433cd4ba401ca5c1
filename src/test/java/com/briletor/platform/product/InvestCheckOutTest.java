/*
 * Drives the invest checkout screen in Robolectric against the test backend, in two tests. The
 * first goes from a product's detail page through an amount too large for the balance, which leads
 * to charging, then a valid amount whose payment and interest appear after the editor's done
 * action. It then picks a coupon by calling the web page's JavaScript interface and makes an
 * SMS-confirmed purchase that ends on the success page and debits the account. The second builds
 * the checkout from a hand-made product and checks the error code that validate returns for each
 * kind of amount.
 */
package com.briletor.platform.product;

import static com.briletor.platform.AppStart.visibleText;
import static com.briletor.platform.Steps.*;
import static com.briletor.platform.product.ProductJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.model.BorrowDetailEntity;
import com.briletor.platform.ui.hierarchy.WebViewInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Invest checkout: amount rules, charging, coupon choice through the web page, SMS code, success page. */
@RunWith(RobolectricTestRunner.class)
public class InvestCheckOutTest {

    @Test
    public void investFromDetailWithCouponAndSmsCode() throws Exception {
        BorrowDetailActivityAll detail = detailFromList(start(DEMO), 1);
        detail.findViewById(R.id.borrow_detail_unlogin_inveset_button).performClick();
        // The controller is kept, not just the activity, so the test can later pause and resume
        // the checkout as if coming back from the coupon page.
        ActivityController<InvestCheckOutActivity> controller = buildNext(InvestCheckOutActivity.class);
        InvestCheckOutActivity checkout = controller.get();
        waitFor(() -> text(checkout, R.id.tv_contract_checkout).equals("点击确认购买即表示您同意《汇盈优选A-2401借款协议》"));
        EditText amount = (EditText) checkout.findViewById(R.id.edt_checkout_money);

        amount.setText("60000"); // more than the balance: the app offers charging
        checkout.findViewById(R.id.bt_invest_checkout_button).performClick();
        assertTrue(dialogText().contains("余额不足"));
        clickInDialog(R.id.button_positive);
        later(600); // the app refreshes the account, then opens charging
        Intent charge = nextStarted();
        assertEquals(BindedCardToChargeActivity.class.getName(), charge.getComponent().getClassName());
        assertEquals("2", charge.getStringExtra("code"));

        amount.setText("5000");
        // The done action commits the typed amount, and the test waits for the ll_sjzf section to
        // become visible before reading any figures.
        amount.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> checkout.findViewById(R.id.ll_sjzf).getVisibility() == View.VISIBLE);
        assertEquals("2张可用", text(checkout, R.id.tv_coupon_money));
        assertEquals("5000.00", text(checkout, R.id.tv_checkout_actual));
        // 104.79 agrees with 5000 × 8.50% × 90 / 365, the yield and term this product shows on its
        // detail page.
        assertEquals("104.79", text(checkout, R.id.tv_checkout_interest));

        checkout.findViewById(R.id.rl_coupon).performClick();
        Intent choose = nextStarted();
        // The coupon page gets the product id, the amount just entered and a borrow type as query
        // parameters after the fragment.
        assertEquals("https://m.lending.example/#selectCoupon?productId=2&amountInput=5000&borrowType=1",
                choose.getStringExtra("url"));
        // The web activity is built from the very intent the checkout started, so the JavaScript
        // interface found on it is the one the page would call.
        WebViewActivity coupons = Robolectric.buildActivity(WebViewActivity.class, choose).setup().get();
        WebView web = (WebView) coupons.findViewById(R.id.public_webview_webview);
        ((WebViewInterface) shadowOf(web).getJavascriptInterface("nativeObj"))
                .checkoutSelectedCoupon("CP100301", "301", "50", "现金券"); // the page's JS call
        // later(100) lets the interface call finish its work before the checkout resumes and picks
        // up the chosen coupon.
        later(100);
        controller.pause().resume(); // back from the coupon page
        // With the 50 cash coupon the actual payment drops from 5000.00 to 4950.00, and the test
        // waits for it because the update follows the resume.
        waitFor(() -> "4950.00".equals(text(checkout, R.id.tv_checkout_actual)));
        assertTrue(text(checkout, R.id.tv_coupon_money).contains("50元现金券"));

        checkout.findViewById(R.id.bt_invest_checkout_button).performClick();
        confirmWithSmsCode();
        waitFor(() -> checkout.isFinishing());
        // The success page is opened as a URL in the next started intent, once the checkout has
        // finished itself.
        String url = nextStarted().getStringExtra("url");
        assertTrue(url, url.startsWith("https://m.lending.example/#productInvestSuccess?proName="
                + Uri.encode("汇盈优选A-2401") + "&prodYield=" + Uri.encode("8.50%") + "&proDay=90"));
        // The money parameter carries the amount entered, 5000, not the 4950 paid after the
        // coupon, and the profit matches the interest shown before.
        assertTrue(url, url.contains("&money=5000&profit=104.79"));
        // This expected 45050 and the 48900 expected after a 1100 investment in ProductDetailTest
        // both put the starting balance at 50000, so here the balance falls by the 4950 paid, not
        // by the 5000 entered.
        assertEquals(45050, backend.BackendServer.balance(DEMO), 0.001);
    }

    /** The amount rules: minimum, minimum plus whole steps, remaining amount, per-person maximum. */
    @Test
    public void amountRules() throws Exception {
        // The product is made by hand, so the limits are exactly these: minimum 500, step 1000,
        // remaining 20000 and per-person maximum 6000.
        BorrowDetailEntity.BorrowInfoListBoEntity product = new BorrowDetailEntity.BorrowInfoListBoEntity();
        product.setId(2);
        product.setBorrowTitle("汇盈优选A-2401");
        product.setMinAmount(500);
        product.setIncrement(1000);
        product.setResidualAmount(20000);
        product.setMaxInvest(6000);
        product.setYield(0.085);
        // No start(...) call comes before this, so the backend server is started here, before the
        // checkout is built.
        backend.BackendServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvestCheckOutActivity.class)
                .putExtra("mainPage", product);
        InvestCheckOutActivity checkout = Robolectric.buildActivity(InvestCheckOutActivity.class, intent).setup().get();
        // Valid amounts are 500 plus whole steps of 1000: 500 and 1500 pass, 1000 fails the step
        // check with 3, an empty amount gives 1, and 400, below the minimum, gives 2.
        assertEquals(1, checkout.validate(""));
        assertEquals(2, checkout.validate("400"));
        assertEquals(0, checkout.validate("500"));
        assertEquals(0, checkout.validate("1500"));
        assertEquals(3, checkout.validate("1000"));
        // 6500 = 500 + 6 × 1000 lies on the grid and within the 20000 remaining, so only the 6000
        // maximum is broken and the code is 5.
        assertEquals(5, checkout.validate("6500"));
        // 20500 exceeds both the remaining 20000 and the 6000 maximum yet returns 4, so the
        // remaining-amount check comes before the maximum check.
        assertEquals(4, checkout.validate("20500"));
    }
}
