/*
 * Tests the first-charge screen for users without a bound card. The first test follows an
 * unverified user's charge through the real-name dialog and check, then pays and gets the default
 * payment answer. The second builds the screen with no user and runs the local amount and card
 * checks, one input per row.
 */
package com.briletor.platform.account_wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindCardToChargeActivity1Test {

    /** An unverified user's charge: real-name check, then the charge screen with card number and amount. */
    @Test
    public void chargeOfAnUnverifiedUserGoesThroughTheRealNameCheckToTheChargeScreen() throws Exception {
        HanXinWealthyActivity main = Steps.accountTab("13500135000");
        Steps.click(main, R.id.account_info_charge);
        // An unverified user gets a dialog instead of the charge screen, and its positive button
        // opens the real-name screen.
        Steps.clickInDialog(R.id.button_positive);
        RealNameActivity realName = AppStart.follow(main, RealNameActivity.class);
        Steps.type(realName, R.id.et_realname_name, "周杰");
        Steps.type(realName, R.id.et_realname_idnumber, "330102199001010020");
        Steps.click(realName, R.id.bt_realname_auth);
        AppStart.idleFor(1000);
        // The success dialog's text ends with the charge button label, and its positive button
        // goes on to the charge screen.
        assertTrue(Steps.dialogText().endsWith("立即充值\n"));
        Steps.clickInDialog(R.id.button_positive);
        BindCardToChargeActivity1 charge = AppStart.follow(realName, BindCardToChargeActivity1.class);
        // The charge screen is filled with the name and ID number that were just verified.
        assertEquals("周杰", Steps.text(charge, R.id.charge1_account_name));
        assertEquals("330102199001010020", Steps.text(charge, R.id.charg1_name_id));
        Steps.type(charge, R.id.et_bindcard_bank_num, "6222601234567890");
        Steps.type(charge, R.id.et_charge1_price, "100");
        Steps.click(charge, R.id.bt_charge1);
        AppStart.idleFor(1500);
        // With the default payment answer, the charge ends in a dialog with the user-cancelled
        // status code 1006.
        assertEquals("用户中途取消支付，交易状态码:1006", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The amount must be given, end in a digit, have at most two decimals and be at least 100; then a card is needed. */
    @Test
    public void amountAndCardRules() throws Exception {
        // Built without a user, so only the checks done before any request are reached.
        BindCardToChargeActivity1 charge = Robolectric.buildActivity(BindCardToChargeActivity1.class).setup().get();
        // Each row passes every check before the one it hits. "99.99" has a valid two-decimal
        // format but is under 100. "100.5" passes all amount checks, so the empty card number is
        // reported.
        String[][] cases = {
                {"", "请输入充值金额"},
                {"100.", "亲,提现金额格式不正确"},
                {"100.567", "请输入正确的充值金额"},
                {"99.99", "充值金额应该不小于100元"},
                {"100.5", "银行卡号不能为空,请您重新输入"}};
        for (String[] c : cases) {
            Steps.type(charge, R.id.et_charge1_price, c[0]);
            Steps.click(charge, R.id.bt_charge1);
            // c[0] is the assertion message, so a failure names the input that caused it.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
