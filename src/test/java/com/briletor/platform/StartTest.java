/*
 * Launches the app through AppStart.launchToMain against the backend server and checks the main
 * screen: the data the welcome screen preloads and the home tab shows, tab switching, the home
 * entries and banner, and leaving with two back presses. Started activities are read from their
 * intents with Steps.nextStarted, without building those screens.
 */
package com.briletor.platform;

import static com.briletor.platform.Steps.nextStarted;
import static com.briletor.platform.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.model.IndexEntity;
import com.briletor.platform.product.BorrowDetailActivityAll;
import com.briletor.platform.product.ProductListFragment;
import com.briletor.platform.ui.BannerLayout;
import com.briletor.platform.ui.FloatView_my;
import com.briletor.platform.ui.PageIndicater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start from the launcher through the welcome screen to the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The welcome screen passes the home data on the main screen's intent as the Serializable
     * extra mainIntent.
     */
    private static IndexEntity.DataEntity preloaded(HanXinWealthyActivity main) {
        return (IndexEntity.DataEntity) main.getIntent().getSerializableExtra("mainIntent");
    }

    @Test
    public void launcherReachesTheHomeTabWithTheBackendsData() throws Exception {
        HanXinWealthyActivity main = AppStart.launchToMain();
        // Gives the home tab time to bind the preloaded data to its views.
        AppStart.idleFor(300);

        // the welcome screen handed the main page data on, and the home tab shows it
        IndexEntity.DataEntity data = preloaded(main);
        assertNotNull(data);
        assertEquals(data.getFirstLabel(), text(main, R.id.borrow_name));
        // The rate shows the second label with a percent sign appended, e.g. 12 becomes 12%.
        assertEquals(data.getSecondLabel() + "%", text(main, R.id.borrow_rate_per_year));
        // The total is compared as a number after the thousands separators are dropped, so
        // 1,234,567.89 reads as 1234567.89, within 0.001.
        assertEquals(Double.parseDouble(data.getTotal()),
                Double.parseDouble(text(main, R.id.tv_accumulative_total).replace(",", "")), 0.001);
        // the banner holds the preloaded advertisements
        assertTrue(((BannerLayout) main.findViewById(R.id.main_page_banner)).getItemCount() > 0);
        PageIndicater tabs = (PageIndicater) main.findViewById(R.id.action_menu);
        assertEquals(4, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void tabsSwitchAndTheAccountTabAsksForALoginWhenLoggedOut() throws Exception {
        HanXinWealthyActivity main = AppStart.launchToMain();
        PageIndicater tabs = (PageIndicater) main.findViewById(R.id.action_menu);

        tabs.getChildAt(1).performClick();
        // Runs the posted fragment transaction so the tag lookups below see it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("1") instanceof ProductListFragment);
        // Switching hides the home fragment rather than removing it, so it stays under tag "0".
        assertTrue(main.getFragmentManager().findFragmentByTag("0").isHidden());
        assertTrue(tabs.getChildAt(1).isSelected());

        tabs.getChildAt(3).performClick();
        // While logged out, the account tab starts the login screen instead of showing its page.
        Intent login = nextStarted();
        assertEquals(HanXinAccountActivity.class.getName(), login.getComponent().getClassName());
        // a first login goes on to the gesture password setting (page 6)
        Intent then = login.getParcelableExtra("finish_intent");
        assertEquals(6, then.getIntExtra("current_item", -1));
        // The selection stays on tab 1, since the account tab was never shown.
        assertTrue(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void homeTabEntriesOpenTheirScreens() throws Exception {
        HanXinWealthyActivity main = AppStart.launchToMain();
        AppStart.idleFor(300);
        IndexEntity.DataEntity data = preloaded(main);

        main.findViewById(R.id.borrow_mainpage_invest).performClick();
        Intent product = nextStarted();
        assertEquals(BorrowDetailActivityAll.class.getName(), product.getComponent().getClassName());
        // The invest button opens the preloaded product, its borId parsed into the int extra.
        assertEquals(Integer.parseInt(data.getBorId()), product.getIntExtra("borrow_result_all", 0));

        main.findViewById(R.id.lucky_money).performClick();
        assertEquals("http://m.lender.example/#/myGift", nextStarted().getStringExtra("url"));

        main.findViewById(R.id.invite_friend).performClick();
        // Inviting friends while logged out also goes through the login screen.
        assertEquals(HanXinAccountActivity.class.getName(), nextStarted().getComponent().getClassName());

        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        // The floating packet is the last child of the content view, so it sits over the layout.
        View packet = content.getChildAt(content.getChildCount() - 1);
        assertTrue(packet instanceof FloatView_my);
        assertEquals(View.VISIBLE, packet.getVisibility());
        packet.performClick();
        assertEquals(data.getPacketUrl(), nextStarted().getStringExtra("url"));

        View ad = ((ViewPager) main.findViewById(R.id.banner_page_container)).getChildAt(0);
        ad.performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Each banner page's tag holds its BannerItemInfo, whose link becomes the url extra.
        assertEquals(((BannerLayout.BannerItemInfo) ad.getTag()).mLink, web.getStringExtra("url"));
    }

    @Test
    public void backTwiceWithinTheWindowQuits() throws Exception {
        HanXinWealthyActivity main = AppStart.launchToMain();
        // One back key-down event is reused for every press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        // A first press only shows the quit message.
        assertEquals(main.getString(R.string.message_quit_app), ShadowToast.getTextOfLatestToast());

        // Moving the main looper's clock 3 seconds ahead lets the window lapse, so the next press
        // only warns again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        main.dispatchKeyEvent(back);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(back);
        // A second press straight after the warning finishes the activity.
        assertTrue(main.isFinishing());
    }
}
