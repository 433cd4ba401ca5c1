/*
 * Combines two char sequences into a single text, each with its own colour and size through a
 * ColorSizeSpan. When line splitting is on, a newline separates them and each is ellipsized to the
 * view width. If the width is not yet known, building waits for the next layout pass. The setters
 * only store values, so generateAndSetText must be called afterward to apply them. The initial
 * values come from styled attributes in the constructor.
 */
package com.briletor.platform.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.briletor.platform.R;

public class MutilSpannedTextView extends TextView {
    protected int mFirstColor;
    protected int mSecondColor;
    protected int mFirstSize;
    protected int mSecondSize;
    protected boolean mSplitLine = true;

    protected CharSequence mFirstLineString;
    protected CharSequence mSecondLineString;


    private boolean mLazySetText = false;
    Rect mTempRect = new Rect();
    
    public int getmFirstColor() {
        return mFirstColor;
    }

    public int getmSecondColor() {
        return mSecondColor;
    }

    public int getmFirstSize() {
        return mFirstSize;
    }

    public int getmSecondSize() {
        return mSecondSize;
    }

    public MutilSpannedTextView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public MutilSpannedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public MutilSpannedTextView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        init(context, attrs, defStyleAttrs, 0);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MutilSpannedTextView (Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Storing a value here does not redraw; call generateAndSetText to rebuild the text.
     */
    public void setFirstColor(int color) {
        mFirstColor = color;
    }
    
    public void setSecondColor(int color) {
        mSecondColor = color;
    }
    
    public void setFirstSize(int size) {
        mFirstSize = size;
    }
    
    public void setSecondCoSize(int size) {
        mSecondSize = size;
    }
    
    public void setFirstCharSequence(CharSequence charSequence) {
        mFirstLineString = charSequence;
    }
    
    public void setSecondCharSequence(CharSequence charSequence) {
        mSecondLineString = charSequence;
    }

    public void generateAndSetText() {

        int width = getWidth();
        // Uses a fixed layout width before the first layout; MATCH_PARENT and WRAP_CONTENT are
        // negative, so they fall through to the deferred path.
        if (width <= 0 && getLayoutParams() != null) {
            width = getLayoutParams().width;
        }
        // without a known width, wait for layout before splitting lines
        if (width <= 0 && mSplitLine) {
            // The flag makes onLayout call this method again once a width exists. Without
            // splitting, the text is built at once with no ellipsizing.
            mLazySetText = true;
            return;
        }
        SpannableStringBuilder ssbuilder = new SpannableStringBuilder();
        TextPaint paint = getPaint();
        // Minimum height accumulates: with splitting it is the sum of both sizes (40 and 30 give
        // 70); without it, the larger one (40).
        int size = 0;
        // ellipsize measures with the shared paint, so its size is changed per line and restored
        // before setText.
        float origion = paint.getTextSize();
        if (!TextUtils.isEmpty(mFirstLineString)) {
            size += mFirstSize;
            CharSequence firstLine = mFirstLineString;
            if (mSplitLine) {
                paint.setTextSize(mFirstSize);
                // The ellipsized text is kept apart from the stored sequence, so later rebuilds and
                // getDesiredWidth see the full text.
                firstLine = TextUtils.ellipsize(mFirstLineString, paint, width, TextUtils.TruncateAt.END);
            }
            ssbuilder.append(firstLine);
            ssbuilder.setSpan(new ColorSizeSpan(mFirstSize, false, mFirstColor), 0, firstLine.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (!TextUtils.isEmpty(mSecondLineString)) {
            if (mSplitLine) {
                size += mSecondSize;
                ssbuilder.append("\n");
            }
            // The second span starts after the newline, so the separator takes neither line's
            // style.
            int start = ssbuilder.length();

            CharSequence secondLine = mSecondLineString;
            if (mSplitLine) {
                paint.setTextSize(mSecondSize);
                secondLine = TextUtils.ellipsize(mSecondLineString, paint, width, TextUtils.TruncateAt.END);
            }
            ssbuilder.append(secondLine);
            ssbuilder.setSpan(new ColorSizeSpan(mSecondSize, false, mSecondColor), start, ssbuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            if (size < mSecondSize) {
                size = mSecondSize;
            }
        }
        
        // The computed sizes are pixel offsets, so the minimum height is in pixels too.
        setMinHeight(size);
        
        paint.setTextSize(origion);

        setText(ssbuilder);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        final Resources.Theme theme = context.getTheme();
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MutilSpannedTextView, defStyleAttr, defStyleRes);

        int defaultColor  = Color.BLACK;
        // Colour and size defaults come from the TextView's own attributes, so unset custom
        // attributes keep the normal appearance.
        if (getTextColors() != null) {
            defaultColor = getTextColors().getDefaultColor();
        }
        int defaultSize = (int) getTextSize();

        // Indices 0 to 6 follow the attribute order of the MutilSpannedTextView styleable.
        mFirstColor = a.getColor(0, defaultColor);
        mSecondColor = a.getColor(1, defaultColor);
        mFirstSize = a.getDimensionPixelOffset(2, defaultSize);
        mSecondSize = a.getDimensionPixelOffset(3, defaultSize);
        mSplitLine = a.getBoolean(4, true);

        setFirstCharSequence(a.getText(5));
        setSecondCharSequence(a.getText(6));

        // Runs during construction, normally before any width exists, so with splitting on this
        // usually only sets the deferred flag.
        generateAndSetText();

        a.recycle();

        // Padding is zeroed after the text is built, overriding any padding from XML.
        setPadding(0, 0, 0, 0);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // The flag is cleared before rebuilding, so the text is rebuilt once per deferral and not
        // on every layout.
        if (mLazySetText) {
            mLazySetText = false;
            generateAndSetText();
        }

    }

    /**
     * Measures the full, unellipsized strings at their own sizes. Widths of 120 and 80 give 130
     * when split (the larger plus 10) and 210 on one line (the sum plus 10).
     */
    public float getDesiredWidth() {

        TextPaint paint = getPaint();
        float first = 0;
        float second = 0;

        float origion = paint.getTextSize();
        if (!TextUtils.isEmpty(mFirstLineString)) {
            paint.setTextSize(mFirstSize);
            first += paint.measureText(mFirstLineString.toString());

        }

        if (!TextUtils.isEmpty(mSecondLineString)) {
            paint.setTextSize(mSecondSize);
            second += paint.measureText(mSecondLineString.toString());
        }

        paint.setTextSize(origion);

        float width;
        if (mSplitLine) {
            width = first >= second ? first : second;
            width += 10;
        } else {
            width = first + second + 10;
        }
        return width;
    }

}
