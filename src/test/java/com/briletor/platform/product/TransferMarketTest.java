/*
 * Opens the product tab's second page, the transfer market, as the demo user, pages through it and
 * buys its first claim. A pull-up made while offline only shows the network-error toast, and the
 * next pull-up must load the page that failed, taking the list from 6 to 8 rows. The claim read
 * from the adapter then supplies the title, amount and record id that the buy page, its contract
 * link and the balance change are checked against.
 */
package com.briletor.platform.product;

import static com.briletor.platform.AppStart.visibleText;
import static com.briletor.platform.Steps.*;
import static com.briletor.platform.product.ProductJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.model.TransferEntity;
import com.briletor.platform.ui.CustomPullToRefresh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The transfer market (product tab, page 2) and buying a claim with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class TransferMarketTest {

    @Test
    public void marketListsClaimsAndUserBuysOne() throws Exception {
        ProductListFragment tab = productTab(start(DEMO));
        ((ViewGroup) tab.getView().findViewById(R.id.pagertab)).getChildAt(1).performClick();
        CustomPullToRefresh page = tab.mPagerContents[1];
        // The market's first page holds 6 claims.
        waitFor(() -> rows(page) == 6);
        // a pull-up that fails on the network: the next one loads that same page
        offline();
        try {
            pullUp(page);
            waitFor(() -> tab.getString(R.string.error_message_network_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            online();
        }
        pullUp(page);
        // 6 + 2 = 8 shows that the retried pull-up loaded the page missed while offline.
        waitFor(() -> rows(page) == 8);
        ListView list = page.getRefreshableView();
        TransferEntity.ResultEntity.ListsEntity claim =
                (TransferEntity.ResultEntity.ListsEntity) list.getAdapter().getItem(0);
        String row = visibleText(list.getAdapter().getView(0, null, list));
        assertTrue(row, row.contains(claim.getBorrowInfoTitle()) && row.contains(claim.getBuyAmount() + "元起投"));

        tapRow(page, 0);
        BorrowDetailActivity_transfer buy = buildNext(BorrowDetailActivity_transfer.class).get();
        waitFor(() -> buy.findViewById(R.id.tv_transfer_money) != null);
        later(500);
        // The buy page shows the claim's buy amount exactly as the entity holds it.
        assertEquals(claim.getBuyAmount(), text(buy, R.id.tv_transfer_money));
        assertTrue(visibleText(buy.getWindow().getDecorView()).contains("【转】" + claim.getBorrowInfoTitle()));
        waitFor(() -> buy.findViewById(R.id.tv_contract_transfer).isShown()
                && text(buy, R.id.tv_contract_transfer).equals("《" + claim.getBorrowInfoTitle() + "借款协议》"));
        buy.findViewById(R.id.tv_contract_transfer).performClick();
        Intent contract = nextStarted();
        assertEquals(WebViewActivity.class.getName(), contract.getComponent().getClassName());
        // The contract link names the claim by its invest record id and marks it as a transfer
        // with isTransfer=1.
        assertEquals("https://m.lender.example/#salesContract?productId=" + claim.getInvestRecordId()
                + "&isTransfer=1&canUseNum=6", contract.getStringExtra("url"));

        // The balance is read before buying so the check below depends only on the difference.
        double before = backend.BackendServer.balance(DEMO);
        buy.findViewById(R.id.borrow_detail_unlogin_inveset_button).performClick();
        confirmWithSmsCode();
        waitFor(() -> buy.findViewById(R.id.borrow_detail_successfull_label_container) != null);
        String page2 = visibleText(buy.getWindow().getDecorView());
        assertTrue(page2, page2.contains("购买结果") && page2.contains(claim.getBorrowInfoTitle()));
        // The balance falls by exactly the buy amount.
        assertEquals(before - Double.parseDouble(claim.getBuyAmount()), backend.BackendServer.balance(DEMO), 0.001);
    }
}
