package com.briletor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.ui.CustomPullToRefresh;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The steps the tests share: seed data and a seed user's login, waiting, screens, list rows, dialogs. */
public final class Steps {
    /** The seed user most tests log in as. */
    public static final String DEMO = "13800138000";
    /** The password of every seed user. */
    public static final String PASSWORD = "abc123";

    private Steps() {
    }

    /** Puts the backend back to its seed data and launches the app from its launcher to the main screen. */
    public static HanXinWealthyActivity startWithSeedData() throws Exception {
        backend.BackendServer.start();
        backend.BackendServer.reset();
        return AppStart.launchToMain();
    }

    /** Seed data, the app from its launcher, and (phone not null) that seed user logged in by the main screen's sign-in. */
    public static HanXinWealthyActivity start(String phone) throws Exception {
        HanXinWealthyActivity main = startWithSeedData();
        if (phone != null) {
            HanXinAccountActivity.signInCommon(main);
            logInOnLoginScreen(AppStart.follow(main, HanXinAccountActivity.class), phone);
            waitFor(() -> HanXinApplication.getInstance().isLogin());
            AppStart.idleFor(300);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        return main;
    }

    /** Seed data, the app from its launcher, and the login screen that its "my account" tab opens for a guest. */
    public static HanXinAccountActivity loginScreenFromAccountTab() throws Exception {
        HanXinWealthyActivity main = startWithSeedData();
        tab(main, 3);
        return AppStart.follow(main, HanXinAccountActivity.class);
    }

    /** Seed data, the seed user with this phone logged in from the "my account" tab, and that tab open. */
    public static HanXinWealthyActivity accountTab(String phone) throws Exception {
        HanXinAccountActivity login = loginScreenFromAccountTab();
        logInOnLoginScreen(login, phone);
        HanXinWealthyActivity shown = AppStart.follow(login, HanXinWealthyActivity.class);
        // the first logins also offer the gesture password setup; the user goes on to the tab instead
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tab(shown, 3);
        AppStart.idleFor(1500);
        return shown;
    }

    /** Types the seed user's phone and password on the login screen and taps the login button. */
    public static void logInOnLoginScreen(HanXinAccountActivity login, String phone) {
        type(login, R.id.authenticate_username, phone);
        type(login, R.id.authenticate_password, PASSWORD);
        click(login, R.id.authenticate_button_login);
    }

    /** Clicks a button of the main screen's bottom bar. */
    public static void tab(HanXinWealthyActivity main, int item) {
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(item).performClick();
    }

    /** The settings, from the main page's banner, once their list is built (for a logged-in user after the member data). */
    public static MoreInfoActivity settings(HanXinWealthyActivity main) throws Exception {
        main.findViewById(R.id.setting).performClick();
        MoreInfoActivity more = AppStart.follow(main, MoreInfoActivity.class);
        ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
        waitFor(() -> list.getAdapter() != null);
        AppStart.idleFor(100);
        return more;
    }

    /** The network lost: the app's calls go to a port where nothing listens, until {@link #online()}. */
    public static void offline() throws IOException {
        String port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = String.valueOf(closed.getLocalPort());
        }
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
    }

    /** The network back: the app's calls reach the backend again. */
    public static void online() {
        backend.BackendServer.start();
    }

    /** Lets the app run until the condition holds; fails after 20 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            AppStart.idleFor(50);
        }
    }

    /** Lets time pass on the main looper's clock, running what the app posted for later. */
    public static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** The text of the TextView with this id on the screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the TextView with this id below the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The latest toast after the app's calls have had this time to answer. */
    public static String toastAfter(long millis) throws InterruptedException {
        AppStart.idleFor(millis);
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks the view with this id in the latest dialog (e.g. R.id.button_positive / button_navigative). */
    public static void clickInDialog(int id) {
        latestDialog().findViewById(id).performClick();
    }

    /** The visible text of the latest dialog. */
    public static String dialogText() {
        return AppStart.visibleText(latestDialog().getWindow().getDecorView());
    }

    /** The position of the settings-style row (MultipleViewAdapter) with this title. */
    public static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof MultipleViewAdapter.InfoItem
                    && title.equals(((MultipleViewAdapter.InfoItem) item).info.title)) {
                return i;
            }
        }
        fail("no row " + title);
        return -1;
    }

    /** Taps the settings-style row with this title. */
    public static void clickRow(ListView list, String title) {
        tapItem(list, row(list, title));
    }

    /**
     * Taps the item at this position of a list or grid as a user does: the app's item listeners ignore taps closer
     * together than a double tap, so that time passes first; the tapped view is the shown row where there is one.
     */
    public static void tapItem(AdapterView<?> list, int position) {
        later(500);
        View shownRow = list.getChildAt(position - list.getFirstVisiblePosition());
        View row = shownRow != null ? shownRow : list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The finger's pull-up at a list's end: the view hands it to its listener. */
    public static void pullUp(CustomPullToRefresh page) throws Exception {
        Field f = CustomPullToRefresh.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((CustomPullToRefresh.OnRefreshListener2<?>) f.get(page)).onPullUpToRefresh(page);
    }

    /** The next activity the app started (null if none), after the main looper ran what is due. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, which must be of this class. */
    public static Intent next(Class<?> type) {
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Builds and sets up the next activity the app started, which must be of this class (the controller serves pause/resume). */
    public static <T extends Activity> ActivityController<T> buildNext(Class<T> type) {
        return Robolectric.buildActivity(type, next(type)).setup();
    }
}
