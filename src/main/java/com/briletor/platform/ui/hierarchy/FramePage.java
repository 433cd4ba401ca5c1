/*
 * A RelativeLayout that inflates a title bar and a page indicator into itself when constructed,
 * then treats the next child added as its content. That content is placed at child index 1, with
 * rules that stretch it between the title bar and the indicator. mInit switches addView from plain
 * behavior during init to content placement afterwards. replaceContentView swaps the content but
 * keeps the old content's layout params.
 */
package com.briletor.platform.ui.hierarchy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briletor.platform.R;
import com.briletor.platform.ui.PageIndicater;
import com.briletor.platform.ui.TitleBarView;

public class FramePage extends RelativeLayout {

    private boolean mInit = false;
    private TitleBarView mTitleBarView;
    private PageIndicater mPageIndicater;
    private View mContentView;

    public FramePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public FramePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarView getTitleBar() {
        return mTitleBarView;
    }
    
    public PageIndicater getPageIndicater() {
        return mPageIndicater;
    }
    /**
     * Both inflates run before mInit is set, so their children go through the plain addView path
     * rather than being taken as content.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        inflater.inflate(R.layout.layout_hierarchy_titlebar, this);
        inflater.inflate(R.layout.layout_hierarchy_page_indicator, this);

        mTitleBarView = (TitleBarView) findViewById(R.id.titlebar);
        mPageIndicater = (PageIndicater) findViewById(R.id.action_menu);
        mInit = true;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Once init has run, the caller's index and params are ignored. The child always goes to
        // index 1, with params built by generateContentViewParams.
        if (mInit) {
            //The content view supposed to be added only once
            if(mContentView != null && mContentView.getParent() != null) {
                // This only throws while the previous content is still attached; once it has been
                // removed, a new child is accepted.
                throw new RuntimeException("can not add content view twice");
            }

            mContentView = child;
            super.addView(child, 1, generateContentViewParams());
        } else
            super.addView(child, index, params);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    public void replaceContentView(View view) {
        if (view != null) {
            // Default params are used when there is no content yet; otherwise the old content's
            // params are reused so the replacement keeps the same position rules.
            LayoutParams params = generateContentViewParams();
            if (mContentView != null) {
                params = (LayoutParams) mContentView.getLayoutParams();
                removeView(mContentView);
            }
            // Calls super.addView directly, which skips the override and its attached-content
            // check.
            super.addView(view, 1, params);
            mContentView = view;
        }
    }

    private LayoutParams generateContentViewParams() {
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The content sits below the title bar and above the indicator. alignWithParent makes
        // RelativeLayout use the parent's edge when an anchor view is gone.
        params.addRule(BELOW, mTitleBarView.getId());
        params.addRule(ABOVE, mPageIndicater.getId());
        params.alignWithParent = true;
        return params;
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    public View getContentView() {
    	return mContentView;
    }
    
    public static FramePage createNewPage(LayoutInflater inflater) {
        // The layout's root must be a FramePage for this cast. Passing a null root means the page
        // is created without a parent.
        FramePage newpage = (FramePage)inflater.inflate(R.layout.layout_hierarchy_page, null);
        return newpage;
    }
}
