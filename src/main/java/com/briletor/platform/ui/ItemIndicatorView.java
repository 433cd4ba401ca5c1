/*
 * Draws a horizontal row of filled dots, one for each item the BannerLayout passed to setBanner
 * reports, with the dot at the selected index red and the rest white. The view's size comes from
 * two dimension resources. setBanner must be called before the first measure or draw, because both
 * read the parent's item count.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.briletor.platform.R;

public class ItemIndicatorView extends ImageView {

    private int mItemWidth;
    private int mHeight;

    private Paint mPaint;
    private BannerLayout parent;

    private int mSelectedIndex;

    public ItemIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setBanner(BannerLayout parent) {
        this.parent = parent;
    }

    public void setSelectIndex(int select) {
        mSelectedIndex = select;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDecorate(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored: for example, five items at a 20 px item width give a 100
        // px wide view.
        setMeasuredDimension(mItemWidth * parent.getItemCount(), mHeight);
    }

    private void drawDecorate(Canvas canvas) {
        int count = parent.getItemCount();
        int w = mItemWidth;
        // The radius is a quarter of the slot, so each dot spans half its slot and is centred at w
        // * i + w / 2 (slot 2 at 20 px gives x = 50).
        int r = w / 4;
        int h = getHeight() / 2;
        // Keeps the index within 0..count-1; with no items it ends at 0, and the loop draws
        // nothing.
        clamSelectIndex();
        for (int i = 0; i < count; i++) {
            if (i == mSelectedIndex) {
                // The shared paint turns red only for the selected dot and goes back to white
                // right after it, so the dots that follow stay white.
                mPaint.setColor(Color.RED);
            }
            canvas.drawCircle(w * i + w / 2, h, r, mPaint);
            if (i == mSelectedIndex) {
                mPaint.setColor(Color.WHITE);
            }
        }
    }

    private void clamSelectIndex() {
        if (mSelectedIndex >= parent.getItemCount())
            mSelectedIndex = parent.getItemCount() - 1;
        if (mSelectedIndex < 0)
            mSelectedIndex = 0;
    }

    private void init() {
        initPaint();
        initParams();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    private void initParams() {
        mItemWidth = getResources().getDimensionPixelSize(R.dimen.banner_indicator_item_width);
        mHeight = getResources().getDimensionPixelSize(R.dimen.banner_indicator_height);
    }


}
