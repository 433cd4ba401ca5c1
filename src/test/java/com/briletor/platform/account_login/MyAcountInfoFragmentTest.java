/*
 * Logs the demo user in from the "my account" tab through the shared steps, then checks the tab's
 * figures against the seed data and taps its entries one by one. Each tap is read back from the
 * shadow application's queue of started activities or from its latest popup window, so none of the
 * opened activities is built.
 */
package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.MessageActivity;
import com.briletor.platform.MoreInfoActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.Steps;
import com.briletor.platform.account_wealth.WithdrawActivity;
import com.briletor.platform.product.TransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MyAcountInfoFragmentTest {

    /** The demo user (verified, card bound) on the "my account" tab: the amounts, counts and where the rows lead. */
    @Test
    public void accountTabShowsTheDemoUsersMoneyAndOpensItsPages() throws Exception {
        HanXinWealthyActivity main = Steps.accountTab("13800138000");
        // seed: balance 50000, demand 3000, fixed principal 58000 (held and on offer), nothing frozen
        assertEquals("111000.00", Steps.text(main, R.id.account_property_in_all));
        assertEquals("50000.00", Steps.text(main, R.id.account_property_availible));
        assertEquals("0.00", Steps.text(main, R.id.account_property_frozen));
        assertEquals("5395.58", Steps.text(main, R.id.tv_accumulative));
        assertEquals("￥3000.00", Steps.text(main, R.id.tv_hqlc_num));
        assertEquals("￥58000.00", Steps.text(main, R.id.tv_dqlc_num));
        // 3 usable coupons + 2 unused experience golds; 2 claims that can be transferred
        assertEquals("5张可用", Steps.text(main, R.id.tv_wdyh_num));
        assertEquals("2个可转让", Steps.text(main, R.id.tv_wyzr_num));

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        View tab = main.findViewById(R.id.account_property_availible); // the tab's row (other pages use ids like "message" too)
        // Climbs from a view known to be on the tab up to the child that sits directly in a
        // ListView, so every find below searches only that row.
        while (!(tab.getParent() instanceof ListView)) {
            tab = (View) tab.getParent();
        }
        tab.findViewById(R.id.account_property_in_all_label).performClick();
        // This is the latest popup the shadow application recorded, so the label's click must have
        // shown it at once, with no looper idling in between.
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(popup.isShowing());

        // Pairs each entry's id with the activity its click must start. getNextStartedActivity
        // removes the intent it returns, so each click is checked against the next start in order.
        Object[][] rows = {{R.id.message, MessageActivity.class}, {R.id.setting, MoreInfoActivity.class},
                {R.id.rl_jyjl, WebViewActivity.class}, {R.id.rl_wyzr, TransferActivity.class},
                {R.id.account_info_withdraw, WithdrawActivity.class}, {R.id.account_info_charge, BindedCardToChargeActivity.class}};
        for (Object[] row : rows) {
            tab.findViewById((Integer) row[0]).performClick();
            Intent next = app.getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // Only these two rows pass an extra the test checks; the other rows are matched by
            // class alone.
            if (row[1] == WebViewActivity.class) {
                assertEquals("https://m.sample-bank.example/#/tradeRecord", next.getStringExtra("url"));
            } else if (row[1] == BindedCardToChargeActivity.class) {
                assertEquals("2", next.getStringExtra("code"));
            }
        }
    }
}
