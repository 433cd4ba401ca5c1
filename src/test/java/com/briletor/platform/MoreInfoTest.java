/*
 * Three Robolectric tests of the settings screen, reached through Steps.settings: logged out,
 * logged in as the demo user, and after an optional upgrade was skipped at the start. Rows are
 * tapped by their text through Steps.clickRow, and each started activity is taken with Steps.next.
 */
package com.briletor.platform;

import static com.briletor.platform.Steps.clickRow;
import static com.briletor.platform.Steps.next;
import static com.briletor.platform.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.product.BorrowDetailActivityAll;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoTest {

    /** Logged out: the rows, the web pages, share, the phone number and sign-in instead of log-out. */
    @Test
    public void settingsWhenLoggedOut() throws Exception {
        // A null user starts the main screen logged out.
        MoreInfoActivity more = Steps.settings(Steps.start(null));
        ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
        String text = AppStart.visibleText(more.getWindow().getDecorView());
        assertTrue(text, text.contains("未登录"));
        // The row's summary is read from its adapter item before the tap, and the tap then shows
        // the same text as a toast.
        Object version = list.getAdapter().getItem(Steps.row(list, "版本更新"));
        assertEquals("当前版本 1.0.0，已是最新版本", ((MultipleViewAdapter.InfoItem) version).info.summary);
        clickRow(list, "版本更新");
        assertEquals("当前版本 1.0.0，已是最新版本", ShadowToast.getTextOfLatestToast());
        // With no user, the log-out button is labelled for signing in.
        assertEquals("登录", ((Button) more.findViewById(R.id.more_info_button_logout)).getText().toString());

        clickRow(list, "帮助中心");
        assertEquals("https://m.lender.example/#/helpCenter", next(WebViewActivity.class).getStringExtra("url"));
        clickRow(list, "会员等级");
        // The member level row needs a login, so here it opens the account screen.
        next(HanXinAccountActivity.class);
        clickRow(list, "分享给好友");
        Intent share = next(CommonShareActivity.class);
        assertEquals("http://newh5.lender.example/#/download", share.getStringExtra(CommonShareActivity.KEY_SHARE_URL));
        // The share text ends with the same link that is passed as the share address.
        assertTrue(share.getStringExtra(CommonShareActivity.KEY_SHARE_CONTENT).endsWith("http://newh5.lender.example/#/download"));

        more.findViewById(R.id.tv_callnum).performClick();
        Intent call = Steps.nextStarted();
        // The call entry starts an intent that carries the number as tel: data.
        assertEquals("tel:4001234567", call.getDataString());
        more.findViewById(R.id.more_info_button_logout).performClick();
        next(HanXinAccountActivity.class);
    }

    /** Logged in: the member data loads; the level row opens the member level (its data and parts); log-out clears the user. */
    @Test
    public void settingsWhenLoggedIn() throws Exception {
        MoreInfoActivity more = Steps.settings(Steps.start(Steps.DEMO));
        // A gesture password is stored first, so the log-out below can be seen to clear both its
        // value and its switch.
        SPUtils.setGesturePwd("1235789");
        SPUtils.setGesturePwdEnable(true);
        ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
        String text = AppStart.visibleText(more.getWindow().getDecorView());
        assertTrue(text, text.contains("会员等级") && !text.contains("未登录") && text.contains("退出"));

        clickRow(list, "会员等级");
        MemberLevelActivity level = AppStart.follow(more, MemberLevelActivity.class);
        GridView grid = (GridView) level.findViewById(R.id.gv_member);
        // The grid adapter is set once the member data has loaded, so it is polled.
        Steps.waitFor(() -> grid.getAdapter() != null);
        // the demo user: growth 6800, level 2; the level's product: 9.5% of which 1% extra, 120 days, from 5000
        assertEquals("我的成长值 ：6800", text(level, R.id.tv_number_member));
        // The 6800 held now plus the 13200 still needed makes 20000 for the next level.
        assertEquals("距离升级还需成长值13200，马上理财升级", text(level, R.id.tv_tip_member_lever));
        // The product's 9.5% splits into a base of 9.5 − 1 = 8.50% shown here and the extra +1.00%
        // shown in its own view.
        assertEquals("8.50%", text(level, R.id.borrow_detail_year_yield));
        assertEquals("+1.00%", text(level, R.id.borrow_detail_additional));
        assertEquals("理财期限：120天", text(level, R.id.tv_borrowDay_member));
        assertEquals("起投金额：5000元", text(level, R.id.tv_minAmount_member));
        assertEquals(View.GONE, level.findViewById(R.id.item_icon).getVisibility());
        assertEquals(6, grid.getAdapter().getCount());
        level.findViewById(R.id.rl_borrow_member).performClick();
        // The product row opens the product with id 5.
        assertEquals(5, next(BorrowDetailActivityAll.class).getIntExtra("borrow_result_all", 0));
        level.findViewById(R.id.rl_member_lever).performClick();
        // The level row goes back to the main screen at tab 1.
        assertEquals(1, next(HanXinWealthyActivity.class).getIntExtra("current_item", -1));
        grid.performItemClick(null, 0, 0);
        assertEquals("http://m.finance-portal.example/#/levelDetail", next(WebViewActivity.class).getStringExtra("url"));

        // Log-out clears the login, the saved user (so getField finds no userId) and the gesture
        // password, then returns to the main screen at tab 0.
        more.findViewById(R.id.more_info_button_logout).performClick();
        assertFalse(HanXinApplication.getInstance().isLogin());
        assertEquals("", SPUtils.getField("userId"));
        assertFalse(SPUtils.isGesturePwdEnable());
        assertEquals("", SPUtils.getGesturePwd());
        assertEquals(0, next(HanXinWealthyActivity.class).getIntExtra("current_item", -1));
    }

    /** A newer version, skipped at the start: the version row tells of it, and a tap offers the upgrade again. */
    @Test
    public void newerVersionOffersUpgrade() throws Exception {
        backend.BackendServer.start();
        backend.BackendServer.reset();
        backend.BackendServer.setUpgrade(backend.BackendServer.Upgrade.OPTIONAL);
        try {
            // Launched without the launcher intent; the welcome screen asks about the upgrade
            // before moving on.
            Activity welcome = Robolectric.buildActivity(WelcomPageActivity.class).setup().get();
            // The upgrade dialog is built and shown on the app's worker thread: wait until it shows with its buttons.
            Steps.waitFor(() -> {
                try {
                    Dialog upgrade = ShadowDialog.getLatestDialog();
                    return upgrade.isShowing() && upgrade.findViewById(R.id.button_navigative) != null;
                } catch (RuntimeException stillBuilding) {
                    // getLatestDialog or findViewById can throw while the dialog is half built,
                    // which counts as not ready yet.
                    return false;
                }
            });
            // The negative button skips the upgrade and lets the welcome screen go on to the main
            // screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.button_navigative).performClick();
            MoreInfoActivity more = Steps.settings(AppStart.follow(welcome, HanXinWealthyActivity.class));
            ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
            Object version = list.getAdapter().getItem(Steps.row(list, "版本更新"));
            // With the offer skipped, the version row still names the newer version.
            assertEquals("发现新版本 1.1.0", ((MultipleViewAdapter.InfoItem) version).info.summary);

            // Kept so that the wait below can tell a newly shown dialog from the skipped one.
            Dialog skipped = ShadowDialog.getLatestDialog();
            clickRow(list, "版本更新");
            // shown from the app's worker thread: the dialog is the latest before its show() returns
            Steps.waitFor(() -> ShadowDialog.getLatestDialog() != skipped && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restored in finally so that a failure here does not leave the shared backend
            // offering the upgrade to later tests.
            backend.BackendServer.setUpgrade(backend.BackendServer.Upgrade.NONE);
        }
    }
}
