/*
 * Fills its bounds with a background color and draws a square grid over it. Lines at even
 * multiples of mDashWidth are drawn at full alpha, and lines at odd multiples are drawn at alpha
 * 100. The point buffer mPoints is sized in onBoundsChange, or on the first draw if it is still
 * null. Each of the four passes overwrites every slot of the buffer before handing it to
 * drawLines.
 */
package com.briletor.platform.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

public class GridLineDrawable extends ShapeDrawable {
    final private int mDashWidth;
    private Paint mPaint = new Paint();
    private int mBackGroundColor;
    private float[] mPoints;

    public GridLineDrawable(int backGroundColor, int gridLineColor, int dashwidth) {
        super();
        mDashWidth = dashwidth;
        mBackGroundColor = backGroundColor;
        mPaint.setColor(gridLineColor);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(10);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawColor(mBackGroundColor);
        Rect r = getBounds();
        int pos = r.top;
        // The line count per pass is the longer side divided by twice the spacing. For example,
        // 200x100 bounds with dashwidth 10 give 200/10/2 = 10 lines, or 40 floats. A dashwidth of
        // 0 makes this integer division throw ArithmeticException.
        int count = (r.height()>r.width()?r.height():r.width())/mDashWidth/2;
        if(mPoints == null) {
            mPoints = new float[count*4];
        }

        // Alpha is set back to 255 because the previous draw left the shared paint at 100.
        mPaint.setAlpha(255);
        // Each line takes four floats (x0, y0, x1, y1). Horizontal lines start at r.top and step
        // by 2*mDashWidth, so with dashwidth 10 they fall at y = top, top+20 and so on.
        for(int i = 0; i < count*4; i+=4) {    //横线
            mPoints[i] = r.left;
            mPoints[i+1] = pos;
            mPoints[i+2] = r.right;
            mPoints[i+3] = pos;
            pos += mDashWidth*2;
        }
        canvas.drawLines(mPoints, mPaint);	//绘制横线

        pos = r.left;
        for(int i = 0; i < count*4; i+=4) {    //竖线
            mPoints[i+2] = pos;
            mPoints[i] = pos;
            mPoints[i+1] = r.top;
            mPoints[i+3] = r.bottom;
            pos += mDashWidth*2;
        }
        canvas.drawLines(mPoints, mPaint);	//绘制竖线

        // The faint set starts mDashWidth past the edge, so each faint line sits halfway between
        // two full-alpha lines.
        mPaint.setAlpha(100);
        pos = r.left+mDashWidth;
        for(int i = 0; i < count*4; i+=4) {
            mPoints[i+2] = pos;
            mPoints[i] = pos;
            mPoints[i+1] = r.top;
            mPoints[i+3] = r.bottom;
            pos += mDashWidth * 2;
        }
        canvas.drawLines(mPoints, mPaint);

        pos = r.top+mDashWidth;
        for(int i = 0; i < count*4; i+=4) {
            mPoints[i] = r.left;
            mPoints[i+1] = pos;
            mPoints[i+2] = r.right;
            mPoints[i+3] = pos;
            pos += mDashWidth*2;
        }
        canvas.drawLines(mPoints, mPaint);

    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        if(bounds != null ) {
            // Uses the same count formula as draw, so the buffer length matches the lines each
            // pass writes for the new bounds.
            int count = (bounds.height()>bounds.width()?bounds.height():bounds.width())/mDashWidth/2;
            mPoints = new float[count*4];
        }
    }
}
