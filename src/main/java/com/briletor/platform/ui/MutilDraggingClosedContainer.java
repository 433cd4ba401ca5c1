/*
 * A FrameLayout that keeps the views callers add in its own list and places them into three
 * internal children: a behind container, a dim cover and a front drag container, stacked in that
 * order. Re-sorting moves the last caller view into the front container and the one before it into
 * the behind container. A rightward horizontal drag sets mTouchFactor, the front view's horizontal
 * offset, and drawChild dims and shifts by that amount. On release, setTouchFactor either resets,
 * removes at once, or animates to 0 or to full width. Reaching full width asks the remove
 * listener, and may finish the host Activity.
 */
package com.briletor.platform.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MutilDraggingClosedContainer extends FrameLayout {
    
    /**
     * Divisor applied to finger travel in pullEvent; at 1.0 the offset follows the finger one to
     * one.
     */
    static final float FRICTION = 1.0f;
    public final static int DRAG_REMOVED_ANIMATION_DURATION = 300;
    /**
     * Used as a divisor, so the settle threshold is half the width, and it also doubles the return
     * duration.
     */
    public final static int DRAG_REMOVED_THRESHOLD_PERCENT_WIDTH = 2;
    
    public final static int DRAG_STATE_IDLE = 0;
    public final static int DRAG_STATE_DRAGGING = 1;
    public final static int DRAG_STATE_SETTLING = 2;
    
    private boolean mIsDragEnable = true;
    private int mTouchSlop;

    private boolean mIsBeingDragged;
    private boolean mIsRemoving;
    private boolean mDragRemovedEnabled = true;
    /**
     * Horizontal offset in pixels of the front view, kept between 0 and mWidth by pullEvent and
     * the animator.
     */
    private int mTouchFactor;
    
    /**
     * The topmost visible caller view captured at ACTION_DOWN; drawChild dims only this view, and
     * the remove listener receives it.
     */
    private View mFirstFrontViewWhenDown;
    private int mWidth;
    private float mInitialMotionX;
    private float mLastMotionX;
    private float mLastMotionY;
    private ValueAnimator mAnimator;
    private onChildDragedRemoveListener mListener;

    public MutilDraggingClosedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        Context context = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        
        // Order matters: behind is added first, then the dim cover, then the front container, so
        // the front draws on top. In mContainerList, behind sits at index 0 and front at the end.
        initBehind();
        intFront();

    }
    
    private void initBehind() {
        mBehindChildContainer = new FrameLayout(getContext());
        // Goes through addViewInner to reach FrameLayout's addView, because the overridden addView
        // only records caller views.
        addViewInner(mBehindChildContainer, super.getChildCount(), new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainerList.add(0, mBehindChildContainer);
        mDimCover = new View(getContext());
        // The dim cover is not in mContainerList, so re-sorting never places a caller view into
        // it.
        addViewInner(mDimCover, super.getChildCount(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private List<View> mChildList = new ArrayList<View>();
    private List<ViewGroup> mContainerList = new ArrayList<ViewGroup>();

    private View mDimCover;
    private ChildDragContainer mDraggableChildContainer;
    private FrameLayout mBehindChildContainer;

    private void intFront() {
        mDraggableChildContainer = new ChildDragContainer(this);

        addViewInner(mDraggableChildContainer, super.getChildCount(), new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContainerList.add(mContainerList.size(), mDraggableChildContainer);
    }

    @Override
    public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
        if (child != null) {
            // An index outside 0..size, such as -1, appends the view to the end of the caller
            // list.
            if(index < 0 || index > mChildList.size()) {
                // add last
                index = mChildList.size();
            }
            if (params != null) {
                // The params are set directly on the child because it is placed into an internal
                // container rather than into this layout.
                child.setLayoutParams(params);
            }
            mChildList.add(index, child);
            requesetReSortChild();
        }
    }
    
    private void requesetReSortChild() {
        // Walks both lists from the end in pairs. With children [a, b, c], c goes to the front
        // container and b to behind; a is not placed. The loop stops when either list runs out.
        for (int i = mChildList.size() - 1, j = mContainerList.size() - 1; i >= 0 && j >= 0; i--, j--) {
            View child = mChildList.get(i);
            ViewGroup container = mContainerList.get(j);
            int indexInContainer = container.indexOfChild(child);
            // A container whose paired child is already inside it is left as it is. Otherwise it
            // is emptied, so it holds at most one view, and the child is detached from its old
            // container before being added.
            if (indexInContainer == -1) {
                container.removeAllViews();
                // add
                if (child.getParent() != null) {
                    ((ViewGroup)child.getParent()).removeView(child);
                }
                container.addView(child);
            }
        }
    }

    public ViewGroup getFrontContainer() {
        return mDraggableChildContainer;
    }
    
    public ViewGroup getBehindContainer() {
        return mBehindChildContainer;
    }
    
    private void addViewInner(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void removeAllViews() {
        // Only the caller list and the containers' contents are cleared; the containers and the
        // dim cover stay attached.
        mChildList.clear();
        for (ViewGroup container : mContainerList) {
            container.removeAllViews();
        }
    }
    
    @Override
    public void removeViewAt(int index) {
        // The index refers to the caller list through the overridden getChildAt. Removing c from
        // [a, b, c] re-sorts so that b moves to front and a moves to behind.
        final View child = getChildAt(index);
        if (child != null) {
            mChildList.remove(child);
            requesetReSortChild();
        }
    }
    
    @Override
    public View getChildAt(int index) {
        // Reports caller views rather than the real children; internal code uses super.getChildAt
        // and super.getChildCount to reach the containers.
        return (index >= 0 && index < mChildList.size()) ? mChildList.get(index) : null;
    }
    
    @Override
    public int getChildCount() {
        return mChildList.size();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // FrameLayout walks getChildCount() and getChildAt(), which report callers' views, so the
        // real containers are measured here to this view's size.
        for (int i = 0; i < super.getChildCount(); i++) {
            measureChildWithMargins(super.getChildAt(i),
                    MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), 0,
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The real containers fill this view inside its padding.
        for (int i = 0; i < super.getChildCount(); i++) {
            View child = super.getChildAt(i);
            child.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
        }
    }
    
    /**允许拖动关闭
     * @param dragRemovedMayEnable
     */
    public void setDragRemovedMayEnable(boolean dragRemovedMayEnable) {
        mDragRemovedEnabled = dragRemovedMayEnable;
    }
    
    /**
     * 当前状态是否可以拖动关闭
     * @return
     */
    public boolean isDragRemovedEnable() {
        // Removal by drag also needs at least one caller view to be present.
        return mDragRemovedEnabled && getChildCount() >= 1;
    }
    
    /**真正中止或者禁止拖动事件
     * @param isDragEnable
     */
    public void setDragEnable(boolean isDragEnable) {
        mIsDragEnable = isDragEnable;
    }
    
    /**
     * 是否接受拖动事件
     * @return
     */
    public boolean isDragEnable() {
        return mIsDragEnable;
    }
    
    /**
     * Listener用于将Child从containers里面移除，并返回是否移除的Boolean值
     * @param listener
     */
    public void setRemoveListener(onChildDragedRemoveListener listener) {
        mListener = listener;
    }
    
    private void removeChild() {
        // The listener returns true when it dealt with the view itself. With no listener, or a
        // false result, the fallback finishes the host Activity if removal is enabled and the
        // context is an Activity; otherwise it repaints.
        if (mListener == null || !mListener.onChildDragedRemoved(mFirstFrontViewWhenDown)) {
            if (isDragRemovedEnable()) {
                if (getContext() instanceof Activity) {
                    ((Activity)getContext()).finish();
                }
            } else {
                invalidate();
            }
        }
    }
    

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Dims only the front view recorded at touch down, and only while it is offset.
        final boolean drawDim = (child == mFirstFrontViewWhenDown && mTouchFactor > 0);
        if (drawDim) {
            canvas.save();
            Rect clip = canvas.getClipBounds();
            // Limits the dimmed strip to the uncovered left part, as wide as the offset.
            canvas.clipRect(clip.left, clip.top, clip.left + mTouchFactor, clip.bottom);
            // DARKEN fills that strip with the offset-dependent dim colour, and the clip is then
            // restored before the child is drawn.
            canvas.drawColor(getDimColor(), PorterDuff.Mode.DARKEN);
            canvas.restore();
            canvas.save();
            // Shifts the child right by the offset; the matching restore follows super.drawChild.
            canvas.translate(mTouchFactor, 0);
        }

        boolean more = super.drawChild(canvas, child, drawingTime);
        
        if (drawDim) {
            canvas.restore();
        }

        return more;
    }
    
    
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isDragEnable()) {
            return false;
        }
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the actual
         * scrolling there.
         */

        /*
         * Shortcut the most recurring case: the user is in the dragging state
         * and he is moving his finger. We want to intercept this motion.
         */
        final int action = ev.getAction();
        // Up or cancel ends any drag without intercepting, so children still receive the release.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)) {
            // Release the drag.
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, every later non-down event is intercepted without re-checking.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // While the settle animation runs, moves are taken from the children.
                if (isRemoving()) {
                    return true;
                }
                final float y = ev.getY();
                final float x = ev.getX();
                final float dx = x - mLastMotionX;
                final float dy = y - mLastMotionY;
                final float absDx = Math.abs(dx);
                // Starts a drag only when horizontal travel exceeds the touch slop and is larger
                // than the vertical travel. Either direction counts here; pullEvent clamps
                // leftward travel to 0.
                if (absDx > mTouchSlop
                        && absDx > Math.abs(dy)) {
                    mLastMotionY = y;
                    mLastMotionX = x;
                    mIsBeingDragged = true;
                }
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to
                 * pointer index 0.
                 */
                mLastMotionY = ev.getY();
                mLastMotionX = mInitialMotionX = ev.getX();
                
                // The front view is captured at down so the whole gesture acts on one view even if
                // visibility changes mid-drag.
                mFirstFrontViewWhenDown = getFirstFrontView();
                mIsBeingDragged = false;
                break;
            }
        }

        return mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!isDragEnable()) {
            return false;
        }
        // During the settle animation, all events are consumed so the gesture cannot fight the
        // animator.
        if (isRemoving()) {
            return true;
        }
        
        // A down carrying edge flags is refused, so the rest of that gesture does not reach this
        // handler.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // remember first 
                mFirstFrontViewWhenDown = getFirstFrontView();
                mLastMotionY = ev.getY();
                mLastMotionX = mInitialMotionX = ev.getX();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // Repeats the slop test for gestures that reached onTouchEvent without being
                // intercepted, for example when no child consumed the down.
                if (!mIsBeingDragged) {
                    final float absDx = Math.abs(ev.getX() - mLastMotionX);
                    mIsBeingDragged = absDx > mTouchSlop && absDx > Math.abs(ev.getY() - mLastMotionY);
                }
                if (mIsBeingDragged) {
                    mLastMotionY = ev.getY();
                    mLastMotionX = ev.getX();

                    // Start scrolling!
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Passes the current offset with isDone set, which resets, removes, or starts
                    // the settle animation.
                    setTouchFactor(mTouchFactor, true);
                    return true;
                }
                break;
            default:
                break;
        }

        return false;
    }
    
    private void pullEvent() {
        // Offset is the distance from the down point, never negative. For example, down at 100 and
        // now at 250 gives 150; a finger left of 100 gives 0.
        final int dx = Math.round(Math.max(mLastMotionX - mInitialMotionX, 0) / FRICTION);
        setTouchFactor(dx, false);
    }
    
    private int getDimColor() {
        // Alpha falls from 255 at offset 0 toward 0 at full width. Offset 0 gives 0x7F888888; at
        // half width alpha is 128, giving 0x40888888.
        int alpha = 0xFF - mTouchFactor * 0xFF / getWidth();
        
        return ~0x777777 & (0xFFFFFF | alpha << 23);
    }
    
    private View getFirstFrontView() {
        int c = getChildCount();
        View child = null;
        // Searches from the end, so the last-added visible view counts as front; the result is
        // null if none is visible.
        for (int i = c - 1; i >= 0; i--) {
            child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }
    
    private void resetTouchEventParams() {
        mTouchFactor = 0;
        mFirstFrontViewWhenDown = null;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }
    
    private void beginRemoveAnimation() {
        // The animator is built once and reused; each start only resets its duration and range.
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTouchFactor = (Integer) animation.getAnimatedValue();
                    // Values strictly between 0 and the width only repaint. An end value clears
                    // mIsRemoving, removes the child if the width was reached, and resets the
                    // touch state.
                    if (mTouchFactor < mWidth && mTouchFactor > 0) {
                        invalidate();
                    } else {
                        mIsRemoving = false;
                        if (mTouchFactor == mWidth) {
                            removeChild();
                        } else {
                            invalidate();
                        }
                        
                        resetTouchEventParams();
                    }
                    
                }
            });
        }
        // At or below half the width the view animates back to 0; above it, the view animates to
        // full width.
        boolean toClose = mTouchFactor <= mWidth/ DRAG_REMOVED_THRESHOLD_PERCENT_WIDTH;
        int duration;
        if (toClose) {
            // Duration scales with the distance left to travel. At width 1000, an offset of 300
            // gives 300*2*300/1000 = 180 ms back to 0, and an offset of 700 gives 300*300/1000 =
            // 90 ms to full width.
            duration = mTouchFactor * DRAG_REMOVED_THRESHOLD_PERCENT_WIDTH;
        } else {
            duration = mWidth - mTouchFactor;
        }
        duration *= DRAG_REMOVED_ANIMATION_DURATION;
        duration /= mWidth;
        mAnimator.setDuration(duration);
        mAnimator.setIntValues(mTouchFactor, toClose ? 0 : mWidth);
        // Set before start so the touch handlers begin consuming events at once.
        mIsRemoving = true;
        mAnimator.start();
    }
    
    private boolean isRemoving() {
        return mIsRemoving;
    }


    private void setTouchFactor(int touchFactor, boolean isDone) {
        // Falls back to the current width when onSizeChanged has not yet supplied one.
        if (mWidth == 0) {
            mWidth = getWidth();
        }
        
        this.mTouchFactor = touchFactor;
        
        // Zero or less: on release the touch state is cleared; in every case the view repaints.
        if (mTouchFactor <= 0) {
            if (isDone) {
                resetTouchEventParams();
            }
            invalidate();
        } else if (mTouchFactor >= mWidth) {
            if (isDone) {
                removeChild();
                resetTouchEventParams();
            }
            invalidate();
           
        } else if (mFirstFrontViewWhenDown != null) {
            if (isDone) {
                beginRemoveAnimation();
            } else {
                // repaint
                invalidate();
            }
        }
        
    }
    
    /**
     * Return true when the dragged view was handled; false lets the container use its own
     * fallback.
     */
    public static interface onChildDragedRemoveListener {
        boolean onChildDragedRemoved(View child);
    }
    
    
    
    
    public static interface MutilDraggingClosedListener {
        void onChildAppear(View child);
        void onChildDragged(View child, float threshhold, int touchFactor);
        void onDragStateChanged(int state);
    }
    
    
    public float getTriggerTouchFactor() {
        return 0f;
    } 
    
    public boolean isMutilChildShown() {
        return false;
    }
    
    public boolean isMutilChildShownEnable() {
        return getDragConfig().isMutilChildShownEnable();
    }
    
    public int getBeindChildWidth() {
        return 0;
    }
    
    public void scrollForward() {
        
    }
    
    public void scrollBack() {

        
    }
    
    
    public class DragConfig {
        float menuWeight = 0.8f;
        int menuBackground;
        int bodyBackground;
        int menuSep;
        int itemDownBack;
        int itemDownRelease;
        int paddingLeft;
        int paddingTop;
        int paddingRight;
        int paddingBottom;
        int titleHeight;
        int rightShadow;
        boolean isMutilChildShownEnable;
        
        public boolean isMutilChildShownEnable() {
            return isMutilChildShownEnable;
        }
    }
    
    public DragConfig getDragConfig() {
        return null;
    }

    public View getDimCover() {
        return null;
    }

}
