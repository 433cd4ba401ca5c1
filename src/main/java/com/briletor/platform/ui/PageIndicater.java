/*
 * Shows a row of item views, one per PageItem, with a line drawn across the top edge; tapping an
 * item makes it the only selected one. addItem asks onCreateItemView for a view. The default view
 * stores its PageItem as the view tag and sends clicks to one shared listener. That listener
 * offers the item to the OnItemSelectedListener first, and moves the highlight through
 * setSelectItem only if the callback returns false. Both setSelectItem overloads read items back
 * from child tags, so selection works only for children that carry their PageItem as tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briletor.platform.R;

/**
 * 页面指示器。一般跟RadioGroup类似。点击一下会有高亮显示，顶部绘制一条分隔线。
 * 如果需要在点击时执行相关的动作，可以设置 OnItemSelectedListener 监听选中事件。
 * 您可以继承PageIndicator，并重写 onCreateItemView 方法。
 */
public class PageIndicater extends LinearLayout {

    /**
     * Paints the top divider line; its colour is set once in init.
     */
    private Paint mPaint;
    private OnItemSelectedListener mItemSelectedListener;
    /**
     * All default item views share this listener; the clicked view's tag must be a PageItem, or
     * the cast throws.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mItemSelectedListener != null) {
                // Returning true consumes the click, so the highlight stays where it was.
                if (mItemSelectedListener.onItemSelected((PageItem) v.getTag(), v.getContext())) {
                    return;
                }
            }
            setSelectItem((PageItem) v.getTag());
        }
    };

    public PageIndicater(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageIndicater(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);
        init();
    }

    public PageIndicater(Context context, AttributeSet attrs, int defstyle, int defstyleres) {
        super(context, attrs, defstyle, defstyleres);
        init();
    }

    /**
     * Every constructor runs this, so the background and divider colour come from resources
     * whatever the XML says about them.
     */
    private void init() {
        Resources res = getResources();
        setBackgroundColor(res.getColor(R.color.page_indicator_background_color));
        mPaint = new Paint();
        mPaint.setColor(res.getColor(R.color.page_indicator_devider_color));
    }

    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        // Width 0 with weight 1 splits the row evenly in horizontal orientation, so four items
        // each get a quarter of the width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        param.weight = 1;
        return param;
    }

    @Override
    public void addView(View child) {
        // Only the one-argument addView is blocked; addItem reaches the parent through the
        // two-argument super.addView, so items must be added through addItem.
        throw new RuntimeException("do not support add view in this container.");
    }

    /**
     * 添加一项。
     */
    public void addItem(PageItem item) {
        if (item != null) {
        	View child=onCreateItemView(item);
        	if (child != null) {
        		// Always applies the weighted params, replacing any params the child view had.
        		super.addView(child, generateDefaultLayoutParams());
        	}
        }
    }

    /**
     * 为每个Item创建对应的视图。
     * 子类如果需要自定义布局，可以重写此方法实现, 记得把你的点击等事件通通添加到这里就可以了。
     * 返回null时该项不会被添加，addItem已经判断过了。
     */
    protected View onCreateItemView(PageItem item) {
        // Inflating with a null parent drops the root's layout params, which addItem replaces
        // anyway; the cast requires the layout root to be a TextView.
        TextView view = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.layout_page_indicater_item, null);
        view.setSelected(false);
        view.setOnClickListener(mOnClickListener);
        view.setTag(item);
        // Puts the icon above the text. setCompoundDrawables draws only within bounds already set,
        // which PageItem.setIcon provides; a later icon change is not copied into this view.
        view.setCompoundDrawables(null, item.getIcon(), null, null);
        view.setText(item.getTitle());
        return view;
    }

    /**
     * 选中的点击事件
     */
    public void setOnItemSelcetedListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    /**
     * 当选中一项
     * 
     * @param item 选中的项
     */
    public void setSelectItem(PageItem item) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            // Compares instances, not ids; passing null or an item that was never added leaves
            // every child unselected.
            if (view.getTag() != item) {
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
        }
    }
    
    /**
     * 选中一项
     * @param itemId 选设置选中项ID
     */
    public void setSelectItem(int itemId){
    	int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View view = getChildAt(i);
            PageItem item=(PageItem) view.getTag();
            // Matches on id, so if several items share an id they are all selected; children
            // without a PageItem tag are deselected.
            if(item!=null && item.getOperationId()==itemId){
            	view.setSelected(true);
            }else{
            	view.setSelected(false);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the line sits above them at y = 0, spanning the full width.
        canvas.drawLine(0, 0, getWidth(), 0, mPaint);
    }

    public static interface OnItemSelectedListener {

        /**
         * 选中某一项时回调。
         * 
         * @param item 当前选中的项
         * @param context 点击事件的上下文
         * @return 是否消耗了点击事件。返回true表明点击已被消耗，不会调用PageIndicator.setSelectItem方法。
         *         返回false,则交由PageIndicator.setSelectItem方法处理。
         */
        boolean onItemSelected(PageItem item, Context context);
    }

    /**
     * Holds a title, an icon and the id that setSelectItem(int) matches; the ITEM_ constants are
     * values that can be used as that id.
     */
    public static class PageItem {
        public static final int ITEM_0=0;
        public static final int ITEM_1=1;
        public static final int ITEM_2=2;
        public static final int ITEM_3=3;
        public static final int ITEM_4=4;
        public static final int ITEM_5=5;
        public static final int ITEM_6=6;
    	
        private String mTitle;
        private Drawable mIcon;
        private int mId;

        public PageItem(String title, Drawable icon, int id) {
            setTitle(title);
            setIcon(icon);
            mId = id;
        }

        public void setTitle(String title) {
            mTitle = title;

        }

        public void setIcon(Drawable icon) {
            mIcon = icon;
            if (mIcon != null) {
                // Bounds set to the intrinsic size let the compound drawable in onCreateItemView
                // render at its natural size; a null icon leaves no drawable above the text.
                mIcon.setBounds(0, 0, mIcon.getIntrinsicWidth(), mIcon.getIntrinsicHeight());
            }
        }

        public String getTitle() {
            return mTitle;
        }

        public Drawable getIcon() {
            return mIcon;
        }

        public int getOperationId() {
            return mId;
        }
    }

}
