package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_wealth.BindedCardToChargeActivity;
import com.briletor.platform.account_wealth.Steps;
import com.briletor.platform.account_wealth.WithdrawActivity;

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
        Steps.click(main, R.id.rl_jyjl);
        Intent next = app.getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://m.sample-bank.example/#/tradeRecord", next.getStringExtra("url"));

        Steps.click(main, R.id.account_property_in_all_label);
        PopupWindow popup = app.getLatestPopupWindow();
        assertTrue(popup.isShowing());

        Steps.click(main, R.id.account_info_withdraw);
        assertEquals(WithdrawActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        Steps.click(main, R.id.account_info_charge);
        next = app.getNextStartedActivity();
        assertEquals(BindedCardToChargeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("code"));
    }
}
