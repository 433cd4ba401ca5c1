/*
 * Loads product lists into one or more pull-to-refresh ListViews, each registered through addList
 * with its own RefreshParameters, adapter and empty views. Ordinary lists page through a
 * CommandDispatcher request for command 5: the answer is stored by onAsyncResult, then merged into
 * the adapter by onUiResult, which finds the container again from the extra info packed into the
 * result type. Lists of borrow type 1 use downTransfer instead, which parses a Gson TransferEntity
 * into a BorrowAdapterTransfer and pages with pageNum. A subclass must call addList and then
 * setCurrentList inside onCreateViewContainsList, and loads run again on resume, on unhide and
 * when the application reports borrow info changes.
 */
package com.briletor.platform.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.account_login.UserInfoChangeObserver;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.HierarchyTypedActivityFragment;
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Borrow;
import com.briletor.platform.model.Borrows;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.TransferEntity;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.ProgressTextView;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.MathUtils;
import com.briletor.platform.utils.NetWorkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标的列表父类，使用ListView加载标的列表
 */
public abstract class BorrowListFragment extends HierarchyTypedActivityFragment<HanXinWealthyActivity> {
    /**
     * Page size handed to downTransfer for every transfer-list request, both the first page and
     * each pull-up.
     */
    public static final int DATA_COUNT = 6;
    /**
     * Default row counts copied into each RefreshParameters that addList creates, until
     * setDataCountPerPage or setDataCountInitialize replace them.
     */
    public static final int DATA_COUNT_PER_REQUEST_DEFAULT = 10;
    private int mDataCountPerRequest = DATA_COUNT_PER_REQUEST_DEFAULT;
    private int mDataCountInitialize = DATA_COUNT_PER_REQUEST_DEFAULT;

    /**
     * When true, requestRefresh returns before showing progress or sending anything, so the lists
     * change only through the transfer path and the header.
     */
    private boolean mIsUsePreloadData = false;

    /**
     * Container chosen by setCurrentList. onCreateView throws while it is null, getContainer falls
     * back to it, and refreshWhenVisible, getCurrentParameters and the empty-view click handlers
     * act on it.
     */
    public CustomPullToRefresh mRefreshContainer;

    private TextView borrow_status_label;

    /**
     * Containers in the order addList registered them. addList rejects a container already here,
     * setCurrentList accepts only members, and resetAllList walks this list.
     */
    private List<CustomPullToRefresh> mRefreshContainerList = new ArrayList<CustomPullToRefresh>();
    /**
     * Per-container paging state. Its parametersExtraInfo is the map size at registration, so the
     * first container gets 0 and the second 1, and that number routes dispatcher results back
     * through getContainer.
     */
    private Map<CustomPullToRefresh, RefreshParameters> mParametersMap = new HashMap<CustomPullToRefresh, BorrowListFragment.RefreshParameters>();
    /**
     * Cache of the no-result layout built by createNoResultView, filled by maySetEmptyView when
     * isNoResult is true. createNoResultView's click handler searches this map to find its
     * container.
     */
    private Map<CustomPullToRefresh, View> mEmptyViewMap = new HashMap<CustomPullToRefresh, View>();

    /**
     * Cache of the load-error layout built by createEmptyView, filled by maySetEmptyView when
     * isNoResult is false.
     */
    private Map<CustomPullToRefresh, View> mNoResultViewMap = new HashMap<CustomPullToRefresh, View>();
    /**
     * Header widgets from the current-product row. The fragment holds one set, so a later addList
     * that builds a header replaces them, and refreshCurrent writes into whichever set was built
     * last.
     */
    private TextView borrow_remain;
    private TextView tv_current_yie;
    private TextView tv_current_sell;
    private ProgressTextView borrow_ring;
    private RelativeLayout rl_progress;
    private TextView tv_current_title;
    private TextView borrow_deadline;
    /**
     * Id read from the latest current-product response. The header click appends it to the page
     * address it opens.
     */
    private String currentId;
    /**
     * Transfer adapter for the whole fragment. The first downTransfer response creates it and
     * later responses reuse it.
     */
    BorrowAdapterTransfer adapter = null;
    /**
     * No-result layout for the transfer list, inflated together with the adapter and attached to
     * the list's parent only while the reported total is 0.
     */
    View emptyView = null;
    /**
     * While true, the next requestRefresh on an empty list clears it and returns without showing
     * progress or sending a request.
     */
    private boolean isFirst;

    /**
     * Paging and refresh state kept per container. isTopRefresh marks a reload from index 0,
     * isInRefreshing marks a request in flight, and isNoResult marks that the list holds no
     * products after the last load.
     */
    public static class RefreshParameters {
        /**
         * Rows asked for on each append, when the start index is above 0.
         */
        int dataCountPerRequest = DATA_COUNT_PER_REQUEST_DEFAULT;
        /**
         * Rows asked for on a load from index 0.
         */
        int dataCountInitialize = DATA_COUNT_PER_REQUEST_DEFAULT;
        /**
         * List type given to the adapter's setType and to Borrow.getBorrowTypeString. Value 1
         * sends the list down the transfer path, and requestRefresh sends nothing for 13.
         */
        int borrowId = 0;
        boolean isTopRefresh = false;
        boolean isInRefreshing = false;
        boolean isNoResult = false;
        /**
         * Index packed into the dispatcher result type with CommandDispatcher.addExtraInfo, so
         * that onUiResult and onError can find the owning container.
         */
        int parametersExtraInfo = 0;

        /**
         * Created only by addList, which fills every field from the fragment's defaults and the
         * given type.
         */
        protected RefreshParameters() {
        }
    }

    /**
     * When borrow info changes, every container in mParametersMap gets a load from index 0,
     * whether it is shown or not.
     */
    private UserInfoChangeObserver mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter() {
        public void onBorrowInfoChange() {
            for (CustomPullToRefresh container : mParametersMap.keySet()) {
                refreshTopData(container);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The subclass builds the layout here and must register its lists. By the time this
        // returns, setCurrentList has already started the first load through onListSet.
        View view = onCreateViewContainsList(inflater, container, savedInstanceState);
        if (mRefreshContainer == null) {
            throw new RuntimeException(
                    "you must set a non null ListView use addList(SlidingRefreshView list) and setCurrentList(SlidingRefreshView list) throughout onCreateViewContainsList method!");
        }
        // Registered here and removed in onDestroyView, so the observer lives only as long as the
        // view does.
        HanXinApplication.getInstance().addUserInfoChangeObserver(mUserInfoChangeObserver);
        return view;
    }

    @Override
    public void onDestroyView() {
        HanXinApplication.getInstance().removeUserInfoChangeObserver(mUserInfoChangeObserver);
        super.onDestroyView();
    }

    /**
     * Zero or negative values are ignored. A positive value changes the current container's append
     * size and becomes the default for later addList calls; setDataCountPerPage(20) makes an
     * append from row 10 ask for rows 10 to 29.
     */
    public void setDataCountPerPage(int dataCountPerPage) {
        if (dataCountPerPage > 0) {
            RefreshParameters parameters = getCurrentParameters();
            if (parameters != null) {
                parameters.dataCountPerRequest = dataCountPerPage;
            }
            mDataCountPerRequest = dataCountPerPage;
        }
    }

    /**
     * Zero or negative values are ignored. A positive value changes the current container's
     * first-load size and the default for later containers; with 15 a load from index 0 asks for
     * rows 0 to 14.
     */
    public void setDataCountInitialize(int dataCountInitialize) {
        if (dataCountInitialize > 0) {
            RefreshParameters parameters = getCurrentParameters();
            if (parameters != null) {
                parameters.dataCountInitialize = dataCountInitialize;
            }
            mDataCountInitialize = dataCountInitialize;
        }
    }

    /**
     * Must build the layout and call addList, then setCurrentList, on at least one container, or
     * onCreateView throws.
     */
    protected abstract View onCreateViewContainsList(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState);

    /**
     * A null container, or one not yet passed to addList, is ignored. Otherwise it becomes current
     * and onListSet starts its first load.
     */
    public void setCurrentList(CustomPullToRefresh list) {
        if (list != null) {
            if (mRefreshContainerList.contains(list)) {
                mRefreshContainer = list;
                onListSet(list);
            }
        }
    }

    /**
     * Header row inflated by the last addList that built one. The success callback removes and
     * re-adds this same view.
     */
    private View view;

    // The transfer list's page counter. A pull-down resets it to 1 and a pull-up moves it forward
    // one page of DATA_COUNT (6) rows. After two pull-ups it is page 3, which holds rows 13 to 18.
    // A page that fails to load is given back.
    private int pageNum = 1;

    /**
     * Registers a container once: it builds the parameters and adapter, optionally adds and fills
     * the current-product header, and wires the item click and the pull listeners. Adding the same
     * container twice returns at once, without a second listener or header.
     */
    public void addList(final CustomPullToRefresh container, final int borrowType, boolean isRemoveHead) {
        if (container == null)
            throw new IllegalArgumentException("the refresh container set to this fragment can not be null!");
        if (mRefreshContainerList.contains(container)) {
            return;
        }
        mRefreshContainerList.add(container);
        final RefreshParameters parameters = new RefreshParameters();
        // The map size is read before the put, so indexes run 0, 1, 2 in registration order.
        // Nothing in this class removes entries, so each index stays unique.
        parameters.parametersExtraInfo = mParametersMap.keySet().size();
        parameters.dataCountInitialize = mDataCountInitialize;
        parameters.dataCountPerRequest = mDataCountPerRequest;
        parameters.borrowId = borrowType;

        mParametersMap.put(container, parameters);
        final ListView listView = container.getRefreshableView();
        if (listView == null) {
            throw new IllegalArgumentException("the refresh list set to this fragment can not be null!");
        }

        listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        // Subclass hook that can change the ListView before the adapter is set.
        onCustomListView(listView, parameters);
        // A subclass may supply its own BorrowAdapter through onCreateAdapter; a null return falls
        // back to a plain BorrowAdapter.
        BorrowAdapter retAdapter = onCreateAdapter(parameters);
        if (retAdapter == null) {
            retAdapter = new BorrowAdapter();
        }
        retAdapter.setType(parameters.borrowId);
        Log.w("borrowId", parameters.borrowId + "xxxx");

        final BorrowAdapter adapter = retAdapter;
        // The header is built only when it is not removed and the list is not of type 1.
        if (!isRemoveHead) {
            if (parameters.borrowId != 1) {
                view = LayoutInflater.from(getCustomActivity()).inflate(
                        R.layout.layout_borrow_item_current, null);
                tv_current_yie = (TextView) view
                        .findViewById(R.id.borrow_rate_per_year_current);
                borrow_remain = (TextView) view
                        .findViewById(R.id.borrow_remain);
                borrow_status_label = (TextView) view
                        .findViewById(R.id.borrow_status_label);
                RelativeLayout borrow_list_item_container_new = (RelativeLayout) view
                        .findViewById(R.id.borrow_list_item_container_new);
                tv_current_sell = (TextView) view
                        .findViewById(R.id.tv_current_sell);
                borrow_ring = (ProgressTextView) view
                        .findViewById(R.id.borrow_ring);
                rl_progress = (RelativeLayout) view.findViewById(R.id.rl_progress);
                tv_current_title = (TextView) view
                        .findViewById(R.id.tv_current_title);
                borrow_deadline = (TextView) view
                        .findViewById(R.id.borrow_deadline);
                // Opens the web page for the product whose id the latest response stored in
                // currentId.
                borrow_list_item_container_new.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(),
                                WebViewActivity.class);
                        intent.putExtra("url", "http://m.fund-portal.example/#currentProductInfo/"
                                + currentId);
                        getActivity().startActivity(intent);
                    }
                });
                // Fills the header from a POST with no parameters. The header is added to the list
                // at once, below, and filled in when the answer arrives.
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(
                        HttpRequest.HttpMethod.POST,
                        "http://iweb.fund-portal.example/currentMain/findCurrentInfo.do?channel=h5",
                        null,
                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                Log.w("hanjinbao", responseInfo.result);
                                JSONObject jsonObject = null;
                                try {
                                    // The payload sits two levels deep: the top object's data
                                    // member is read as a string and parsed, and that object's
                                    // data member is parsed again. For a shape like
                                    // {"data":{"data":{...}}} the inner object holds the fields
                                    // read below.
                                    JSONObject object = new JSONObject(
                                            responseInfo.result);
                                    jsonObject = new JSONObject(
                                            object.optString("data"));
                                    JSONObject dataObject = new JSONObject(
                                            jsonObject.optString("data"));
                                    // Holds the user_min_amount field, which is shown as the
                                    // minimum investment.
                                    String user_max_amount = dataObject
                                            .optString("user_min_amount");
                                    String leftAmount = dataObject
                                            .optString("leftAmount");
                                    String sale_amount = dataObject
                                            .optString("sale_amount");
                                    String id = dataObject.optString("id");
                                    String yield = dataObject.optString("yield");
                                    String start_time = dataObject.optString("start_time");
                                    String end_time = dataObject.optString("end_time");
                                    String isShow = dataObject.optString("isShow");
                                    currentId = id;
                                    // Only the first four characters of the yield are kept,
                                    // followed by a percent sign: "12.345" shows as "12.3%". A
                                    // shorter value such as "8.5" is shown as is, without the
                                    // sign.
                                    if (yield.length() >= 4) {
                                        tv_current_yie.setText(yield.substring(0,
                                                4) + "%");
                                    } else {
                                        tv_current_yie.setText(yield);
                                    }
                                    // The result of MathUtils.subString on sale_amount and
                                    // leftAmount is divided by sale_amount through MathUtils.div,
                                    // giving the fraction b that drives the label and the ring.
                                    DecimalFormat mFormat = new DecimalFormat("##%");
                                    double a = MathUtils.subString(sale_amount,
                                            leftAmount);
                                    double b = MathUtils.div(a,
                                            Double.parseDouble(sale_amount));
                                    // Exactly 0 shows 0%. Anything up to 0.01, negatives included,
                                    // shows 1%, so 0.004 reads 1%. From 0.99 up it shows 99%.
                                    // Between those, "##%" scales by 100, so 0.42 shows "已售42%".
                                    if (Double.compare(b, 0.00) == 0) {
                                        tv_current_sell.setText("已售0%");
                                        borrow_ring.setBorrowRate(0.00f);
                                    } else if (Double.compare(b, 0.01) <= 0) {
                                        tv_current_sell.setText("已售1%");
                                        borrow_ring.setBorrowRate(0.01f);
                                    } else if (Double.compare(b, 0.99) >= 0) {
                                        tv_current_sell.setText("已售99%");
                                        borrow_ring.setBorrowRate(0.99f);
                                    } else {
                                        tv_current_sell.setText("已售"
                                                + mFormat.format(b));
                                        borrow_ring.setBorrowRate((float) b);
                                    }

                                    // A leftAmount of zero overrides only the text, to 100%. The
                                    // ring keeps the value set above, at most 0.99.
                                    if (Double.parseDouble(leftAmount) == 0) {
                                        tv_current_sell.setText("已售100%");
                                    }
                                    // ",###" groups thousands and drops decimals: "1000" becomes
                                    // "1,000元起投". An empty field is treated as "1".
                                    DecimalFormat mAllFormat = new DecimalFormat(
                                            ",###");
                                    borrow_remain.setText(mAllFormat
                                            .format(Float
                                                    .parseFloat(!"".equals(user_max_amount) ? user_max_amount
                                                            : "1"))
                                            + "元起投");
                                    Log.w("user_min_amount", user_max_amount
                                            + "#");

                                    // isShow "0" shows the status label, hides the sold text and
                                    // the progress ring, and greys four texts. Here "1" switches
                                    // only the label and the ring; refreshCurrent also restores
                                    // the colours and the sold text.
                                    if ("0".equals(isShow)) {
                                        borrow_status_label
                                                .setVisibility(View.VISIBLE);
                                        tv_current_sell
                                                .setVisibility(View.INVISIBLE);
                                        rl_progress
                                                .setVisibility(View.GONE);
                                        tv_current_title
                                                .setTextColor(getCustomActivity().getResources()
                                                        .getColor(
                                                                R.color.common_color_gray));
                                        tv_current_yie
                                                .setTextColor(getCustomActivity().getResources()
                                                        .getColor(
                                                                R.color.common_color_gray));
                                        borrow_deadline
                                                .setTextColor(getCustomActivity().getResources()
                                                        .getColor(
                                                                R.color.common_color_gray));
                                        borrow_remain
                                                .setTextColor(getCustomActivity().getResources()
                                                        .getColor(
                                                                R.color.common_color_gray));
                                    } else if ("1".equals(isShow)) {
                                        borrow_status_label
                                                .setVisibility(View.INVISIBLE);
                                        rl_progress
                                                .setVisibility(View.VISIBLE);
                                    }
                                    Log.w("hanjinbao", start_time + "xxx"
                                            + end_time);
                                    if (BorrowListFragment.this.getCustomActivity() != null) {
                                        BorrowListFragment.this.getCustomActivity()
                                        .hideProgress();
                                    }
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                    CommonUtils.showToast(getCustomActivity(),
                                            R.string.error_message_network_error);
                                }
                                // Removing first keeps a single copy of the header after the
                                // re-add.
                                listView.removeHeaderView(view);
                                listView.addHeaderView(view, null, true);
                            }

                            // On failure the header keeps the layout's own text, and the progress
                            // is hidden only while the activity exists.
                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                CommonUtils.showToast(getCustomActivity(),
                                        R.string.error_message_network_error);
                                if (getCustomActivity() != null) {
                                    getCustomActivity()
                                            .hideProgress();
                                }
                            }
                        });
                // Added before setAdapter, so the ListView wraps the adapter in a
                // HeaderViewListAdapter; getAdapter unwraps it for that reason.
                listView.addHeaderView(view, null, true);
            }
        }
        // 设置ListView的间隔
        listView.setDividerHeight(0);
        // For type 1 this plain adapter is replaced by the transfer adapter on the first
        // successful downTransfer response.
        listView.setAdapter(adapter);
        // Placeholder empty view with no parent, so it shows nothing. maySetEmptyView later swaps
        // in an inflated layout.
        final View emptyView = new View(getCustomActivity());
        listView.setEmptyView(emptyView);
        LayoutAnimationController controller = AnimationUtils
                .loadLayoutAnimation(getCustomActivity(), R.anim.controller);
        listView.setLayoutAnimation(controller);
        // The position counts header rows, and parent.getAdapter() is the wrapping adapter, so
        // getItem maps the position past the header. The header was added with null data, so
        // tapping it matches neither branch.
        listView.setOnItemClickListener(new FastTabLimitedItemClickListener() {

            @Override
            public void onRealItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(getActivity(),
                        BorrowDetailActivity.class);

                Object object = parent.getAdapter().getItem(position);
                // Ordinary products open BorrowDetailActivityAll with their id. The id must be a
                // decimal integer string, or parseInt throws.
                if (object instanceof Borrow) {
                    Intent intent_detail = new Intent(getCustomActivity(),
                            BorrowDetailActivityAll.class);
                    intent_detail.putExtra("borrow_result_all",
                            Integer.parseInt(((Borrow) object).id));
                    startActivity(intent_detail);
                }
                // Transfer rows are passed whole to BorrowDetailActivity_transfer as a
                // Serializable extra.
                if (object instanceof TransferEntity.ResultEntity.ListsEntity) {
                    Intent intent_detail = new Intent(getActivity(),
                            BorrowDetailActivity_transfer.class);
                    intent_detail.putExtra("transfer_result",
                            (Serializable) object);
                    getActivity().startActivity(intent_detail);
                }
            }
        });
        container.setOnRefreshListener(new CustomPullToRefresh.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(CustomPullToRefresh refreshView) {
                refreshView.setLastRefreshTimeToCurrent();
                RefreshParameters uParameters = getParameters(refreshView);
                if (uParameters != null) {
                    uParameters.isTopRefresh = false;
                    refreshAppendData(refreshView);
                    if (borrowType == 1) {
                        pageNum += 1;
                        downTransfer(refreshView, true, DATA_COUNT, pageNum);
                    }
                }
            }

            @Override
            public void onPullDownToRefresh(CustomPullToRefresh refreshView) {
                refreshView.setLastRefreshTimeToCurrent();
                refreshTopData(refreshView);
                if (tv_current_yie != null) {
                    refreshCurrent();
                }
                if (borrowType == 1) {
                    pageNum=1;
                    downTransfer(refreshView, false, DATA_COUNT, pageNum);
                }
            }
        });
    }

    /**
     * Fetches one page of pageSize transfer rows. When isAppend is false the page replaces the
     * list; when true it is added after the rows already shown. Every path ends the container's
     * refresh animation.
     */
    public void downTransfer(final CustomPullToRefresh refreshView,
            final boolean isAppend, int pageSize, int page) {
        NetWorkUtils.getBorwowTransferList(pageSize, page,
                new IAsyncResultCallback<String>() {

                    @Override
                    public void onResult(String result) {
                        Log.w("entity", result.toString());
                        if (BorrowListFragment.this.getCustomActivity() != null) {
                            BorrowListFragment.this.getCustomActivity()
                                    .hideProgress();
                        }
                        try {
                            // A null body or missing result fields throw inside this try, which
                            // lands in the catch below.
                            Gson gson = new Gson();
                            TransferEntity entity = gson.fromJson(result,
                                    TransferEntity.class);
                            List<TransferEntity.ResultEntity.ListsEntity> entities = entity.getResult()
                                    .getLists();
                            int totalItem = entity.getResult().getTotalRows();
                            Log.w("totalItem", totalItem + "个");
                            ListView listView = refreshView
                                    .getRefreshableView();
                            // The first response builds the adapter from its rows and puts it on
                            // the list in place of the plain adapter.
                            if (adapter == null) {
                                adapter = new BorrowAdapterTransfer(entities);
                                listView.setAdapter(adapter);
                                emptyView = getActivity().getLayoutInflater()
                                        .inflate(
                                                R.layout.layout_fragment_no_result_broker_customers,
                                                null);
                                // An empty first page attaches the no-result layout with its own
                                // message, binds the empty rows and returns, skipping the common
                                // completion.
                                if (totalItem == 0) {
                                    TextView textView = (TextView) emptyView
                                            .findViewById(R.id.broker_customer_no_result_text);
                                    textView.setText("暂无债权转让标");
                                    ((ViewGroup) listView.getParent())
                                            .addView(emptyView);
                                    listView.setEmptyView(emptyView);

                                    // 对数据做动态更新

                                    adapter.setBorrows(entities);
                                    adapter.notifyDataSetChanged();
                                    // 设置下拉刷新完成
                                    refreshView.onRefreshComplete();
                                    return;
                                }
                            } else if (totalItem == 0) {
                                ((ViewGroup) listView.getParent())
                                        .removeView(emptyView);
                                ((ViewGroup) listView.getParent())
                                        .addView(emptyView);
                                listView.setEmptyView(emptyView);

                                // 对数据做动态更新
                                adapter.setBorrows(entities);
                                adapter.notifyDataSetChanged();
                                // 设置下拉刷新完成
                                refreshView.onRefreshComplete();

                                return;

                            } else {
                                // A reload detaches the no-result layout and sets the adapter
                                // again, which redraws the list from its first row.
                                if (!isAppend) {
                                    ((ViewGroup) listView.getParent())
                                            .removeView(emptyView);
                                    adapter.setBorrows(entities);
                                    listView.setAdapter(adapter);
                                } else {
                                    // The append stops when the rows already shown reach the
                                    // reported total.
                                    if (adapter.getBorrows().size() >= totalItem) {
                                        // 设置下拉刷新完成
                                        refreshView.onRefreshComplete();
                                        return;
                                    }
                                    // With 14 in total and 12 shown, page 3 adds the last 2; the
                                    // next pull-up finds 14 at or above 14 and only ends the
                                    // refresh.
                                    List<TransferEntity.ResultEntity.ListsEntity> entitity = entities;
                                    adapter.getBorrows().addAll(entitity);
                                    // The grown list is handed back to the adapter before the
                                    // change notification.
                                    adapter.setBorrows(adapter.getBorrows());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                            refreshView.onRefreshComplete();
                            getCustomActivity().hideProgress();
                        } catch (Exception e) {
                            refreshView.onRefreshComplete();
                            CommonUtils.showToast(getCustomActivity(),
                                    R.string.error_message_network_error);
                            e.printStackTrace();
                        }
                    }

                    // Partial results are ignored; only the full body in onResult is used.
                    @Override
                    public void onPartResult(int total, String result) {
                    }

                    @Override
                    public boolean isWeakReferenced() {
                        return false;
                    }

                    @Override
                    public void onError(int errorType) {
                        if (isAppend) {
                            pageNum = page - 1;
                        }
                        if (BorrowListFragment.this.getCustomActivity() != null) {
                            BorrowListFragment.this.getCustomActivity().hideProgress();
                        }
                        // 设置下拉刷新完成
                        refreshView.onRefreshComplete();
                        CommonUtils.showToast(getCustomActivity(),
                                R.string.error_message_network_error);
                    }
                });
    }

    /**
     * Refills the header widgets from the same request that addList makes. It relies on those
     * widgets existing, which the pull-down caller checks through tv_current_yie. Unlike the first
     * fill, amount parse errors are caught on their own here, and isShow "1" restores the colours.
     */
    public void refreshCurrent() {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://iweb.fund-portal.example/currentMain/findCurrentInfo.do?channel=h5",
                null,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        Log.w("hanjinbao", responseInfo.result);
                        JSONObject jsonObject = null;
                        try {
                            JSONObject object = new JSONObject(
                                    responseInfo.result);
                            jsonObject = new JSONObject(
                                    object.optString("data"));
                            JSONObject dataObject = new JSONObject(
                                    jsonObject.optString("data"));
                            String user_max_amount = dataObject
                                    .optString("user_min_amount");
                            String leftAmount = dataObject
                                    .optString("leftAmount");
                            String sale_amount = dataObject
                                    .optString("sale_amount");
                            String id = dataObject.optString("id");
                            String yield = dataObject.optString("yield");
                            String start_time = dataObject.optString("start_time");
                            String end_time = dataObject.optString("end_time");
                            String isShow = dataObject.optString("isShow");
                            currentId = id;
                            if (yield.length() >= 4) {
                                tv_current_yie.setText(yield.substring(0,
                                        4) + "%");
                            } else {
                                tv_current_yie.setText(yield);
                            }
                            DecimalFormat mFormat = new DecimalFormat("##%");
                            // If either amount fails to parse, a and b stay 0 and the label shows
                            // 0%.
                            double a = 0;
                            double b = 0;
                            try {
                                a = MathUtils.subString(sale_amount,
                                        leftAmount);
                                b = MathUtils.div(a,
                                        Double.parseDouble(sale_amount));
                            } catch (NumberFormatException e2) {
                                e2.printStackTrace();
                            }
                            if (Double.compare(b, 0.00) == 0) {
                                tv_current_sell.setText("已售0%");
                                borrow_ring.setBorrowRate(0.00f);
                            } else if (Double.compare(b, 0.01) <= 0) {
                                tv_current_sell.setText("已售1%");
                                borrow_ring.setBorrowRate(0.01f);
                            } else if (Double.compare(b, 0.99) >= 0) {
                                tv_current_sell.setText("已售99%");
                                borrow_ring.setBorrowRate(0.99f);
                            } else {
                                tv_current_sell.setText("已售"
                                        + mFormat.format(b));
                                borrow_ring.setBorrowRate((float) b);
                            }

                            // An unparsable leftAmount throws here. That is caught below with only
                            // a stack trace, so nothing after this point is updated.
                            if (Double.parseDouble(leftAmount) == 0) {
                                tv_current_sell.setText("已售100%");
                            }
                            DecimalFormat mAllFormat = new DecimalFormat(
                                    ",###");
                            borrow_remain.setText(mAllFormat
                                    .format(Float
                                            .parseFloat(!"".equals(user_max_amount) ? user_max_amount
                                                    : "1"))
                                    + "元起投");
                            Log.w("user_min_amount", user_max_amount
                                    + "#");

                            if ("0".equals(isShow)) {
                                borrow_status_label
                                        .setVisibility(View.VISIBLE);
                                tv_current_sell
                                        .setVisibility(View.INVISIBLE);
                                rl_progress
                                        .setVisibility(View.GONE);
                                tv_current_title
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_gray));
                                tv_current_yie
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_gray));
                                borrow_deadline
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_gray));
                                borrow_remain
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_gray));
                            } else if ("1".equals(isShow)) {
                                borrow_status_label
                                        .setVisibility(View.INVISIBLE);
                                tv_current_sell
                                        .setVisibility(View.VISIBLE);
                                rl_progress
                                        .setVisibility(View.VISIBLE);
                                tv_current_title
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_text2));
                                tv_current_yie
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_red));
                                borrow_deadline
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_text2));
                                borrow_remain
                                        .setTextColor(getCustomActivity().getResources()
                                                .getColor(
                                                        R.color.common_color_text2));
                            }
                            Log.w("hanjinbao", start_time + "xxx"
                                    + end_time);
                            if (getCustomActivity() != null) {
                                getCustomActivity().hideProgress();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtils.showToast(getCustomActivity(),
                                    R.string.error_message_network_error);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    // The toast is shown only while the activity exists, together with hiding the
                    // progress.
                    @Override
                    public void onFailure(HttpException error,
                            String msg) {
                        if (getCustomActivity() != null) {
                            getCustomActivity()
                                    .hideProgress();
                            CommonUtils.showToast(getCustomActivity(),
                                    R.string.error_message_network_error);
                        }
                    }
                });
    }

    /**
     * Sends one paging request for a container starting at row index start. Progress shows only
     * when the list has no rows. Type 13 sends nothing, and type 1 may show progress but never
     * dispatches, because its rows come from downTransfer.
     */
    private void requestRefresh(CustomPullToRefresh container, int start) {
        BorrowAdapter adapter = getAdapter(container);
        if (adapter != null) {
            RefreshParameters parameters = getParameters(container);
            if (parameters != null) {
                if (!mIsUsePreloadData) {
                    if (parameters.borrowId != 13) {
                        // 如果已经有List数据则不显示加载对话框
                        if (arrayLength(adapter.getBorrows()) <= 0) {
                            if (isFirst) {
                                isFirst = false;
                                return;
                            }
                            getCustomActivity().showProgress(getString(R.string.draging_list_header_refreshing));
                        }
                        if (parameters.borrowId != 1) {
                            // Set before dispatch and cleared in onUiResult or onError; while set,
                            // refreshWhenVisible does not ask again.
                            parameters.isInRefreshing = true;
                            CommandDispatcher dipatcher = HanXinApplication.getInstance()
                                    .getCommandDispatcher();
                            // Command 5 carries the container index as extra info. The range comes
                            // from getPreloadBorrowParams: start 0 with a first-load size of 10
                            // asks for 0 to 9, and start 10 with an append size of 10 asks for 10
                            // to 19.
                            dipatcher.dispatch(
                                    CommandDispatcher.addExtraInfo(5,
                                            parameters.parametersExtraInfo),
                                    this, getPreloadBorrowParams(parameters.borrowId, start,
                                            parameters.dataCountInitialize, parameters.dataCountPerRequest));
                        }
                    }
                }
            }
        }
    }

    /**
     * A container whose last load found no products is not loaded again here. For type 1 the first
     * transfer page is also fetched, always page 1.
     */
    private void onListSet(CustomPullToRefresh list) {
        mRefreshContainer = list;
        RefreshParameters parameters = getParameters(list);
        if (parameters != null && !parameters.isNoResult) {
            refreshTopData(list);
            if (parameters.borrowId == 1) {
                downTransfer(list, false, DATA_COUNT, 1);
            }
        }
    }

    /**
     * Marks the load as from index 0, so onUiResult replaces the rows instead of appending, then
     * requests from 0.
     */
    private void refreshTopData(CustomPullToRefresh container) {
        RefreshParameters parameters = getParameters(container);
        if (parameters != null) {
            parameters.isTopRefresh = true;
            requestRefresh(container, 0);
        }
    }

    /**
     * Starts the next request at the row count: with 10 rows shown it asks from index 10. A
     * transfer list gets no adapter here and sends nothing.
     */
    private void refreshAppendData(CustomPullToRefresh container) {
        BorrowAdapter adapter = getAdapter(container);
        if (adapter != null) {
            requestRefresh(container, arrayLength(adapter.getBorrows()));
        }
    }

    /**
     * Reloads the current container from index 0 when the fragment is visible, its last load found
     * products and no request is in flight. For type 1 it also calls setRefreshing(false) on the
     * container.
     */
    private void refreshWhenVisible() {
        RefreshParameters parameters = getCurrentParameters();
        if (parameters != null) {
            getCurrentAdapter();
            // 当listFragment被切换回来时,重新加载数据
            if (!isHidden() && !parameters.isNoResult && !parameters.isInRefreshing) {
                refreshTopData(mRefreshContainer);
                if (parameters.borrowId == 1) {
                    mRefreshContainer.setRefreshing(false);
                }
            }
        }
    }

    /**
     * The result type packs the command and the container index; both are unpacked before the rows
     * stored by onAsyncResult are taken out with removeResult.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onUiResult(int resultType) {
        final CustomPullToRefresh container;
        final RefreshParameters parameters;
        final Borrow[] borrows;
        int command = CommandDispatcher.getOriginCommand(resultType);
        int extraInfo = CommandDispatcher.getExtraInfo(resultType);
        switch (command) {
            case 5:
                container = getContainer(extraInfo);
                BorrowAdapter adapter = getAdapter(container);
                if (adapter != null) {
                    parameters = getParameters(container);
                    Borrow[] viewBorrows = adapter.getBorrows();
                    if (arrayLength(viewBorrows) <= 0) {
                        getCustomActivity().hideProgress();
                    }
                    borrows = (Borrow[]) removeResult(resultType);
                    // A top load replaces the rows, an empty list takes the new ones, and
                    // otherwise old and new are joined: 10 shown plus 10 returned gives 20. A null
                    // append result keeps the old rows.
                    if (parameters.isTopRefresh) {
                        parameters.isTopRefresh = false;
                        viewBorrows = borrows;
                    } else if (viewBorrows == null) {
                        viewBorrows = borrows;
                    } else if (borrows != null) {
                        Borrow[] old = viewBorrows;
                        viewBorrows = new Borrow[arrayLength(old) + arrayLength(borrows)];
                        System.arraycopy(old, 0, viewBorrows, 0, arrayLength(old));
                        System.arraycopy(borrows, 0, viewBorrows, arrayLength(old), arrayLength(borrows));
                    }
                    // isNoResult (the list holds no products after this load) decides which empty
                    // view maySetEmptyView shows. It also stops onListSet and refreshWhenVisible
                    // from asking again.
                    parameters.isNoResult = arrayLength(viewBorrows) <= 0;

                    // The rows are bound before the empty view is chosen, because maySetEmptyView
                    // reads the row count from the adapter.
                    adapter.setBorrows(viewBorrows);
                    container.onRefreshComplete();
                    maySetEmptyView(container);
                    parameters.isInRefreshing = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Null counts as length 0, so every caller can treat a missing array as an empty list.
     */
    protected <T> int arrayLength(T[] array) {
        return array != null ? array.length : 0;
    }

    /**
     * Finds the failing container the same way onUiResult does, and clears its in-flight and
     * no-result flags. Because isNoResult becomes false, an empty list then shows the load-error
     * layout rather than the no-result layout.
     */
    @Override
    public void onError(int resultType) {
        final CustomPullToRefresh container;
        int extraInfo = CommandDispatcher.getExtraInfo(resultType);
        container = getContainer(extraInfo);
        BorrowAdapter adapter = getAdapter(container);
        if (adapter != null) {
            RefreshParameters parameters = getParameters(container);
            Borrow[] viewBorrows = adapter.getBorrows();
            if (arrayLength(viewBorrows) <= 0) {
                getCustomActivity().hideProgress();
            }
            // Both branches stop the container the failure belongs to.
            if (parameters.isTopRefresh) {
                parameters.isTopRefresh = false;
                container.onRefreshComplete();
            } else {
                container.onRefreshComplete();
            }

            parameters.isNoResult = false;
            parameters.isInRefreshing = false;
            maySetEmptyView(container);
        }
    }

    /**
     * Stores the returned rows under the same result type, so onUiResult can take them out with
     * removeResult. A null result stores nothing, and onUiResult then receives null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onAsyncResult(Result result, int resultType) {
        int command = CommandDispatcher.getOriginCommand(resultType);
        switch (command) {
            case 5:
                Borrows borrows = (Borrows) result;
                if (borrows != null) {
                    putResult(resultType, borrows.mBorrows);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Declares Borrows as the result class for command 5; every other command uses the parent's
     * class.
     */
    @Override
    public Class<? extends Result> getClassType(int resultType) {
        Class<? extends Result> result;
        int command = CommandDispatcher.getOriginCommand(resultType);
        switch (command) {
            case 5:
                result = Borrows.class;
                break;
            default:
                result = super.getClassType(resultType);
                break;
        }
        return result;
    }

    /**
     * Shows a layout only when the container has no adapter or no rows. isNoResult picks the
     * no-result layout, and otherwise the load-error layout is used; each is built once per
     * container and cached.
     */
    private void maySetEmptyView(CustomPullToRefresh container) {
        RefreshParameters parameters = getParameters(container);
        if (parameters != null) {
            BorrowAdapter adapter = getAdapter(container);
            if (adapter == null || arrayLength(adapter.getBorrows()) <= 0) {
                View emptyView;
                if (parameters.isNoResult) {
                    emptyView = mEmptyViewMap.get(container);
                    if (emptyView == null) {
                        emptyView = createNoResultView();
                        mEmptyViewMap.put(container, emptyView);
                    }
                } else {
                    emptyView = mNoResultViewMap.get(container);
                    if (emptyView == null) {
                        emptyView = createEmptyView();
                        mNoResultViewMap.put(container, emptyView);
                    }
                }

                ListView listview = container.getRefreshableView();
                View originEmpty = listview.getEmptyView();
                // The old empty view is detached first. The cached view may be that same view, and
                // adding a view that still has a parent throws IllegalStateException.
                if (originEmpty != null && originEmpty.getParent() != null) {
                    ((ViewGroup) originEmpty.getParent()).removeView(originEmpty);
                }
                // The layout is stretched to fill and added to the list's parent, which must be a
                // ViewGroup, so it covers the list's area.
                if (emptyView != null) {
                    ViewGroup.LayoutParams params = emptyView.getLayoutParams();
                    if (params == null) {
                        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        emptyView.setLayoutParams(params);
                    } else {
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    listview.setEmptyView(emptyView);
                    ((ViewGroup) listview.getParent()).addView(emptyView);
                }
            }
        }
    }

    /**
     * Reloads every registered container from index 0, visible or not.
     */
    public void resetAllList() {
        for (CustomPullToRefresh sc : mRefreshContainerList) {
            if (sc != null) {
                refreshTopData(sc);
            }
        }
    }

    /**
     * Load-error layout with a retry text. A tap calls setRefreshing(true) on the current
     * container.
     */
    protected View createEmptyView() {
        View emptyView = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_webview_load_error,
                null);
        TextView txtError = (TextView) emptyView.findViewById(R.id.webview_load_error_go_back);
        txtError.setText(R.string.load_error_refresh);
        emptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomPullToRefresh container = mRefreshContainer;
                for (Map.Entry<CustomPullToRefresh, View> entry : mEmptyViewMap.entrySet()) {
                    if (entry.getValue() == v) {
                        container = entry.getKey();
                        break;
                    }
                }
                mRefreshContainer.setRefreshing(true);
            }
        });
        return emptyView;
    }

    /**
     * No-result layout. A tap finds its own container by matching the view in mEmptyViewMap,
     * falling back to the current container, and reloads it from index 0.
     */
    protected View createNoResultView() {
        View noResultView = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_no_result_common, null);
        noResultView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomPullToRefresh container = mRefreshContainer;
                for (Map.Entry<CustomPullToRefresh, View> entry : mEmptyViewMap.entrySet()) {
                    if (entry.getValue() == v) {
                        container = entry.getKey();
                        break;
                    }
                }
                refreshTopData(container);
            }
        });
        return noResultView;
    }

    /**
     * Subclass hook for a custom adapter. Null, the default, means a plain BorrowAdapter.
     */
    protected BorrowAdapter onCreateAdapter(RefreshParameters parameters) {
        return null;
    }

    protected void onCustomListView(ListView view, RefreshParameters parameters) {

    }

    /**
     * Becoming visible again reloads the current list, subject to refreshWhenVisible's checks.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        refreshWhenVisible();
    }

    /**
     * Each resume reloads the current list under the same checks.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshWhenVisible();
    }

    /**
     * Must be set before a load to take effect, since requestRefresh reads it on each call.
     */
    public void setUsePreloadData(boolean mIsUsePreloadData) {
        this.mIsUsePreloadData = mIsUsePreloadData;
    }

    private BorrowAdapter getCurrentAdapter() {
        return getAdapter(mRefreshContainer);
    }

    /**
     * Unwraps the header wrapper added when a header row exists. A transfer adapter is reported as
     * null, so the Borrow paging and result code skip transfer lists.
     */
    private BorrowAdapter getAdapter(CustomPullToRefresh container) {
        ListView listview = null;
        try {
            listview = container.getRefreshableView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ListAdapter adapter = listview.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        // 判断是否为标的转让
        if (adapter instanceof BorrowAdapterTransfer) {
            adapter = null;
        } else {
            adapter = (BorrowAdapter) adapter;
        }
        return (BorrowAdapter) adapter;

    }

    private RefreshParameters getCurrentParameters() {
        return getParameters(mRefreshContainer);
    }

    private RefreshParameters getParameters(CustomPullToRefresh container) {
        return mParametersMap.get(container);
    }

    /**
     * Finds the container whose index matches the one packed in a result. With no match it falls
     * back to the current container.
     */
    private CustomPullToRefresh getContainer(int parametersId) {
        for (Map.Entry<CustomPullToRefresh, RefreshParameters> entry : mParametersMap.entrySet()) {
            if (entry.getValue().parametersExtraInfo == parametersId) {
                return entry.getKey();
            }
        }

        return mRefreshContainer;
    }

    /**
     * Same as the four-argument form with borrow type 0.
     */
    public static String[] getPreloadBorrowParams(int start, int initcount, int perPageCount) {
        return getPreloadBorrowParams(0, start, initcount, perPageCount);
    }

    /**
     * Gives the type string, the start index and an inclusive end index. A first load (start 0)
     * uses initcount: 0, 10, 10 gives 0 to 9. Later pages use perPageCount: start 10 with 5 gives
     * 10 to 14.
     */
    public static String[] getPreloadBorrowParams(int borrowId, int start, int initcount, int perPageCount) {
        return new String[] { Borrow.getBorrowTypeString(borrowId), String.valueOf(start),
                String.valueOf(start + (start > 0 ? perPageCount : initcount) - 1) };
    }

    /**
     * Splits a preloaded batch by level and type and stores each group in the application's
     * preload data. Level 1 rows share one group keyed by type 0, and every other level goes under
     * level key 0, keyed by its own type. Null or empty input stores nothing.
     */
    public static void processBorrowPreloadResult(Borrows borrowResult) {
        if (borrowResult != null) {
            Borrow[] borrows = borrowResult.mBorrows;
            if (borrows != null && borrows.length > 0) {
                Map<Integer, Map<Integer, ArrayList<Borrow>>> borrowLevelMap = new HashMap<Integer, Map<Integer, ArrayList<Borrow>>>();
                for (Borrow borrow : borrows) {
                    if (borrow != null) {
                        int levelKey = borrow.level == 1 ? 1 : 0;
                        Map<Integer, ArrayList<Borrow>> borrowsMap = borrowLevelMap.get(levelKey);
                        if (borrowsMap == null) {
                            borrowsMap = new HashMap<Integer, ArrayList<Borrow>>();
                            borrowLevelMap.put(levelKey, borrowsMap);
                        }
                        // A level-1 row of type 3 lands under (1, 0), and a level-2 row of type 3
                        // under (0, 3).
                        int typeKey = levelKey == 1 ? 0 : borrow.type;
                        ArrayList<Borrow> tmp = borrowsMap.get(typeKey);
                        if (tmp == null) {
                            tmp = new ArrayList<Borrow>();
                            borrowsMap.put(typeKey, tmp);
                        }
                        tmp.add(borrow);
                    }
                }
                HanXinApplication application = HanXinApplication.getInstance();
                for (Map.Entry<Integer, Map<Integer, ArrayList<Borrow>>> entry : borrowLevelMap.entrySet()) {
                    for (Map.Entry<Integer, ArrayList<Borrow>> borrowEntry : entry.getValue().entrySet()) {
                        // Each group's key is command 5 packed with the type key and the level
                        // key.
                        application
                                .putPreloadData(
                                        CommandDispatcher.addExtraInfo(5,
                                                borrowEntry.getKey(), entry.getKey()), borrowEntry.getValue()
                                                .toArray(new Borrow[borrowEntry.getValue().size()]));
                    }
                }
            }
        }
    }
}
