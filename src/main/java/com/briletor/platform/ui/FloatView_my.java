/*
 * A floating view bound to String data whose applyData ignores its argument.
 */
package com.briletor.platform.ui;

import android.content.Context;

/**
 * 测试用悬浮按钮， 可根据具体业务需求来扩展
 */
public class FloatView_my extends AbsDraggedFloatView<String> {

    public FloatView_my(Context activity) {
        super(activity);
    }

    @Override
    public void applyData(String t) {

    }
}
