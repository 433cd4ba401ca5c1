/*
 * Hosts the message list, showing the title bar with a back control and adding MessageFragment
 * through the fragment manager. The progress indicator is tied to a fixed 500 ms timer rather than
 * to the fragment's own loading.
 */
package com.briletor.platform;

import android.os.Bundle;
import android.os.Handler;

import com.briletor.platform.ui.TitleBarView;

public class MessageActivity extends TitleBarActivity{
    public static final String KEY_BORROW_RESULT = "borrow_result";
    private static final String TAG = "MessageActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_fragments_container);
        refreshEndNavigation();

        showProgress(getString(R.string.draging_list_header_refreshing));
        // The indicator is hidden after 500 ms whether or not the fragment has finished loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideProgress();
            }
        }, 500);

        MessageFragment.show(getFragmentManager());
    }

    /**
     定义终点导航条
     */
    private void refreshEndNavigation() {
        resetTitle();
        TitleBarView titleBar = getTitleBar();
        titleBar.setStartNavigationVisible(true);
        titleBar.setTextTitle(R.string.setting_message);
    }
}
