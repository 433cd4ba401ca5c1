/*
 * An ImageView subclass that adds nothing; its constructor only passes the context on.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * 悬浮窗口里显示的图片（红包入口），由 HanXinWealthyActivity.createView 加到窗口上。
 */
public class FloatView extends ImageView {

    public FloatView(Context context) {
        super(context);
    }
}
