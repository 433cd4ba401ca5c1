/*
 * Base fragment for a borrow list split into swipeable pull-to-refresh pages, one per borrow type.
 * onCreateViewContainsList inflates each page and hands it to addList with the type from
 * getBorrowType. initViewPager then connects the pager to the tab strip and keeps setCurrentList
 * pointed at the visible page. Subclasses can change the page count, type mapping or pager setup
 * by overriding the protected methods.
 */
package com.briletor.platform.product;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briletor.platform.R;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator;

import java.text.DecimalFormat;

/**
 * 标的列表的fragment
 */
public class ViewPagerBorrowListFragment extends BorrowListFragment {

	protected ViewPager mViewPager;
	
	protected static final int PAGER_COUNT = 2;
	
	protected PagerTabIndicator mPagerTabStrip;
	
	protected CustomPullToRefresh[] mPagerContents = null;
	
	/**
	 * Title resource per page position, read by getPageTitle.
	 */
	protected int[] mPageTitlteResId = new int[] {
		R.string.product_list_viewpager_title_sakura,
		R.string.product_list_viewpager_title_consumer
	}; 
	
	DecimalFormat mAllFormat = new DecimalFormat(",###");

    /**
     * Read by getBorrowTypeDrawable: 1 picks the student drawable, and any other value picks the
     * sakura one.
     */
    private int mType = 0;
    
    @Override
    protected View onCreateViewContainsList(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
    	View view;
    	mPagerContents = new CustomPullToRefresh[getPageCount()];
    	// The titles are reset on each view build, so they match the two pages built below even if
    	// the field was changed before.
    	mPageTitlteResId = new int[] {
    			R.string.product_list_viewpager_title_sakura,
    			R.string.product_list_viewpager_title_consumer
    		}; 
    	view = inflater.inflate(R.layout.layout_fragment_product_list, null);
    	mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
	    mPagerTabStrip = (PagerTabIndicator) view.findViewById(R.id.pagertab);
	    // Each page gets its borrow type from its position before the pager exists, so addList
	    // runs on every page before initViewPager.
	    for (int i = 0; i < PAGER_COUNT; i++) {
	    	mPagerContents[i] = (CustomPullToRefresh) inflater.inflate(R.layout.layout_fragment_custom_list, null);
	    	addList(mPagerContents[i], getBorrowType(i), false);
	    }
	    initViewPager();
	    // The first page starts as the current list, and onPageSelected switches it as the user
	    // changes tabs.
	    setCurrentList(mPagerContents[0]);
		return view;
    }
    
    /**
     * Maps position 1 to type 1 and every other position, including out-of-range ones, to type 0.
     */
    protected int getBorrowType(int position) {
		int result;
		switch(position) {
			case 1 :
				result = 1;
				break;
			case 0 :
			default:
				result = 0;
		}
		return result;    	
    }
    
    protected int getPageCount(){
    	return PAGER_COUNT;
    }
    
    protected void initViewPager() {
	    mViewPager.setAdapter(new PagerAdapter() {
	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }
	        @Override
	        public int getCount() {
	            // The page count comes from the array's length, which getPageCount sets.
	            return mPagerContents.length;
	        }
	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            container.removeView(mPagerContents[position]);
	        }
	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	            container.addView(mPagerContents[position]);
	            return mPagerContents[position];
	        }
	        @Override
	        public CharSequence getPageTitle(int position) {
	            return getActivity().getResources().getString(mPageTitlteResId[position]);
	        }
	    });
	    mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }
	        @Override
	        public void onPageSelected(int position) {
	        	// Keeps the current list in step with the selected tab, whether the user swipes or
	        	// taps the strip.
	        	setCurrentList(mPagerContents[position]);
	        }      
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }
	    });
    }
    
    protected Drawable getBorrowTypeDrawable(Resources res){
        Drawable result;
        switch (mType){
            case 1:
            	result = res.getDrawable(R.drawable.borrow_type_student);
            	break;
            case 0:
            default :
            	result = res.getDrawable(R.drawable.borrow_type_sakura);
            	break;
        }
        return result;
    }
    
}
