package com.briletor.platform;

import static com.briletor.platform.OtherSteps.clickRow;
import static com.briletor.platform.OtherSteps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.common.MultipleViewAdapter;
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

    private static MoreInfoActivity open(HanXinWealthyActivity main) throws Exception {
        main.findViewById(R.id.setting).performClick();
        MoreInfoActivity more = AppStart.follow(main, MoreInfoActivity.class);
        AppStart.idleFor(500);
        return more;
    }

    /** Logged out: the rows, the web pages, share, the phone number and sign-in instead of log-out. */
    @Test
    public void settingsWhenLoggedOut() throws Exception {
        MoreInfoActivity more = open(OtherSteps.start(false));
        ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
        String text = AppStart.visibleText(more.getWindow().getDecorView());
        assertTrue(text, text.contains("未登录"));
        Object version = list.getAdapter().getItem(OtherSteps.row(list, "版本更新"));
        assertEquals("当前版本 1.0.0，已是最新版本", ((MultipleViewAdapter.InfoItem) version).info.summary);
        clickRow(list, "版本更新");
        assertEquals("当前版本 1.0.0，已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals("登录", ((Button) more.findViewById(R.id.more_info_button_logout)).getText().toString());

        clickRow(list, "帮助中心");
        assertEquals("https://m.lender.example/#/helpCenter", next(WebViewActivity.class).getStringExtra("url"));
        clickRow(list, "关于我们");
        assertEquals("https://m.lender.example/#/aboutBriletor", next(WebViewActivity.class).getStringExtra("url"));
        clickRow(list, "意见反馈");
        next(HanXinAccountActivity.class);
        clickRow(list, "会员等级");
        next(HanXinAccountActivity.class);
        clickRow(list, "分享给好友");
        Intent share = next(CommonShareActivity.class);
        assertEquals("http://newh5.lender.example/#/download", share.getStringExtra(CommonShareActivity.KEY_SHARE_URL));
        assertTrue(share.getStringExtra(CommonShareActivity.KEY_SHARE_CONTENT).endsWith("http://newh5.lender.example/#/download"));

        more.findViewById(R.id.tv_callnum).performClick();
        Intent call = OtherSteps.nextAny();
        assertEquals("tel:4001234567", call.getDataString());
        more.findViewById(R.id.more_info_button_logout).performClick();
        next(HanXinAccountActivity.class);
    }

    /** Logged in: the member data loads, the level row opens the member level, log-out clears the user. */
    @Test
    public void settingsWhenLoggedIn() throws Exception {
        MoreInfoActivity more = open(OtherSteps.start(true));
        SPUtils.setGesturePwd("1235789");
        SPUtils.setGesturePwdEnable(true);
        ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
        String text = AppStart.visibleText(more.getWindow().getDecorView());
        assertTrue(text, text.contains("会员等级") && !text.contains("未登录") && text.contains("退出"));

        clickRow(list, "会员等级");
        next(MemberLevelActivity.class);
        clickRow(list, "会员信息");
        assertEquals("https://m.lender.example/#/userProfile", next(WebViewActivity.class).getStringExtra("url"));

        more.findViewById(R.id.more_info_button_logout).performClick();
        assertFalse(HanXinApplication.getInstance().isLogin());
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
            Activity welcome = Robolectric.buildActivity(WelcomPageActivity.class).setup().get();
            OtherSteps.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.button_navigative).performClick();
            MoreInfoActivity more = open(AppStart.follow(welcome, HanXinWealthyActivity.class));
            ListView list = (ListView) more.findViewById(R.id.multi_list_listview);
            Object version = list.getAdapter().getItem(OtherSteps.row(list, "版本更新"));
            assertEquals("发现新版本 1.1.0", ((MultipleViewAdapter.InfoItem) version).info.summary);

            Dialog skipped = ShadowDialog.getLatestDialog();
            clickRow(list, "版本更新");
            OtherSteps.waitFor(() -> ShadowDialog.getLatestDialog() != skipped);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            backend.BackendServer.setUpgrade(backend.BackendServer.Upgrade.NONE);
        }
    }
}
