package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.WelcomPageActivity;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import backend.BackendServer;

/** Checking the gesture password: on entry from the welcome screen, on screen-off, the tries and the footer. */
@RunWith(RobolectricTestRunner.class)
public class GesturePwdTest {

    private final HanXinApplication app = (HanXinApplication) RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private static void setGesture() {
        SPUtils.setGesturePwd("0,1,2,5");
        SPUtils.setGesturePwdEnable(true);
    }

    /** The app starts with a gesture password set: the welcome screen asks for it, a wrong one is counted, the right one goes on. */
    @Test
    public void checkOnEntryFromTheWelcomeScreen() throws Exception {
        GesturePwdActivity check = fromWelcome();
        AccountSteps.draw(check, 0, 3, 6, 7);
        assertEquals("手势密码错误1次，还可以再试4次", Steps.text(check, R.id.gesture_pwd_header_message));

        AccountSteps.draw(check, 0, 1, 2, 5);
        AppStart.follow(check, HanXinWealthyActivity.class);
        assertTrue(check.isFinishing());
        assertTrue(app.isPreloaded());
    }

    /** "切换其他账号" in the footer (an XML onClick): logged out, on to the account tab, the gesture kept. */
    @Test
    public void otherAccountFromTheFooter() throws Exception {
        GesturePwdActivity check = fromWelcome();
        shadowApp.clearNextStartedActivities();
        check.findViewById(R.id.gesture_pwd_footer_bar_right).performClick();
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(3, next.getIntExtra("current_item", -1));
        assertNull(next.getParcelableExtra("finish_intent"));
        assertTrue(check.isFinishing());
        assertTrue(SPUtils.isGesturePwdEnable());
        assertTrue(app.isPreloaded());
    }

    /**
     * The screen turns off while a user is logged in: the lock asks for the gesture; after five wrong tries the dialog
     * sends the user to log in again, with the gesture cleared and its setup to follow.
     */
    @Test
    public void screenOffLockAndFiveWrongTries() throws Exception {
        HanXinWealthyActivity main = AppStart.launchToMain();
        AccountSteps.logIn("13800138000");
        setGesture();
        shadowApp.clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        GesturePwdActivity lock = AppStart.follow(main, GesturePwdActivity.class);
        assertTrue(lock.getIntent().getBooleanExtra("force_exit", false));

        for (int i = 1; i <= 4; i++) {
            AccountSteps.draw(lock, 6, 7, 8, 5);
            assertEquals("手势密码错误" + i + "次，还可以再试" + (5 - i) + "次", Steps.text(lock, R.id.gesture_pwd_header_message));
        }
        AccountSteps.draw(lock, 6, 7, 8, 5);
        assertTrue(Steps.dialogText().contains("手势密码已连续输错5次"));
        Steps.clickInDialog(R.id.button_positive);

        assertFalse(app.isLogin());
        assertFalse(SPUtils.isGesturePwdEnable());
        Intent next = shadowApp.getNextStartedActivity();
        assertEquals(3, next.getIntExtra("current_item", -1));
        assertEquals(6, ((Intent) next.getParcelableExtra("finish_intent")).getIntExtra("current_item", -1));
        // the lock's exit page is not shown when the user goes on to log in
        assertNull(shadowApp.getNextStartedActivity());
    }

    private GesturePwdActivity fromWelcome() throws Exception {
        BackendServer.start();
        setGesture();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, WelcomPageActivity.class);
        Activity welcome = Robolectric.buildActivity(WelcomPageActivity.class, launcher).setup().get();
        GesturePwdActivity check = AppStart.follow(welcome, GesturePwdActivity.class);
        AppStart.idleFor(100);
        return check;
    }
}
