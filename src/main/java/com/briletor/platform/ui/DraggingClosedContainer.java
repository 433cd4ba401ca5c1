/*
 * Lets the user close the topmost visible child by swiping it to the right from the left edge.
 * onInterceptTouchEvent and onTouchEvent decide when a touch becomes a horizontal drag and turn
 * the drag distance into mTouchFactor. drawChild shifts that front view by mTouchFactor and
 * darkens the strip it uncovers. On release, setTouchFactor either resets or hands off to
 * beginRemoveAnimation, which animates to 0 or to the full width. Reaching the full width calls
 * removeChild, which leaves the removal to the listener, the HierarchyController, removeView or
 * finishing the Activity.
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import com.briletor.platform.log.Log;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.ui.hierarchy.IHierarchyControllable;

public class DraggingClosedContainer extends FrameLayout implements IHierarchyControllable {
    private static final String TAG = "DragClose";
    public static final int DRAG_REMOVED_ANIMATION_DURATION = 300; // ms

    /**
     * Divisor of the width: a release past width / 2 slides out and removes, and a release at or
     * below it slides back.
     */
    public static final int DRAG_REMOVED_THRESHOLD_PERCENT_WIDTH = 2; // remove ui if 2*x>width
    
    private HierarchyController mHierarchyController;

    private boolean mIsDragEnable = true; // 视图能否响应滑动

    private boolean mShouldIntercept = false;

    private boolean mDragRemovedEnabled = true; // remove View的action能否执行

    public void setHierarchyController() {

    }

    /**
     * enable by default
     */
    public void setDragRemovedMayEnable(boolean enable) {
        mDragRemovedEnabled = enable;
    }

    public boolean isDragRemovedEnable() {
        /**
         * 真正移除的条件： mDragRemovedEnabled 状态
         */
        return mDragRemovedEnabled && getChildCount() >= 0;
    }

    /**
     * enable by default
     */
    public void setDragEnable(boolean enable) {
        mIsDragEnable = enable;
    }

    public boolean isDragEnable() {
        return mIsDragEnable;
    }

    /**
     * Returning true means the listener handled the removal, and removeChild then does nothing
     * else.
     */
    public interface onChildDragedRemoveListener{
        public boolean onChildDragedRemoved(View frontView);
    }

    private onChildDragedRemoveListener mListener;

    public void setRemoveListener(onChildDragedRemoveListener listener){
        mListener = listener;
    }
    
    private void removeChild(){
        // The listener goes first; the container removes anything only when the listener is absent
        // or returns false.
        if(mListener != null && mListener.onChildDragedRemoved(mFirstFrontViewWhenDown)){
            return;
        }
        
        if(isDragRemovedEnable()){
            Log.i(TAG, "drag remove child, with count:"+getChildCount());
            // With more than one child, an injected HierarchyController pops the top level;
            // without one, the view captured at touch down is removed. With a single child, the
            // whole Activity is finished instead when the context is an Activity.
            if(getChildCount()>1){
                boolean handled = false;
                if(mHierarchyController != null){
                    mHierarchyController.pop(false);
                    handled = true;
                }
                
                if(!handled){
                    removeView(mFirstFrontViewWhenDown);
                }
            }else{
                if(getContext() instanceof Activity){
                    ((Activity)getContext()).finish();
                }
            }
        }else {
            // When removal is disabled, only a redraw happens; the callers then run
            // resetTouchEventParams, which puts the front view back at offset 0.
            invalidate();
        }
    }

    /**
     * Divides the drag distance in pullEvent; at 1.0 the view follows the finger one to one.
     */
    static final float FRICTION = 1.0f;

    public DraggingClosedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        final Context context = getContext();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        // The touch slop is the minimum movement before a touch counts as a drag.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private int mTouchSlop;
    private float mLastMotionX;
    private float mInitialMotionX;
    private float mLastMotionY;

    private boolean mIsBeingDragged;

    /**
     * Current horizontal offset of the front view in pixels: 0 at rest, and the full width once it
     * has slid out.
     */
    private int mTouchFactor;

    /**
     * Front view captured at touch down; this same view is drawn shifted and is removed, even if
     * the children change during the drag.
     */
    private View mFirstFrontViewWhenDown;

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {

        // Only the front view captured at touch down is shifted, and only while its offset is
        // positive.
        final boolean draw = child == mFirstFrontViewWhenDown && mTouchFactor > 0;

        if (draw) {
            // Clip against the bounds and reduce dimmed area.
            canvas.save();
            // The clip covers the uncovered strip from the left edge to the shifted view's left
            // edge. DARKEN mode keeps the darker of the dim color and whatever is already drawn
            // there.
            Rect clip = canvas.getClipBounds();
            clip.right = clip.left + mTouchFactor;
            canvas.clipRect(clip);

            final int dimColor = getDimColor();
            canvas.drawColor(dimColor, PorterDuff.Mode.DARKEN);
            canvas.restore();

            // Translate the canvas.
            canvas.save();
            // The translation stays in place while super.drawChild draws the child and is restored
            // right after.
            canvas.translate(mTouchFactor, 0);
        }

        final boolean more = super.drawChild(canvas, child, drawingTime);

        if (draw) {
            canvas.restore(); // restores the translation
        }

        return more;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isDragEnable()) {
            return false;
        }

        final int action = event.getAction();

        // Up or cancel ends any drag and is never intercepted, so the child that has the gesture
        // also receives its end.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }

        // Once a drag from the edge has started, every further event is taken without checking
        // again.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged && mShouldIntercept) {
            return true;
        }

        switch (action) {
        case MotionEvent.ACTION_MOVE:
            // Intercept while removing.
            if (isRemoving()) {
                return true;
            }
            final float y = event.getY();
            final float x = event.getX();
            final float deltaX = x - mLastMotionX;
            final float deltaY = y - mLastMotionY;
            final float xDiff = Math.abs(deltaX);
            final float yDiff = Math.abs(deltaY);
            // Example with a slop of 16 px: moving 40 px right and 15 px down starts a drag, since
            // 40 > 16 and 40 > 30. Moving 40 px right and 25 px down does not.
            if ((xDiff > mTouchSlop) && (xDiff > yDiff * 2)) {
                // x 移动距离大于y的两倍， 横向拖动
                mLastMotionY = y;
                mLastMotionX = x;
                mIsBeingDragged = true;
            }
            break;
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = event.getY();
            mLastMotionX = mInitialMotionX = event.getX();
            // Only touches that start in the left eighth of the width can be intercepted, for
            // example the first 135 px of a 1080 px wide container. The integer division rounds
            // down.
            mShouldIntercept = (mLastMotionX <= getWidth() / 8);
            mFirstFrontViewWhenDown = getFirstFrontView();
            mIsBeingDragged = false;
            break;
        }
        // Both conditions are needed, so a horizontal drag that started outside the edge zone
        // stays with the children.
        return mShouldIntercept && mIsBeingDragged;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isDragEnable()) {
            return false;
        }

        // Consume all events while removing.
        if (isRemoving()) {
            return true;
        }

        // Touches flagged as starting on a screen edge are left alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            // Don't track edge swipes
            return false;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            // Returning true at down keeps this view receiving the rest of the gesture when it is
            // the touch target.
            mFirstFrontViewWhenDown = getFirstFrontView();
            mLastMotionY = event.getY();
            mLastMotionX = mInitialMotionX = event.getX();
            return true;
        }

        case MotionEvent.ACTION_MOVE: {
            // A drag can also start here, but only if the down landed in the edge zone recorded by
            // onInterceptTouchEvent.
            if (!mIsBeingDragged && mShouldIntercept) {
                final float xDiff = Math.abs(event.getX() - mLastMotionX);
                final float yDiff = Math.abs(event.getY() - mLastMotionY);
                mIsBeingDragged = (xDiff > mTouchSlop) && (xDiff > yDiff * 2);
            }
            if (mIsBeingDragged) {
                mLastMotionY = event.getY();
                mLastMotionX = event.getX();
                // The last position is updated first, so pullEvent measures from the down point to
                // the current finger position.
                pullEvent();
                return true;
            }
            return false;
        }

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                // Releasing a drag re-applies the current offset with animate set. Depending on
                // the offset, this resets, removes at once, or starts the slide animation.
                setTouchFactor(mTouchFactor, true);
                return true;
            }
            return false;
        }
        }
        return false;
    }

    private void pullEvent() {
        final float totalMoveX = mLastMotionX - mInitialMotionX;
        // new touch factor.
        final int touchFactor = Math.round(Math.max(totalMoveX, 0) / FRICTION);
        setTouchFactor(touchFactor, false);
    }

    /**
     * Black dim color whose alpha decreases as the front view is dragged further.
     */
    private int getDimColor() {
        // The dragged fraction of the width lowers the value shifted into the high bits, so the
        // dimming fades as the view moves right. Masking with ~0xffffff then zeroes the red, green
        // and blue channels.
        int alpha = (0xffffff | (((255 - ((mTouchFactor * 255) / getWidth())) << 23)));
        int color = ~0xffffff & alpha;
        return color;
    }

    private View getFirstFrontView() {
        // Scans from the last child down because later children are drawn on top; returns null
        // when no child is visible.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            final View childView = getChildAt(i);
            if (childView.getVisibility() == VISIBLE) return childView;
        }
        return null;
    }

    private void resetTouchEventParams() {
        mTouchFactor = 0;
        mFirstFrontViewWhenDown = null;
    }

    private int mWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The width is cached for the animation math; setTouchFactor falls back to getWidth() if
        // this has not run yet.
        mWidth = w;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private ValueAnimator mAnimator;

    /**
     * Animate the front view back to its origin, or out to the full width and remove it.
     */
    private void beginRemoveAnimation() {
        // The animator and its update listener are created once and reused for each release.
        if (mAnimator == null) {
            mAnimator = new ValueAnimator();
            mAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mTouchFactor = (Integer) animation.getAnimatedValue();

                    // Values strictly between 0 and the width only redraw. Reaching either end
                    // clears mIsRemoving and resets the offset and the captured view; at the full
                    // width, the child is also removed.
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

        // Example with a 1000 px width: an offset of 400 slides back to 0 in 400*2*300/1000 = 240
        // ms, and an offset of 700 slides out to 1000 in 300*300/1000 = 90 ms. Sliding back counts
        // the distance twice, so each pixel takes longer.
        final boolean pop = mTouchFactor <= mWidth / DRAG_REMOVED_THRESHOLD_PERCENT_WIDTH;

        mAnimator.setDuration((pop ? mTouchFactor * 2 : mWidth - mTouchFactor) * DRAG_REMOVED_ANIMATION_DURATION / mWidth);
        mAnimator.setIntValues(mTouchFactor, pop ? 0 : mWidth);
        // While this is set, onTouchEvent consumes every event and onInterceptTouchEvent
        // intercepts moves.
        mIsRemoving = true;
        mAnimator.start();
    }

    private boolean mIsRemoving;
    private boolean isRemoving() {
        return mIsRemoving;
    }

    /**
     * Update the shift applied to the top layer.
     */
    private void setTouchFactor(int touchFactor, boolean animate) {

        if (mWidth == 0 ){
            // Covers a call that arrives before onSizeChanged has cached the width.
            mWidth = getWidth();
        }

        mTouchFactor = touchFactor;

        // An offset of 0 or less only redraws; on release it also clears the captured view.
        if (mTouchFactor <= 0) {
            if (animate) {
                // reset params
                resetTouchEventParams();
            }

            invalidate();
        } else if (mTouchFactor >= mWidth) {
            if (animate) {
                removeChild();
                resetTouchEventParams();
            }

            invalidate();
        } else if (mFirstFrontViewWhenDown != null) {
            if (animate) {
                beginRemoveAnimation();
            } else {
                invalidate();
            }
        }
    }

    @Override
    public void injectHierarchyController(HierarchyController hc) {
        mHierarchyController = hc;
    }
}
