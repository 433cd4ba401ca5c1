/*
 * Shows the product list inside HanXinWealthyActivity as a view pager with two pull-to-refresh
 * lists, one per borrow type, built on ViewPagerBorrowListFragment. The host activity's title bar
 * is styled for this screen when the activity is created and each time the fragment is shown
 * again.
 */
package com.briletor.platform.product;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator;
import com.briletor.platform.ui.TitleBarView;

public class ProductListFragment extends ViewPagerBorrowListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title bar belongs to the host activity, so it is set again here and again on unhide,
        // overwriting whatever another screen left there.
        refreshEndNavigation();
    }
    @Override
    public void onHiddenChanged(final boolean hidden) {
        // Only becoming visible restyles the bar; hiding leaves it for whichever screen is shown
        // next.
        if (!hidden) {
            refreshEndNavigation();
        }
        super.onHiddenChanged(hidden);
    }

    private void refreshEndNavigation() {
        HanXinWealthyActivity context = getCustomActivity();
        // resetTitle runs first so the blue background, hidden start navigation and product title
        // are applied on top of the activity's default title state.
        context.resetTitle();
        TitleBarView titleBar = context.getTitleBar();
        titleBar.setBackColor(R.color.common_color_blue);
        titleBar.setStartNavigationVisible(false);
        titleBar.setTextTitle(R.string.product_list_title);
    }

    protected View onCreateViewContainsList(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The loop fills indices 0 and 1 to match the two title ids, so getPageCount() must be at
        // least 2.
        mPagerContents = new CustomPullToRefresh[getPageCount()];
        mPageTitlteResId = new int[]{R.string.product_list_viewpager_title_sakura,R.string.product_list_viewpager_title_consumer};
        View container_view = inflater.inflate(R.layout.layout_fragment_product_list,null);
        mViewPager = (ViewPager) container_view.findViewById(R.id.viewpager);
        mPagerTabStrip = (PagerTabIndicator)container_view.findViewById(R.id.pagertab);
        for (int i = 0;i<2;i++) {
            mPagerContents[i] = (CustomPullToRefresh) inflater.inflate(R.layout.layout_fragment_custom_list,null);
            // Each page index is turned into a borrow type by getBorrowType, so page 0 and page 1
            // list different types.
            addList(mPagerContents[i], getBorrowType(i),false);
        }
        // The pager is set up only after both pages are added to the list set, and the first page
        // becomes the current list.
        initViewPager();
        setCurrentList(mPagerContents[0]);
        return container_view;
    }
}
