/*
 * Keeps a row of equal-width tabs in step with a ViewPager. setViewPager stores the pager, takes
 * over its page-change callbacks and calls notifyDataSetChanged, which builds one tab per adapter
 * page through onCreateTabView. Taps go through setCurrentItem to the pager. The pager's
 * onPageSelected and onPageScrolled callbacks come back to update the selected tab and the scroll
 * fields that dispatchDraw reads to draw the bottom divider and the sliding line. Every callback
 * is also forwarded to the listener set with setOnPageChangeListener, and setViewPager must be
 * called before setCurrentItem.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briletor.platform.R;

/**
 * ViewPager上方的标签栏。每页一个标签，标题取自 PagerAdapter.getPageTitle，点击标签切换页面，
 * 当前页的标签处于选中状态，下方有一条随翻页滑动的指示线。
 * 标签栏占用ViewPager唯一的 OnPageChangeListener，需要监听翻页请用 setOnPageChangeListener。
 * 子类可以重写 onCreateTabView 定制标签。
 */
public class PagerTabIndicator extends LinearLayout implements Indicator {

    /**
     * Null until setViewPager, and setCurrentItem throws while it is null.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the tab in the selected state; it becomes -1 after a rebuild with no pages.
     */
    private int mSelectedIndex;

    // Page and fraction of the current scroll, for the sliding line.
    private int mScrollPosition;
    private float mScrollOffset;

    private Paint mLinePaint;
    private Paint mDeviderPaint;
    /**
     * Height in pixels of the sliding line: 2 dp rounded, e.g. 3 px at density 1.5.
     */
    private int mLineHeight;

    private final View.OnClickListener mTabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The child index equals the page index because notifyDataSetChanged adds exactly one
            // child per page, in page order.
            setCurrentItem(indexOfChild(v));
        }
    };

    public PagerTabIndicator(Context context) {
        super(context);
        init();
    }

    public PagerTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        Resources res = getResources();
        mLinePaint = new Paint();
        mLinePaint.setColor(res.getColor(R.color.product_indicator_color));
        mDeviderPaint = new Paint();
        mDeviderPaint.setColor(res.getColor(R.color.devider_line_color));
        mLineHeight = Math.round(2 * res.getDisplayMetrics().density);
    }

    /**
     * 绑定ViewPager并按它的adapter建立标签。可以重复调用，每次都会重建标签。
     */
    @Override
    public void setViewPager(ViewPager view) {
        // notifyDataSetChanged reads the adapter without a null check, so a pager without one is
        // refused here.
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        // Replaces whatever listener the pager had; other code must register through
        // setOnPageChangeListener to keep getting callbacks.
        mViewPager.setOnPageChangeListener(this);
        mSelectedIndex = mViewPager.getCurrentItem();
        // Starts the sliding line under the current page with no scroll fraction.
        mScrollPosition = mSelectedIndex;
        mScrollOffset = 0;
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        // Tabs are rebuilt first, so the selection has children to mark.
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // When the page changes, the pager's onPageSelected also calls selectTab; the direct call
        // covers an item that is already current, where no callback comes.
        mViewPager.setCurrentItem(item);
        selectTab(item);
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    /**
     * 页数或标题变化后重建标签。
     */
    @Override
    public void notifyDataSetChanged() {
        // Old tabs are removed even with no pager bound, leaving an empty bar.
        removeAllViews();
        if (mViewPager == null) {
            return;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            // iconResId is always passed as 0 here, so tabs built by this loop get no top icon.
            View tab = onCreateTabView(getContext(), i, title != null ? title : "", 0);
            if (tab == null) {
                // An empty placeholder keeps the child index equal to the page index.
                tab = new View(getContext());
            }
            tab.setOnClickListener(mTabClickListener);
            // Zero width with weight 1 splits the bar equally: four tabs in a 400 px bar get 100
            // px each.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(tab, params);
        }
        // Keeps the selection inside the new page count; with 0 pages it becomes -1, so no tab is
        // selected and dispatchDraw draws only the divider.
        if (mSelectedIndex >= count) {
            mSelectedIndex = count - 1;
        }
        selectTab(mSelectedIndex);
        requestLayout();
    }

    /**
     * 为一页创建标签视图。默认是 layout_product_page_tab_item 里的TextView，选中时文字变色。
     * 不需要自己设置点击事件。
     * 
     * @param context 上下文
     * @param position 页序号
     * @param pageTitle 页标题，adapter没有标题时是空串
     * @param iconResId 标签图标的资源ID，没有图标时为0（support-v4的PagerAdapter不提供图标，所以总是0）
     */
    public View onCreateTabView(Context context, int position, CharSequence pageTitle, int iconResId) {
        TextView tab = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_product_page_tab_item, this, false);
        Resources res = context.getResources();
        // The first matching state wins: a selected tab uses the indicator color, and any other
        // state uses the normal tab text color.
        tab.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                new int[] { res.getColor(R.color.product_indicator_color), res.getColor(R.color.product_pager_tab_text_color) }));
        tab.setText(pageTitle);
        if (iconResId != 0) {
            tab.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0);
        }
        return tab;
    }

    private void selectTab(int index) {
        mSelectedIndex = index;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == index);
        }
        // The line jumps to the tab only when the pager reports that same page; during a scroll,
        // onPageScrolled moves it instead.
        if (mViewPager != null && mViewPager.getCurrentItem() == index) {
            mScrollPosition = index;
            mScrollOffset = 0;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the divider and the line on top of the tabs.
        super.dispatchDraw(canvas);
        final int height = getHeight();
        // Bottom divider over the full width.
        canvas.drawRect(0, height - 1, getWidth(), height, mDeviderPaint);

        final int count = getChildCount();
        // Skips the line when the scroll position has no tab, e.g. right after a rebuild with
        // fewer pages.
        if (count == 0 || mScrollPosition < 0 || mScrollPosition >= count) {
            return;
        }
        // The line sits under the current tab and slides toward the next one while the pager
        // scrolls: halfway between two pages it lies halfway between their tabs.
        View tab = getChildAt(mScrollPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        if (mScrollOffset > 0 && mScrollPosition < count - 1) {
            View next = getChildAt(mScrollPosition + 1);
            // Example: tab 0 spans 0 to 100 px, tab 1 spans 100 to 200 px, and offset 0.25 puts
            // the line from 25 to 125 px.
            left += (next.getLeft() - left) * mScrollOffset;
            right += (next.getRight() - right) * mScrollOffset;
        }
        canvas.drawRect(left, height - mLineHeight, right, height, mLinePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left edge and positionOffset its fraction toward the next
        // page, from 0 up to but not including 1.
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * 由外部创建标签视图的接口。
     */
    public static interface TabViewCreater {
        /**
         * @param context 上下文
         * @param index 页序号
         * @param label 页标题
         * @param drawable 标签图标的资源ID，没有图标时为0
         * @return 标签视图
         */
        View createTab(Context context, int index, CharSequence label, int drawable);
    }
}
