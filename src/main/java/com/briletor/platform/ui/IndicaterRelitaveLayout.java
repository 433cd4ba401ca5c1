/*
 * Stacks status rows vertically: addItem inflates each one and places it below the previous one.
 * The layout draws an on or off icon at the left padding beside each row and joins consecutive
 * icons with lines. onLayout computes each icon's rectangle from the child's top, height and
 * selected state and caches it in mIndicaterInfoList; onDraw only replays that list. The list is
 * rebuilt when the layout's bounds change or when addItem has set mItemsChanged.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briletor.platform.R;

import java.util.ArrayList;
import java.util.List;

public class IndicaterRelitaveLayout extends RelativeLayout {

    /**
     * The intrinsic size of the on or off icon, chosen per row, sets the size of that row's icon
     * rectangle.
     */
    private Drawable mIndicaterOn;

    private Drawable mIndicaterOff;

    private Paint mPaint;

    /**
     * Icon rectangles in child order; only visible children with a non-zero height get one.
     */
    private List<IndicaterInfo> mIndicaterInfoList = new ArrayList<IndicaterInfo>();

    /**
     * Set by addItem, so the next onLayout rebuilds the icons even if this layout's own bounds are
     * unchanged.
     */
    private boolean mItemsChanged;

    public IndicaterRelitaveLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public IndicaterRelitaveLayout(Context context, AttributeSet attrs,
            int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public IndicaterRelitaveLayout(Context context) {
        this(context, null);
    }

    public IndicaterRelitaveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // A view group skips onDraw unless told otherwise, and the icons are drawn there.
        setWillNotDraw(false);
        mPaint = new Paint();
        Resources res = getResources();
        mIndicaterOn = res.getDrawable(R.drawable.relitave_indicater_on);
        mIndicaterOff = res.getDrawable(R.drawable.relitave_indicater_off);
        // This paint colours the connector lines between icons.
        mPaint.setColor(res
                .getColor(R.color.broker_customer_detail_indicater_devider_color));
        mPaint.setTextSize(res
                .getDimension(R.dimen.broker_customer_detail_indicater_devider_width));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lastX = -1;
        int lastY = -1;
        // Each line runs from the previous icon's bottom centre to this icon's top centre; -1
        // marks that there is no previous icon yet.
        for (IndicaterInfo info : mIndicaterInfoList) {
            Drawable drawable = info.isSelect ? mIndicaterOn : mIndicaterOff;
            drawable.setBounds(info.coordinates[0], info.coordinates[1],
                    info.coordinates[2], info.coordinates[3]);
            drawable.draw(canvas);
            int currentX = (info.coordinates[0] + info.coordinates[2]) / 2;

            if (lastX != -1) {
                canvas.drawLine(lastX, lastY, currentX, info.coordinates[1],
                        mPaint);
            }
            lastX = currentX;
            lastY = info.coordinates[3];

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Icon bounds are cached and recomputed only when this layout's bounds or items change.
        if (changed || mItemsChanged) {
            mItemsChanged = false;
            mIndicaterInfoList.clear();
            int count = getChildCount();
            int iconOnHeight = mIndicaterOn.getIntrinsicHeight();
            int iconOnWidth = mIndicaterOn.getIntrinsicWidth();
            int iconOffHeight = mIndicaterOff.getIntrinsicHeight();
            int iconOffWidth = mIndicaterOff.getIntrinsicWidth();

            for (int i = 0; i < count; i++) {

                View child = getChildAt(i);
                int childHeight = child.getHeight();
                if (child != null && child.getVisibility() != GONE
                        && childHeight > 0) {
                    
                    // The selected state is sampled here, so a later change to a child's selection
                    // shows only after the next rebuild.
                    boolean isSelect = child.isSelected();
                    int h = isSelect ? iconOnHeight : iconOffHeight;
                    int w = isSelect ? iconOnWidth : iconOffWidth;
                    // The icon is centred horizontally in a square as wide as the child is tall,
                    // starting at the left padding, and centred vertically within the child; e.g.
                    // padding 16, child top 100, height 80 and a 24 × 24 icon give (44, 128, 68,
                    // 152).
                    mIndicaterInfoList.add(new IndicaterInfo(isSelect,
                            new int[] {
                                    getPaddingLeft() + (childHeight - w) / 2,
                                    child.getTop()
                                            + (childHeight - h) / 2,
                                    getPaddingLeft() + (childHeight - w) / 2
                                            + w,
                                    child.getTop()
                                            + (childHeight - h) / 2 + h }));
                }

            }

        }
    }

    /**
     * Inflating with this layout as root attaches the new row at the old child count, and that
     * index is used to find it. The row's id becomes index + 1, so row k (k ≥ 1) is placed BELOW
     * id k, the row added just before it; e.g. the third row, index 2, gets id 3 and sits below id
     * 2.
     */
    public void addItem(boolean isSelect, CharSequence status,
            CharSequence extraInfo) {
        int index = getChildCount();
        LayoutInflater
                .from(getContext())
                .inflate(
                        R.layout.layout_fragment_broker_customer_status_item,
                        this);
        View child = getChildAt(index);
        mItemsChanged = true;
        if (child != null) {
            TextView tvStatus = (TextView) child
                    .findViewById(R.id.broker_customer_status);
            TextView tvExtraInfo = (TextView) child
                    .findViewById(R.id.broker_customer_extra_info);
            // The row and both of its texts share the selected state, and onLayout later reads it
            // from the row to choose the icon.
            child.setSelected(isSelect);
            child.setId(index + 1);
            tvStatus.setSelected(isSelect);

            tvStatus.setText(status);

            tvExtraInfo.setSelected(isSelect);

            tvExtraInfo.setText(extraInfo);

            if (child.getLayoutParams() != null) {
                LayoutParams parmas = (LayoutParams) child.getLayoutParams();
                if (index != 0) {
                    parmas.addRule(RelativeLayout.BELOW, index);
                    parmas.topMargin = getResources()
                            .getDimensionPixelOffset(
                                    R.dimen.broker_customer_detail_indicater_margin);
                } else {
                    parmas.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }
        }

    }

    /**
     * Pairs a row's selected state with the icon rectangle computed for it in onLayout.
     */
    private class IndicaterInfo {
        boolean isSelect;

        int[] coordinates;// left,top,right,bottom

        IndicaterInfo(boolean isSelect, int[] coordinates) {
            this.isSelect = isSelect;
            this.coordinates = coordinates;
        }
    }
}
