/*
 * Runs the same launch flow as BorrowDetailActivity, under the same extra key, but shows
 * BorrowDetailFragment_current. A missing Borrow extra logs a warning and finishes before any
 * fragment is added. The two handlers open the account or product screen of HanXinWealthyActivity.
 */
package com.briletor.platform.product;

import android.os.Bundle;
import android.view.View;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Borrow;

public class BorrowDetailActivity_current extends CommonOperationActivity {

    public static final String KEY_BORROW_RESULT = "borrow_result";
    private static final String TAG = "BorrowDetailC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fragments_container);
        Bundle result = new Bundle();
        Borrow data = (Borrow) getIntent().getParcelableExtra(KEY_BORROW_RESULT);
        // The early return keeps BorrowDetailFragment_current.show from receiving a bundle without
        // a borrow.
        if (data == null) {
            Log.w(TAG, "Launch BorrowDetailActivity while the data borrow is null");
            finish();
            return;
        } else {
            Log.s(TAG, "Launch BorrowDetailActivity borrow " + data);
        }
        result.putParcelable(KEY_BORROW_RESULT, data);
        BorrowDetailFragment_current.show(getFragmentManager(), result);
    }

    /**
     * Uses the (View) signature required by layout android:onClick handlers; the view argument is
     * not used.
     */
    public void showAccount(View view) {
        HanXinWealthyActivity.showAccount(this);
    }

    public void continueInvest(View view) {
        HanXinWealthyActivity.showProduct(this);
    }
}
