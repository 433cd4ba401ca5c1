/*
 * Builds its tabs like PagerTabIndicator, but from its own layout, and shows a message count on
 * the last page's tab. setViewPager(view, messageCount) stores the pager and the count before the
 * parent's setViewPager rebuilds the tabs, because onCreateTabView reads both during that rebuild.
 */
package com.briletor.platform.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.briletor.platform.R;

/**
 * 消息页的标签栏：与 PagerTabIndicator 相同，另外在最后一个标签（我的消息）的标题旁显示消息数。
 */
public class PagerTabIndicator_message extends PagerTabIndicator {

    private ViewPager mPager;
    private String mMessageCount;

    /**
     * This is the only constructor, so the view is created from layout XML.
     */
    public PagerTabIndicator_message(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 绑定ViewPager并建立标签。
     * 
     * @param view ViewPager
     * @param messageCount 最后一个标签上显示的消息数；为空或"0"时不显示
     */
    public void setViewPager(ViewPager view, String messageCount) {
        mPager = view;
        // The count is read only while tabs are built, so showing a new count takes another call
        // to this method.
        mMessageCount = messageCount;
        setViewPager(view);
    }

    @Override
    public View onCreateTabView(Context context, int position, CharSequence pageTitle, int iconResId) {
        View tab = LayoutInflater.from(context).inflate(R.layout.layout_product_page_tab_item_message, this, false);
        Resources res = context.getResources();
        TextView title = (TextView) tab.findViewById(R.id.tv_tile_message);
        // The indicator selects the whole tab, and a selected ViewGroup selects its children.
        title.setTextColor(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[0] },
                new int[] { res.getColor(R.color.product_indicator_color), res.getColor(R.color.product_pager_tab_text_color) }));
        title.setText(pageTitle);

        TextView count = (TextView) tab.findViewById(R.id.tv_num_message);
        // Compares the position with the adapter's page count: with 3 pages only position 2
        // qualifies. With no stored pager, no tab shows a count.
        boolean isLast = mPager != null && position == mPager.getAdapter().getCount() - 1;
        // Null, empty and "0" all hide the count; any other text, such as "12", is shown as given.
        if (isLast && !TextUtils.isEmpty(mMessageCount) && !"0".equals(mMessageCount)) {
            count.setText(mMessageCount);
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
        return tab;
    }
}
