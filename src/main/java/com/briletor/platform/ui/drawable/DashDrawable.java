/*
 * Draws one dashed vertical line down the horizontal middle of its bounds. The line uses a stroke
 * paint set up once in the constructor, in the given color, with a DashPathEffect of 10 units on
 * and 10 units off.
 */
package com.briletor.platform.ui.drawable;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

/**
 * Draw the dash on the canvas.
 * ShapeDrawable
 */
public class DashDrawable extends ShapeDrawable {

    /*package*/ Paint mPaint;

    public DashDrawable(int dashColor) {
        super();
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(dashColor);
        /**
         *设置paint的style为STROKE：空心的
         */
        this.mPaint.setStyle(Paint.Style.STROKE);
        /**
         *设置paint的 pathEffect 为 DashPathEffect
         */
        PathEffect effects = new DashPathEffect(new float[]{10,10},0);
        this.mPaint.setPathEffect(effects);

    }

    @Override
    public void draw(Canvas canvas) {
        // The x coordinate is an integer midpoint, so odd widths round down: bounds from 0 to 101
        // give x = 50.
        Rect r = getBounds();//getBounds()返回用于限制绘制的边界
        //r.left,r.top,r.right,r.bottom为drawable的坐标。
        canvas.drawLine((r.left+r.right)/2, r.top, (r.left+r.right)/2, r.bottom, mPaint);

    }

}//Class_DashDrawable_End
