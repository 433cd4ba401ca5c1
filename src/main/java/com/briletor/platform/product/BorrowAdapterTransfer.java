/*
 * Backs a list view with rows for transfer listings, taken from a list of ListsEntity. getView
 * inflates a row only when no recycled view is given, caches its text views in a BorrowViewHolder
 * stored as the view's tag, and then bindView writes the entity's days, title, minimum purchase
 * and cost into them. setType picks one of two modes, 1 or 0, which the protected helpers use to
 * choose a type drawable and tip text. getBorrowLevelDrawable instead picks a label from a
 * Borrow's level.
 */
package com.briletor.platform.product;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.model.Borrow;
import com.briletor.platform.model.TransferEntity.ResultEntity.ListsEntity;
import com.briletor.platform.ui.ProgressTextView;

import java.text.DecimalFormat;
import java.util.List;

public class BorrowAdapterTransfer extends BaseAdapter {
    /**
     * A "%" in the pattern makes DecimalFormat multiply by 100 before formatting, so 0.085 becomes
     * "8.50%" and 0.12345 becomes "12.345%".
     */
    protected DecimalFormat mFormat = new DecimalFormat("#0.00#%");
    /**
     * Groups thousands and drops decimals, so 12345.6 becomes "12,346".
     */
    protected DecimalFormat mAllFormat = new DecimalFormat(",###");
    private List<ListsEntity> mBorrows;
    /**
     * Holds only 0 or 1, because setType maps every other value to 0.
     */
    private int mType = 0;

    public BorrowAdapterTransfer(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and notifies, so the list view asks again for getCount and getView.
     */
    public void setBorrows(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    public List<ListsEntity> getBorrows() {
        return mBorrows;
    }

    /**
     * Only 1 is kept as given; 2, negative numbers and any other value fall to the default case
     * and become 0.
     */
    public void setType(int type) {
        switch (type) {
            case 1:
                mType = type;
                break;
            default:
                mType = 0;
        }
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter built with null shows an empty list and
        // no row is ever requested.
        return mBorrows != null ? mBorrows.size() : 0;
    }

    @Override
    public ListsEntity getItem(int position) {
        // A null list or a position outside 0..size-1 gives null instead of throwing.
        return mBorrows != null && position < mBorrows.size() && position >= 0 ? mBorrows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the same entity gets a different id when rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BorrowViewHolder viewHolder;
        // Inflating and looking up views happens once per row view; later calls reuse the holder
        // from the tag and skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.layout_borrow_item_transferlist, null);
            viewHolder = new BorrowViewHolder();
            viewHolder.borrowDeadline = (TextView) convertView.findViewById(R.id.borrow_deadline);
            viewHolder.borrowRatePerYear = (TextView) convertView.findViewById(R.id.borrow_rate_per_year);
            viewHolder.Additional = (TextView) convertView.findViewById(R.id.borrow_rate_Additional_item);
            viewHolder.borrowName = (TextView) convertView.findViewById(R.id.borrow_name);
            viewHolder.borrowRemain = (TextView) convertView.findViewById(R.id.borrow_remain);
            viewHolder.borrowStatusLabel = (TextView) convertView.findViewById(R.id.borrow_status_label);
            viewHolder.tv_transfer = (TextView) convertView.findViewById(R.id.tv_transfer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BorrowViewHolder) convertView.getTag();
        }
        // Reads the list directly rather than through getItem, so it depends on the list view only
        // asking for positions below getCount().
        bindView(viewHolder, mBorrows.get(position));
        return convertView;
    }

    /**
     * For example, transferDays 30, buyAmount 100 and cost 8.5 show as "30天", "100元起投" and "8.5%".
     * The cost is appended as is, not run through mFormat, so it must already be a percent number.
     */
    private void bindView(BorrowViewHolder viewHolder, ListsEntity borrow) {
        Resources res = viewHolder.borrowDeadline.getResources();
        viewHolder.borrowDeadline.setText(String.valueOf(borrow.getTransferDays()+"天"));
        viewHolder.borrowName.setText(borrow.getBorrowInfoTitle());
        viewHolder.borrowRemain.setText(borrow.getBuyAmount() + "元起投");
        // Set on every bind, so a recycled row always shows the transfer marker.
        viewHolder.tv_transfer.setVisibility(View.VISIBLE);
        viewHolder.borrowRatePerYear.setText(borrow.getCost()+ "%");
    }

    /**
     * Mode 1 gives the student drawable; mode 0 gives the sakura drawable.
     */
    protected Drawable getBorrowTypeDrawable(Resources res) {
        Drawable result;
        switch (mType) {
            case 1:
                result = res.getDrawable(R.drawable.borrow_type_student);
                break;
            default:
                result = res.getDrawable(R.drawable.borrow_type_sakura);

        }
        return result;
    }

    /**
     * Mode 1 gives the consumer tip string; mode 0 gives the normal one.
     */
    protected CharSequence getBorrowTypeTips(Resources res) {
        CharSequence result;
        switch (mType) {
            case 1:
                result = res.getString(R.string.main_page_borrow_tips_consumer);
                break;
            default:
                result = res.getString(R.string.main_page_borrow_tips_normal);

        }
        return result;
    }


    /**
     * Level 1 maps to the newer label and level 2 to the golden VIP label. Any other level, or a
     * null borrow, returns null.
     */
    protected Drawable getBorrowLevelDrawable(Borrow borrow, Resources res) {
        if (borrow == null) {
            return null;
        }
        Drawable result = null;
        switch (borrow.level) {
            case 1:
                result = res.getDrawable(R.drawable.borrow_label_newer);
                break;
            case 2:
                result = res.getDrawable(R.drawable.borrow_label_vip_golden);
                break;
        }
        return result;
    }

    protected static class BorrowViewHolder {
        TextView borrowDeadline;
        TextView borrowRatePerYear;
        TextView Additional;
        TextView borrowName;
        TextView borrowAmountInAll;
        TextView borrowAmountFinish;
        TextView borrowRemain;
        TextView borrowStatusLabel;
        TextView tv_transfer;
        ProgressTextView borrowRing;
    }
}
