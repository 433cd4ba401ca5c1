package com.briletor.platform.account_wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RealNameActivityTest {

    /** An unverified user's withdraw: the prompt, the real-name check, its success dialog, then binding a card. */
    @Test
    public void withdrawOfAnUnverifiedUserGoesThroughTheRealNameCheckToBindingACard() throws Exception {
        HanXinWealthyActivity main = Steps.accountTab("13600136000");
        Steps.click(main, R.id.account_info_withdraw);
        assertTrue(Steps.dialogText().contains("提现前请进行实名认证"));
        Steps.clickInDialog(R.id.button_positive);
        RealNameActivity realName = AppStart.follow(main, RealNameActivity.class);
        Steps.type(realName, R.id.et_realname_name, "李明");
        Steps.type(realName, R.id.et_realname_idnumber, "110101198801010019");
        Steps.click(realName, R.id.bt_realname_auth);
        AppStart.idleFor(1000);
        String dialog = Steps.dialogText();
        assertTrue(dialog, dialog.contains("实名认证成功") && dialog.endsWith("立即提现\n"));
        Steps.clickInDialog(R.id.button_positive);
        BindCardToChargeActivity bind = AppStart.follow(realName, BindCardToChargeActivity.class);
        assertEquals("李明", Steps.text(bind, R.id.bindcard_name));
    }

    /** The local name and ID number checks (CheckIDCard) come before the call; the server's refusal shows as a mismatch. */
    @Test
    public void nameAndIdNumberAreCheckedBeforeTheServerIsAsked() throws Exception {
        backend.BackendServer.start();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RealNameActivity.class).putExtra("flag", "charge");
        RealNameActivity a = Robolectric.buildActivity(RealNameActivity.class, start).setup().get();
        String[][] cases = {
                {"", "110101198801010019", "请输入正确的中文姓名"},
                {"李明", "", "请输入您的身份证号"},
                {"Li Ming", "110101198801010019", "请输入正确的中文姓名"},
                {"李明", "110101198801010018", "请输入正确的身份证号"}, // wrong check digit
                {"李明", "110101198802300018", "请输入正确的身份证号"}, // 30 February
                // these pass both checks (a lower-case check letter, a 15-digit number); this
                // logged-out start has no user, so the server refuses
                {"李明", "11010119880101006x", "身份证号与姓名不匹配,请重试"},
                {"阿依•买买提", "110101880101001", "身份证号与姓名不匹配,请重试"}};
        for (String[] c : cases) {
            Steps.type(a, R.id.et_realname_name, c[0]);
            Steps.type(a, R.id.et_realname_idnumber, c[1]);
            Steps.click(a, R.id.bt_realname_auth);
            assertEquals(c[0] + "/" + c[1], c[2], Steps.toastAfter(c[2].startsWith("身份证号与") ? 1000 : 0));
        }
    }
}
