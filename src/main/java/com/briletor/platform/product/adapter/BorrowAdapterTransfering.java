/*
 * Feeds a list view with claim transfers still in progress and lets the user revoke one. Each
 * row's revoke view gets a click listener that opens a confirm dialog. Confirming sends a revoke
 * request for the item's invest record id. The reply either toasts the server message or starts a
 * refresh on the pull-to-refresh list passed to the constructor. Row binding follows the holder
 * pattern, with setBorrows swapping the list and notifying the view.
 */
package com.briletor.platform.product.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.TransferRecordEntity.ResultEntity.ListsEntity;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONObject;

public class BorrowAdapterTransfering extends BaseAdapter {

    private static final String TAG = "Transfering";
    protected DecimalFormat mFormat = new DecimalFormat("#0.00#%");
    protected DecimalFormat mAllFormat = new DecimalFormat(",###");

    private List<ListsEntity> mBorrows;
    private int mType = 0;
    /**
     * Used for the dialog builder, the HTTP helper and toasts, not for inflation, which takes the
     * parent's context.
     */
    private Context mcontext;
    /**
     * Its refresh is started after a revoke whose reply code is not 9999.
     */
    private CustomPullToRefresh mListView;
    private PagerTabIndicator mPagerTabStrip;

    AlertDialog myDialog;
    private TextView mTitle;

    protected static class BorrowViewHolder {

        TextView transferable_bondvalue; //剩余金额
        TextView transferable_holdmoney;    //持有金额
        TextView transferable_name;   //债权名称
        TextView transferable_price;    //转让价格

        TextView tv_revocation; //撤销
        TextView tv_check; //查看

    }

    public BorrowAdapterTransfering(List<ListsEntity> borrows, Context context, CustomPullToRefresh listView, PagerTabIndicator pagerTabStrip) {
        mBorrows = borrows;
        mcontext = context;
        mListView = listView;
        mPagerTabStrip = pagerTabStrip;
        notifyDataSetChanged();
    }

    public void setBorrows(List<ListsEntity> borrows) {
        mBorrows = borrows;
        notifyDataSetChanged();
    }

    public List<ListsEntity> getBorrows() {
        return mBorrows;
    }

    /**
     * Any value other than 1 is stored as 0.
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
            // Same row layout as the completed-transfer adapter, though only six of its views are
            // looked up here.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_borrow_item_transfering, null);

            holder = new BorrowViewHolder();
            holder.transferable_bondvalue = (TextView) convertView.findViewById(R.id.transferable_bondvalue);
            holder.transferable_holdmoney = (TextView) convertView.findViewById(R.id.transferable_holdmoney);
            holder.transferable_name = (TextView) convertView.findViewById(R.id.transferable_name);
            holder.transferable_price = (TextView) convertView.findViewById(R.id.transferable_price);
            holder.tv_revocation = (TextView) convertView.findViewById(R.id.tv_revocation);
            holder.tv_check = (TextView) convertView.findViewById(R.id.tv_check);

            convertView.setTag(holder);
        } else {
            holder = (BorrowViewHolder) convertView.getTag();
        }
        bindView(holder, mBorrows.get(position));
        return convertView;
    }

    // 绑定值
    private void bindView(BorrowViewHolder holder, final ListsEntity item) {
        holder.transferable_name.setText(item.getBorrowInfoTitle());
        holder.transferable_bondvalue.setText(item.getTransferCost() + "元");
        // Each amount is shown raw with the yuan sign appended, so an amount of 500 becomes 500元.
        holder.transferable_holdmoney.setText(item.getAmount() + "元");

        holder.transferable_price.setText(item.getBuyAmount() + "元");
        // INVISIBLE keeps the view's space in the layout, unlike GONE, so the row keeps its shape
        // while the check view is hidden.
        holder.tv_check.setVisibility(View.INVISIBLE);
        // Replaced on every bind so a recycled row view revokes the item it now shows, not the one
        // it held before; item is final so the listener can capture it.
        holder.tv_revocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVouchersDialog(item);
            }
        });
    }

    //撤销对话框
    private void setVouchersDialog(final ListsEntity item) {
        // Cancel only dismisses; nothing is sent unless the positive button is pressed.
        CustomDialogBuilder mBuilder = new CustomDialogBuilder(mcontext);
        mBuilder.setTitle("提示");
        mBuilder.setMessage("确定要撤销" + item.getBorrowInfoTitle() + "的债权转让吗?");
        mBuilder.setPositive("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //撤销
                revocation(item);
                dialog.dismiss();
            }
        });
        mBuilder.setNegative("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mBuilder.build().show();
    }

    //撤销
    private void revocation(ListsEntity item) {

        // A new helper per request; the callbacks use it again to show its error on failure.
        final HXHttpUtils utils = new HXHttpUtils(mcontext);
        utils.toRevocation(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.w(TAG, responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // optString does not throw on a missing key, so a reply without a code is not
                    // 9999 and is treated as a success.
                    String code = json.optString("code");
                    String message = json.optString("message");
                    // Code 9999 makes the server's own message the toast; any other code counts as
                    // revoked.
                    if ("9999".equals(code)) {
                        CommonUtils.showToast(mcontext, message);
                    } else {
                        //如果返回值不为9999,让控件执行下拉刷新
                        mListView.setRefreshing();
                        // The adapter's data is not changed here; the revoked row stays until a
                        // new list arrives through setBorrows.
                        CommonUtils.showToast(mcontext, "撤销成功");
                    }
                } catch (Exception e) {
                    // Reached when the body is not valid JSON; the user gets the helper's generic
                    // error.
                    utils.showError();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network or HTTP failures skip parsing and show the same generic error as a parse
                // failure.
                Log.w(TAG, msg + "#error#");
                utils.showError();
            }
        }, item.getInvestRecordId());
        // Logs the id once toRevocation returns, apart from whatever the callbacks do.
        Log.w(TAG, item.getInvestRecordId());
    }


}
