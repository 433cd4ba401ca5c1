/*
 * Opens the message screen from the account tab as the demo user and checks its two
 * pull-to-refresh lists, each filled from the backend. Picking a claim in the first list must
 * start the transfer screen for that same claim and finish the message screen.
 */
package com.briletor.platform;

import static com.briletor.platform.Steps.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.briletor.platform.model.TransferRecordEntity;
import com.briletor.platform.product.ApplyTransferActivity;
import com.briletor.platform.ui.CustomPullToRefresh;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Takes the pager's child at that index as the page, a CustomPullToRefresh whose inner
     * ListView is returned.
     */
    private static ListView list(MessageActivity messages, int page) {
        ViewPager pager = (ViewPager) messages.findViewById(R.id.viewpager);
        return ((CustomPullToRefresh) pager.getChildAt(page)).getRefreshableView();
    }

    /** From the account tab: both tabs list the demo user's claims; a claim of the first tab opens its transfer. */
    @Test
    public void messagesFromAccountTab() throws Exception {
        HanXinWealthyActivity main = Steps.start(Steps.DEMO);
        ((ViewGroup) main.findViewById(R.id.action_menu)).getChildAt(3).performClick();
        // Gives the account fragment, tagged "3", time to be added before its view is used.
        AppStart.idleFor(500);
        main.getFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.message).performClick();
        MessageActivity messages = AppStart.follow(main, MessageActivity.class);
        // The adapters are set only once loading ends, so both are polled before rows are counted.
        Steps.waitFor(() -> list(messages, 0).getAdapter() != null && list(messages, 1).getAdapter() != null);

        String text = AppStart.visibleText(messages.getWindow().getDecorView());
        assertTrue(text, text.contains("消息中心") && text.contains("公告") && text.contains("我的消息"));
        assertEquals(2, list(messages, 0).getAdapter().getCount());
        assertEquals(2, list(messages, 1).getAdapter().getCount());

        ListView transferable = list(messages, 0);
        TransferRecordEntity.ResultEntity.ListsEntity claim =
                (TransferRecordEntity.ResultEntity.ListsEntity) transferable.getAdapter().getItem(1);
        // Clicks the same position, 1, that the claim was read from, with no row view passed.
        transferable.performItemClick(null, 1, 1);
        Intent apply = next(ApplyTransferActivity.class);
        // The claim travels as the Serializable extra transfer_result and is matched by its invest
        // record id.
        assertEquals(claim.getInvestRecordId(), ((TransferRecordEntity.ResultEntity.ListsEntity)
                apply.getSerializableExtra("transfer_result")).getInvestRecordId());
        assertTrue(messages.isFinishing());
    }
}
