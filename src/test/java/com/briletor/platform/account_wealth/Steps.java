package com.briletor.platform.account_wealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.account_login.HanXinAccountActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The steps the wealth jobs share: a seed user's login from the launcher to the "my account" tab, typing, clicking. */
public final class Steps {

    private Steps() {
    }

    /** Puts the backend back to its seed data, logs the seed user with this phone in and opens the "my account" tab. */
    public static HanXinWealthyActivity accountTab(String phone) throws Exception {
        backend.BackendServer.start();
        backend.BackendServer.reset();
        HanXinWealthyActivity main = AppStart.launchToMain();
        tab(main, 3);
        HanXinAccountActivity login = AppStart.follow(main, HanXinAccountActivity.class);
        type(login, R.id.authenticate_username, phone);
        type(login, R.id.authenticate_password, "abc123");
        click(login, R.id.authenticate_button_login);
        HanXinWealthyActivity shown = AppStart.follow(login, HanXinWealthyActivity.class);
        // the first logins also offer the gesture password setup; the user goes on to the tab instead
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tab(shown, 3);
        AppStart.idleFor(1500);
        return shown;
    }

    /** Clicks a button of the main screen's bottom bar. */
    public static void tab(HanXinWealthyActivity main, int item) {
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(item).performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The latest toast after the app's calls have had this time to answer. */
    public static String toastAfter(long millis) throws InterruptedException {
        AppStart.idleFor(millis);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks a button of the latest CustomDialogBuilder dialog (R.id.button_positive / button_navigative). */
    public static void dialogButton(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        View button = d.findViewById(id);
        button.performClick();
    }

    /** The visible text of the latest dialog. */
    public static String dialogText() {
        return AppStart.visibleText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }
}
