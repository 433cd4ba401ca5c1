/*
 * Tests card binding for a verified user who has no card: withdraw opens the binding screen. The
 * test picks a bank from the list and hands that result back by hand. It enters the card twice and
 * pays 0.01 twice: first with the default unpaid answer, then with LianLianAnswer switched to
 * paid. Finally it checks that withdraw now opens the withdraw screen.
 */
package com.briletor.platform.account_wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.lianlianutils.utils.LianLianAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BindCardToChargeActivityTest {

    /** A verified user without a card binds one by paying 0.01: bank list, card twice, an unpaid and then a paid answer. */
    @Test
    public void bindACardByPayingOneCent() throws Exception {
        // For this verified user without a card, withdraw opens the binding screen with the
        // account name filled in.
        HanXinWealthyActivity main = Steps.accountTab("13700137000");
        Steps.click(main, R.id.account_info_withdraw);
        BindCardToChargeActivity bind = AppStart.follow(main, BindCardToChargeActivity.class);
        assertEquals("王芳", Steps.text(bind, R.id.bindcard_name));

        Steps.click(bind, R.id.rl_bindcard_bank);
        BankListActivity banks = AppStart.follow(bind, BankListActivity.class);
        AppStart.idleFor(1000);
        ListView list = (ListView) banks.findViewById(R.id.lv_bank_list);
        // Picking position 3 selects the bank and finishes the list with a result.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertTrue(banks.isFinishing());
        // Results are not passed between activities here on their own, so the finished list's
        // result is given to the binding screen by hand.
        shadowOf(bind).receiveResult(banks.getIntent(), shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        assertEquals("建设银行", Steps.text(bind, R.id.tv_bindcard_bank_name));

        Steps.type(bind, R.id.et_bindcard_bank_num, "6217001111222233334");
        Steps.type(bind, R.id.et_re_bindcard_bank_num, "6217001111222233334");
        // The repeat field shows the digits in groups of four separated by spaces.
        assertEquals("6217 0011 1122 2233 334", Steps.text(bind, R.id.et_re_bindcard_bank_num));
        Steps.click(bind, R.id.bt_bindcard);
        AppStart.idleFor(1500);
        AlertDialog unpaid = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("用户中途取消支付，交易状态码:1006", shadowOf(unpaid).getMessage().toString());

        // Switches the payment answer to paid, and finally switches it back so other tests keep
        // the unpaid default.
        LianLianAnswer.paid();
        try {
            Steps.click(bind, R.id.bt_bindcard);
            ChargeSuccessActivity done = AppStart.follow(bind, ChargeSuccessActivity.class);
            assertEquals("0.01", Steps.text(done, R.id.tv_charge_success_amount));
            assertEquals("认证支付", Steps.text(done, R.id.tv_charge_success_type));
            // The success screen shows 0.01 as the amount, "认证支付" as the type and "0.01元" as the
            // remaining value.
            assertEquals("0.01元", Steps.text(done, R.id.tv_charge_success_left));
        } finally {
            LianLianAnswer.restore();
        }
        // back on the tab, once a click has refreshed the account, withdraw finds the card bound
        Steps.click(main, R.id.account_property_in_all_label);
        AppStart.idleFor(1000);
        Steps.click(main, R.id.account_info_withdraw);
        AppStart.follow(main, WithdrawActivity.class);
    }
}
