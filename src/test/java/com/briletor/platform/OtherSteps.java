package com.briletor.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.common.MultipleViewAdapter;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Steps the tests of the other screens share: seed data, the demo user's login, waiting, list rows. */
public final class OtherSteps {
    public static final String DEMO = "13800138000";

    private OtherSteps() {
    }

    /** Seed data and the app from its launcher; with login, the demo user then logs in on the login screen. */
    public static HanXinWealthyActivity start(boolean login) throws Exception {
        backend.BackendServer.start();
        backend.BackendServer.reset();
        HanXinWealthyActivity main = AppStart.launchToMain();
        if (login) {
            HanXinAccountActivity.signInCommon(main);
            HanXinAccountActivity hxa = AppStart.follow(main, HanXinAccountActivity.class);
            ((TextView) hxa.findViewById(R.id.authenticate_username)).setText(DEMO);
            ((TextView) hxa.findViewById(R.id.authenticate_password)).setText("abc123");
            hxa.findViewById(R.id.authenticate_button_login).performClick();
            waitFor(() -> HanXinApplication.getInstance().isLogin());
            AppStart.idleFor(300);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        return main;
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

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            AppStart.idleFor(50);
        }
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

    /** Taps the settings-style row with this title, after the double-tap guard's interval. */
    public static void clickRow(ListView list, String title) {
        int i = row(list, title);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(null, i, i);
    }

    /** The next activity the app started. */
    public static Intent nextAny() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next activity the app started, which must be of this class. */
    public static Intent next(Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
