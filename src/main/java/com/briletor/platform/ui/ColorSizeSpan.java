/*
 * A text span that sets an absolute text size together with a fixed text color and a choice
 * between the bold and the normal default typeface. It can be written to a Parcel and read back,
 * with the color and the bold flag stored after the base size fields.
 */
package com.briletor.platform.ui;

import android.graphics.Typeface;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;

public class ColorSizeSpan extends AbsoluteSizeSpan {

    private final int mColor;

    private boolean mIsBold;

    public ColorSizeSpan(int size, boolean dip, int color) {
        super(size, dip);
        mColor = color;
    }

    public ColorSizeSpan(int size, int color, boolean isBold) {
        // The size here is in pixels, because dip is passed as false.
        super(size, false);
        mColor = color;
        mIsBold = isBold;
    }

    public ColorSizeSpan(Parcel src) {
        super(src);
        mColor = src.readInt();
        // Reads in the same order writeToParcel writes: base fields, then color, then the bold
        // flag.
        mIsBold = src.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mColor);
        dest.writeInt(mIsBold ? 1 : 0);
    }

    public int getForegroundColor() {
        return mColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setColor(mColor);
        if(mIsBold) {
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            ds.setTypeface(Typeface.DEFAULT);
        }
    }
}
