/*
 * Drives registration through the login screen's register form against the local backend. The SMS
 * code is fed back into the app as a built SMS_RECEIVED broadcast, and the test checks where the
 * success page's buttons lead. A second test opens the form directly by an intent extra and checks
 * that an invite code kept in shared preferences is shown and then removed.
 */
package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.account_wealth.RealNameActivity;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The new user's phone: the SMS request, the backend's code lookup and the final user check
     * all use it.
     */
    private static final String PHONE = "15012345678";

    /**
     * Register from the login page: the signed SMS request, the code filled in by the arriving SMS, the
     * channel's invite code, the new user logged in and the success page's buttons.
     */
    @Test
    public void registerANewUser() throws Exception {
        HanXinAccountActivity account = Steps.loginScreenFromAccountTab();
        Steps.click(account, R.id.authenticate_button_register);
        AppStart.idleFor(200);
        assertEquals("A0001", Steps.text(account, R.id.register_invite_code));

        Steps.type(account, R.id.register_username, PHONE);
        Steps.click(account, R.id.register_get_sms);
        // the backend answers only a request signed with the ticket key over the values sent
        assertEquals("验证码已发送,请注意查收", Steps.toastAfter(1500));
        assertTrue(!account.findViewById(R.id.register_get_sms).isEnabled());
        // Reads the code the backend generated for this phone, the same one the app's request
        // asked it to send.
        String code = BackendServer.lastSmsCode(PHONE);
        // Wraps the code in the app's own pattern string, so the received message matches what the
        // app looks for and the form's code field fills itself.
        RuntimeEnvironment.getApplication().sendBroadcast(sms("1069000012",
                "【理财平台】" + code + account.getString(R.string.register_mms_pattern) + "，请勿泄露。"));
        AppStart.idleFor(200);
        assertEquals(code, Steps.text(account, R.id.register_sms_code_edit));

        Steps.type(account, R.id.register_password, "abc123");
        Steps.click(account, R.id.register_button);
        AppStart.idleFor(1500);
        assertEquals(PHONE, HanXinApplication.getInstance().getUserInfo().phoneNumber);

        ViewGroup buttons = (ViewGroup) account.findViewById(R.id.register_succefull_button_container);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears earlier starts so each getNextStartedActivity below returns the start caused by
        // the click just before it.
        app.clearNextStartedActivities();
        buttons.getChildAt(0).performClick();
        assertEquals(RealNameActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        buttons.getChildAt(1).performClick();
        assertEquals(1, app.getNextStartedActivity().getIntExtra("current_item", -1));
        buttons.getChildAt(2).performClick();
        assertEquals(HanXinWealthyActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    /** The web page's sign-up with an invite code: the register form opens at once and takes the stored code, once. */
    @Test
    public void signUpFromTheWebPageWithAnInviteCode() throws Exception {
        BackendServer.start();
        SPUtils.putString("InvitedCode_event", RuntimeEnvironment.getApplication(), "HX8888");
        HanXinAccountActivity account = Robolectric.buildActivity(HanXinAccountActivity.class,
                new Intent().putExtra("register", "register")).setup().get();
        AppStart.idleFor(200);
        assertEquals("HX8888", Steps.text(account, R.id.register_invite_code));
        // An empty stored value after the form opened shows the code was taken out, so a later
        // register form does not reuse it.
        assertEquals("", SPUtils.getString("InvitedCode_event", account));
    }

    /** An SMS_RECEIVED broadcast carrying one GSM deliver PDU with a UCS-2 text. */
    static Intent sms(String from, String text) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(0); // no SMSC
        p.write(0x04); // SMS-DELIVER
        p.write(from.length());
        p.write(0x81);
        // Packs the sender's digits two per byte, with the second digit in the high nibble and 0xF
        // filling the high nibble when the count is odd. For "1069000012" the first bytes are 0x01
        // and 0x96.
        for (int i = 0; i < from.length(); i += 2) {
            int lo = from.charAt(i) - '0';
            int hi = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf;
            p.write(hi << 4 | lo);
        }
        p.write(0); // PID
        p.write(0x08); // UCS-2
        // The seven-byte service-centre timestamp that the deliver format requires before the user
        // data.
        byte[] stamp = {0x52, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00};
        p.write(stamp, 0, stamp.length);
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // With UCS-2 the length byte counts octets, two per character. write keeps only the low
        // eight bits, so the count holds only for texts up to 127 characters.
        p.write(body.length);
        p.write(body, 0, body.length);
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {p.toByteArray()}).putExtra("format", "3gpp");
    }
}
