package com.briletor.platform.product;

import static com.briletor.platform.Steps.DEMO;
import static com.briletor.platform.Steps.buildNext;
import static com.briletor.platform.Steps.latestDialog;
import static com.briletor.platform.Steps.tab;
import static com.briletor.platform.Steps.tapItem;
import static com.briletor.platform.Steps.text;
import static com.briletor.platform.Steps.waitFor;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.ui.CustomPullToRefresh;

/** Steps only the product jobs take: the product tab, its lists' rows, a product's detail, the SMS-confirmed investment. */
final class ProductJobs {

    private ProductJobs() {
    }

    /** The bottom bar's product tab; returns its fragment. */
    static ProductListFragment productTab(HanXinWealthyActivity main) throws Exception {
        tab(main, 1);
        AppStart.idleFor(100);
        return (ProductListFragment) main.getFragmentManager().findFragmentByTag("1");
    }

    /** The product tab's row tapped, and the detail page it opens, loaded. */
    static BorrowDetailActivityAll detailFromList(HanXinWealthyActivity main, int row) throws Exception {
        CustomPullToRefresh page = productTab(main).mPagerContents[0];
        waitFor(() -> rows(page) == 10);
        tapRow(page, row);
        BorrowDetailActivityAll detail = buildNext(BorrowDetailActivityAll.class).get();
        waitFor(() -> detail.findViewById(R.id.borrow_detail_year_rate1) != null
                && text(detail, R.id.borrow_detail_year_rate1).length() > 0);
        return detail;
    }

    /** Rows of a list, the header not counted. */
    static int rows(CustomPullToRefresh page) {
        ListView list = page.getRefreshableView();
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Taps row i of a list as a user does (the header not counted). */
    static void tapRow(CustomPullToRefresh page, int i) {
        ListView list = page.getRefreshableView();
        tapItem(list, i + list.getHeaderViewsCount());
    }

    /** In the invest confirmation dialog showing now: send the SMS code, type it as it arrives, confirm. */
    static void confirmWithSmsCode() throws Exception {
        Dialog confirm = latestDialog();
        confirm.findViewById(R.id.borrow_detail_invest_confirm_btn_smscode).performClick();
        waitFor(() -> backend.BackendServer.lastSmsCode(DEMO) != null);
        ((TextView) confirm.findViewById(R.id.borrow_detail_invest_confirm_content_smscode))
                .setText(backend.BackendServer.lastSmsCode(DEMO));
        confirm.findViewById(R.id.borrow_detail_invest_confirm_invest_btn).performClick();
    }
}
