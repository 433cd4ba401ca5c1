/*
 * Title bar inflated from a layout with a start icon, a text title or a custom title view, and a
 * container of end items, with a divider drawn near the bottom. Tapping the start icon sends a
 * Back key-down event to a CommonOperationActivity, or finishes any other Activity. Tapping the
 * end container notifies the TitleBarNavigationListener. performStartOnclick is a separate public
 * entry point: the listener may consume back handling, and when quit confirmation is on,
 * QuitAppHandler decides. Text title and custom title exclude each other, and showing one hides
 * the other.
 */
package com.briletor.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.QuitAppHandler;
import com.briletor.platform.R;

/**
 * 标题栏。包含起始导航图标、文字标题或自定义标题、尾部导航项，以及底部的分割线。
 */
public class TitleBarView extends LinearLayout implements View.OnClickListener {
    private TextView mDefautlTitleView;
    private ImageView mStartNavigationIcon;
    private LinearLayout mEndnavigationContainer, mCustomTitleContainer;
    private TitleBarNavigationListener mListener;
    /**
     * Off by default; setIsNeedQuitConfirm and setNeedQuitConfirm both write this same flag.
     */
    private boolean mIsQuitNeedConfirm = false;
    private boolean mIsShowDevider = true;
    /**
     * Created on the first confirmed quit and reused afterwards.
     */
    private QuitAppHandler mQuitAppHandler;
    private RelativeLayout rl_titel;
    /**
     * Its text size is only a holder for the divider dimension read in dispatchDraw.
     */
    private Paint mPaint;

    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 自定义标题的显示内容。文字标题会被此控件替换。
     */
    public void setCustomTitle(View view) {
        // The old custom view is always removed first, so passing null both clears it and brings
        // back the text title.
        mCustomTitleContainer.removeAllViews();
        if (view != null) {
            mDefautlTitleView.setVisibility(View.GONE);
            mCustomTitleContainer.setVisibility(View.VISIBLE);
            // Only the latest view is kept, because the container is emptied on every call.
            mCustomTitleContainer.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            mDefautlTitleView.setVisibility(View.VISIBLE);
            mCustomTitleContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置起始导航图标是否可见。
     */
    public void setStartNavigationVisible(boolean visible) {
        if (visible) {
            mStartNavigationIcon.setVisibility(View.VISIBLE);
        } else {
            mStartNavigationIcon.setVisibility(View.GONE);
        }
    }

    // 设置起始导航首页图标
    public void setStartNavigationIcom() {
        mStartNavigationIcon.setImageResource(R.drawable.hjb);
    }

    public void setTitleBarnavigationListener(TitleBarNavigationListener listener) {
        mListener = listener;
    }

    /**
     * 添加一个尾部的导航。
     */
    public void addEndNavigationItem(View view) {
        if (view != null) {
            // Appended after existing items; adding a view that already has a parent throws, as
            // usual for ViewGroup.
            mEndnavigationContainer.addView(view);
        }
    }

    /**
     * 删除一个尾部导航
     */
    public void removeEndNavigationItem(View view) {
        if (view != null) {
            mEndnavigationContainer.removeView(view);
        }
    }

    public void setTextTitle(int titleId) {
        setTextTitle(getResources().getString(titleId));
    }

    /**
     * 设置标题文字，并移除自定义标题。
     */
    public void setTextTitle(CharSequence text) {
        mDefautlTitleView.setText(text);
        // Clearing the custom title is what makes the new text visible.
        setCustomTitle(null);
    }

    // 将标题栏重置为默认状态。
    public void resetTitle() {
        // Resets visibility, listener, title, end items and divider, but leaves start icon
        // visibility, quit confirmation and background colour as they were.
        setVisibility(View.VISIBLE);
        setTitleBarnavigationListener(null);
        setTextTitle("");
        mEndnavigationContainer.removeAllViews();
        setShowDevider(true);
    }

    public void setBackColor(int color) {
        // Takes a colour resource id and resolves it, unlike setTitleTextColor, which takes a
        // colour value.
        rl_titel.setBackgroundColor(getContext().getResources().getColor(color));
    }

    @Override
    public void onClick(View v) {
        if (v == mStartNavigationIcon) {
            // Only a key-down event is dispatched, so the activity must act on Back at key down.
            if (v.getContext() instanceof CommonOperationActivity) {
                // 这里添加返回键的支持。
                ((CommonOperationActivity) v.getContext()).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else if (v.getContext() instanceof Activity) {
                ((Activity) v.getContext()).finish();
            }
        } else if (v == mEndnavigationContainer) {
            // Fires only for taps on the container that no child view consumes.
            performEndOnclick();
        }
    }

    /**
     * 处理起始导航的点击。先交给监听器处理，需要退出确认时会弹出确认。
     * 
     * @return true 表示事件已被处理，false 表示交由上一层处理
     */
    public boolean performStartOnclick() {
        // The listener gets the first chance; returning true skips quit confirmation.
        if (mListener != null && mListener.onStartNavigation()) {
            return true;
        }
        if (getContext() instanceof Activity && mIsQuitNeedConfirm) {
            if (mQuitAppHandler == null) {
                mQuitAppHandler = new QuitAppHandler((Activity) getContext());
            }
            // A false result from quit() is reported as handled, so the caller must not go back; a
            // true result falls through and leaves back handling to the caller.
            if (!mQuitAppHandler.quit()) {
                return true;
            }
        }
        return false;
    }

    public void setIsNeedQuitConfirm(boolean isNeedConfirm) {
        mIsQuitNeedConfirm = isNeedConfirm;
    }

    private void init() {
        // Inflates into this view, so the ids looked up below must exist in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_bar_content, this);
        mStartNavigationIcon = (ImageView) findViewById(R.id.title_bar_left_navigation);
        mCustomTitleContainer = (LinearLayout) findViewById(R.id.title_bar_custom_container);
        mEndnavigationContainer = (LinearLayout) findViewById(R.id.title_bar_right_container);
        rl_titel = (RelativeLayout) findViewById(R.id.rl_titel);
        // Must run after the containers are found, because it hides the custom title container.
        initDefaultTitle();
        initNavagitionListener();
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.common));
        // dispatchDraw uses half this dimension as the line's distance from the bottom edge.
        mPaint.setTextSize(getResources().getDimension(R.dimen.title_bar_devider_height));
    }

    private void initDefaultTitle() {
        mDefautlTitleView = (TextView) findViewById(R.id.text_title);
        mCustomTitleContainer.setVisibility(View.GONE);
    }

    private void initNavagitionListener() {
        mStartNavigationIcon.setOnClickListener(this);
        mEndnavigationContainer.setOnClickListener(this);
    }

    private void performEndOnclick() {
        if (mListener != null) {
            // The listener's return value is ignored here.
            mListener.onEndNavigation();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // 分割线高度保存在画笔的文字大小中，线画在底部中间位置。
        float textSize = mPaint.getTextSize() / 2;
        if (mIsShowDevider) {
            // With height 48 and a dimension of 2, the line runs across the full width at y = 47.
            canvas.drawLine(0, getHeight() - textSize, getWidth(), getHeight() - textSize, mPaint);
        }
    }

    /**
     * 设置是否需要退出确认的提醒。
     */
    public void setNeedQuitConfirm(boolean need) {
        mIsQuitNeedConfirm = need;
    }

    /**
     * 设置是否显示分割线。
     */
    public void setShowDevider(boolean show) {
        // Does not invalidate, so the change appears on the next redraw.
        mIsShowDevider = show;
    }

    /**
     * 设置标题颜色
     */
    public void setTitleTextColor(int textcolor) {
        // Takes a colour value, not a resource id; it changes only the text title, not a custom
        // one.
        if (mDefautlTitleView != null) {
            mDefautlTitleView.setTextColor(textcolor);
        }
    }

    /**
     * onStartNavigation is consulted only by performStartOnclick, and onEndNavigation's result is
     * ignored by performEndOnclick.
     */
    public static interface TitleBarNavigationListener {

        /**
         * @return 是否消耗了这个监听。
         */
        boolean onStartNavigation();

        /**
         * @return 是否消耗了这个监听。
         */
        boolean onEndNavigation();
    }
}
