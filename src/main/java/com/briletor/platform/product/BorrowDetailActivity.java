/*
 * Opens the detail screen for a single Borrow, which arrives as a parcelable intent extra under
 * KEY_BORROW_RESULT. onCreate copies it into a new bundle and passes that to
 * BorrowDetailFragment.show. The two public handlers send the user to the account or product
 * screen of HanXinWealthyActivity.
 */
package com.briletor.platform.product;

import android.os.Bundle;
import android.view.View;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Borrow;

public class BorrowDetailActivity extends CommonOperationActivity {

    public static final String KEY_BORROW_RESULT = "borrow_result";
    private static final String TAG = "BorrowDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fragments_container);
        Bundle result = new Bundle();
        Borrow data = (Borrow)getIntent().getParcelableExtra(KEY_BORROW_RESULT);
        // Finishing and returning before the fragment is shown means BorrowDetailFragment is never
        // given a missing borrow.
        if (data == null) {
            Log.w(TAG, "Launch BorrowDetailActivity while the data borrow is null");
            finish();
            return;
        } else {
            Log.s(TAG, "Launch BorrowDetailActivity borrow "+data);
        }
        result.putParcelable(KEY_BORROW_RESULT, data);
        BorrowDetailFragment.show(getFragmentManager(), result);
    }

    /**
     * Has the (View) signature that a layout android:onClick attribute needs; the view itself is
     * ignored.
     */
    public void showAccount(View view) {
        HanXinWealthyActivity.showAccount(this);
    }

    public void continueInvest(View view) {
        HanXinWealthyActivity.showProduct(this);
    }
}
