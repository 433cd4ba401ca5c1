/*
 * Feeds a list view with completed claim transfer rows, showing title, discounted transfer price,
 * held amount, actual deal price and transfer date. It inflates the same row layout as
 * BorrowAdapterTransfering but fills it differently: the revoke view is hidden and the check slot
 * holds the transfer date text. setBorrows swaps the list and notifies, getView reuses a cached
 * holder, and bindView writes every field on each call.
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

public class BorrowAdapterTransfered extends BaseAdapter {

    private static final String TAG = "Transfered";
    /**
     * Same percent pattern as the other adapters, so 0.05 prints as 5.00%.
     */
    protected DecimalFormat mFormat = new DecimalFormat("#0.00#%");
    protected DecimalFormat mAllFormat = new DecimalFormat(",###");

    private List<ListsEntity> mBorrows;
    private int mType = 0;

    protected static class BorrowViewHolder {

        TextView transferable_bondvalue; //债权价值
        TextView transferable_holdmoney;    //持有金额
        TextView transferable_name;   //债权名称
        TextView transferable_price;    //成交价格

        TextView tv_transfer_discountPrice; //折价差额
        TextView tv_divder;
        TextView tv_revocation; //撤销
        TextView tv_check; //查看

    }

    public BorrowAdapterTransfered(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, so later edits to it show only after another notify.
     */
    public void setBorrows(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    public List<ListsEntity> getBorrows() {
        return mBorrows;
    }

    /**
     * Only type 1 survives; every other value is stored as 0.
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
        // Guards a null list and out-of-range positions by returning null.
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
            // This row layout is shared with the in-progress transfer adapter, so the extra
            // divider and discount views are looked up here as well.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_borrow_item_transfering, null);

            holder = new BorrowViewHolder();
            holder.transferable_bondvalue = (TextView) convertView.findViewById(R.id.transferable_bondvalue);
            holder.transferable_holdmoney = (TextView) convertView.findViewById(R.id.transferable_holdmoney);
            holder.transferable_name = (TextView) convertView.findViewById(R.id.transferable_name);
            holder.transferable_price = (TextView) convertView.findViewById(R.id.transferable_price);
            holder.tv_revocation = (TextView) convertView.findViewById(R.id.tv_revocation);
            holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);
            holder.tv_divder = (TextView) convertView.findViewById(R.id.tv_divder);
            holder.tv_transfer_discountPrice = (TextView) convertView.findViewById(R.id.tv_transfer_discountPrice);

            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so findViewById runs once per
            // row view, not once per bind.
            holder = (BorrowViewHolder) convertView.getTag();
        }
        bindView(holder, mBorrows.get(position));
        return convertView;
    }

    // 绑定值
    private void bindView(BorrowViewHolder holder, ListsEntity item) {
        holder.transferable_name.setText(item.getBorrowInfoTitle());
        holder.transferable_bondvalue.setText(item.getCutTransferPrice() + "元");

        // Writes a fixed label rather than an item value, so every row shows the same text here.
        holder.tv_transfer_discountPrice.setText("折价金额");
        holder.transferable_holdmoney.setText(item.getAmount() + "元");
        holder.transferable_price.setText(item.getTransferActualPrice() + "元");
        holder.tv_check.setText(item.getTransferDate());

        // Set on every bind, so no row view in this list ever shows the revoke control, even if
        // reused.
        holder.tv_revocation.setVisibility(View.GONE);
    }

}
