/*
 * A HierarchyInfo whose view is a FramePage holding a ViewPager, with the page count, page views
 * and titles supplied by the subclass. onCreateView builds the frame, sizes the arrays to the page
 * count and creates page 0 eagerly. It then attaches an adapter that creates the other pages
 * lazily and caches them in mPagerContents. Page titles are cached in mPageTitltes. The subclass
 * either binds its own indicator or the layout's tab strip is bound and hidden.
 */
package com.briletor.platform.ui.hierarchy;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briletor.platform.R;
import com.briletor.platform.ui.PagerTabIndicator;

public abstract class ViewPagerContainerHierarchy extends HierarchyController.HierarchyInfo {
	private PagerTabIndicator mPagerTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mPagerCount;

	/**
	 * Null until onCreateView runs. Entries are cached and kept even after destroyItem removes
	 * them from the pager.
	 */
	protected View[] mPagerContents = null;
	/**
	 * titile的更新需要显示的触发
	 * {@link HierarchyController#addPage(HierarchyController.HierarchyInfo, View)}后如果标题有一些更新，可以通过
	 * {@link #notifyPageTitleChange()}
	 */
	protected CharSequence[] mPageTitltes = null;;


	private void initViewPager() {
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View v, Object o) {
				// Each page object is the page view itself.
				return v == o;
			}

			@Override
			public int getCount() {
				// The count is fixed when onCreateView runs; later changes to onGetItemCount are
				// not seen.
				return mPagerCount;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// The view leaves the pager but stays cached, so instantiateItem adds the same
				// view back later.
				container.removeView(mPagerContents[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (mPagerContents[position] == null)
					mPagerContents[position] = onGetItemView(position, container.getContext());
				// If onGetItemView returns null, nothing is added and null becomes the page
				// object.
				if (mPagerContents[position] != null)
					container.addView(mPagerContents[position]);

				return mPagerContents[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Titles are fetched lazily, and a title that is empty or null is requested again
				// on every call.
				if(TextUtils.isEmpty(mPageTitltes[position]))
					mPageTitltes[position] = onGetPageTitle(position);
				return mPageTitltes[position];
			}
		});

	}

	@Override
	public View onCreateView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		FramePage unit = FramePage.createNewPage(inflater);

		onCreateFrame(unit);
		View contentView = inflater.inflate(R.layout.layout_hierarchy_viewpager, null);
		// Since the FramePage is already initialized, this child becomes its content, between the
		// title bar and the indicator.
		unit.addView(contentView);
		onCreateFrame(unit);
		onCreateFrameContent(contentView);

		mPagerCount = onGetItemCount();
		mPagerContents = new View[mPagerCount];
		mPageTitltes = new CharSequence[mPagerCount];

		// Page 0 is built up front so getItemView(0) works before the pager instantiates it;
		// instantiateItem then reuses this view.
		if (mPagerCount > 0)
			mPagerContents[0] = onGetItemView(0, context);

		mViewPager = (ViewPager) contentView.findViewById(R.id.viewpager);
		initViewPager();
		
		ViewGroup pagerIndicaterContainer = (ViewGroup)contentView.findViewById(R.id.pager_indicater_container);
		// When the subclass overrides the indicator, the container is cleared first. Otherwise the
		// layout's tab strip is bound but hidden, and any listener set earlier is passed on to it.
		if(overridePageIndicater()) {
			pagerIndicaterContainer.removeAllViews();
			onBindPageIndicater(pagerIndicaterContainer, mViewPager);
		} else {
			mPagerTabStrip = (PagerTabIndicator) contentView.findViewById(R.id.pagertab);
			mPagerTabStrip.setViewPager(mViewPager);
			mPagerTabStrip.setVisibility(View.GONE);
			if (mListener != null) 
				mPagerTabStrip.setOnPageChangeListener(mListener);
		}

		return unit;
	}

	/**
	 * overrideable function for subclass
	 * 
	 * @param unit
	 */
	public void onCreateFrame(FramePage unit) {

	}

	/**
	 * overrideable function for subclass
	 * 
	 * @param content
	 */
	public void onCreateFrameContent(View content) {

	}

	protected abstract int onGetItemCount();

	protected abstract View onGetItemView(int position, Context context);

	protected abstract CharSequence onGetPageTitle(int position);
	
	protected abstract boolean overridePageIndicater();
	
	protected abstract View onBindPageIndicater(ViewGroup container, ViewPager pager);

	public View getItemView(int position) {
		// Returns null for positions outside the array, and for pages not yet created.
		return mPagerContents.length > 0 && position >= 0 && position < mPagerContents.length ? mPagerContents[position] : null;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// The listener is stored so that a tab strip created later still receives it, and it is
		// applied now if the strip already exists.
		mListener = listener;
		if (mPagerTabStrip != null)
			mPagerTabStrip.setOnPageChangeListener(mListener);
	}
	
	/**
	 * Cached titles are not cleared here. Because getPageTitle only refetches empty entries, a
	 * changed title must be written into mPageTitltes for the tab strip to show it.
	 */
	public final void notifyPageTitleChange() {
		if(mPagerTabStrip != null)
			mPagerTabStrip.notifyDataSetChanged();
		else
			onPageTitleChange();
	}

	protected void onPageTitleChange(){
		
	}
}
