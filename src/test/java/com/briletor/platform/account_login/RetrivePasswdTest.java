/*
 * Walks the forgotten-password flow on the login screen against the local backend: it requests an
 * SMS code, confirms it and sets a new password. A direct authenticate call then checks that the
 * new password is accepted.
 */
package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.briletor.platform.AppStart;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.NetWorkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RetrivePasswdTest {

    /** "忘记密码" on the login page: phone and SMS code give a token, the new password is set and works. */
    @Test
    public void retrieveTheLoginPassword() throws Exception {
        HanXinAccountActivity account = Steps.loginScreenFromAccountTab();
        Steps.click(account, R.id.authenticate_retrive_passwd);
        AppStart.idleFor(200);

        Steps.type(account, R.id.retrive_password_first_input, "13500135000");
        Steps.click(account, R.id.retrive_password_send_sms);
        // The toast masks the middle four digits of the phone.
        assertEquals("验证码已发送至135****5000", Steps.toastAfter(2000));
        // The code is taken from the backend's record of what it sent, so no SMS broadcast is
        // needed.
        Steps.type(account, R.id.retrive_password_second_input, BackendServer.lastSmsCode("13500135000"));
        Steps.click(account, R.id.retrive_password_button_confirm);
        AppStart.idleFor(1500);
        // The same two inputs are reused for the second step, and the first label's new text shows
        // the code was accepted.
        assertEquals("新密码", Steps.text(account, R.id.retrive_password_first_label));

        Steps.type(account, R.id.retrive_password_first_input, "abc789");
        Steps.type(account, R.id.retrive_password_second_input, "abc789");
        Steps.click(account, R.id.retrive_password_button_confirm);
        AppStart.idleFor(1500);
        assertTrue(Steps.dialogText().contains("登录密码已重置"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Steps.clickInDialog(R.id.button_positive);
        assertEquals(3, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("current_item", -1));
        // Logs in by the app's own call with the new password, outside the UI, and looks for
        // "0000" in the raw answer.
        assertTrue(NetWorkUtils.authenticate("13500135000", "abc789").contains("\"0000\""));
    }
}
