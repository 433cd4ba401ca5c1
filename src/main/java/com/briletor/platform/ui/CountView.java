/*
 * Text view that counts an integer up from 0 with a decelerating one-second animation, then shows
 * a caller-supplied final text.
 */
package com.briletor.platform.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * 数字从0逐渐增加到目标值的TextView。
 */
public class CountView extends TextView {

    public static final int COUNT_ANIMATION_DURATION = 1000; // ms

    private ValueAnimator mAnimator;

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 在 target 上把整数从0数到 number，结束后显示 finalText。
     * 
     * @param number 数到的整数，不大于0时直接显示 finalText
     * @param finalText 动画结束后显示的文字（通常是格式化好的 number，如"1,234.56"）
     * @param target 显示数字的视图
     */
    public void showNumberWithAnimation(int number, final String finalText, final CountView target) {
        // Cancelling a running count fires its end listener, so the earlier target first gets its
        // own final text.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (number <= 0) {
            target.setText(finalText);
            return;
        }
        // The animator belongs to this view but writes to target, which may be a different
        // CountView.
        mAnimator = ValueAnimator.ofInt(0, number);
        mAnimator.setDuration(COUNT_ANIMATION_DURATION);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Intermediate frames show the plain integer; only the end shows the formatted
                // text.
                target.setText(String.valueOf(animation.getAnimatedValue()));
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setText(finalText);
            }
        });
        mAnimator.start();
    }
}
