package com.briletor.platform.product;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.ui.CustomPullToRefresh;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the product jobs share: seed data, login, the product tab, waiting, lists and dialogs. */
final class ProductJobs {
    static final String DEMO = "13800138000";

    private ProductJobs() {
    }

    /** Seed data, the app from its launcher, and (phone not null) that seed user logged in. */
    static HanXinWealthyActivity start(String phone) throws Exception {
        backend.BackendServer.start();
        backend.BackendServer.reset();
        HanXinWealthyActivity main = AppStart.launchToMain();
        if (phone != null) {
            HanXinAccountActivity.signInCommon(main);
            HanXinAccountActivity login = AppStart.follow(main, HanXinAccountActivity.class);
            ((TextView) login.findViewById(R.id.authenticate_username)).setText(phone);
            ((TextView) login.findViewById(R.id.authenticate_password)).setText("abc123");
            login.findViewById(R.id.authenticate_button_login).performClick();
            waitFor(() -> HanXinApplication.getInstance().isLogin());
            AppStart.idleFor(300);
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        }
        return main;
    }

    /** The bottom bar's product tab; returns its fragment. */
    static ProductListFragment productTab(HanXinWealthyActivity main) throws Exception {
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(1).performClick();
        AppStart.idleFor(100);
        return (ProductListFragment) main.getFragmentManager().findFragmentByTag("1");
    }

    /** The product tab's row tapped, and the detail page it opens, loaded. */
    static BorrowDetailActivityAll detailFromList(HanXinWealthyActivity main, int row) throws Exception {
        CustomPullToRefresh page = productTab(main).mPagerContents[0];
        waitFor(() -> rows(page) == 10);
        tapRow(page, row);
        BorrowDetailActivityAll detail = next(BorrowDetailActivityAll.class).get();
        waitFor(() -> detail.findViewById(R.id.borrow_detail_year_rate1) != null
                && text(detail, R.id.borrow_detail_year_rate1).length() > 0);
        return detail;
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            AppStart.idleFor(50);
        }
    }

    /** Rows of a list, the header not counted. */
    static int rows(CustomPullToRefresh page) {
        ListView list = page.getRefreshableView();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Lets time pass on the main looper's clock, running what the app posted for later. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps row i of a list as a user does (the header not counted). */
    static void tapRow(CustomPullToRefresh page, int i) {
        later(500); // the list ignores taps closer together than a double tap
        ListView list = page.getRefreshableView();
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The finger's pull-up at a list's end: the view hands it to its listener. */
    static void pullUp(CustomPullToRefresh page) throws Exception {
        Field f = CustomPullToRefresh.class.getDeclaredField("mOnRefreshListener");
        f.setAccessible(true);
        ((CustomPullToRefresh.OnRefreshListener2<?>) f.get(page)).onPullUpToRefresh(page);
    }

    /** Builds the activity the app started last (and keeps its controller for pause/resume). */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next(Class<T> type) {
        Intent intent = started();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String shown(View v) {
        return AppStart.visibleText(v);
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return shown(dialog().getWindow().getDecorView());
    }

    /** In the invest confirmation dialog showing now: send the SMS code, type it as it arrives, confirm. */
    static void confirmWithSmsCode() throws Exception {
        Dialog confirm = dialog();
        confirm.findViewById(R.id.borrow_detail_invest_confirm_btn_smscode).performClick();
        waitFor(() -> backend.BackendServer.lastSmsCode(DEMO) != null);
        ((TextView) confirm.findViewById(R.id.borrow_detail_invest_confirm_content_smscode))
                .setText(backend.BackendServer.lastSmsCode(DEMO));
        confirm.findViewById(R.id.borrow_detail_invest_confirm_invest_btn).performClick();
    }

    /** The latest dialog's view with this id, clicked. */
    static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
    }
}
