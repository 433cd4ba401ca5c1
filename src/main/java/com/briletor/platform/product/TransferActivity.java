/*
 * Opens the transfer listing screen in a title-bar activity. It sets a title with visible start
 * navigation and shows a refreshing progress indicator that a Handler hides after 500 ms. It then
 * adds TransferFragment, passing the intent's "item" string extra.
 */
package com.briletor.platform.product;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator;
import com.briletor.platform.ui.TitleBarView;

import java.text.DecimalFormat;

public class TransferActivity extends TitleBarActivity {

    public static final String KEY_BORROW_RESULT = "borrow_result";
    private static final String TAG = "TransferActivity";
    protected ViewPager mViewPager;
    protected PagerTabIndicator mPagerTabStrip;
    protected CustomPullToRefresh[] mPagerContents = null;
    DecimalFormat mAllFormat = new DecimalFormat(",###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fragments_container);
        refreshEndNavigation();
        // The progress is hidden on a fixed 500 ms timer, not when loading ends. Because the
        // Handler is created on the main thread, hideProgress runs on the UI thread.
        showProgress(getString(R.string.draging_list_header_refreshing));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 500);
        // The "item" extra is passed as is, so it is null when the intent lacks it.
        TransferFragment.show(getFragmentManager(), getIntent().getStringExtra("item"));
    }

    private void refreshEndNavigation() {
        resetTitle();
        TitleBarView titleBar = getTitleBar();
        // Unlike ProductListFragment, this screen keeps the start navigation visible.
        titleBar.setStartNavigationVisible(true);
        titleBar.setTextTitle(R.string.product_list_title_transfer);
    }
}
