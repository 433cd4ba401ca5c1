/*
 * Tests the withdraw screen. The first test covers a bank that needs a branch: province, city and
 * branch are picked, then SMS code and trade password lead to the success screen. The second
 * covers a bank without a branch choice: it runs the amount and SMS code checks one row at a time,
 * then reads the fee preview. The preview is recalculated when focus leaves the amount field, so
 * both tests move focus before reading it.
 */
package com.briletor.platform.account_wealth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawActivityTest {

    /** The demo user's bank needs province, city and branch; with a ticket, SMS code and trade password the withdrawal goes through. */
    @Test
    public void withdrawToACardWhoseBankNeedsTheBranch() throws Exception {
        HanXinWealthyActivity main = Steps.accountTab("13800138000");
        Steps.click(main, R.id.account_info_withdraw);
        WithdrawActivity w = AppStart.follow(main, WithdrawActivity.class);
        AppStart.idleFor(1500);
        // This user has two withdraw tickets available.
        assertEquals("使用提现券（当前2张可用）", Steps.text(w, R.id.tv_integral));
        ((Spinner) w.findViewById(R.id.sp_province)).setSelection(3); // 浙江省
        // The idle lets the city list load for the chosen province before a city is picked.
        AppStart.idleFor(1000);
        ((Spinner) w.findViewById(R.id.sp_city)).setSelection(1); // 宁波市
        Steps.click(w, R.id.rl_choose_bank_branch);
        BranchBankListActivity branches = AppStart.follow(w, BranchBankListActivity.class);
        AppStart.idleFor(1000);
        // The branch list opens with the chosen city name in its search box.
        assertEquals("宁波", Steps.text(branches, R.id.et_branch_name));
        ListView list = (ListView) branches.findViewById(R.id.lv_branchbank);
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The chosen branch is handed back to the withdraw screen by hand, as activity results are
        // not passed on their own here.
        shadowOf(w).receiveResult(branches.getIntent(), shadowOf(branches).getResultCode(), shadowOf(branches).getResultIntent());
        assertEquals("中国建设银行宁波鄞州支行", Steps.text(w, R.id.tv_branch_bankname));

        Steps.type(w, R.id.et_withdraw_amount, "1000");
        // Moving focus from the amount field to the SMS field is what makes the screen recalculate
        // the fee.
        w.findViewById(R.id.et_withdraw_amount).requestFocus();
        w.findViewById(R.id.et_withdraw_sms).requestFocus();
        Steps.click(w, R.id.bt_withdraw_sendsms);
        assertEquals("验证码已发送至138****8000", Steps.toastAfter(1500));
        // The SMS code is read from the backend's record of the last code sent to this number.
        Steps.type(w, R.id.et_withdraw_sms, backend.BackendServer.lastSmsCode("13800138000"));
        Steps.click(w, R.id.bt_withdraw);
        Dialog pwd = ShadowDialog.getLatestDialog();
        // The trade password dialog has six one-digit boxes, which are filled with 1 to 6 and then
        // confirmed.
        int[] boxes = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
        for (int i = 0; i < 6; i++) {
            ((TextView) pwd.findViewById(boxes[i])).setText(String.valueOf(i + 1));
        }
        pwd.findViewById(R.id.bt_dealPwd).performClick();
        WithdrawSuccessActivity done = AppStart.follow(w, WithdrawSuccessActivity.class);
        assertEquals("1,000.00", Steps.text(done, R.id.tv_withdraw_success_amount));
        assertEquals("建设银行", Steps.text(done, R.id.tv_withdraw_suc_bankname));
        assertEquals("尾号0123", Steps.text(done, R.id.tv_withdraw_success_type));
        // The fee line shows the amount received and the fee, here 1000.00 and 0.00.
        assertEquals("1000.00元/0.00元", Steps.text(done, R.id.tv_withdraw_success_fee));
        // The remaining balance is 50,000 minus the 1,000 withdrawn.
        assertEquals("49,000.00元", Steps.text(done, R.id.tv_withdraw_success_left));
    }

    /** Amount at least 10, at most 1,000,000 and the balance, two decimals; a six-digit SMS code; the fee preview. */
    @Test
    public void amountRulesAndFeePreview() throws Exception {
        HanXinWealthyActivity main = Steps.accountTab("13900139000"); // balance 120000, a bank without branch choice
        Steps.click(main, R.id.account_info_withdraw);
        WithdrawActivity w = AppStart.follow(main, WithdrawActivity.class);
        AppStart.idleFor(1500);
        // For this user's bank, both the branch row and the ticket row are hidden.
        assertEquals(View.GONE, w.findViewById(R.id.rl_bank_branch).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.rl_ticket_withdraw).getVisibility());
        // Each row passes every earlier check. "120000" equals the balance, so it is accepted and
        // the missing SMS code is reported. "120000.01" is under the cap but over the balance.
        // "12345" has five digits, so it is not a valid code.
        String[][] cases = {
                {"", "", "请输入提现金额"},
                {"10.", "", "亲,提现金额格式不正确"},
                {"10.555", "", "请输入正确的提现金额"},
                {"9.99", "", "提现金额应不小于10元"},
                {"1000001", "", "为了用户资金安全,单笔提现金额应不超过100万元"},
                {"120000.01", "", "提现金额大于账户可用余额"},
                {"120000", "", "请输入短信验证码"},
                {"10", "12345", "请输入正确的短信验证码"}};
        for (String[] c : cases) {
            Steps.type(w, R.id.et_withdraw_amount, c[0]);
            Steps.type(w, R.id.et_withdraw_sms, c[1]);
            Steps.click(w, R.id.bt_withdraw);
            assertEquals(c[0], c[2], ShadowToast.getTextOfLatestToast());
        }
        Steps.type(w, R.id.et_withdraw_amount, "100");
        w.findViewById(R.id.et_withdraw_amount).requestFocus();
        w.findViewById(R.id.et_withdraw_sms).requestFocus();
        AppStart.idleFor(1000);
        // For 100, the preview shows 98.00 received and 2.00 fee.
        assertEquals("实际到账98.00元,手续费2.00元", Steps.text(w, R.id.tv_handling));
    }
}
