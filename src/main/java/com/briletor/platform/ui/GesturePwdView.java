/*
 * Shows a square grid of circular nodes on which the user draws an unlock pattern, and turns each
 * drawn pattern into a comma-joined string of node codes that is then checked or recorded.
 * onLayout builds the grid through initNode. onTouchEvent maps touches to nodes with
 * mapPositionToNode, adds skipped collinear nodes through getNodesBetween, and on release hands
 * the selection to beginCheckResult. beginCheckResult compares the pattern with mOriginPwd and
 * reports through OnPwdStatusListener. The selected-node list is shared by drawing, hit testing
 * and checking, and is cleared on the next touch-down or by a delayed runnable one second after
 * release. Demo mode ignores touches and only draws a selection given by setSelectPwd.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briletor.platform.R;
import com.briletor.platform.log.Log;

import java.util.ArrayList;
import java.util.List;

public class GesturePwdView extends View {

    private static final String TAG = "GesturePwdView";

    /** 最短密码长度 */
    public static final int SHORTEST_PWD_LENGTH = 4;

    public static final int MAX_RETRY_COUNT = 5;

    /**
     * Delay between release and the runnable that clears the selection, so the finished pattern
     * stays visible, in error colours if it failed. It is scheduled after every non-empty gesture,
     * not only after failures.
     */
    private static final int ERROR_DELAYED_MILLS = 1000;

    /**
     * setMode does not accept this value: it turns it, like any other unlisted value, into
     * MODE_VALIDATE.
     */
    public static final int MODE_INVALIDATE = -1;

    /** 验证模式 */
    public static final int MODE_VALIDATE = 0;

    /** 设计密码模式，该模式下，连续设置两次密码 */
    public static final int MODE_SET_PASSWD = 1;

    /** 演示模式 */
    public static final int MODE_DEMO = 2;

    /** 验证原密码，然后设置密码的模式 */
    public static final int MODE_MODIFY_VALIDATE = 3;

    /** 屏蔽状态下验证模式 ，等同于MODE_VALIDATE */
    public static final int MODE_DISABLE_VALIDATE = 4;

    /** 验证失败，验证成功，第一次设置密码完成，普通状态，非法密码(最短密码长度为4) */
    public static final int STATUS_ERROR_NORMAL = 0, STATUS_VALIDATE = 1, STATUS_FIRST_PWD_SET = 2, STATUS_NORMAL = 3,
            STATUS_ERROR_PASSWD_TOO_SHORT = 4;

    private static final int DEFAULT_COLOR_NORMAL = 0xb3b3afbf;

    private static final int DEFAULT_COLOR_SELECT = 0xff00a8ff;

    private static final int DEFAULT_COLOR_ERROR = 0xffff4d43;

    /**
     * Stroke width of every node's ring; drawCircle applies it only to STROKE-style circles.
     */
    private int mStokenWidth;

    /**
     * Radius in pixels of the filled dot inside a selected node outside demo mode; demo mode fills
     * the whole node radius instead.
     */
    private int mCenterWidth;

    private int mNormalColor;

    private int mSelectColor;

    /**
     * Fill colour of a selected node: the centre dot normally, the whole disc in demo mode.
     */
    private int mSelectFillColor;

    private int mErrorColor;

    private int mErrorFillColor;

    /**
     * drawPath overwrites this before each path, choosing the error or the select colour.
     */
    private int mPathColor;

    private int mPathWidth;

    /**
     * Nodes per row and per column; the grid is square, so codes run from 0 to mColumCount² − 1 in
     * row-major order.
     */
    private int mColumCount;

    /**
     * 当前的模式
     * 
     * @see {@link #MODE_VALIDATE},{@link #MODE_SET_PASSWD} and {@link #MODE_DEMO}
     */
    private int mMode = MODE_VALIDATE;

    /**
     * Progress of the two-step set-password flow; only the MODE_SET_PASSWD branch of
     * beginCheckResult reads or changes it.
     */
    private int mStatus = STATUS_NORMAL;

    private Paint mPaint;

    /**
     * All nodes in code order, so the node with code c sits at index c; mapPositionToNode,
     * getNodesBetween and setSelectPwd rely on that. The list is empty until the first layout with
     * a non-zero size.
     */
    private List<GestureNode> mGestureNodeList = new ArrayList<GestureNode>();

    /**
     * Nodes in the order the finger reached them; this order, not code order, forms the password
     * string.
     */
    private List<GestureNode> mSelectedGestureNodeList = new ArrayList<GestureNode>();

    /**
     * Current finger position, or a node centre once a node is hit; it is (-1,-1) after release,
     * which tells drawPath to drop the trailing segment.
     */
    private Point mEndPoint = new Point();

    /**
     * Where the touch went down; while nothing is selected, drawPath draws from here to mEndPoint.
     */
    private Point mStartPoint = new Point();

    private static final String SPLIT_SEPERATOR = ",";

    /**
     * True when the last finished gesture failed; it drives the error colours in drawPath and
     * GestureNode.draw and is cleared on the next touch-down.
     */
    private boolean mIsErrorOccurs = false;

    // 非第一次输入的密码(老密码)/第一次输入的密码(新密码)
    private String mOriginPwd = "";

    /** 验证失败、两次设置的密码不一致都算一次失败 */
    private int mErrorOccursCount = 0;

    /**
     * When null, beginCheckResult still checks against mOriginPwd but reports nothing.
     */
    private OnPwdStatusListener mListener;

    /** 延时清空所选择的节点 */
    private Runnable mErrorDelayedRunnable = null;

    /**
     * Used for a 100 ms buzz on failures and, when no listener is set, after every checked
     * gesture.
     */
    private Vibrator mVibrator;

    public GesturePwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public GesturePwdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nodes first, then the path, so the lines lie on top of the circles they join.
        drawNodes(canvas);
        drawPath(canvas);
    }

    private void drawPath(Canvas canvas) {
        // Demo mode shows the selected nodes only, without connecting lines.
        if (mMode != MODE_DEMO) {

            if (isErrorOccurs()) {
                mPathColor = mErrorColor;
            } else {
                mPathColor = mSelectColor;
            }
            mPaint.setColor(mPathColor);
            mPaint.setStrokeWidth(mPathWidth);

            // Before any node is hit, the line runs from the touch-down point to the finger.
            if (mSelectedGestureNodeList.isEmpty()) {
                canvas.drawLine(mStartPoint.x, mStartPoint.y, mEndPoint.x,
                        mEndPoint.y, mPaint);
            } else {
                // -1 marks that there is no previous centre yet, so the first node draws no
                // segment; node centres are at least interval/2 and so never -1.
                int lastSelectX = -1, lastSelectY = -1;

                for (GestureNode node : mSelectedGestureNodeList) {
                    if (lastSelectX != -1) {
                        canvas.drawLine(lastSelectX, lastSelectY,
                                node.centerPoint.x, node.centerPoint.y, mPaint);
                    }

                    lastSelectX = node.centerPoint.x;
                    lastSelectY = node.centerPoint.y;
                }

                // Trailing segment from the last node to the finger. It is skipped when the finger
                // was just snapped to that node's centre, or when it has been released (end point
                // -1).
                if ((lastSelectX != mEndPoint.x || lastSelectY != mEndPoint.y)) {
                    if (!(mEndPoint.x == -1 || mEndPoint.y == -1)) {
                        canvas.drawLine(lastSelectX, lastSelectY, mEndPoint.x,
                                mEndPoint.y, mPaint);
                    }
                }
            }
        }
    }

    /**
     * 画点 没选中,画空心圆圈,选中,画实心圆圈
     */
    private void drawNodes(Canvas canvas) {
        for (GestureNode node : mGestureNodeList) {
            node.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Demo mode leaves touch handling to View, so the user cannot change the shown pattern.
        if (mMode == MODE_DEMO) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture starts. This drops the previous selection and error state and cancels
            // the pending clear, so the clear cannot wipe this gesture.
            doResetWhenDown();
            mStartPoint.set(x, y);
            break;

        // Move, down and any other action fall through to the hit test below; only up and cancel
        // leave early.
        case MotionEvent.ACTION_MOVE:
            break;
        case MotionEvent.ACTION_CANCEL:
        // Cancel is treated like a release, so an interrupted gesture is still checked.
        case MotionEvent.ACTION_UP:

            return doActionUp();
        default:
        }

        mEndPoint.set(x, y);
        // 判断所在的点是不是在已输入列表中
        GestureNode currentGestureNode = mapPositionToNode(x, y);
        if (currentGestureNode != null && !currentGestureNode.isSelect()
                && currentGestureNode.isInCircleArea(x, y)) {

            // Nodes on the straight line from the last selected node to this one are added first,
            // in order, unless they are already selected; e.g. with 3 columns, going from 0 to 8
            // inserts 4 before 8.
            if (!mSelectedGestureNodeList.isEmpty()) {
                for (GestureNode between : getNodesBetween(
                        mSelectedGestureNodeList.get(mSelectedGestureNodeList
                                .size() - 1), currentGestureNode)) {
                    if (!between.isSelect()) {
                        mSelectedGestureNodeList.add(between);
                    }
                }
            }
            mSelectedGestureNodeList.add(currentGestureNode);
            // Snapping the end point to the new centre means no stray trailing segment is drawn
            // until the finger moves on.
            mEndPoint.set(currentGestureNode.centerPoint.x,
                    currentGestureNode.centerPoint.y);
        }
        invalidate();
        return true;
    }

    /**
     * Clears both points so drawPath stops following the finger, checks a non-empty selection, and
     * schedules the clearing runnable after ERROR_DELAYED_MILLS. It always consumes the event.
     */
    private boolean doActionUp() {
        mEndPoint.set(-1, -1);
        mStartPoint.set(-1,-1);
        if (!mSelectedGestureNodeList.isEmpty()) {
            beginCheckResult();
        }

        invalidate();
        if (!mSelectedGestureNodeList.isEmpty()) {
            postDelayed(mErrorDelayedRunnable, ERROR_DELAYED_MILLS);
        }

        return true;

    }

    /** 首次按下时,重置之前的选中项 */
    private void doResetWhenDown() {
        mIsErrorOccurs = false;
        mSelectedGestureNodeList.clear();
        removeCallbacks(mErrorDelayedRunnable);
    }

    /**
     * Picks the result by mode. A selection shorter than SHORTEST_PWD_LENGTH yields an empty
     * string and is reported as too short without counting as an error. The validate modes compare
     * with mOriginPwd. Set-password mode stores the first pattern and compares the second with it.
     */
    private void beginCheckResult() {
        if (mMode != MODE_DEMO) {
            String pwd = getUserPasswd();
            if (TextUtils.isEmpty(pwd)) {
                mIsErrorOccurs = true;
                tryVibrate();
                if (mListener != null) {
                    mListener.onPwdStatusChange(mMode,
                            STATUS_ERROR_PASSWD_TOO_SHORT);
                }
                return;
            }
            if (mListener == null) {

                // Without a listener, every mode, set-password included, compares against
                // mOriginPwd, and the vibration runs whether or not the check failed.
                mIsErrorOccurs = !validateResult(pwd);
                if (mIsErrorOccurs) {
                    mErrorOccursCount++;
                }
                tryVibrate();
                return;
            }
            switch (mMode) {

            case MODE_MODIFY_VALIDATE:
            case MODE_DISABLE_VALIDATE:
            case MODE_VALIDATE:

                mIsErrorOccurs = !validateResult(pwd);
                if (mIsErrorOccurs) {
                    mErrorOccursCount++;
                    mVibrator.vibrate(100);
                }

                mListener
                        .onPwdStatusChange(
                                mMode,
                                mIsErrorOccurs ? STATUS_ERROR_NORMAL
                                        : STATUS_VALIDATE);

                break;
            case MODE_SET_PASSWD:
                switch (mStatus) {
                // First drawing: it is kept as the candidate and STATUS_FIRST_PWD_SET is reported;
                // nothing is compared yet.
                case STATUS_NORMAL:
                    mStatus = STATUS_FIRST_PWD_SET;
                    mOriginPwd = pwd;
                    mListener.onPwdStatusChange(mMode, mStatus);
                    break;
                // A later drawing is compared with the stored candidate. A mismatch clears it and
                // returns to STATUS_NORMAL, so both drawings must be made again. After a match,
                // mStatus stays STATUS_VALIDATE and further drawings are compared with the same
                // candidate.
                case STATUS_VALIDATE:
                case STATUS_FIRST_PWD_SET:
                    mIsErrorOccurs = !validateResult(pwd);
                    if (mIsErrorOccurs) {
                        mErrorOccursCount++;
                        mOriginPwd = "";
                        mStatus = STATUS_NORMAL;
                        tryVibrate();
                        mListener.onPwdStatusChange(mMode, STATUS_ERROR_NORMAL);
                    } else {
                        mStatus = STATUS_VALIDATE;
                        mListener.onPwdStatusChange(mMode, STATUS_VALIDATE);
                    }
                    break;
                default:
                    break;
                }
                break;

            }
        }
    }

    private void tryVibrate() {
        mVibrator.vibrate(100);
    }

    /**
     * An empty input fails even when mOriginPwd is also empty, so an unset password never
     * validates.
     */
    private boolean validateResult(String pwd) {
        return !TextUtils.isEmpty(pwd) && TextUtils.equals(mOriginPwd, pwd);
    }

    /**
     * Joins the selected codes in touch order with commas, e.g. nodes 0, 4, 8, 5 give "0,4,8,5".
     * Fewer than SHORTEST_PWD_LENGTH nodes give an empty string, which beginCheckResult reads as
     * too short.
     */
    public String getUserPasswd() {

        if (mSelectedGestureNodeList.size() < SHORTEST_PWD_LENGTH) {

            return "";
        }

        StringBuffer sb = new StringBuffer();
        for (GestureNode node : mSelectedGestureNodeList) {
            sb.append(node.code).append(SPLIT_SEPERATOR);
        }
        // Removes the comma left after the last code.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

    /**
     * Uses the same interval as initNode, with x giving the column and y the row; e.g. interval
     * 200 and point (350, 120) give column 1, row 0, index 1. Points beyond the grid square give
     * null.
     */
    private GestureNode mapPositionToNode(int x, int y) {
        int width = getWidth() > getHeight() ? getHeight() : getWidth();
        int interval = width / mColumCount;
        int node_i = x / interval;
        int node_j = y / interval;

        return node_i < mColumCount && node_j < mColumCount && node_i >= 0
                && node_j >= 0 ? mGestureNodeList.get(mColumCount * node_j
                + node_i) : null;
    }

    /**
     * Reads the styled attributes and creates the shared paint, the delayed clearing runnable and
     * the vibrator. The node grid waits for onLayout, because it needs the view size.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {

        Resources.Theme theme = context.getTheme();

        TypedArray ta = theme.obtainStyledAttributes(attrs,
                R.styleable.GesturePwdView, defStyleAttr, 0);
        initParams(ta);
        ta.recycle();
        initPaint();

        mErrorDelayedRunnable = new Runnable() {

            @Override
            public void run() {
                mSelectedGestureNodeList.clear();
                invalidate();
            }
        };

        mVibrator = (Vibrator) getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
    }

    private void initParams(TypedArray ta) {
        // Dimension attributes fall back to raw pixels: a 2 px ring stroke, the
        // gesture_pwd_center_radius dimension for the dot, and 40 px for the path.
        mStokenWidth = ta.getDimensionPixelOffset(R.styleable.GesturePwdView_stokeWidth, 2);
        mCenterWidth = ta.getDimensionPixelOffset(R.styleable.GesturePwdView_centerWidth, getResources().getDimensionPixelSize(R.dimen.gesture_pwd_center_radius));
        mNormalColor = ta.getColor(R.styleable.GesturePwdView_normalStokeColor, DEFAULT_COLOR_NORMAL);
        mSelectColor = ta.getColor(R.styleable.GesturePwdView_selectedStokeColor, DEFAULT_COLOR_SELECT);
        mSelectFillColor = ta.getColor(R.styleable.GesturePwdView_selectedSFillColor, DEFAULT_COLOR_SELECT);
        mErrorColor = ta.getColor(R.styleable.GesturePwdView_errorStokeColor, DEFAULT_COLOR_ERROR);
        mErrorFillColor = ta.getColor(R.styleable.GesturePwdView_errorfillColor, DEFAULT_COLOR_ERROR);
        mPathColor = ta.getColor(R.styleable.GesturePwdView_pathColor, Color.BLUE);
        mPathWidth = (int) ta.getDimension(R.styleable.GesturePwdView_pathWidth, 40);
        // Defaults to 3, giving a 3 × 3 grid of nine nodes.
        mColumCount = ta.getInt(R.styleable.GesturePwdView_columCount, 3);
        // Defaults to MODE_SET_PASSWD, replacing the field's MODE_VALIDATE initial value; setMode
        // can change it later.
        mMode = ta.getInt(R.styleable.GesturePwdView_mode, MODE_SET_PASSWD);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The grid is rebuilt only when the bounds change, and the rebuild also clears any current
        // selection.
        if (changed) {
            int width = right - left;
            int height = bottom - top;
            initNode(width, height);
        }
    }

    /**
     * Places the grid in the top-left square whose side is min(width, height). Example: 600 × 800
     * with 3 columns gives interval 200 and radius 71, and node 4 (row 1, column 1) is centred at
     * (300, 300). Non-positive sizes leave both lists untouched.
     */
    private void initNode(int width, int height) {

        if (width <= 0 || height <= 0) {
            return;
        }
        mGestureNodeList.clear();
        mSelectedGestureNodeList.clear();
        width = width > height ? height : width;

        int interval = width / mColumCount;
        /** < 节点圆半径取单元格边长的 0.355 倍 */
        int raduis = interval * 71 / 200;
        int code = 0;
        for (int i = 0; i < mColumCount; i++) {
            for (int j = 0; j < mColumCount; j++) {
                // i is the row and j the column, so code = i·mColumCount + j matches the node's
                // index in mGestureNodeList.
                mGestureNodeList.add(new GestureNode(code++, interval / 2 + j
                        * interval, interval / 2 + i * interval, raduis));
            }
        }
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * Code, centre and radius are fixed at creation. The selected state comes from the view's
     * selection list and the colours from the view's fields, so a node only works inside this
     * view.
     */
    class GestureNode implements Comparable<GestureNode> {
        int code;

        Point centerPoint;

        private Rect mBounds;

        int radius;

        public GestureNode(int code, int x, int y, int radius) {
            this.code = code;
            this.centerPoint = new Point(x, y);
            this.radius = radius;
        }

        /**
         * 根据当前点的状态画当前点
         * 
         * @param canvas
         */
        public void draw(Canvas canvas) {
            // In demo mode a selected node is a solid disc of the full radius. Otherwise a
            // selected node is a ring plus a centre dot, in error colours after a failed check.
            if (mMode == MODE_DEMO) {
                if (isSelect()) {
                    drawCircle(canvas, mSelectFillColor, mStokenWidth,
                            Style.FILL, radius);
                } else {
                    drawCircle(canvas, mNormalColor, mStokenWidth,
                            Style.STROKE, radius);
                }
            } else {

                if (isSelect()) {
                    if (isErrorOccurs()) {
                        drawCircle(canvas, mErrorColor, mStokenWidth,
                                Style.STROKE, radius);
                        drawCircle(canvas, mErrorFillColor, mStokenWidth,
                                Style.FILL, mCenterWidth);
                    } else {
                        drawCircle(canvas, mSelectColor, mStokenWidth,
                                Style.STROKE, radius);
                        drawCircle(canvas, mSelectFillColor, mStokenWidth,
                                Style.FILL, mCenterWidth);
                    }

                } else {
                    drawCircle(canvas, mNormalColor, mStokenWidth,
                            Style.STROKE, radius);
                }
            }
        }

        /**
         * 根据提供的样式画出中心点所在的圆
         */
        private void drawCircle(Canvas canvas, int color, int stokenWidth,
                Style style, int radius) {
            mPaint.setColor(color);
            // Stroke width only matters for outlines; for fills the shared paint keeps whatever
            // width was last set.
            if (style == Style.STROKE) {
                mPaint.setStrokeWidth(stokenWidth);
            }
            mPaint.setStyle(style);
            canvas.drawCircle(centerPoint.x, centerPoint.y, radius, mPaint);
        }

        @Override
        public String toString() {
            return String.valueOf(code);
        }

        /** < 当前节点是否被选中了 */
        public boolean isSelect() {

            // Linear search by identity, since GestureNode does not override equals.
            return mSelectedGestureNodeList.contains(this);
        }

        public Rect getBounds() {
            // Built lazily once; the centre and radius never change after construction, so the
            // cached rectangle stays valid.
            if (mBounds == null) {
                mBounds = new Rect(centerPoint.x - radius, centerPoint.y
                        - radius, centerPoint.x + radius, centerPoint.y
                        + radius);
            }
            return mBounds;
        }

        /**
         * A bounding-square test first, then the distance check; e.g. centre (300, 300), radius
         * 71, point (350, 350): the distance √5000 ≈ 70.7 truncates to 70 ≤ 71, so the point
         * counts.
         */
        public boolean isInCircleArea(int x, int y) {
            /** < 在正四边形内 */
            if (getBounds().contains(x, y)) {
                int lenth = (int) Math.sqrt((centerPoint.x - x)
                        * (centerPoint.x - x) + (centerPoint.y - y)
                        * (centerPoint.y - y));
                /** < 在内切圆内 */
                return lenth <= radius;
            }
            return false;
        }

        @Override
        public int compareTo(GestureNode another) {

            // Orders nodes by code; a null argument places this node after it for any non-negative
            // code.
            return another == null ? code + 1 : code - another.code;
        }
    }

    public boolean isErrorOccurs() {

        return mIsErrorOccurs;
    }

    /**
     * 获取两个节点中间隔着的节点 例如 节点 1 与 节点 7 之间 有些 节点 4
     */
    private List<GestureNode> getNodesBetween(GestureNode lastNode,
            GestureNode firstNode) {
        // Returns the nodes strictly between the two ends that lie on the line through both,
        // searched only inside the box of rows and columns they span, ordered from lastNode
        // towards firstNode.
        List<GestureNode> nodes = new ArrayList<GestureNode>();

        if (lastNode == null || firstNode == null
                || lastNode.code == firstNode.code) {
            return nodes;
        }

        // Turns a code into row and column; with 3 columns, code 7 is row 2, column 1.
        int last_i = lastNode.code / mColumCount;
        int last_j = lastNode.code % mColumCount;
        int first_i = firstNode.code / mColumCount;
        int first_j = firstNode.code % mColumCount;

        // start and end bound the box spanned by both nodes; end = sum − start yields the other
        // value without a second comparison.
        int start_i = last_i <= first_i ? last_i : first_i;
        int end_i = last_i + first_i - start_i;
        int start_j = last_j <= first_j ? last_j : first_j;
        int end_j = last_j + first_j - start_j;

        for (int x = start_i; x <= end_i; x++) {
            for (int y = start_j; y <= end_j; y++) {
                int code = mColumCount * x + y;
                if (code == lastNode.code || code == firstNode.code) {
                    continue;
                }
                // 与两端节点共线的节点
                if ((last_i - x) * (first_j - y) - (last_j - y)
                        * (first_i - x) == 0) {

                    // A zero cross product means (x, y) lies on the line through both ends. For 0
                    // → 8 with 3 columns, (1,1) gives (−1)(1) − (−1)(1) = 0 and code 4 is kept,
                    // while (0,1) gives 0·1 − (−1)(2) = 2 and is skipped.
                    GestureNode temp = mGestureNodeList.get(code);

                    // The list is kept ascending when moving to a higher code and descending
                    // otherwise, so nodes come out in the order the finger passes them; e.g. with
                    // 4 columns, going from 12 to 0 gives 8, 4.
                    boolean insert = false;
                    for (int i = 0; i < nodes.size(); i++) {
                        if (lastNode.code < firstNode.code ? code <= nodes.get(i).code
                                : code >= nodes.get(i).code) {
                            nodes.add(i, temp);
                            insert = true;
                            break;
                        }
                    }
                    if (!insert) {
                        nodes.add(temp);
                    }

                }
            }
        }
        return nodes;
    }

    /**
     * beginCheckResult does not read the boolean this callback returns.
     */
    public interface OnPwdStatusListener {
        /**
         * 状态改变时通知
         * 
         * @param mode
         *            当前的mode,默认就是{@link #setMode(int)}中传入入的值
         * @param status
         *            代表当前的验证结果状态: 这个值有以下几个选项 <br/>
         * 
         * <ul>
         * <li>{@link #STATUS_VALIDATE}验证成功</li>
         * <li>{@link #STATUS_ERROR_NORMAL}验证失败</li>
         * <li>{@link #STATUS_ERROR_PASSWD_TOO_SHORT}密码太短,{@link #SHORTEST_PWD_LENGTH}为最短长度</li>
         * 以下是两次设置密码才有的状态
         * <li>{@link #STATUS_FIRST_PWD_SET}第一次设置密码成功</li>
         * <ul>
         * <li>备注:以上的所有状态都要回调通知主要界面其他效果的展示</li>
         * </p>
         * </ul>
         */
        boolean onPwdStatusChange(int mode, int status);
    }

    /***
     * 
     * @return 返回当前出错的次数
     */
    public int getErrorCount() {
        // Counts failed checks and mismatched second drawings across gestures. Too-short patterns
        // are not counted, and nothing in this view resets the count.
        return mErrorOccursCount;
    }

    /***
     * 设置源密码,用于验证用户输入的密码
     * 
     * @param pwd
     */
    public void setOriginPwd(String pwd) {
        // An empty value is ignored, leaving the previous password in place.
        if (!TextUtils.isEmpty(pwd)) {
            mOriginPwd = pwd;
        }
    }

    public void setListener(OnPwdStatusListener listener) {
        this.mListener = listener;
    }

    public void setMode(int mode) {
        // The current selection and mStatus are left unchanged by a mode switch.
        switch (mode) {
        case MODE_MODIFY_VALIDATE:
        case MODE_DISABLE_VALIDATE:
        case MODE_DEMO:
        case MODE_SET_PASSWD:
            mMode= mode;
            break;
            default:mMode = MODE_VALIDATE;
        }
        
    }

    /**
     * Selects the listed nodes in order, e.g. "0,4,8". Non-numeric entries are logged and skipped,
     * and out-of-range indexes are dropped. Before the first layout the node list is empty, so
     * every entry is dropped, and a later size change clears the selection again.
     */
    public void setSelectPwd(String selectMark) {
        mSelectedGestureNodeList.clear();
        if (!TextUtils.isEmpty(selectMark)) {

            String[] indexArray = selectMark.split(SPLIT_SEPERATOR);
            int size = mGestureNodeList.size();
            if (indexArray != null) {
                for (String str : indexArray) {
                    try {
                        int index = Integer.parseInt(str);
                        if (index >= 0 && index < size) {
                            mSelectedGestureNodeList.add(mGestureNodeList
                                    .get(index));
                        }
                    } catch (NumberFormatException ne) {
                        Log.printError(TAG, ne);
                    }
                }
            }
        }
        invalidate();
    }
}
