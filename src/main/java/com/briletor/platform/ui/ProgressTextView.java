/*
 * Draws a rounded progress bar. A layered background drawable fills the padded area, and a filled
 * rounded rectangle on top covers a fraction of its width given by the rate. onSizeChanged fixes
 * the padded bounds and then onRateChange derives the corner radius and the foreground rectangle.
 * setBorrowRate recomputes only once a size is known; before that the stored rate is picked up by
 * the next onSizeChanged. The radius of half the height gives pill-shaped ends and is also pushed
 * into two gradient layers of the background.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.briletor.platform.R;

/**
 * 标的百分比显示样式。
 */
public class ProgressTextView extends View {
    /**
     * Fraction of the padded width to fill, meant to be 0 to 1; it is not clamped, so 1.5 draws
     * the bar past the background's right edge.
     */
    private float mRate;
    private Paint mPaint;
    private Drawable mBackGroundDrawable;
    private int mBackColor, mForeGroundColor;
    private RectF mProgressBounds = new RectF();
    private float mRoundRadius;
    private RectF mBackgroundBounds = new RectF();
    /**
     * Looked up by layer id in init. They stay null unless the background is a LayerDrawable whose
     * layers are GradientDrawables, and then keep their own corner radius.
     */
    private GradientDrawable mFirst, mSecond;

    public ProgressTextView(Context context) {
        super(context);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init();
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    /**
     * 设置比率。<br/>
     * 0<=rate<=1 所有的数据都在0,1之间。
     */
    public void setBorrowRate(float rate) {
        mRate = rate;
        // Bounds are empty until the first size change, so the rate is only stored here and
        // applied later in onSizeChanged.
        if (!mBackgroundBounds.isEmpty()) {
            onRateChange();
            invalidate();
        }
    }

    private void init() {
        Resources res = getResources();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mBackColor = res.getColor(R.color.product_borrow_background_color);
        mForeGroundColor = res.getColor(R.color.product_borrow_foreground_color);
        mBackGroundDrawable = getResources().getDrawable(R.drawable.borrow_item_progress_background);
        if (mBackGroundDrawable instanceof LayerDrawable) {
            Drawable drawable = ((LayerDrawable) mBackGroundDrawable).findDrawableByLayerId(R.id.progress_text_first);
            if (drawable instanceof GradientDrawable) {
                mFirst = (GradientDrawable) drawable;
            }
            drawable = ((LayerDrawable) mBackGroundDrawable).findDrawableByLayerId(R.id.progress_text_second);
            if (drawable instanceof GradientDrawable) {
                mSecond = (GradientDrawable) drawable;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(mBackColor);
        mBackGroundDrawable.draw(canvas);
        mPaint.setColor(mForeGroundColor);
        // With width 200, height 20, no padding and rate 0.25, this fills 0..50 horizontally with
        // radius 10.
        canvas.drawRoundRect(mProgressBounds, mRoundRadius, mRoundRadius, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by padding on all sides; the background drawable and the bar both live inside this
        // rectangle.
        mBackgroundBounds.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
        mBackGroundDrawable.setBounds((int) mBackgroundBounds.left, (int) mBackgroundBounds.top,
                (int) mBackgroundBounds.right, (int) mBackgroundBounds.bottom);
        onRateChange();
    }

    private void onRateChange() {
        // Half the height makes the ends semicircles; height 20 gives radius 10.
        mRoundRadius = mBackgroundBounds.height() / 2.0f;
        if (mFirst != null) {
            mFirst.setCornerRadius(mRoundRadius);
        }
        if (mSecond != null) {
            mSecond.setCornerRadius(mRoundRadius);
        }
        // The right edge is left padding plus width times rate: padding 8, width 100, rate 0.4
        // gives 8 to 48.
        mProgressBounds.set(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + (mBackgroundBounds.width() * mRate), getPaddingTop() + mBackgroundBounds.height());
    }
}
