/*
 * While the user drags, mState moves between pull-to-refresh and release-to-refresh. On release
 * past the header or footer height it becomes refreshing, and onRefreshComplete brings it back to
 * reset. onInterceptTouchEvent takes the gesture from the list once checkStartDrag sees a vertical
 * move that the mode and list position allow; onTouchEvent then moves the layout through
 * pullEvent. mIsPullingDown decides which loading layout setState updates and which listener
 * method is called. While refreshing, both touch methods return false, so the list scrolls
 * normally until onRefreshComplete.
 */
package com.briletor.platform.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 纵向排列三个子视图：头部（下拉提示）、包着ListView的FrameLayout、尾部（上拉提示）。
 * 头部和尾部用负的上下内边距藏在视图之外，拉动时滚动整个布局把它们露出来。
 * 列表在顶部时下拉、在底部时上拉，拉过头部(尾部)的高度后松手即开始刷新，并回调 OnRefreshListener2。
 * 列表的父视图是一个FrameLayout，调用者可以把空视图加进 getRefreshableView().getParent() 里，盖在列表上面。
 * 属性 refreshableList 指定列表的布局（根视图须是ListView），默认 R.layout.layout_refresh_list。
 */
public class CustomPullToRefresh extends LinearLayout {

    /**
     * 手指移动距离与拉动距离之比，拉动显得有阻力。
     */
    static final float FRICTION = 2.0f;
    /**
     * Duration of every animated scroll, both the return to rest and the scroll into the
     * refreshing position.
     */
    public static final int SMOOTH_SCROLL_DURATION = 200; // ms

    /**
     * 允许的拉动方向。
     */
    public static enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 只能下拉刷新 */
        PULL_FROM_START,
        /** 下拉刷新和上拉加载更多 */
        BOTH;

        boolean canPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullUp() {
            return this == BOTH;
        }
    }

    /**
     * 刷新回调：下拉刷新和上拉加载更多。
     */
    public static interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(CustomPullToRefresh refreshView);

        void onPullUpToRefresh(CustomPullToRefresh refreshView);
    }

    /**
     * Values of mState. Only setState assigns it, updating the loading layout picked by
     * mIsPullingDown to match.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private Mode mMode = Mode.BOTH;
    private int mState = STATE_RESET;
    /** 当前（或最近一次）拉动的是头部(true)还是尾部(false) */
    private boolean mIsPullingDown = true;

    private ListView mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    /**
     * Header and footer heights are both their layout heights and the pull needed to reach
     * release-to-refresh.
     */
    private int mHeaderHeight;
    private int mFooterHeight;
    /**
     * Upper bound, in pixels of scroll, on how far either side can be pulled.
     */
    private int mMaxPullDistance;

    private int mTouchSlop;
    private boolean mIsBeingDragged;
    /**
     * Where the current gesture touched down. pullEvent measures the whole pull from here, while
     * mLastMotionX/Y track the latest point.
     */
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;

    private ValueAnimator mScrollAnimator;
    private OnRefreshListener2<ListView> mOnRefreshListener;
    private long mLastRefreshTime;

    public CustomPullToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Context context = getContext();
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        Resources res = getResources();
        mHeaderHeight = res.getDimensionPixelSize(R.dimen.draging_list_header_height);
        mFooterHeight = res.getDimensionPixelSize(R.dimen.draging_list_header_footer_height);
        mMaxPullDistance = res.getDimensionPixelSize(R.dimen.draging_list_header_max_height);

        // refreshableList lets a layout choose its own list resource; its root must be a ListView,
        // or the cast below throws ClassCastException.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomPullToRefresh);
        int listLayout = a.getResourceId(R.styleable.CustomPullToRefresh_refreshableList, R.layout.layout_refresh_list);
        a.recycle();

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);

        // The list is wrapped in a FrameLayout so that empty views added to its parent lie over it.
        FrameLayout wrapper = new FrameLayout(context);
        // Inflated against the wrapper only for its layout params; it is then attached with
        // MATCH_PARENT params.
        mRefreshableView = (ListView) LayoutInflater.from(context).inflate(listLayout, wrapper, false);
        wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        // Children in order: header, wrapper, footer. The wrapper's zero height with weight 1
        // gives it all the space left by the two fixed heights.
        LayoutParams wrapperParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        wrapperParams.weight = 1;
        super.addView(wrapper, -1, wrapperParams);
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));

        // The negative paddings push the header above the top edge and the footer below the
        // bottom edge, so the list alone fills the view until it is pulled.
        setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
    }

    /**
     * 返回可刷新的ListView。
     */
    public ListView getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * Changing mode while idle resets both loading layouts and scrolls back; during a refresh the
     * new mode only affects later gestures.
     */
    public void setMode(Mode mode) {
        if (mode != null && mode != mMode) {
            mMode = mode;
            if (!isRefreshing()) {
                setState(STATE_RESET);
            }
        }
    }

    public void setOnRefreshListener(OnRefreshListener2<ListView> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * 把最后刷新时间设为现在，显示在头部的副标题上。
     */
    public void setLastRefreshTimeToCurrent() {
        // Only the header shows the time; the footer ignores it.
        mLastRefreshTime = System.currentTimeMillis();
        mHeaderLayout.setLastRefreshTime(mLastRefreshTime);
    }

    /**
     * 显示头部的刷新状态（带滚动动画），并回调 onPullDownToRefresh。
     */
    public void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * 显示头部的刷新状态并回调 onPullDownToRefresh。
     * 
     * @param doScroll true 时头部平滑滚入，之后回调；false 时头部立即显示并回调。
     */
    public void setRefreshing(boolean doScroll) {
        // Ignored while already refreshing, so a second call neither restarts the scroll nor calls
        // the listener twice.
        if (!isRefreshing()) {
            // A refresh started by code always uses the header direction.
            mIsPullingDown = true;
            startRefreshing(doScroll);
        }
    }

    /**
     * 刷新结束：头部(尾部)收起，回到初始状态。不在刷新中时什么也不做。
     */
    public void onRefreshComplete() {
        // Resetting also scrolls the layout back to 0, hiding whichever side was shown.
        if (isRefreshing()) {
            setState(STATE_RESET);
        }
    }

    private boolean isRefreshing() {
        return mState == STATE_REFRESHING;
    }

    private LoadingLayout getCurrentLoadingLayout() {
        return mIsPullingDown ? mHeaderLayout : mFooterLayout;
    }

    private void setState(int state) {
        // The layout updated is the one chosen by mIsPullingDown, so callers set the direction
        // before changing the state.
        mState = state;
        LoadingLayout layout = getCurrentLoadingLayout();
        switch (state) {
            case STATE_RESET:
                mIsBeingDragged = false;
                mHeaderLayout.reset();
                mFooterLayout.reset();
                // Returning to rest needs no end action.
                smoothScrollTo(0, null);
                break;
            case STATE_PULL_TO_REFRESH:
                layout.pullToRefresh();
                break;
            case STATE_RELEASE_TO_REFRESH:
                layout.releaseToRefresh();
                break;
            case STATE_REFRESHING:
                layout.refreshing();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading layout of the current direction fully and calls the listener once it is
     * in place.
     */
    private void startRefreshing(boolean doScroll) {
        setState(STATE_REFRESHING);
        // Scrolls exactly one header (footer) height, so the whole loading layout is in view while
        // refreshing.
        int target = mIsPullingDown ? -mHeaderHeight : mFooterHeight;
        // Copied now because mIsPullingDown may change before the delayed callback runs.
        final boolean pullDown = mIsPullingDown;
        Runnable callRefresh = new Runnable() {

            @Override
            public void run() {
                callRefreshListener(pullDown);
            }
        };
        if (doScroll) {
            smoothScrollTo(target, callRefresh);
        } else {
            // A running scroll is cancelled first so it cannot move the layout after the jump.
            cancelScrollAnimation();
            scrollTo(0, target);
            callRefresh.run();
        }
    }

    private void callRefreshListener(boolean pullDown) {
        if (mOnRefreshListener != null) {
            if (pullDown) {
                mOnRefreshListener.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener.onPullUpToRefresh(this);
            }
        }
    }

    private void cancelScrollAnimation() {
        if (mScrollAnimator != null) {
            // Listeners are removed before cancel, because cancel would fire onAnimationEnd and
            // run a pending end action such as the refresh callback.
            mScrollAnimator.removeAllListeners();
            mScrollAnimator.cancel();
            mScrollAnimator = null;
        }
    }

    /**
     * Scrolls the whole layout to the given y; negative values show the header, positive values
     * the footer. The end action runs once the scroll has arrived.
     */
    private void smoothScrollTo(int y, final Runnable endAction) {
        cancelScrollAnimation();
        int from = getScrollY();
        // Already in place: the end action runs at once, synchronously.
        if (from == y) {
            if (endAction != null) {
                endAction.run();
            }
            return;
        }
        mScrollAnimator = ValueAnimator.ofInt(from, y);
        mScrollAnimator.setDuration(SMOOTH_SCROLL_DURATION);
        mScrollAnimator.setInterpolator(new DecelerateInterpolator());
        mScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo(0, (Integer) animation.getAnimatedValue());
            }
        });
        mScrollAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared before the end action, which may start a new scroll that sets
                // mScrollAnimator again.
                mScrollAnimator = null;
                if (endAction != null) {
                    endAction.run();
                }
            }
        });
        mScrollAnimator.start();
    }

    /**
     * 列表是否已在顶部，可以下拉。空列表总是可以。
     */
    private boolean isReadyForPullDown() {
        Adapter adapter = mRefreshableView.getAdapter();
        // With no items or no laid-out children there is nothing to scroll, so the pull is always
        // allowed.
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        if (mRefreshableView.getFirstVisiblePosition() > 0) {
            return false;
        }
        View first = mRefreshableView.getChildAt(0);
        // The first item is fully shown when its top is at or below the list's top padding.
        return first.getTop() >= mRefreshableView.getPaddingTop();
    }

    /**
     * 列表是否已在底部，可以上拉。空列表总是可以。
     */
    private boolean isReadyForPullUp() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mRefreshableView.getChildCount() == 0) {
            return true;
        }
        int lastIndex = mRefreshableView.getCount() - 1;
        if (mRefreshableView.getLastVisiblePosition() < lastIndex) {
            return false;
        }
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        // The last item is fully shown when its bottom lies within the list height minus the
        // bottom padding.
        return last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
    }

    /**
     * Starts a drag when the finger has moved vertically past the touch slop, in a direction the
     * mode allows and the list is ready for.
     */
    private void checkStartDrag(float x, float y) {
        final float dy = y - mLastMotionY;
        final float dx = x - mLastMotionX;
        // Only a mostly vertical move beyond the slop counts: with a slop of 16, dy 30 and dx 10
        // qualifies, while dy 30 and dx 40 does not.
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mMode.canPullDown() && isReadyForPullDown()) {
                mIsPullingDown = true;
            } else if (dy < 0 && mMode.canPullUp() && isReadyForPullUp()) {
                mIsPullingDown = false;
            } else {
                // The direction is not allowed here, so no drag starts. mLastMotionX/Y stay at the
                // earlier point, so later moves are still compared with it.
                return;
            }
            // The drag starts from this point, but pullEvent measures from mInitialMotionY, so the
            // slop distance is already part of the first pull.
            mLastMotionY = y;
            mLastMotionX = x;
            mIsBeingDragged = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Disabled or refreshing: every touch goes to the list.
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once dragging, every later event is taken from the children.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Both the down point and the last point start here, and a new gesture always
                // clears mIsBeingDragged.
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = event.getX();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(event.getX(), event.getY());
                break;
            default:
                break;
        }
        // Returning true sends ACTION_CANCEL to the children and routes later events to
        // onTouchEvent.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED || isRefreshing()) {
            return false;
        }
        // Touches that start at a screen edge are not taken.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list.
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    // Covers gestures that reach onTouchEvent without passing interception, as
                    // after a DOWN that no child took.
                    checkStartDrag(event.getX(), event.getY());
                }
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    mLastMotionX = event.getX();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only a release past the item height starts a refresh; a shorter pull just
                    // springs back.
                    if (mState == STATE_RELEASE_TO_REFRESH) {
                        startRefreshing(true);
                    } else {
                        setState(STATE_RESET);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Moves the layout with the finger and switches between "pull" and "release" once the pull
     * passes the height of the header (footer).
     */
    private void pullEvent() {
        // Positive when the finger moved up (pull-up), negative when it moved down (pull-down).
        final float moved = mInitialMotionY - mLastMotionY;
        int distance;
        int itemHeight;
        if (mIsPullingDown) {
            // Example with FRICTION 2 and mMaxPullDistance 300: a 180 px downward move gives
            // scrollY -90, and 800 px would give -400, capped at -300. A move the other way gives
            // 0, which shows only the list.
            distance = Math.round(Math.min(moved, 0) / FRICTION);
            distance = Math.max(distance, -mMaxPullDistance);
            itemHeight = mHeaderHeight;
        } else {
            distance = Math.round(Math.max(moved, 0) / FRICTION);
            distance = Math.min(distance, mMaxPullDistance);
            itemHeight = mFooterHeight;
        }
        // A running spring-back is cancelled so it does not fight the finger.
        cancelScrollAnimation();
        scrollTo(0, distance);

        if (distance != 0) {
            // Example with a 60 px header: a distance of -60 still shows pull-to-refresh, and -61
            // switches to release-to-refresh.
            if (itemHeight >= Math.abs(distance)) {
                if (mState != STATE_PULL_TO_REFRESH) {
                    // The state is set only on a change, so each crossing starts the arrow
                    // animation once, not on every move.
                    setState(STATE_PULL_TO_REFRESH);
                }
            } else if (mState != STATE_RELEASE_TO_REFRESH) {
                setState(STATE_RELEASE_TO_REFRESH);
            }
        }
    }

    /**
     * 头部或尾部：箭头、进度、提示文字和（头部的）最后刷新时间。
     */
    private static class LoadingLayout extends FrameLayout {
        private final boolean mIsHeader;
        private final ImageView mArrow;
        private final View mProgress;
        private final TextView mText;
        private final TextView mSubText;
        private final Animation mToReleaseAnimation;
        private final Animation mToPullAnimation;
        /**
         * True while the arrow shows the release direction, so pullToRefresh plays the reverse
         * animation only after a release animation.
         */
        private boolean mIsReleaseShown;

        LoadingLayout(Context context, boolean isHeader) {
            super(context);
            mIsHeader = isHeader;
            // Header and footer share one layout and differ only in mIsHeader, the arrow rotation
            // and the texts.
            LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header_vertical, this);
            mArrow = (ImageView) findViewById(R.id.pull_to_refresh_image);
            mProgress = findViewById(R.id.pull_to_refresh_progress);
            mText = (TextView) findViewById(R.id.pull_to_refresh_text);
            mSubText = (TextView) findViewById(R.id.pull_to_refresh_sub_text);
            mToReleaseAnimation = AnimationUtils.loadAnimation(context, R.anim.header_icon_down_to_up);
            mToPullAnimation = AnimationUtils.loadAnimation(context, R.anim.header_icon_up_to_down);
            if (!isHeader) {
                // The footer arrow points up; the same animations then flip it down and back.
                mArrow.setRotation(180);
            }
            mSubText.setVisibility(View.GONE);
            reset();
        }

        void setLastRefreshTime(long time) {
            if (mIsHeader) {
                // The pattern gives month-day and 24-hour time without a year, inserted into the
                // string resource.
                String date = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
                mSubText.setText(getResources().getString(R.string.draging_list_header_date_format, date));
                mSubText.setVisibility(View.VISIBLE);
            }
        }

        void reset() {
            mIsReleaseShown = false;
            // Stops any arrow animation and shows the arrow again after refreshing hid it.
            mArrow.clearAnimation();
            mArrow.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mText.setText(mIsHeader ? R.string.draging_list_header_down_to_begin_refresh
                    : R.string.draging_list_header_up_to_load_more);
        }

        void pullToRefresh() {
            if (mIsReleaseShown) {
                mArrow.startAnimation(mToPullAnimation);
                mIsReleaseShown = false;
            }
            mText.setText(mIsHeader ? R.string.draging_list_header_down_to_begin_refresh
                    : R.string.draging_list_header_up_to_load_more);
        }

        void releaseToRefresh() {
            // Played on each entry into release-to-refresh; pullEvent calls this only when the
            // state changes.
            mArrow.startAnimation(mToReleaseAnimation);
            mIsReleaseShown = true;
            mText.setText(mIsHeader ? R.string.draging_list_header_release_to_refresh
                    : R.string.draging_list_header_up_release_to_refresh);
        }

        void refreshing() {
            mArrow.clearAnimation();
            // INVISIBLE rather than GONE keeps the arrow's space, so the text does not shift while
            // the progress shows.
            mArrow.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            mText.setText(R.string.draging_list_header_refreshing);
        }
    }
}
