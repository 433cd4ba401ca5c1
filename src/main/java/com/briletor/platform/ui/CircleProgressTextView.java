/*
 * Draws a ring progress indicator behind two lines of centered text: a thin outer ring, an inner
 * background ring, and a foreground arc whose length follows the progress rate. Every constructor
 * runs init, which loads the stroke width, the colors and the inner-to-outer inset from resources.
 * onSizeChanged turns the view size into the two oval bounds. onDraw reuses one Paint and restyles
 * it before each ring. The text comes from generateAndSetText, which formats the inherited first
 * and second line strings with ColorSizeSpan.
 */
package com.briletor.platform.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.briletor.platform.R;

/**
 * 带进度条的圆
 */
public class CircleProgressTextView extends MutilSpannedTextView {

    // 内、外圆的边框
    private RectF mInnerBounds = new RectF(), mOuterBounds = new RectF();

    // 线条
    private Paint mPaint;

    // 内外圆的线宽
    private float mInnerStokeWidth, mOuterStokeWidth = 1f;

    // 内圆线条颜色
    private int mBackColor;

    // 外圆线条颜色
    private int mOuterLineColor;

    // 前景色
    private int mForeGroundColor;

    // 投资前景色
    private int mTenderColor;

    // 进度
    private float mRate;

    // 内、外圆尺寸之差的一半
    private float mInnerOutterDelta = 0f;

    public CircleProgressTextView(Context context) {
        super(context);
        init();
    }

    public CircleProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CircleProgressTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * 设置进度
     */
    public void setProgress(float rate) {
        // A rate of 1 gives a full circle in onDraw. The value is only read at the next onDraw,
        // because this method does not request a redraw itself.
        mRate = rate;
    }

    /**
     * 数字加粗显示，%缩小为一半
     */
    @Override
    public void generateAndSetText() {
        // Formatting happens only when both lines are non-empty and the first line contains a
        // percent sign; otherwise the current text is left unchanged. For a first line of 12.5%,
        // the digits 12.5 are bold at mFirstSize, the percent sign is half that size, and the
        // second line follows after a newline.
        if (!TextUtils.isEmpty(mFirstLineString)
                && !TextUtils.isEmpty(mSecondLineString)) {
            String oriString = mFirstLineString.toString();
            int pos = oriString.indexOf("%");
            if (pos != -1) {
                String numberPart = oriString.substring(0, pos);
                SpannableStringBuilder ss = new SpannableStringBuilder();
                ss.append(numberPart);
                ColorSizeSpan numberSize = new ColorSizeSpan(mFirstSize, mFirstColor, true);
                // The number span covers exactly the characters appended so far, so it has to be
                // set before the percent sign is appended.
                ss.setSpan(numberSize, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.append("%");
                ColorSizeSpan pSize = new ColorSizeSpan(mFirstSize / 2, mFirstColor, false);
                ss.setSpan(pSize, ss.length() - 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.append("\n");
                if (!TextUtils.isEmpty(mSecondLineString)) {
                    int pos1 = ss.length();
                    ss.append(mSecondLineString);
                    ColorSizeSpan spanSecond = new ColorSizeSpan(mSecondSize, mSecondColor, false);
                    ss.setSpan(spanSecond, pos1, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                setText(ss);
            }
        }
    }

    private void init() {
        // Centering keeps the two text lines inside the rings drawn in onDraw.
        setGravity(Gravity.CENTER);
        Resources res = getResources();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mInnerStokeWidth = res.getDimension(R.dimen.mainpage_borrow_ring_stoke_width);
        mOuterLineColor = res.getColor(R.color.devider_line_color);
        // Half the size difference between the outer and inner ring dimensions, used as the extra
        // inset of the inner ring on each side so both rings share one center.
        mInnerOutterDelta = (res.getDimension(R.dimen.mainpage_ring_size_outer) - res.getDimension(R.dimen.mainpage_ring_size_inner)) / 2f;
        mBackColor = res.getColor(R.color.mainpage_borrow_background_color);
        mTenderColor = getResources().getColor(R.color.product_borrow_foreground_color);
        // The progress arc is drawn in the same color as mTenderColor.
        mForeGroundColor = mTenderColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The shared Paint is restyled before each ring because both rings and the arc draw with
        // it.
        styledPaintToOuter();
        canvas.drawOval(mOuterBounds, mPaint);
        styledPaintToInner();
        canvas.drawOval(mInnerBounds, mPaint);
        mPaint.setColor(mForeGroundColor);
        // The arc is centered on the top of the ring, which is 270 degrees in canvas angles. For a
        // rate of 0.5, delta is 90, so the arc starts at 180 and sweeps 180 degrees across the
        // upper half. A rate of 1 sweeps the full 360, still with the inner stroke width.
        float delta = mRate * 180;
        canvas.drawArc(mInnerBounds, (270 - delta), 2 * delta, false, mPaint);
    }

    private void styledPaintToOuter() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mOuterStokeWidth);
        mPaint.setColor(mOuterLineColor);
    }

    private void styledPaintToInner() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mInnerStokeWidth);
        mPaint.setColor(mBackColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each oval is inset by the padding plus its stroke width. The inner one is also inset by
        // mInnerOutterDelta, so it sits inside the outer ring.
        mInnerBounds.set(getPaddingLeft() + mInnerStokeWidth + mInnerOutterDelta, getPaddingTop() + mInnerStokeWidth + mInnerOutterDelta,
                w - getPaddingRight() - mInnerStokeWidth - mInnerOutterDelta, h - getPaddingBottom() - mInnerStokeWidth - mInnerOutterDelta);
        mOuterBounds.set(getPaddingLeft() + mOuterStokeWidth, getPaddingTop() + mOuterStokeWidth,
                w - getPaddingRight() - mOuterStokeWidth, h - getPaddingBottom() - mOuterStokeWidth);
    }
}
