/*
 * Image view that floats over an activity's content frame and can be dragged around inside it.
 * create sizes and places it through FrameLayout layout params. show adds it to
 * android.R.id.content only when its context is an Activity, and destroy removes it again.
 * Dragging changes only the translation, never the layout params, so the view keeps its anchored
 * layout position, and moveTo clamps the offset to the parent's bounds. A touch that never leaves
 * the touch slop ends as a click.
 */
package com.briletor.platform.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 可拖动的悬浮图片，浮在Activity内容之上（android.R.id.content）。
 * 用法：new 出来后 create(boolean).show() 显示，destroy() 移除。手指拖动可在父视图内移动它，
 * 轻点则触发点击事件。子类用 applyData 按业务数据更新显示。
 * 
 * @param <T> 业务数据的类型
 */
public abstract class AbsDraggedFloatView<T> extends ImageView {

    private int mTouchSlop;
    private boolean mIsBeingDragged;
    private float mDownRawX;
    private float mDownRawY;
    private float mDownTranslationX;
    private float mDownTranslationY;

    public AbsDraggedFloatView(Context context) {
        super(context);
        // Movement up to this distance still counts as a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setScaleType(ScaleType.FIT_CENTER);
        setClickable(true);
    }

    /**
     * 按业务数据更新显示。
     */
    public abstract void applyData(T t);

    /**
     * 准备悬浮：大小为屏幕宽度的1/8，初始位置在右边缘、距底部1/4高度处。
     * 
     * @param flag 调用者传入的标志，这里不用
     * @return 本视图，接着调用 show()
     */
    public AbsDraggedFloatView<T> create(boolean flag) {
        // Example: a 1080 x 1920 screen gives a 135 px square whose bottom sits 480 px above the
        // parent's bottom edge.
        int size = getResources().getDisplayMetrics().widthPixels / 8;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.RIGHT | Gravity.BOTTOM);
        params.bottomMargin = getResources().getDisplayMetrics().heightPixels / 4;
        setLayoutParams(params);
        return this;
    }

    /**
     * 把视图加到Activity内容之上。可见性保持调用者设置的值。已经显示时什么也不做。
     */
    public void show() {
        // A context that is not an Activity makes show do nothing.
        if (getParent() == null && getContext() instanceof Activity) {
            ViewGroup content = (ViewGroup) ((Activity) getContext()).findViewById(android.R.id.content);
            // Lets show be called without create, using the same default size and place.
            if (getLayoutParams() == null) {
                create(false);
            }
            content.addView(this);
        }
    }

    /**
     * 从父视图移除。
     */
    public void destroy() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift view-local coordinates.
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();
                mDownTranslationX = getTranslationX();
                mDownTranslationY = getTranslationY();
                mIsBeingDragged = false;
                setPressed(true);
                return true;
            case MotionEvent.ACTION_MOVE: {
                final float dx = event.getRawX() - mDownRawX;
                final float dy = event.getRawY() - mDownRawY;
                // Example: with a slop of 24 px, a move of 10 px right and 20 px down (about 22.4
                // px) is still a tap, while 20 by 20 (about 28.3 px) starts the drag.
                if (!mIsBeingDragged && Math.hypot(dx, dy) > mTouchSlop) {
                    mIsBeingDragged = true;
                    setPressed(false);
                }
                if (mIsBeingDragged) {
                    // The offset is added to the translation saved at touch-down, not the current
                    // one, so successive moves do not add up.
                    moveTo(mDownTranslationX + dx, mDownTranslationY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (!mIsBeingDragged) {
                    // Only a tap reaches the click listener; a drag ends without a click.
                    performClick();
                }
                mIsBeingDragged = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                mIsBeingDragged = false;
                return true;
            default:
                // Consuming every event keeps the rest of the gesture coming to this view.
                return true;
        }
    }

    /**
     * Moves the view by translation, kept inside the parent's bounds.
     */
    private void moveTo(float translationX, float translationY) {
        View parent = (View) getParent();
        if (parent != null) {
            // The parent's bounds become translation limits: left 900 and right 1035 in a
            // 1080-wide parent allow translationX from -900 to 45.
            float minX = -getLeft();
            float maxX = parent.getWidth() - getRight();
            float minY = -getTop();
            float maxY = parent.getHeight() - getBottom();
            translationX = Math.max(minX, Math.min(maxX, translationX));
            translationY = Math.max(minY, Math.min(maxY, translationY));
        }
        setTranslationX(translationX);
        setTranslationY(translationY);
    }
}
