/*
 * Puts every screen inside the hierarchy root as a page that holds a title bar and a content
 * frame. The setContentView overrides put layouts and views into that frame instead of replacing
 * the window content. Drag-to-close is applied from an intent extra only when the root is a
 * DraggingClosedContainer. resetTitle restores a default navigation listener whose callbacks both
 * return false.
 */
package com.briletor.platform;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briletor.platform.log.Log;
import com.briletor.platform.ui.DraggingClosedContainer;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.utils.AppCompat;

/**
 * 用以封装TitleBar控件，并引入FullPageContainer，ContentContainer的概念
 */

public class TitleBarActivity extends CommonOperationActivity {
	private final static String TAG = "TitleBarActivity";
	public static final String EXTRA_KEY_DRAGCLOSED_ENABLE    = "dragclose_enable";
	
	private DraggingClosedContainer mDraggingClosedContainer;
	protected TitleBarView mTitleBarView;
	protected View mFullPageContainer;
	private FrameLayout mContentContainer;
	
	private TitleBarView.TitleBarNavigationListener mDefaultListener = null;
	private boolean mIsDraggedActivity = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// The root is set as the window content through super, because this class's own overrides
		// write into the content frame, which does not exist yet.
		ViewGroup container = this.getHierarchyController().getHierarchyRoot ();
		super.setContentView(container);

		if (container instanceof DraggingClosedContainer) {
			mDraggingClosedContainer = (DraggingClosedContainer) container;
		}

		LayoutInflater inflater = getLayoutInflater ();

		FramePage newpage = FramePage.createNewPage(inflater);
		inflater.inflate(R.layout.layout_activity_fragments_container,newpage);
		getHierarchyController().addPage (null, newpage);
		// findViewById can find the frame because the page has just been added under the root that
		// is now the window content.
		mContentContainer = (FrameLayout) findViewById(R.id.activity_content);
		mFullPageContainer = newpage;
		mTitleBarView = newpage.getTitleBar();
		// Color 0 is fully transparent, so the page background shows behind the title bar.
		mTitleBarView.setBackgroundColor(0);
		mTitleBarView.setStartNavigationVisible(true);
		mDefaultListener = new DefaultTitleBarNavigationListener(this);
		// The default is mIsDraggedActivity, which is read only here; setDraggableActivity
		// therefore changes the default only if called before this runs.
		setDragClosedEnable(getIntent().getBooleanExtra(EXTRA_KEY_DRAGCLOSED_ENABLE, mIsDraggedActivity));
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each call replaces the frame's previous content.
		mContentContainer.removeAllViews();
		getLayoutInflater().inflate(layoutResID, mContentContainer);

		// If the inflated layout has no fragments_container view, the content frame takes that id
		// so fragments added to it land in the frame.
		if(findViewById(R.id.fragments_container) == null){
			mContentContainer.setId(R.id.fragments_container);
		}
	}


	public void setBackground(int res){
		mFullPageContainer.setBackgroundResource(res);
	}
	
	public void setBackground(Drawable drawable) {
		AppCompat.setBackground(mFullPageContainer, drawable);
	}
	
	public void setBackgroundColor(int color) {
		mFullPageContainer.setBackgroundColor(color);
	}
	
	@Override
	public void setContentView(View view) {
		setContentView(view, null);
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentContainer.removeAllViews();
		
		if (null == params) {
			mContentContainer.addView(view);
		} else {
			// The given params are converted to FrameLayout params for the frame.
			mContentContainer.addView(view, new FrameLayout.LayoutParams(params));
		}
	}
	
	public void setTextTitle(CharSequence title) {
		mTitleBarView.setTextTitle(title);
	}
	
	public void setTextTitle(int title) {
		mTitleBarView.setTextTitle(title);
	}
	
	public TitleBarView getTitleBar() {
		return mTitleBarView;
	}
	
	/**
	 * 重置标题栏所有项，并设置默认的导航监听.
	 */
	public void resetTitle() {
		mTitleBarView.resetTitle();
		mTitleBarView.setTitleBarnavigationListener(mDefaultListener);
	}
	
	public void setDragClosedEnable (boolean enable) {
		// Does nothing when the root is not a DraggingClosedContainer.
		if (null != mDraggingClosedContainer) {
			mDraggingClosedContainer.setDragEnable(enable);
			Log.d(TAG, "successfully set drag close enable: " + enable);
		}
	}

	/**
	 * 设置这个{@link TitleBarActivity}是否可以被拖走
	 *
	 * @param enable
	 */
	public void setDraggableActivity(boolean enable) {
		mIsDraggedActivity = enable;
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Both callbacks return false and take no other action.
	 */
	public static class DefaultTitleBarNavigationListener implements TitleBarView.TitleBarNavigationListener {
		private final Activity mContext;

		public DefaultTitleBarNavigationListener(Activity target) {
			mContext = target;
		}

		@Override
		public boolean onStartNavigation() {
			return false;
		}

		@Override
		public boolean onEndNavigation() {
			return false;
		}
	}
}
