/*
 * Checks the product tab's first page as a logged-out visitor sees it, loading from the test
 * backend. The tab's list holds a card followed by rows in pages of 10. The tests check their text
 * and which activity a tap opens. They also page by pull-up until an empty last page, check the
 * reload on leaving and returning to the tab, and check a failed load whose error view retries on
 * tap.
 */
package com.briletor.platform.product;

import static com.briletor.platform.AppStart.visibleText;
import static com.briletor.platform.Steps.*;
import static com.briletor.platform.product.ProductJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.ui.CustomPullToRefresh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Regular products: the product tab's current card and paged list, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

    @Test
    public void listShowsCardAndProductsAndOpensThem() throws Exception {
        CustomPullToRefresh page = productTab(start(null)).mPagerContents[0];
        waitFor(() -> rows(page) == 10);
        ListView list = page.getRefreshableView();
        // Adapter position 0 is the current-product card, and the test waits for its sold share
        // separately from the row count.
        View card = list.getAdapter().getView(0, null, list);
        waitFor(() -> visibleText(card).contains("已售63%"));
        assertTrue(visibleText(card), visibleText(card).contains("6.50%") && visibleText(card).contains("100元起投"));
        String row = visibleText(list.getAdapter().getView(1, null, list));
        assertTrue(row, row.contains("新手专享30天") && row.contains("8.00%") && row.contains("+2.00%")
                && row.contains("100元起投"));

        card.findViewById(R.id.borrow_list_item_container_new).performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Tapping the card opens a web page, not a detail activity.
        assertEquals("http://m.fund-portal.example/#currentProductInfo/1", web.getStringExtra("url"));

        tapRow(page, 1);
        Intent detail = nextStarted();
        assertEquals(BorrowDetailActivityAll.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the product id 2 as borrow_result_all.
        assertEquals(2, detail.getIntExtra("borrow_result_all", 0));
    }

    /** Pull-up appends the next page of 10 from where the list ends; an empty last page keeps the list reloading. */
    @Test
    public void pullUpPagesToTheEndAndTheListStillReloads() throws Exception {
        HanXinWealthyActivity main = start(null);
        CustomPullToRefresh page = productTab(main).mPagerContents[0];
        waitFor(() -> rows(page) == 10);
        pullUp(page);
        // The second page adds only 2 rows, so 10 + 2 = 12, and the last of them sits at adapter
        // position 11.
        waitFor(() -> rows(page) == 12);
        ListView list = page.getRefreshableView();
        assertTrue(visibleText(list.getAdapter().getView(11, null, list)).contains("汇盈优选A-2207"));
        pullUp(page);
        // The third pull-up returns nothing, and after 1.5 s the count is still 12.
        later(1500);
        assertEquals(12, rows(page));

        ViewGroup menu = (ViewGroup) main.findViewById(R.id.action_menu);
        menu.getChildAt(0).performClick(); // away to the home tab and back
        later(300);
        menu.getChildAt(1).performClick();
        // Returning to the product tab reloads it from the first page, so the count drops back to
        // 10.
        waitFor(() -> rows(page) == 10);
    }

    @Test
    public void loadErrorViewRetriesOnTap() throws Exception {
        HanXinWealthyActivity main = start(null);
        // The proxy port is saved so the finally block can put it back once the failure has been
        // seen.
        String port = System.getProperty("http.proxyPort");
        CustomPullToRefresh page;
        System.setProperty("http.proxyPort", "1"); // the network fails
        try {
            // The tab is opened only while the port is broken, so its first load fails.
            page = productTab(main).mPagerContents[0];
            ListView list = page.getRefreshableView();
            waitFor(() -> list.getEmptyView() != null && visibleText(list.getEmptyView()).contains("加载失败，点击刷新"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        View error = page.getRefreshableView().getEmptyView();
        error.performClick();
        // The retry runs with the port restored, and once 10 rows arrive the error view must be
        // gone.
        later(1000);
        waitFor(() -> rows(page) == 10);
        later(100);
        assertEquals(View.GONE, error.getVisibility());
    }
}
