/*
 * Turns each view pager page into a pull-to-refresh ListView. Each list gets its adapter from the
 * subclass, and refresh gestures come back here, where the refreshing view is mapped to its page
 * position. The base tab strip is replaced with a tab indicator whose tabs get left, center or
 * right backgrounds. After a refresh completes, an empty view is attached when the list has no
 * items.
 */
package com.briletor.platform.ui.hierarchy;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator;

/**
 * 每个Viewpager都是一个CustompullToRefreshListView。
 */
public abstract class ListViewPagerHierarchy extends ViewPagerContainerHierarchy implements CustomPullToRefresh.OnRefreshListener2<ListView>, ViewPager.OnPageChangeListener {
	private PagerTabIndicator mPagerTabIndicator;

	/**
	 * 返回所需要的pull to refresh listview
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public final CustomPullToRefresh getItemView(int position) {
		// The position must lie within mPagerContents. An entry is null until that page's view has
		// been created.
		return (CustomPullToRefresh) mPagerContents[position];
	}

	@Override
	protected final View onGetItemView(int position, Context context) {
		CustomPullToRefresh view = (CustomPullToRefresh) LayoutInflater.from(context).inflate(R.layout.layout_fragment_custom_list, null);
		ListAdapter adapter = onCreateAdapter(position);
		ListView listview = view.getRefreshableView();
		// The subclass can adjust the list before any adapter is attached.
		onCustomListView(listview);		//点自定义的View布局中的onCreate方法，在此方法进行对listview的一些特殊设置
		if (adapter != null)
			listview.setAdapter(adapter);
		// If refresh is enabled and not overridden, this object receives the pull callbacks. When
		// overrideRefresh returns true, the listener is left for the subclass to set. When refresh
		// is disabled, pulling is switched off.
		if (itemRefreshEnable(position)) {
			if(!overrideRefresh(position))
				view.setOnRefreshListener(this);
		} else {
			view.setMode(CustomPullToRefresh.Mode.DISABLED);
		}

		return view;
	}

	@Override
	protected View onBindPageIndicater(ViewGroup container, ViewPager pager) {
		// The page count is read once, when the indicator is bound, and decides the tab
		// backgrounds. With 3 pages, tab 0 gets left, tab 2 gets right and tab 1 gets center; with
		// a single page, tab 0 gets left.
		final int pageCount = pager.getAdapter().getCount();
		mPagerTabIndicator = new PagerTabIndicator(container.getContext()) {
			@Override
			public View onCreateTabView(Context context, int position, CharSequence pageTitle, int iconResId) {
				 TextView tv = (TextView)LayoutInflater.from(context).inflate(R.layout.layout_viewpager_top_indicater_red, null);
				 if(position == 0)
					 tv.setBackgroundResource(R.drawable.indicator_background_left);
				 else if(position == pageCount - 1) 
					 tv.setBackgroundResource(R.drawable.indicator_background_right);
				 else 
					 tv.setBackgroundResource(R.drawable.indicator_background_center);
				 tv.setText(ListViewPagerHierarchy.this.onGetPageTitle(position));
				return tv;
			}
		};
		mPagerTabIndicator.setViewPager(pager);
		// The width of -1 is MATCH_PARENT; the height comes from a dimension resource.
		container.addView(mPagerTabIndicator, -1, container.getResources().getDimensionPixelOffset(R.dimen.viewpager_top_indicater_red_height));
		// Page changes are routed to this class's empty callbacks, which subclasses may override.
		mPagerTabIndicator.setOnPageChangeListener(this);
		return mPagerTabIndicator;
	}
	
	@Override
	protected boolean overridePageIndicater() {
		// Returning true makes the base class clear the indicator container and build the
		// indicator through onBindPageIndicater.
		return true;
	}

	@Override
	protected void onPageTitleChange() {
		// The base class calls this hook only when it has no default tab strip, which is always
		// the case here.
		if(mPagerTabIndicator != null)
			mPagerTabIndicator.notifyDataSetChanged();
		super.onPageTitleChange();
	}

	@Override
	public void onPullDownToRefresh(CustomPullToRefresh refreshView) {
		// The refresh time is recorded first. The page position is then found by identity, and is
		// -1 for a view that is not a page.
		refreshView.setLastRefreshTimeToCurrent();
		onTopRefreshItem(itemViewIndexOf(refreshView));
	}

	@Override
	public void onPullUpToRefresh(CustomPullToRefresh refreshView) {
		refreshView.setLastRefreshTimeToCurrent();
		onBottomRefreshItem(itemViewIndexOf(refreshView));
	}

	public void onTopRefreshItem(int position) {
	}

	public void onBottomRefreshItem(int position) {
	}

	public View onCreateEmptyView(int position) {
		return null;
	}

	/**
	 * Meant to be called by the subclass once a page's data has loaded, to stop the refresh
	 * animation.
	 */
	public void notifyOnRefreshComplete(int position) {
		CustomPullToRefresh view = getItemView(position);
		if (view != null) {
			view.onRefreshComplete();
			ListView listview = view.getRefreshableView();
			// An empty view is created only while the list has none and shows no items. It is
			// added as a full-size sibling in the list's parent only if it has no parent yet.
			if (listview.getEmptyView() == null) {
				if(listview.getAdapter() == null || listview.getAdapter().getCount() <= 0) {
					View emptyView = onCreateEmptyView(position);
					if (emptyView != null) {
						if (emptyView.getParent() == null) {
							emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
							((ViewGroup) listview.getParent()).addView(emptyView);
						}
						listview.setEmptyView(emptyView);
					}
				}
			}
		}
	}

	public void onCustomListView(ListView listView) {

	}

	public abstract boolean itemRefreshEnable(int position);
	public abstract boolean overrideRefresh(int position);
	
	public abstract ListAdapter onCreateAdapter(int position);

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	/**
	 * Matches by reference, not equals, and returns -1 when the view is not one of the pages.
	 */
	private int itemViewIndexOf(View view) {
		for (int i = 0; i < mPagerContents.length; i++)
			if (view == mPagerContents[i])
				return i;
		return -1;
	}
}
