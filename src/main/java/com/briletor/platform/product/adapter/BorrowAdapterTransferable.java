/*
 * Feeds a list view with transferable claim rows, one per ListsEntity, showing title, borrow date
 * and transfer cost. The list is held by reference and replaced whole through setBorrows, which
 * notifies the view. getView inflates a row once and caches its TextViews in a BorrowViewHolder
 * stored as the view's tag. bindView then fills those views on every call, including for recycled
 * rows.
 */
package com.briletor.platform.product.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.model.TransferRecordEntity.ResultEntity.ListsEntity;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 便于转让
 */
public class BorrowAdapterTransferable extends BaseAdapter {

    private static final String TAG = "Transferable";
    /**
     * Percent pattern that multiplies by 100 and keeps two to three decimals, so 0.1234 prints as
     * 12.34% and 0.12345 as 12.345%.
     */
    protected DecimalFormat mFormat = new DecimalFormat("#0.00#%");
    /**
     * Grouping pattern with no decimals, so 1234567 prints as 1,234,567.
     */
    protected DecimalFormat mAllFormat = new DecimalFormat(",###");

    private List<ListsEntity> mBorrows;
    private int mType = 0;

    protected static class BorrowViewHolder {

        TextView transferable_name; //债权名称
        TextView transferable_borrowdate; //借款成立日
        TextView tv_transferable_creditValue; // 债券价值

    }

    public BorrowAdapterTransferable(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list reference, not its contents, and notifies so the view asks again for
     * getCount and getView.
     */
    public void setBorrows(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    public List<ListsEntity> getBorrows() {
        return mBorrows;
    }

    /**
     * Only 1 is kept; any other value, negative included, resets the type to 0.
     */
    public void setType(int type) {
        switch (type) {
            case 1:
                mType = type;
                break;

            default:
                mType = 0;
                break;
        }
    }

    @Override
    public int getCount() {
        return mBorrows != null ? mBorrows.size() : 0;
    }

    @Override
    public ListsEntity getItem(int position) {
        // Returns null instead of throwing when the list is null or the position is outside 0 to
        // size minus one.
        return mBorrows != null && position < mBorrows.size() && position >= 0 ? mBorrows.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BorrowViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_borrow_item_transferable, null);

            holder = new BorrowViewHolder();
            holder.transferable_borrowdate = (TextView) convertView.findViewById(R.id.transferable_borrowdate);
            holder.transferable_name = (TextView) convertView.findViewById(R.id.transferable_name);
            holder.tv_transferable_creditValue = (TextView) convertView.findViewById(R.id.tv_transferable_creditValue);

            convertView.setTag(holder);
        } else {
            holder = (BorrowViewHolder) convertView.getTag();
        }
        // Reads the list directly; the view only asks for positions below getCount, which is 0 for
        // a null list.
        bindView(holder, mBorrows.get(position));
        return convertView;
    }

    // 绑定值
    private void bindView(BorrowViewHolder holder, ListsEntity item) {
        holder.transferable_name.setText(item.getBorrowInfoTitle());
        holder.transferable_borrowdate.setText(item.getBorrowDate());
        // The cost is shown as the getter returns it, with the yuan sign appended, so a cost of
        // 1000.5 shows as 1000.5元.
        holder.tv_transferable_creditValue.setText(item.getTransferCost() + "元");
    }

}
