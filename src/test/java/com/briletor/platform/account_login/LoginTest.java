package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final HanXinApplication app = HanXinApplication.getInstance();

    /** The "my account" tab asks a logged-out user to log in; a wrong password shows the backend's message, the right one logs in. */
    @Test
    public void logInFromTheAccountTab() throws Exception {
        HanXinAccountActivity login = Steps.loginScreenFromAccountTab();
        Steps.type(login, R.id.authenticate_username, "13800138000");
        Steps.type(login, R.id.authenticate_password, "abc999");
        Steps.click(login, R.id.authenticate_button_login);
        assertEquals("用户名或密码错误", Steps.toastAfter(1500));
        assertFalse(app.isLogin());

        Steps.type(login, R.id.authenticate_password, "abc123");
        Steps.click(login, R.id.authenticate_button_login);
        HanXinWealthyActivity shown = AppStart.follow(login, HanXinWealthyActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("10001", app.getUserInfo().userId);
        assertEquals("13800138000", SPUtils.getSavedUsername());
        // a first login with no gesture password goes on to its setup
        GesturePwdActivity setup = AppStart.follow(shown, GesturePwdActivity.class);
        assertEquals(1, setup.getIntent().getIntExtra("mode", -1));
    }

    /** The form's checks come before any call; with the backend out of reach the toast says so. */
    @Test
    public void formChecksAndUnreachableBackend() throws Exception {
        HanXinAccountActivity login = Steps.loginScreenFromAccountTab();
        Steps.click(login, R.id.authenticate_button_login);
        assertEquals("请输入用户名", Steps.toastAfter(0));
        Steps.type(login, R.id.authenticate_username, "13800138000");
        Steps.type(login, R.id.authenticate_password, "abcdef");
        Steps.click(login, R.id.authenticate_button_login);
        assertEquals("密码为6-20位字母和数字的组合", Steps.toastAfter(0));

        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            Steps.type(login, R.id.authenticate_password, "abc123");
            Steps.click(login, R.id.authenticate_button_login);
            assertEquals("网络请求超时，请稍后重试", Steps.toastAfter(1500));
        } finally {
            BackendServer.start();
        }
        assertFalse(app.isLogin());
        assertFalse(login.isFinishing());
    }

    /** Logged out on the settings page: log in, look at register, go back to log in from its title bar; the login closes the screen. */
    @Test
    public void logInAfterAVisitToRegister() throws Exception {
        Steps.startWithSeedData();
        // as the settings page's HanXinAccountActivity.signInCommon starts it
        HanXinAccountActivity login = Robolectric.buildActivity(HanXinAccountActivity.class).setup().get();
        Steps.click(login, R.id.authenticate_button_register);
        AppStart.idleFor(200);
        login.getTitleBar().findViewById(R.id.title_bar_right_container).performClick();
        AppStart.idleFor(200);
        View top = login.getHierarchyController().getCurrentFrame();
        ((TextView) top.findViewById(R.id.authenticate_username)).setText("13800138000");
        ((TextView) top.findViewById(R.id.authenticate_password)).setText("abc123");
        top.findViewById(R.id.authenticate_button_login).performClick();
        AppStart.idleFor(1500);
        assertTrue(app.isLogin());
        assertTrue(login.isFinishing());
    }
}
