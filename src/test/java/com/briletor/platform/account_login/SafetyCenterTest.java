/*
 * Tests the safety centre screen and the screens its rows open. One test covers setting, changing
 * and turning off a gesture password; the other covers changing the login password. Both start
 * from openSafetyCentre, which seeds data, logs a user in and builds the screen. The gesture test
 * runs its steps in order, because each step depends on the gesture saved by the step before.
 * Screens a row opens are either followed with AppStart.follow or read as intents from shadowApp.
 */
package com.briletor.platform.account_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.utils.NetWorkUtils;
import com.briletor.platform.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;


/** The safety centre (opened from the settings page) and the jobs its rows lead to. */
@RunWith(RobolectricTestRunner.class)
public class SafetyCenterTest {

    /**
     * List positions of the rows in the safety centre's ListView. Steps.tapItem and
     * list.getChildAt take them as positions, so a row added above them would shift every
     * constant.
     */
    private static final int LOGIN = 1, TRADE = 3, FORGOT_TRADE = 4, GESTURE = 5, MODIFY_GESTURE = 6;

    /**
     * Records the intents the app starts. Each getNextStartedActivity call takes the oldest one
     * off the queue, so every started screen must be read once, in order.
     */
    private final ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());

    /** The gesture switch sets a gesture (mode 1), the change row checks and replaces it (mode 3), the switch turns it off (mode 4). */
    @Test
    public void gestureSwitchSetChangeAndTurnOff() throws Exception {
        ActivityController<SafetyCenterActivity> safety = openSafetyCentre();
        SafetyCenterActivity screen = safety.get();
        ListView list = (ListView) screen.findViewById(R.id.multi_list_listview);
        // With no gesture stored yet, the adapter keeps the change-gesture row disabled.
        assertFalse(list.getAdapter().isEnabled(MODIFY_GESTURE));

        Steps.tapItem(list, GESTURE);
        GesturePwdActivity set = AppStart.follow(screen, GesturePwdActivity.class);
        assertEquals(1, set.getIntent().getIntExtra("mode", -1));
        // Draws are dot indexes in drawing order. Three dots are too few, so the header asks for a
        // new drawing and nothing counts as the first drawing.
        AccountSteps.draw(set, 0, 1, 2);
        assertEquals("至少连接4个点，请重新绘制", Steps.text(set, R.id.gesture_pwd_header_message));
        AccountSteps.draw(set, 0, 1, 2, 5);
        assertEquals("请再次绘制手势密码", Steps.text(set, R.id.gesture_pwd_header_message));
        // A second drawing that differs from the first resets the process, so the next two draws
        // start again with a first drawing and its confirmation.
        AccountSteps.draw(set, 0, 3, 6, 7);
        assertEquals("两次绘制的手势不一致，请重新设置", Steps.text(set, R.id.gesture_pwd_header_message));
        AccountSteps.draw(set, 0, 1, 2, 5);
        AccountSteps.draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        // The saved gesture is the dot indexes joined by commas in drawing order.
        assertEquals("0,1,2,5", SPUtils.getGesturePwd());

        // Pausing and resuming makes the safety centre reread the stored gesture state, and the
        // idle lets that refresh reach the list rows.
        safety.pause().resume();
        AppStart.idleFor(100);
        assertTrue(((CheckBox) list.getChildAt(GESTURE).findViewById(R.id.item_switch)).isChecked());
        assertTrue(list.getAdapter().isEnabled(MODIFY_GESTURE));

        Steps.tapItem(list, MODIFY_GESTURE);
        Intent modify = shadowApp.getNextStartedActivity();
        assertEquals(3, modify.getIntExtra("mode", -1));
        // The mode-3 screen is built from the captured intent, so the same controller can receive
        // the follow-up intent below.
        ActivityController<GesturePwdActivity> change = Robolectric.buildActivity(GesturePwdActivity.class, modify).setup();
        AccountSteps.draw(change.get(), 0, 1, 2, 5);
        // the checked screen asks for the new gesture: the same (singleTop) activity gets the mode-1 intent
        Intent setNew = shadowApp.getNextStartedActivity();
        assertEquals(1, setNew.getIntExtra("mode", -1));
        // After newIntent, the same instance is in mode 1, so the next two draws set the new
        // gesture and confirm it.
        change.newIntent(setNew);
        AppStart.idleFor(100);
        AccountSteps.draw(change.get(), 6, 7, 8, 5);
        AccountSteps.draw(change.get(), 6, 7, 8, 5);
        assertEquals("6,7,8,5", SPUtils.getGesturePwd());

        Steps.tapItem(list, GESTURE);
        GesturePwdActivity off = AppStart.follow(screen, GesturePwdActivity.class);
        assertEquals(4, off.getIntent().getIntExtra("mode", -1));
        // Mode 4 needs one drawing of the current gesture, "6,7,8,5" here. The screen then
        // finishes, turns the gesture off and stores an empty string.
        AccountSteps.draw(off, 6, 7, 8, 5);
        assertTrue(off.isFinishing());
        assertFalse(SPUtils.isGesturePwdEnable());
        assertEquals("", SPUtils.getGesturePwd());

        // The trade password rows each start a web page, and the test checks only the "url" extra
        // of the started intent.
        Steps.tapItem(list, TRADE);
        assertEquals("https://m.fintech.example/#/modifyTradePassword", shadowApp.getNextStartedActivity().getStringExtra("url"));
        Steps.tapItem(list, FORGOT_TRADE);
        assertEquals("https://m.fintech.example/#/forgetTradePassword", shadowApp.getNextStartedActivity().getStringExtra("url"));
    }

    /** The login password row: the old, new and repeated password; the backend takes the new one. */
    @Test
    public void changeTheLoginPassword() throws Exception {
        SafetyCenterActivity screen = openSafetyCentre().get();
        ListView list = (ListView) screen.findViewById(R.id.multi_list_listview);
        Steps.tapItem(list, LOGIN);
        HanXinAccountActivity modify = AppStart.follow(screen, HanXinAccountActivity.class);
        AppStart.idleFor(100);

        Steps.type(modify, R.id.modify_password_first_input, "abc123");
        Steps.type(modify, R.id.modify_password_second_input, "abc456");
        Steps.type(modify, R.id.modify_password_third_input, "abc465");
        Steps.click(modify, R.id.modify_password_button_confirm);
        // A third input that differs from the second is rejected with a toast, and the screen
        // stays open.
        assertEquals("两次输入的密码不一致", Steps.toastAfter(100));

        Steps.type(modify, R.id.modify_password_third_input, "abc456");
        Steps.click(modify, R.id.modify_password_button_confirm);
        // The wait gives the password-change request time to return before the success dialog is
        // read.
        AppStart.idleFor(1500);
        assertTrue(Steps.dialogText().contains("登录密码已修改"));
        Steps.clickInDialog(R.id.button_positive);
        assertTrue(modify.isFinishing());
        // Logging in with the new password returns a body containing "0000", which shows the
        // backend stored the new password.
        assertTrue(NetWorkUtils.authenticate("13700137000", "abc456").contains("\"0000\""));
    }

    /**
     * Starts the main screen with seed data and logs a user in, then builds the safety centre from
     * an intent based on the main activity.
     */
    private static ActivityController<SafetyCenterActivity> openSafetyCentre() throws Exception {
        HanXinWealthyActivity main = Steps.startWithSeedData();
        AccountSteps.logIn("13700137000");
        return Robolectric.buildActivity(SafetyCenterActivity.class, new Intent(main, SafetyCenterActivity.class)).setup();
    }
}
