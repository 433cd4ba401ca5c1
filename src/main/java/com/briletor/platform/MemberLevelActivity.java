/*
 * Shows the signed-in user's membership level, a linked product and a grid of level perks, loaded
 * in two chained requests. onCreate prepares the title bar and views, then getData_member fetches
 * the member record for the stored userId. Its VIP level is passed to getData, which fetches the
 * level details into mData; only a "0000" code lets initData fill the screen. Any parse or network
 * failure replaces the content of mContentView with the load-error layout and hides the progress
 * indicator. Clicks and the grid adapter read mVipEntity and mData, so they assume both requests
 * have finished.
 */
package com.briletor.platform;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.MemberEntity;
import com.briletor.platform.model.MemberLeverEntity;
import com.briletor.platform.product.BorrowDetailActivityAll;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.BitmapOperator;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;

public class MemberLevelActivity extends TitleBarActivity implements View.OnClickListener {
    private static final String TAG = "MemberLevelActivity";
    private TextView borrow_detail_year_yield, borrow_detail_additional, tv_borrowDay_member, tv_minAmount_member, tv_number_member, tv_detail_member, tv_tip_member_lever, tv_callnum;
    private GridView gv_member;
    /**
     * Set from the member response in getData_member and read by initData and onClick, so both
     * depend on that request having succeeded first.
     */
    private MemberEntity.DataEntity.VipEntity mVipEntity;
    private ImageView imgv_member_lever, item_icon;
    private RelativeLayout rl_member_lever, rl_borrow_member;
    private LinearLayout mContentView;
    private BitmapOperator mBitmapOperator;
    /**
     * Level detail response; its data list drives the grid, and its yield, term, minimum amount
     * and borId fill the product card.
     */
    private MemberLeverEntity mData;
    /**
     * Scratch reference overwritten on every getView call; it holds no per-row state between
     * calls.
     */
    private MemberLeverEntity.DataListEntity mDataListEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_memberleverl);
        // The progress indicator stays up across both requests and is hidden only by their
        // callbacks.
        showProgress(getString(R.string.draging_list_header_refreshing));
        refreshEndNavigation();
        // Views must be bound before the request starts, because the callbacks write into
        // mContentView and the other widgets.
        init();
        getData_member();
    }

    private void init() {
        gv_member = (GridView) findViewById(R.id.gv_member);
        rl_member_lever = (RelativeLayout) findViewById(R.id.rl_member_lever);
        rl_member_lever.setOnClickListener(this);
        tv_detail_member = (TextView) findViewById(R.id.tv_detail_member);
        tv_detail_member.setOnClickListener(this);
        borrow_detail_year_yield = (TextView) findViewById(R.id.borrow_detail_year_yield);
        borrow_detail_additional = (TextView) findViewById(R.id.borrow_detail_additional);
        tv_borrowDay_member = (TextView) findViewById(R.id.tv_borrowDay_member);
        tv_minAmount_member = (TextView) findViewById(R.id.tv_minAmount_member);
        mContentView = (LinearLayout) findViewById(R.id.ll_contain_member);
        rl_borrow_member = (RelativeLayout) findViewById(R.id.rl_borrow_member);
        rl_borrow_member.setOnClickListener(this);
        imgv_member_lever = (ImageView) findViewById(R.id.imgv_member_lever);
        item_icon = (ImageView) findViewById(R.id.item_icon);
        tv_number_member = (TextView) findViewById(R.id.tv_number_member);
        tv_tip_member_lever = (TextView) findViewById(R.id.tv_tip_member_lever);
        // Shared image loader that the grid adapter uses to fetch each perk icon from its URL.
        mBitmapOperator = HanXinApplication.getInstance().getOperator();
    }

    private void initData() {
        // The adapter reads mData directly, so it is attached only after the level response has
        // been parsed.
        gv_member.setAdapter(new MyAdaptre());
        gv_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Padding cells added by getCount have positions at or past the list size, so
                // tapping them does nothing.
                if (position < mData.getDataList().size()) {
                    Intent intent = new Intent(MemberLevelActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "http://m.finance-portal.example/#/levelDetail");
                    startActivity(intent);
                }
            }
        });

        borrow_detail_year_yield.setText(MathUtils.mDecimalFormat.format(mData.getYield()) + "%");
        // With no additional rate the extra label is hidden but keeps its space, and the full
        // yield is shown alone.
        if (mData.getAdditional() == 0) {
            borrow_detail_additional.setVisibility(View.INVISIBLE);
            borrow_detail_year_yield.setText(mFormat.format(mData.getYield()) + "%");
        } else {
            borrow_detail_additional.setVisibility(View.VISIBLE);
            borrow_detail_additional.setText("+" + mFormat.format(mData.getAdditional()) + "%");
            // Otherwise the main label shows the value MathUtils.sub derives from the yield and
            // the additional rate, with the extra shown separately; for example, additional 1.5
            // gives "+1.50%" through mFormat.
            borrow_detail_year_yield.setText(mFormat.format(MathUtils.sub(mData.getYield(), mData.getAdditional())) + "%");
        }
        tv_borrowDay_member.setText("理财期限：" + mData.getBorrowDay() + "天");
        tv_minAmount_member.setText("起投金额：" + mData.getMinAmount() + "元");
        tv_number_member.setText("我的成长值 ：" + mVipEntity.getGrowth());

        // Levels 0 to 5 each pick a badge image; any other level leaves the image from the layout
        // in place.
        switch (mVipEntity.getLevel()) {
            case 0:
                imgv_member_lever.setImageResource(R.drawable.pt);
                break;
            case 1:
                imgv_member_lever.setImageResource(R.drawable.qt);
                break;
            case 2:
                imgv_member_lever.setImageResource(R.drawable.by);
                break;
            case 3:
                imgv_member_lever.setImageResource(R.drawable.hj);
                break;
            case 4:
                imgv_member_lever.setImageResource(R.drawable.bj);
                break;
            case 5:
                imgv_member_lever.setImageResource(R.drawable.zs);
                break;
        }

        // Tip text depends on the level and on leftDays, a string where "-1" marks no pending
        // expiry; any other value is shown as the number of days left before the level lapses.
        switch (mVipEntity.getLevel()) {
            case 0:
                // Level 0 with no expiry prompts the user to upgrade to the first tier through the
                // WeChat edition.
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    tv_tip_member_lever.setText("只需登录示例金融微信版即可升级为青铜会员");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                // Item_icon is visible only for level 0 and for unknown levels, and hidden for
                // levels 1 to 5.
                item_icon.setVisibility(View.VISIBLE);
                break;
            case 1:
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    // Middle levels without an expiry show how much growth is still needed to
                    // reach the next level.
                    tv_tip_member_lever.setText("距离升级还需成长值" + mVipEntity.getLeftGrowth() + "，马上理财升级");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                item_icon.setVisibility(View.GONE);
                break;
            case 2:
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    tv_tip_member_lever.setText("距离升级还需成长值" + mVipEntity.getLeftGrowth() + "，马上理财升级");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                item_icon.setVisibility(View.GONE);
                break;
            case 3:
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    tv_tip_member_lever.setText("距离升级还需成长值" + mVipEntity.getLeftGrowth() + "，马上理财升级");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                item_icon.setVisibility(View.GONE);
                break;
            case 4:
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    tv_tip_member_lever.setText("距离升级还需成长值" + mVipEntity.getLeftGrowth() + "，马上理财升级");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                item_icon.setVisibility(View.GONE);
                break;
            case 5:
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    // Level 5 has no level above it, so it shows an encouragement message instead
                    // of a growth target.
                    tv_tip_member_lever.setText("坚持理财，让财富小雪球越滚越大");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                item_icon.setVisibility(View.GONE);
                break;
            // Unknown levels are treated like level 0.
            default:
                if ("-1".equals(mVipEntity.getLeftDays())) {
                    tv_tip_member_lever.setText("只需登录示例金融微信版即可升级为青铜会员");
                } else {
                    tv_tip_member_lever.setText("您的等级将于" + mVipEntity.getLeftDays() + "天后过期，马上理财升级");
                }
                item_icon.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 加载会员信息
     */
    private void getData_member() {
        final HXHttpUtils utils = new HXHttpUtils(MemberLevelActivity.this);
        utils.getMember(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getData_member", responseInfo.result);
                try {
                    Gson gson = new Gson();
                    MemberEntity memberEntity = gson.fromJson(responseInfo.result, MemberEntity.class);
                    // A body that parses to null or has no data section counts as a failure, but
                    // without the showError call made on a syntax error.
                    if (memberEntity == null || memberEntity.getData() == null) {
                        hideProgress();
                        mContentView.removeAllViews();
                        getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
                    } else {
                        mVipEntity = memberEntity.getData().getVip();
                        // The numeric level becomes the string parameter of the second request,
                        // which chains the level lookup onto this response.
                        getData(mVipEntity.getLevel() + "");
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    utils.showError();
                    hideProgress();
                    mContentView.removeAllViews();
                    getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("失败", msg);
                utils.showError();
                hideProgress();
                mContentView.removeAllViews();
                getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
            }

        }, SPUtils.getField("userId"));
    }

    /**
     * 加载详情数据
     */
    private void getData(String level) {
        final HXHttpUtils utils = new HXHttpUtils(MemberLevelActivity.this);
        utils.getMemberLever(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getData", responseInfo.result);
                try {
                    Gson gson = new Gson();
                    mData = gson.fromJson(responseInfo.result, MemberLeverEntity.class);
                    // Only the "0000" code fills the screen; any other code shows the error layout
                    // instead.
                    if ("0000".equals(mData.getCode())) {
                        initData();
                    } else {
                        mContentView.removeAllViews();
                        getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
                    }
                    // Progress is hidden 300 ms after either outcome of a parsed response; the
                    // failure paths below hide it at once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                        }
                    }, 300);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    utils.showError();
                    hideProgress();
                    mContentView.removeAllViews();
                    getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("失败", msg);
                utils.showError();
                hideProgress();
                mContentView.removeAllViews();
                getLayoutInflater().inflate(R.layout.layout_load_error, mContentView);
            }

        }, level);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @TargetApi(16)
    private void refreshEndNavigation() {
        resetTitle();
        TitleBarView titleBar = getTitleBar();
        titleBar.setStartNavigationVisible(true);
        titleBar.setTextTitle("会员等级");
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_member_lever:
                // Level 0 members are sent to a web sign-in page, and all other levels go to the
                // product screen.
                if (mVipEntity.getLevel() == 0) {
                    Intent intent = new Intent(MemberLevelActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "http://m.finance-portal.example/#/signInWx");
                    startActivity(intent);
                } else {
                    HanXinWealthyActivity.showProduct(MemberLevelActivity.this);
                }
                break;
            case R.id.rl_borrow_member:
                Intent intent = new Intent(MemberLevelActivity.this, BorrowDetailActivityAll.class);
                // Integer.parseInt throws NumberFormatException if borId is null or not a decimal
                // integer, so the product card needs a numeric id.
                intent.putExtra("borrow_result_all", Integer.parseInt(mData.getBorId()));
                startActivity(intent);
                break;
            case R.id.tv_detail_member:
                Intent intent2 = new Intent(MemberLevelActivity.this, WebViewActivity.class);
                intent2.putExtra("url", "http://m.finance-portal.example/#/levelDetail");
                startActivity(intent2);
                break;
        }
    }

    /**
     * gv 适配器
     */
    class MyAdaptre extends BaseAdapter {

        @Override
        public int getCount() {

            // Rounds the cell count up to a multiple of three so the last row is full; for
            // example, 7 items give 7 % 3 = 1 and 7 + 3 - 1 = 9 cells, while 6 or 0 items stay
            // unchanged.
            int number = mData.getDataList().size() % 3;
            if (number == 0) {
                return mData.getDataList().size();
            } else {

                int totalNumber = mData.getDataList().size() + 3 - number;
                return totalNumber;
            }
        }

        @Override
        public Object getItem(int position) {
            // Cells carry no item object, so callers must use the position against mData's list
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells reuse the cached child views stored as the tag, avoiding repeated
            // findViewById calls.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_item_gridview_member, parent, false);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.tv_item_member);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_item_member);
                holder.imageView_state = (ImageView) convertView.findViewById(R.id.iv_state);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Padding cells beyond the list are shown empty.
            if (position < mData.getDataList().size()) {
                mDataListEntity = mData.getDataList().get(position);
                holder.textView.setText(mDataListEntity.getDesc());
                mBitmapOperator.display(holder.imageView, mDataListEntity.getImgUrl());
                // A status of 0 hides the state marker but keeps its space; any other status shows
                // it.
                if (mDataListEntity.getStatus() == 0) {
                    holder.imageView_state.setVisibility(View.INVISIBLE);
                } else {
                    holder.imageView_state.setVisibility(View.VISIBLE);
                }
            } else {
                // A recycled view may still show an earlier item, so padding cells clear the text,
                // the image and the marker explicitly.
                holder.textView.setText("");
                holder.imageView.setImageDrawable(null);
                holder.imageView_state.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches the three child views of one grid cell, attached to that cell as its tag.
     */
    private class ViewHolder {
        TextView textView;
        ImageView imageView;
        ImageView imageView_state;
    }

    /**
     * Prints at least two and at most three decimal places, for example 5 as "5.00" and 5.125 as
     * "5.125"; field initializers run before onCreate, so it is ready when initData runs.
     */
    private DecimalFormat mFormat = new DecimalFormat("#0.00#");
}
