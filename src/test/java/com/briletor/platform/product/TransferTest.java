/*
 * Opens My transfers from the account tab and checks its three tabs: transferable claims, claims
 * being transferred and claims already sold. openMyTransfers logs a user in, taps through to
 * TransferActivity and returns the fragment only once all three adapters are set;
 * ApplyTransferTest uses it too. row reads a row's visible text straight from the adapter. The
 * tests cover row contents and paging, the empty messages of a user with no claims, and revoking a
 * transfer, which reloads the transferring tab.
 */
package com.briletor.platform.product;

import static com.briletor.platform.AppStart.visibleText;
import static com.briletor.platform.Steps.*;
import static com.briletor.platform.product.ProductJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.model.TransferRecordEntity;
import com.briletor.platform.ui.CustomPullToRefresh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My transfers (account tab → "我要转让"): the three tabs, paging, empty views and revoking a transfer. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

    /** Logs the user in and opens My transfers from the account tab; waits for the three first pages. */
    static TransferFragment openMyTransfers(String phone) throws Exception {
        HanXinWealthyActivity main = start(phone);
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(3).performClick();
        // Child 3 of the action menu is the account tab, and its transfer entry is clicked only
        // once it exists.
        waitFor(() -> main.findViewById(R.id.rl_wyzr) != null);
        main.findViewById(R.id.rl_wyzr).performClick();
        // AppStart.follow yields the TransferActivity that the click started.
        TransferActivity a = AppStart.follow(main, TransferActivity.class);
        TransferFragment f = (TransferFragment) a.getFragmentManager().findFragmentByTag("TransferFragment");
        // The three adapters are awaited together, so callers get a fragment whose tabs all have
        // their adapters set.
        waitFor(() -> f.adapter != null && f.adaptering != null && f.adaptered != null);
        return f;
    }

    /**
     * Position i is an adapter position, without the header offset that tapRow and rows apply.
     */
    static String row(CustomPullToRefresh page, int i) {
        ListView list = page.getRefreshableView();
        return visibleText(list.getAdapter().getView(i, null, list));
    }

    @Test
    public void threeTabsListMyClaimsAndARowOpensTheApplyScreen() throws Exception {
        TransferFragment f = openMyTransfers(DEMO);
        String tabs = visibleText(f.getView().findViewById(R.id.pagertab));
        // visibleText joins the tab labels, each followed by a newline.
        assertEquals("可转让\n转让中\n已转让\n", tabs);
        // The demo user has two claims on each tab.
        assertEquals(2, rows(f.mPagerContents[0]));
        assertEquals(2, rows(f.mPagerContents[1]));
        assertEquals(2, rows(f.mPagerContents[2]));
        String transferable = row(f.mPagerContents[0], 0);
        assertTrue(transferable, transferable.contains("月月盈E-2309") && transferable.contains("10110.96元"));
        String transferring = row(f.mPagerContents[1], 0);
        assertTrue(transferring, transferring.contains("撤销") && transferring.contains("15144.66元"));
        String sold = row(f.mPagerContents[2], 0);
        // A sold claim shows its discount and offers no revoke action.
        assertTrue(sold, sold.contains("折价金额") && !sold.contains("撤销"));

        // a pull-up asks for page 2, which is empty: nothing is appended twice, and the end is told
        pullUp(f.mPagerContents[0]);
        // The toast for the empty page 2 confirms the end was reached, and the count staying at 2
        // shows no rows were appended.
        waitFor(() -> "加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows(f.mPagerContents[0]));

        tapRow(f.mPagerContents[0], 1);
        ApplyTransferActivity apply = buildNext(ApplyTransferActivity.class).get();
        // Opening the apply screen finishes the My transfers activity.
        assertTrue(f.getActivity().isFinishing());
        assertEquals("汇盈优选A-2310", text(apply, R.id.tv_title_transfer_name));
    }

    @Test
    public void tabsWithoutClaimsShowTheirEmptyMessages() throws Exception {
        // The user 13500135000 has no claims on any tab.
        TransferFragment f = openMyTransfers("13500135000");
        String[] messages = {"暂无可转让标的~", "暂无转让中标的~", "暂无已转让标的~"};
        for (int i = 0; i < 3; i++) {
            ListView list = f.mPagerContents[i].getRefreshableView();
            assertEquals(0, rows(f.mPagerContents[i]));
            // The empty view's text is trimmed before it is compared.
            assertEquals(messages[i], visibleText(list.getEmptyView()).trim());
        }
    }

    @Test
    public void revokingATransferReloadsTheTransferringTab() throws Exception {
        TransferFragment f = openMyTransfers(DEMO);
        ((ViewGroup) f.getView().findViewById(R.id.pagertab)).getChildAt(1).performClick();
        CustomPullToRefresh page = f.mPagerContents[1];
        ListView list = page.getRefreshableView();
        // The claim is read from the transferring tab's adapter before the revoke, so it can be
        // compared after the reload.
        TransferRecordEntity.ResultEntity.ListsEntity claim = f.adaptering.getItem(0);
        // The revoke control lives in the row view the adapter builds, so the click goes to that
        // view.
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_revocation).performClick();
        assertTrue(dialogText(), dialogText().contains("确定要撤销" + claim.getBorrowInfoTitle() + "的债权转让吗?"));
        clickInDialog(R.id.button_positive);
        waitFor(() -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        // One row left out of two shows that the tab reloaded after the revoke.
        waitFor(() -> rows(page) == 1);
        // The remaining first row has a different investRecordId, so the revoked claim is the one
        // that is gone.
        assertTrue(!claim.getInvestRecordId().equals(f.adaptering.getItem(0).getInvestRecordId()));
    }
}
