/*
 * A banner: a ViewPager of image pages with an indicator, plus setting and message buttons.
 * setItem replaces the item list and resets a parallel list of page views with one null slot per
 * item. The pager adapter fills each slot lazily the first time its page is shown. Tapping a page
 * opens its link in WebViewActivity. When auto-scroll is on, the banner advances one page every
 * three seconds, wrapping at the end. Auto-scroll is paused by a touch down and by onPause, and
 * re-armed on touch up or cancel, onResume and setItem.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.MoreInfoActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.log.Log;
import com.briletor.platform.utils.AppCompat;
import com.briletor.platform.utils.BitmapOperator;
import com.briletor.platform.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BannerLayout extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "Banner";
	/**
	 * Fetched from the application at the end of init; used only to load a page image from its
	 * url.
	 */
	private BitmapOperator mBitmapOperator;

	public static class BannerItemInfo {
		/** if content is not null it have higher priority */
		public Drawable content;
		public String contentUrl;
		public String mId;
		public String mTitle;
		public int mHeight;
		public int mWidth;
		public String mLink;
	}

	private List<BannerItemInfo> mItems=new ArrayList<BannerLayout.BannerItemInfo>();
	/**
	 * Kept at the same size as mItems; a null slot means that page's view has not been built yet.
	 */
	private List<ImageView> mItemViews = new ArrayList<ImageView>();

	private ViewPager mPageContainer;
	private ItemIndicatorView mPageIndicator;

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	private TextView setting,message;
	private void init() {
		// Inflates into this layout, which is why the findViewById calls below find the children.
		inflate(getContext(), R.layout.layout_banner_content, this);
		mPageContainer = (ViewPager) this.findViewById(R.id.banner_page_container);
		mPageIndicator = (ItemIndicatorView) this.findViewById(R.id.banner_indicator);
		setting=(TextView) findViewById(R.id.setting);
		setting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContext().startActivity(new Intent(getContext(), MoreInfoActivity.class));
			}
		});
		message=(TextView) findViewById(R.id.message);
		message.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CommonUtils.showToast(getContext(), "message");
			}
		});
		mPageIndicator.setBanner(this);
		initData();
		// Assigned after initData; this works because mItems is still empty, so the pager
		// instantiates no page before the operator exists.
		mBitmapOperator = HanXinApplication.getInstance().getOperator();
	}

	public int getItemCount() {
		return mItems.size();
	}

	private void initData() {
		mPageContainer.setAdapter(new PagerAdapter() {

			public boolean isViewFromObject(View arg0, Object arg1) {
				// Each page's key object is its ImageView itself.
				return arg0 == arg1;
			};

			public int getCount() {
				return mItems.size();
			};

			public Object instantiateItem(android.view.ViewGroup container, int position) {
				// Builds a page view once and caches it in its slot, using the content drawable if
				// present and otherwise loading contentUrl. With 3 items the slots start as [null,
				// null, null]; showing page 0 fills slot 0, and later visits reuse that view.
				ImageView itemView = mItemViews.get(position);
				if (itemView == null) {
					itemView = new ImageView(getContext());
					itemView.setScaleType(ImageView.ScaleType.FIT_XY);
					BannerItemInfo info = mItems.get(position);
					if (info.content != null) {
						AppCompat.setBackground(itemView, info.content);
					}
					else {
						mBitmapOperator.display(itemView, info.contentUrl);
					}
					// The tag carries the item so onClick can read its link.
					itemView.setTag(info);
					itemView.setOnClickListener(BannerLayout.this);
					mItemViews.set(position, itemView);
				}
				container.addView(itemView);
				return itemView;
			}

			public void destroyItem(android.view.ViewGroup container, int position,
					Object object) {
				ImageView item = (ImageView) object;
				// The view is only detached; it stays cached in mItemViews for reuse.
				container.removeView(item);
			};

			@Override
			public int getItemPosition(Object object) {
				if (!(object instanceof ImageView)) {
					return super.getItemPosition(object);
				}
				// A view no longer in mItemViews, as after setItem or detach, returns
				// POSITION_NONE, so the pager drops it and rebuilds that page. A cached view keeps
				// its index.
				int index = mItemViews.indexOf(object);
				return index < 0 ? POSITION_NONE : index;
			}
		});
		mPageContainer.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int position) {
				mPageIndicator.setSelectIndex(position);
				mPageIndicator.invalidate();
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		mPageContainer.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting the pager's drags; returning false still
				// lets the pager handle the event.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	public void setItem(BannerItemInfo... bannerItemInfos) {
		Log.s(TAG, "banner set items");
		// A null argument keeps the current items but still refreshes the pager, indicator and
		// auto-scroll. An empty array clears all items.
		if (bannerItemInfos != null) {
			mItems.clear();
			mItems.addAll(Arrays.asList(bannerItemInfos));
			// Clears backgrounds on the old views before discarding them. The new list is filled
			// with nulls sized to the item count, for example 4 items give 4 null slots.
			for (ImageView view : mItemViews) {
				if (view != null) {
					AppCompat.setBackground(view, null);
				}
			}
			mItemViews.clear();
			mItemViews.addAll(Arrays.asList(new ImageView[mItems.size()]));
		}
		mPageContainer.getAdapter().notifyDataSetChanged();
		mPageIndicator.invalidate();
		confirmAutoScrollStatus();
	}

	private boolean mAutoScrolled;
	/**
	 * Delay in milliseconds between automatic page advances.
	 */
	private static final int AUTO_SCROLLED_DELAYED_TIMES = 3000;

	public void setAutoScrolled(boolean auto) {
		// Acts only on a change, so repeated calls do not restart the timer.
		if (mAutoScrolled != auto) {
			mAutoScrolled = auto;
			confirmAutoScrollStatus();
		}
	}

	private boolean mIsTouchEventDispathed = false;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A touch down cancels the pending advance so the page does not move under the finger. Up
		// or cancel reschedules it, so auto-scroll resumes a full delay after release.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mAutoScrolledRunnable);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			confirmAutoScrollStatus();
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releases backgrounds on detach. The slots are emptied so pages are rebuilt once the pager
		// lays out again.
		for (ImageView view : mItemViews) {
			if (view != null) {
				AppCompat.setBackground(view, null);
			}
		}
		Collections.fill(mItemViews, null);
		// Every slot is now null, so indexOf returns -1 for each live page. getItemPosition
		// therefore reports POSITION_NONE and the pages are rebuilt.
		mPageContainer.getAdapter().notifyDataSetChanged();
	}

	/**
	 * The host should call these from its own lifecycle; they only start and stop the auto-scroll
	 * timer.
	 */
	public void onResume() {
		confirmAutoScrollStatus();
	}

	public void onPause() {
		removeCallbacks(mAutoScrolledRunnable);
	}

	public void onClick(View v) {
		BannerItemInfo tag = (BannerItemInfo) v.getTag();
		// Ignores views without an item or with an empty link; an empty title is passed to the web
		// page.
		if (tag != null&&!TextUtils.isEmpty(tag.mLink)) {
			Intent webViewIntent = new Intent(this.getContext(), WebViewActivity.class);
			webViewIntent.putExtra("url", tag.mLink);
			webViewIntent.putExtra("title", "");
			getContext().startActivity(webViewIntent);
		}
	}

	/**
	 * Removes any pending post first, so at most one advance is ever queued.
	 */
	private void confirmAutoScrollStatus() {
		removeCallbacks(mAutoScrolledRunnable);
		if (mAutoScrolled) {
			constructAutoScrolledRunnableIfNotExits();
			postDelayed(mAutoScrolledRunnable, AUTO_SCROLLED_DELAYED_TIMES);
		}
	}

	private Runnable mAutoScrolledRunnable;

	private void constructAutoScrolledRunnableIfNotExits() {
		// Created once and reused, so that removeCallbacks can find the same instance that was
		// posted.
		if (mAutoScrolledRunnable == null) {
			mAutoScrolledRunnable = new Runnable() {

				public void run() {
					// advance to the next page, wrapping around, then reschedule
					if (!mIsTouchEventDispathed) {
						PagerAdapter adapter = mPageContainer.getAdapter();
						if (adapter != null) {
							int currentItem = mPageContainer.getCurrentItem();
							int count = adapter.getCount();
							if (count != 0) {
								// With 3 pages and current page 2, the next item is (2 + 1) % 3 =
								// 0, wrapping to the first page. A count of 0 is skipped, which
								// avoids a division by zero.
								int nextItem = (currentItem + 1) % count;
								mPageContainer.setCurrentItem(nextItem);
							}
						}
					}
					// Reschedules itself even when it did not advance, so the loop continues until
					// removeCallbacks stops it.
					postDelayed(this, AUTO_SCROLLED_DELAYED_TIMES);
				}
			};
		}
	}
}
