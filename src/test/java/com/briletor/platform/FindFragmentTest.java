/*
 * Drives the main screen's third tab as the demo user under Robolectric, polling the rendered text
 * whenever data comes from the backend, and checks each of its four grid items in turn. Items 0
 * and 1 start activities, taken with Steps.next, while items 2 and 3 open frames inside the main
 * screen's HierarchyController.
 */
package com.briletor.platform;

import static com.briletor.platform.Steps.next;
import static com.briletor.platform.Steps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.ui.hierarchy.HierarchyController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindFragmentTest {

    /** The find tab: the broker totals, then its items: invite, the rule page, the customers, the brokerage. */
    @Test
    public void findTab() throws Exception {
        HanXinWealthyActivity main = Steps.start(Steps.DEMO);
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(2).performClick();
        // Lets the tab's fragment, tagged "2", be added before it is looked up.
        AppStart.idleFor(100);
        View find = main.getFragmentManager().findFragmentByTag("2").getView();
        // The totals arrive after a request, so the text is polled until they show.
        Steps.waitFor(() -> AppStart.visibleText(find).contains("累计客户：6人"));
        String text = AppStart.visibleText(find);
        assertTrue(text, text.contains("累计客户：6人") && text.contains("累计佣金：414元"));
        // The title bar shows the value of Steps.DEMO.
        assertEquals(Steps.DEMO, ((TextView) main.getTitleBar().findViewById(R.id.text_title)).getText().toString());

        GridView grid = (GridView) find.findViewById(R.id.broker_main_operation_conatiner);
        tapItem(grid, 0);
        next(CommonShareActivity.class);
        tapItem(grid, 1);
        assertEquals("http://m.wealth-portal.example/#brokerRule", next(WebViewActivity.class).getStringExtra("url"));

        HierarchyController pages = main.getHierarchyController();
        tapItem(grid, 2);
        // This item pushes a frame rather than starting an activity, so the text is read from the
        // current frame.
        Steps.waitFor(() -> AppStart.visibleText(pages.getCurrentFrame()).contains("136*****000"));
        String customers = AppStart.visibleText(pages.getCurrentFrame());
        assertTrue(customers, customers.contains("我的客户") && customers.contains("已注册(2)")
                && customers.contains("已投资(2)") && customers.contains("136*****000"));
        // Closing the customers frame first makes the brokerage frame the current one after the
        // next tap.
        pages.finish();
        tapItem(grid, 3);
        Steps.waitFor(() -> AppStart.visibleText(pages.getCurrentFrame()).contains("+63.00"));
        String brokerage = AppStart.visibleText(pages.getCurrentFrame());
        // Pending 213.00 plus received 201.00 gives the 414 total shown on the tab.
        assertTrue(brokerage, brokerage.contains("待收佣金213.00元") && brokerage.contains("已收佣金201.00元"));
    }
}
