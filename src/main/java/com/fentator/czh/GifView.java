/*
 * Only the two-argument constructor is defined, so the view can be inflated from layout XML but
 * not created from a Context alone.
 */
package com.fentator.czh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * GIF动画视图的类型。CommonOperationActivity 只声明了这个类型的字段，从不创建它，
 * 所以这里只有类型本身，不解码也不绘制GIF。
 */
public class GifView extends View {

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
