package com.briletor.platform.product;

import static com.briletor.platform.AppStart.visibleText;
import static com.briletor.platform.Steps.*;
import static com.briletor.platform.product.ProductJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.briletor.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Applying to transfer a claim: the discount limit, the price, fee and amount received, SMS code, submit. */
@RunWith(RobolectricTestRunner.class)
public class ApplyTransferTest {

    @Test
    public void discountWithinLimitGivesPriceFeeAndReceivedThenSubmits() throws Exception {
        TransferFragment list = TransferTest.openMyTransfers(DEMO);
        tapRow(list.mPagerContents[0], 0); // 月月盈E-2309: 10000.00 held, worth 10110.96 today
        ApplyTransferActivity apply = buildNext(ApplyTransferActivity.class).get();
        waitFor(() -> text(apply, R.id.tv_transfer_fee).contains("0.5%")); // the fee rate has arrived
        assertEquals("折价需在0元~110.96元之间,目前仅支持全部债权转让", text(apply, R.id.tv_transfer_tips));
        TextView discount = (TextView) apply.findViewById(R.id.edt_discount_money);

        // more than two decimals: no amounts, and the button opens no dialog
        discount.setText("1.234");
        Dialog before = ShadowDialog.getLatestDialog();
        apply.findViewById(R.id.borrow_transfer_button).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        // above the limit (the interest earned so far, at most 1000): refused and cleared
        discount.setText("200");
        assertEquals("您的折价需在0元~110.96元之间，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", discount.getText().toString());

        // a valid discount changed into one that the pattern refuses leaves no amounts to submit
        discount.setText("10");
        discount.setText("1.234");
        assertEquals("", text(apply, R.id.tv_sjdzje_money));
        discount.setText("10");
        discount.setText("10.");
        assertEquals("", text(apply, R.id.tv_sjdzje_money));

        // price = worth − discount, fee = price × 0.5%, received = price − fee
        discount.setText("10");
        assertEquals("10100.96元", text(apply, R.id.edt_transfer_money));
        assertEquals("50.50元", text(apply, R.id.tv_zrfwf_money));
        assertEquals("10050.46元", text(apply, R.id.tv_sjdzje_money));

        // the progress shows the submit's message; a submit that fails on the network leaves none on screen
        apply.findViewById(R.id.borrow_transfer_button).performClick();
        ((TextView) latestDialog().findViewById(R.id.borrow_detail_invest_confirm_content_smscode)).setText("123456");
        offline();
        try {
            clickInDialog(R.id.borrow_detail_invest_confirm_invest_btn);
            later(0);
            Dialog progress = latestDialog();
            assertEquals("转让中...", text(progress.getWindow().getDecorView(), R.id.message));
            waitFor(() -> apply.getString(R.string.error_message_network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(progress.isShowing());
        } finally {
            online();
        }

        apply.findViewById(R.id.borrow_transfer_button).performClick();
        assertTrue(dialogText(), dialogText().contains("138*****000"));
        confirmWithSmsCode();
        waitFor(() -> apply.isFinishing());
        assertEquals("您的债券转让已提交至平台处理", ShadowToast.getTextOfLatestToast());
        TransferActivity transfers = buildNext(TransferActivity.class).get();
        TransferFragment f = (TransferFragment) transfers.getFragmentManager().findFragmentByTag("TransferFragment");
        waitFor(() -> f.adaptering != null && rows(f.mPagerContents[1]) == 3);
        assertEquals(1, f.mViewPager.getCurrentItem());
        String offered = TransferTest.row(f.mPagerContents[1], 0) + TransferTest.row(f.mPagerContents[1], 1)
                + TransferTest.row(f.mPagerContents[1], 2);
        assertTrue(offered, offered.contains("月月盈E-2309") && offered.contains("10100.96元"));
    }
}
