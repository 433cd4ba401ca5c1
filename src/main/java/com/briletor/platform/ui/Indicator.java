/*
 * Contract for a ViewPager page indicator that receives page changes, accepts a further
 * page-change listener and takes data-change notices.
 */
package com.briletor.platform.ui;

import android.support.v4.view.ViewPager;

public interface Indicator extends ViewPager.OnPageChangeListener {
    public void setViewPager(ViewPager view);

    public void setViewPager(ViewPager view, int initialPosition);

    public void setCurrentItem(int item);

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    public void notifyDataSetChanged();
}
