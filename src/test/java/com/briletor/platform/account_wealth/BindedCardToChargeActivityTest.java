/*
 * Tests the charge screen in its two modes. For a user with a bound card, it charges by card with
 * the default unpaid answer and then by WeChat, first unpaid and then paid. For a user without a
 * card, it asks for a card number, charges with LianLianAnswer set to paid and comes back in mode
 * "2". Each paid answer is switched on inside try and restored in finally.
 */
package com.briletor.platform.account_wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.lianlianutils.utils.LianLianAnswer;
import com.briletor.platform.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WeChatAnswer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindedCardToChargeActivityTest {

    /** Mode "2" (card bound): charge by the bound card (unpaid), then by WeChat, unpaid and paid. */
    @Test
    public void chargeWithTheBoundCardOrByWeChat() throws Exception {
        // This user has a bound card, so the screen shows the balance, the bank and the card's
        // last four digits, and hides the card number field.
        HanXinWealthyActivity main = Steps.accountTab("13800138000");
        Steps.click(main, R.id.account_info_charge);
        BindedCardToChargeActivity charge = AppStart.follow(main, BindedCardToChargeActivity.class);
        assertEquals("50,000.00", Steps.text(charge, R.id.tv_available_money));
        assertEquals("建设银行", Steps.text(charge, R.id.tv_charge_bankname));
        assertEquals("尾号0123", Steps.text(charge, R.id.tv_charge_bankcardnum));
        assertEquals(View.GONE, charge.findViewById(R.id.et_bindcard_bank_num).getVisibility());
        Steps.type(charge, R.id.et_charge_money, "100");
        Steps.click(charge, R.id.bt_charge);
        AppStart.idleFor(1500);
        // A bound-card charge with the default payment answer ends in the user-cancelled dialog.
        assertEquals("用户中途取消支付，交易状态码:1006", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Selects WeChat, so the next charge opens WXPayEntryActivity instead of the card payment.
        Steps.click(charge, R.id.rl_charge_bank1);
        Steps.click(charge, R.id.bt_charge);
        WXPayEntryActivity result = AppStart.follow(charge, WXPayEntryActivity.class);
        AppStart.idleFor(200);
        assertTrue(result.isFinishing());
        // With the default WeChat answer, the result screen finishes at once and shows a failure
        // toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        WeChatAnswer.paid();
        try {
            Steps.type(charge, R.id.et_charge_money, "200");
            Steps.click(charge, R.id.bt_charge);
            result = AppStart.follow(charge, WXPayEntryActivity.class);
            AppStart.idleFor(200);
            // With a paid answer, the result screen stays open and shows the amount with two
            // decimals and the payment type.
            assertFalse(result.isFinishing());
            assertEquals("200.00", Steps.text(result, R.id.tv_charge_success_amount));
            assertEquals("微信支付", Steps.text(result, R.id.tv_charge_success_type));
        } finally {
            WeChatAnswer.restore();
        }
    }

    /** Mode "1" (no card yet): the card number is asked for; a paid charge shows its result and leads back in mode "2",
     * where the balance includes that charge. */
    @Test
    public void chargeWithANewCard() throws Exception {
        HanXinWealthyActivity main = Steps.accountTab("13200132000");
        Steps.click(main, R.id.account_info_charge);
        BindedCardToChargeActivity charge = AppStart.follow(main, BindedCardToChargeActivity.class);
        // With no card bound, the card number field is shown and is required.
        assertEquals(View.VISIBLE, charge.findViewById(R.id.et_bindcard_bank_num).getVisibility());
        Steps.type(charge, R.id.et_charge_money, "100");
        Steps.click(charge, R.id.bt_charge);
        // An empty card number is rejected with a toast before any payment starts.
        assertEquals("银行卡号不能为空,请您重新输入", ShadowToast.getTextOfLatestToast());
        Steps.type(charge, R.id.et_bindcard_bank_num, "6225881234567891");
        LianLianAnswer.paid();
        try {
            Steps.click(charge, R.id.bt_charge);
            ChargeSuccessActivity done = AppStart.follow(charge, ChargeSuccessActivity.class);
            assertEquals("100.00", Steps.text(done, R.id.tv_charge_success_amount));
            Steps.click(done, R.id.bt_continue_charge);
            BindedCardToChargeActivity again = AppStart.follow(done, BindedCardToChargeActivity.class);
            // Continuing goes back to a new charge screen whose "code" extra is "2", the
            // bound-card mode.
            assertEquals("2", again.getIntent().getStringExtra("code"));
            // The last four digits come from the card number typed above, which shows the card was
            // bound by the paid charge.
            assertEquals("尾号7891", Steps.text(again, R.id.tv_charge_bankcardnum));
            // The balance arrives later, so waitFor polls until it reads 100.00. That equals the
            // 100 charge, so this account started with no balance.
            Steps.waitFor(() -> "100.00".equals(Steps.text(again, R.id.tv_available_money)));
        } finally {
            LianLianAnswer.restore();
        }
    }
}
