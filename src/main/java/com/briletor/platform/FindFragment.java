/*
 * Shows a broker dashboard. It fetches the number of referred customers and the total brokerage
 * over HTTP and shows them as highlighted text, and it offers a grid of four operations: open the
 * invite screen, open the rules web page, or push pages for customers or brokerage records. Pushed
 * pages send requests through the application's CommandDispatcher with this fragment as receiver,
 * and they record each request type in mHierarchyIndexType with the page's index. onAsyncResult
 * stores the result, and then onUiResult or onError looks up the page and hands it processResult
 * or processError. getClassType tells the dispatcher which result class to build for each command
 * number.
 */
package com.briletor.platform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.HierarchyTypedActivityFragment;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.json.Jsonable;
import com.briletor.platform.model.BrokerCustomer;
import com.briletor.platform.model.BrokerCustomersResult;
import com.briletor.platform.model.BrokerInfoResult;
import com.briletor.platform.model.BrokerageRecord;
import com.briletor.platform.model.BrokerageResult;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.IndicaterRelitaveLayout;
import com.briletor.platform.ui.MutilSpannedTextView;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.ui.drawable.DashDrawable;
import com.briletor.platform.ui.drawable.GridLineDrawable;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.ui.hierarchy.ListViewPagerHierarchy;
import com.briletor.platform.utils.AppCompat;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.briletor.platform.utils.SPUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends HierarchyTypedActivityFragment<HanXinWealthyActivity> {

	private static final String TAG = "FindFragment";
	/**
	 * Colours for the stripe on each customer row, picked in turn by list position in
	 * CustomerAdapter.bindViewHolder.
	 */
	private static final int DECORATER_COLOR_LIST[] = { 0xFF1FB7FC,
			0xFFFD9025, 0xFFFC6767, 0xFF8BB2AF };

	/**
	 * Maps a dispatched request type to the hierarchy index of the page that sent it. onUiResult
	 * or onError removes the entry, so each response is routed once. If the same type is sent
	 * again before an answer arrives, the second put overwrites the first, and only the later page
	 * receives the result. Types 16 and 17 carry no extra info, so each has a single slot.
	 */
	private Map<Integer, Integer> mHierarchyIndexType = new HashMap<Integer, Integer>();
	private AdapterView.OnItemClickListener mListener;

	@Override
	public boolean getAllowEnterTransitionOverlap() {
		return super.getAllowEnterTransitionOverlap();
	}

	/**
	 * The root is inflated without a parent. initView runs before getData so the text views exist
	 * when the network callback calls initProperty, and until then the totals show zero.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View allContainer = inflater.inflate(
				R.layout.layout_fragment_broker_main, null);
		initView(allContainer);
		getData(allContainer);
		return allContainer;
	}
	
	private BrokerInfoResult mData;
	/**
	 * 请求经纪人统计信息并刷新显示
	 */
	private void getData(View allContainer) {
		final UserInfo info = HanXinApplication.getInstance().getUserInfo();
		if (info != null) {
			showLoadingProgress();
			final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
			HXHttpUtils.getBrokerInfo(info.userId, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("全民经纪人", responseInfo.result);
					try {
						JSONObject obj = new JSONObject(responseInfo.result.toString());
						int custCount = obj.getInt("custCount");
						Double allRepayAmount = obj.getDouble("allRepayAmount");
						mData = new BrokerInfoResult();
						mData.brokerCustomCount = custCount;
						mData.allBrokerProfit = allRepayAmount;
						// Redraws both totals from the freshly built mData. The weights and
						// highlighted spans are rebuilt each time.
						initProperty(getActivity().getResources());
					} catch (JSONException e) {
						utils.showError();
						e.printStackTrace();
					}
					getCustomActivity().hideProgress();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					utils.showError();
					getCustomActivity().hideProgress();
				}
			});
		}
	}

	/**
	 * Thousands grouping with up to two optional decimals: 1234.5 becomes "1,234.5" and 0 becomes
	 * "0".
	 */
	private DecimalFormat mBrokerageFormat = new DecimalFormat(",##0.##");
	private TextView mNumberPeople;
	private TextView mNumberBrokerage;
	private GridView mOperationGrid;

	private void initView(View view) {
		Resources res = view.getContext().getResources();

		// property part
		mNumberPeople = (TextView) view
				.findViewById(R.id.broker_main_property_number_people);
		mNumberBrokerage = (TextView) view
				.findViewById(R.id.broker_main_property_brokerage);
		initProperty(res);

		// operation
		mOperationGrid = (GridView) view
				.findViewById(R.id.broker_main_operation_conatiner);
		initOperationGrid(res);
	}

	/**
	 * Builds two texts, each a prefix plus a number plus a unit, and highlights only the number
	 * with ColorSizeSpan. While mData is null both numbers are 0. If the given Resources lack the
	 * highlight colour, the lookup is repeated through the host activity's resources.
	 */
	private void initProperty(Resources res) {
		double numberBrokerage = 0;
		int numberPeople = 0;
		if (mData != null) {
			numberBrokerage = mData.allBrokerProfit;
			numberPeople = mData.brokerCustomCount;
		}
		int colorHighlight;
		try {
			colorHighlight = res
					.getColor(R.color.broker_main_property_highlight_color);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			colorHighlight = getCustomActivity().getResources().getColor(
					R.color.broker_main_property_highlight_color);
		}

		int sizeHighlight = res
				.getDimensionPixelOffset(R.dimen.broker_main_property_highlight_size);
		SpannableStringBuilder string = new SpannableStringBuilder(
				res.getString(R.string.broker_main_peoperty_addup_people_prefix));
		int length = string.length();
		string.append(String.valueOf(numberPeople));
		// The span runs from the end of the prefix to the current end, before the unit is
		// appended. With INCLUSIVE_EXCLUSIVE, text added at the span's end is not covered, so the
		// unit suffix stays unhighlighted.
		string.setSpan(new ColorSizeSpan(sizeHighlight, colorHighlight, true),
				length, string.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		string.append(res.getString(R.string.common_one_people));

		SpannableStringBuilder stringBrokery = new SpannableStringBuilder(
				res.getString(R.string.broker_main_peoperty_addup_brokerage_prefix));
		length = stringBrokery.length();
		stringBrokery.append(mBrokerageFormat.format(numberBrokerage));
		// Counts the characters of the formatted amount, for example 7 for "1,234.5", and adds
		// them to the brokerage view's weight below.
		int wightExtra = stringBrokery.length() - length;
		stringBrokery.setSpan(new ColorSizeSpan(sizeHighlight, colorHighlight,
				true), length, stringBrokery.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		// The weights use integer division. For example, a people text of length 10, a brokerage
		// text of length 14 and an amount of 5 characters give weights 10 + 14/2 = 17 and 10/2 +
		// 14 + 5/2 = 21.
		stringBrokery.append(res.getString(R.string.common_one_yuan));
		/**
		 * fix layout have weight position, but there view size should be changed
		 * at any time, so have to let size according information count.
		 */
		((LinearLayout.LayoutParams) mNumberPeople.getLayoutParams()).weight = (string
				.length() + stringBrokery.length() / 2);
		((LinearLayout.LayoutParams) mNumberBrokerage.getLayoutParams()).weight = (string
				.length() / 2 + stringBrokery.length() + wightExtra / 2);
		mNumberPeople.setText(string);
		mNumberBrokerage.setText(stringBrokery);
	}

	/**
	 * Built only once, so a recreated view reuses the same items. Their order is the grid order.
	 */
	List<OperationItem> mOperationItems = null;

	/**
	 * Each item's drawable resource id also serves as its identity: onOperationItemClicked
	 * switches on it to decide the action.
	 */
	private void initOperationGrid(final Resources res) {
		if (mOperationItems == null) {
			mOperationItems = new ArrayList<OperationItem>();
			mOperationItems.add(new OperationItem(
					R.drawable.broker_main_invite_background,
					res.getString(R.string.broker_main_operation_invest)));
			mOperationItems
					.add(new OperationItem(
							R.drawable.broker_main_invite_rule_background,
							res.getString(R.string.broker_main_operation_invest_rule)));
			mOperationItems.add(new OperationItem(
					R.drawable.broker_main_customer_background, res
							.getString(R.string.broker_main_operation_customer)));
			mOperationItems.add(new OperationItem(
					R.drawable.broker_main_brokerage_background,
					res.getString(R.string.broker_main_operation_brokerage)));
		}

		AppCompat.setBackground(mOperationGrid, new GridLineDrawable(
				0xFFFDFDFD, 0xFFE5E5E5, res
						.getDimensionPixelOffset(R.dimen.broker_main_drawable_dash)));
		// The item layout's root is cast to TextView, and the icon is placed above the text
		// through the compound drawable.
		mOperationGrid.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(
									R.layout.layout_item_broker_main_operation,
									null);
				}
				TextView text = (TextView) convertView;
				OperationItem item = (OperationItem) getItem(position);
				text.setText(item.text);
				text.setCompoundDrawablesWithIntrinsicBounds(0,
						item.drawableRes, 0, 0);
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return mOperationItems.get(position);
			}

			@Override
			public int getCount() {
				return mOperationItems.size();
			}
		});
		// Clicks arrive through onRealItemClick. The item comes from the adapter, so the grid
		// order and the switch in onOperationItemClicked stay in step.
		mOperationGrid
				.setOnItemClickListener(new FastTabLimitedItemClickListener() {

					@Override
					public void onRealItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						onOperationItemClicked(view, (OperationItem) parent
								.getAdapter().getItem(position));
					}
				});
	}

	/**
	 * A drawable that matches no case does nothing. The customer and brokerage cases push a new
	 * hierarchy page, which later registers its requests under its own index.
	 */
	private void onOperationItemClicked(View view, OperationItem item) {
		switch (item.drawableRes) {
		case R.drawable.broker_main_invite_background:
			BrokerActivity.showInvestUI(getActivity());
			break;
		case R.drawable.broker_main_invite_rule_background:
			// Opens the in-app WebViewActivity and passes the rules page address in the "url"
			// extra.
			Intent vipIntent = new Intent(getCustomActivity(), WebViewActivity.class);
			vipIntent.putExtra("url", "http://m.wealth-portal.example/#brokerRule");
			startActivity(vipIntent);
			break;
		case R.drawable.broker_main_customer_background:
			getHierarchyController().addPage(new BrokerCustomerHierarchy());
			break;
		case R.drawable.broker_main_brokerage_background:
			getHierarchyController().addPage(new BrokerageHierarchy());
			break;
		}
	}

	class OperationItem {
		int drawableRes;
		CharSequence text;

		public OperationItem(int drawableRes, CharSequence text) {
			this.drawableRes = drawableRes;
			this.text = text;
		}
	}

	/**
	 * Must run after every dispatch, or the result for that type is dropped in onUiResult and only
	 * the progress is hidden.
	 */
	private void addResultProcessType(int resultType, int processIndex) {
		mHierarchyIndexType.put(resultType, processIndex);
	}

	/**
	 * Shows the delayed progress with the "refreshing" text. It is hidden by hideProgress in
	 * onUiResult, in onError, or in the HTTP callbacks.
	 */
	private void showLoadingProgress() {
		getCustomActivity()
				.showProgressDelayed(
						getActivity().getResources().getString(
								R.string.draging_list_header_refreshing));
	}

	/**
	 * Takes the result that onAsyncResult stored under the same type and gives it to the page
	 * registered for that type. Unregistered types only hide the progress. A page removed from the
	 * controller in the meantime yields null, and the result is then left in storage.
	 */
	@Override
	public void onUiResult(int type) {
		super.onUiResult(type);
		getCustomActivity().hideProgress();
		Integer index = mHierarchyIndexType.remove(type);
		if (index != null) {
			HierarchyController.HierarchyInfo info = getHierarchyController().get(index);
			if (info != null) {
				info.processResult(type, (Result) removeResult(type));
			}
		}
	}

	/**
	 * Routes the error to the issuing page first and calls super last, the reverse of the order in
	 * onUiResult.
	 */
	@Override
	public void onError(int error) {
		getCustomActivity().hideProgress();
		Integer index = mHierarchyIndexType.remove(error);
		if (index != null) {
			HierarchyController.HierarchyInfo info = getHierarchyController().get(index);
			if (info != null) {
				info.processError(error);
			}
		}
		super.onError(error);
	}

	/**
	 * Stores the result by type until onUiResult removes it.
	 */
	@Override
	public void onAsyncResult(Result result, int type) {
		super.onAsyncResult(result, type);
		putResult(type, result);
	}

	/**
	 * getOriginCommand strips the extra info added with addExtraInfo. For example, a customer
	 * request for status 2 still resolves to command 12 and BrokerCustomersResult. Other commands
	 * go to super with the stripped number.
	 */
	@Override
	public Class<? extends Result> getClassType(int type) {
		int originCommand = CommandDispatcher.getOriginCommand(type);
		Class<? extends Result> c;
		switch (originCommand) {
		case 12: // broker customers
			c = BrokerCustomersResult.class;
			break;
		case 13: // broker info
			c = BrokerInfoResult.class;
			break;
		case 16: // broker customer detail
			c = BrokerCustomer.class;
			break;
		case 17: // brokerage
			c = BrokerageResult.class;
			break;
		default:
			c = super.getClassType(originCommand);
			break;
		}
		return c;
	}

	/**
	 * The title bar is set up here because it belongs to the host activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refreshEndNavigation();
	}

	/**
	 * When the fragment is shown again, it restores the title bar and fetches the totals again.
	 * Unlike getData, it shows no progress first, a JSON error is only printed, and a failure
	 * shows an error without hiding the progress.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refreshEndNavigation();
		}
		UserInfo info = HanXinApplication.getInstance().getUserInfo();
		if(!hidden && info != null){
			final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
			HXHttpUtils.getBrokerInfo(info.userId, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					Log.i("全民经纪人+hidden", responseInfo.result);
					JSONObject obj;
					try {
						obj = new JSONObject(responseInfo.result.toString());
						int custCount = obj.getInt("custCount");
						Double allRepayAmount = obj.getDouble("allRepayAmount");
						mData = new BrokerInfoResult();
						mData.brokerCustomCount = custCount;
						mData.allBrokerProfit = allRepayAmount;
						initProperty(getCustomActivity().getResources());
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					getCustomActivity().hideProgress();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					utils.showError();
				}
			});
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Hides the start navigation, sets a blue bar, and shows the phone number stored in SPUtils
	 * under "phoneNumber" as the title.
	 */
	private void refreshEndNavigation() {
		final HanXinWealthyActivity context = getCustomActivity();
		context.resetTitle();
		TitleBarView titleBar = context.getTitleBar();
		titleBar.setStartNavigationVisible(false);
		titleBar.setBackColor(R.color.common_color_blue);
		titleBar.setTextTitle(SPUtils.getField("phoneNumber"));
	}

	/**
	 * Keeps its own list: setData clears it and copies the given list, and null leaves it empty.
	 * Then it notifies the view.
	 */
	private class CustomerAdapter extends BaseAdapter {
		private List<BrokerCustomer> mData = new ArrayList<BrokerCustomer>();

		public void setData(List<BrokerCustomer> data) {
			mData.clear();
			if (data != null) {
				mData.addAll(data);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public BrokerCustomer getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given and reads the holder from the view tag. When no
		 * holder is found, it looks up the child views and gives the divider a dashed background.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.layout_item_broker_customer_list, null);
			}
			CustomerViewHolder holder = (CustomerViewHolder) convertView
					.getTag();
			if (holder == null) {
				holder = new CustomerViewHolder();
				holder.date = (TextView) convertView
						.findViewById(R.id.broker_date);
				holder.status = (TextView) convertView
						.findViewById(R.id.broker_status);
				holder.nameAndPhone = (TextView) convertView
						.findViewById(R.id.broker_name_and_phone);
				holder.decorater = convertView
						.findViewById(R.id.broker_decorater);
				holder.devider = convertView.findViewById(R.id.broker_devider);
				AppCompat.setBackground(holder.devider, new DashDrawable(
						getActivity().getResources().getColor(
								R.color.devider_line_color)));
			}
			bindViewHolder(position, holder);
			return convertView;
		}

		/**
		 * Shows the name and the masked phone number, separated by a blank line, and the status
		 * text above the date. The stripe colour cycles: position 5 uses 5 % 4 = 1, the second
		 * colour.
		 */
		private void bindViewHolder(int position, CustomerViewHolder holder) {
			BrokerCustomer data = mData.get(position);
			holder.nameAndPhone.setText(data.name + "\n\n"
					+ CommonUtils.fuzzyCharSequence(data.phoneNumber));
			holder.status
					.setText(data.getStatusString(getActivity().getResources())
							+ "\n\n" + data.date);
			holder.decorater
					.setBackgroundColor(DECORATER_COLOR_LIST[position
							% DECORATER_COLOR_LIST.length]);
		}
	}

	private class CustomerViewHolder {
		TextView date;
		TextView status;
		TextView nameAndPhone;
		View decorater;
		View devider;
	}

	/**
	 * A three-tab pager of customers grouped by status. Every array is indexed by page position,
	 * and getBrokerStatus and getPosition convert between position and status. The constructor
	 * already requests the first page of status 1.
	 */
	private class BrokerCustomerHierarchy extends ListViewPagerHierarchy {

		private final int mPagerCount = 3;

		private CustomerAdapter[] mAdaLists;

		private CharSequence[] mTitleList;

		/**
		 * A flag is true while a pull-down refresh is pending, so the next result replaces the
		 * tab's list instead of appending to it.
		 */
		private boolean[] mTopRefreshingArray;
		/**
		 * Marks a tab known to have no customers, so onPageSelected does not refetch it every time
		 * it is shown.
		 */
		private boolean[] mIsEmptyArray;

		/**
		 * Server totals per tab, shown in the page titles.
		 */
		private int[] mBrokersCountArray;

		public BrokerCustomerHierarchy() {
			mAdaLists = new CustomerAdapter[mPagerCount];
			mTitleList = new CharSequence[mPagerCount];
			mTopRefreshingArray = new boolean[mPagerCount];
			mIsEmptyArray = new boolean[mPagerCount];
			mBrokersCountArray = new int[mPagerCount];
			dataList = new ArrayList[mPagerCount];

			Resources res = getActivity().getResources();
			for (int i = 0; i < mPagerCount; i++) {
				dataList[i] = new ArrayList<BrokerCustomer>();
				mTitleList[i] = BrokerCustomer.getStatusString(res,
						getBrokerStatus(i));
			}

			// mTopRefreshingArray[0] is still false here, so the first result is appended to the
			// empty list, which has the same effect as replacing it.
			requestBrokerCustomers();
		}

		// page position -> customer status (1 registered, 2 autonymed, 3 invested)
		public int getBrokerStatus(int position) {
			int status;
			switch (position) {
			case 1:
				status = 2;
				break;
			case 2:
				status = 3;
				break;
			default:
				status = 1;
				break;
			}
			return status;
		}

		/**
		 * The inverse of getBrokerStatus. Any unknown status, such as 0 or 4, maps to page 0.
		 */
		public int getPosition(int status) {
			int position;
			switch (status) {
			case 2:
				position = 1;
				break;
			case 3:
				position = 2;
				break;
			default:
				position = 0;
				break;
			}
			return position;
		}

		/**
		 * Positions outside 1..2 get the "no registered customers" message.
		 */
		public String getNoResultMessage(int position) {
			String message;
			Resources res = getActivity().getResources();
			switch (position) {
			case 1:
				message = res
						.getString(R.string.broker_customer_no_autrunyed_result);
				break;
			case 2:
				message = res
						.getString(R.string.broker_customer_no_invested_result);
				break;
			default:
				message = res
						.getString(R.string.broker_customer_no_register_result);
				break;
			}
			return message;
		}

		/**
		 * The backing store for each tab. It is kept apart from the adapters because an adapter
		 * may not exist yet when a result arrives.
		 */
		List<BrokerCustomer>[] dataList;

		/**
		 * Replaces the tab's list. The adapter is updated only if it already exists; otherwise
		 * onCreateAdapter picks up dataList later.
		 */
		public void setData(int status, BrokerCustomer... data) {
			int positon = getPosition(status);

			dataList[positon].clear();
			for (BrokerCustomer broker : data) {
				dataList[positon].add(broker);
			}
			if (mAdaLists[positon] != null) {
				mAdaLists[positon].setData(dataList[positon]);
			}
		}

		/**
		 * Appends to the tab's list and refreshes the adapter with the whole list, since
		 * CustomerAdapter.setData copies all of it.
		 */
		public void appendData(int status, BrokerCustomer... data) {
			int positon = getPosition(status);

			for (BrokerCustomer broker : data) {
				dataList[positon].add(broker);
			}
			if (mAdaLists[positon] != null) {
				mAdaLists[positon].setData(dataList[positon]);
			}
		}

		/**
		 * For example, a title "T" with 12 customers reads "T(12)".
		 */
		@Override
		protected CharSequence onGetPageTitle(int position) {
			return mTitleList[position] + "(" + mBrokersCountArray[position]
					+ ")";
		}

		@Override
		protected int onGetItemCount() {
			return mPagerCount;
		}

		/**
		 * Adapters are created lazily, one per page, and are filled from dataList at that moment.
		 */
		@Override
		public ListAdapter onCreateAdapter(int position) {
			if (mAdaLists[position] == null) {
				mAdaLists[position] = new CustomerAdapter();
				mAdaLists[position].setData(dataList[position]);
			}
			return mAdaLists[position];
		}

		@Override
		public boolean itemRefreshEnable(int position) {
			return true;
		}

		@Override
		public boolean overrideRefresh(int position) {
			return false;
		}

		/**
		 * A transparent divider with a fixed height leaves a gap between rows. The instanceof
		 * check skips any clicked row that is not a BrokerCustomer, and a customer row pushes its
		 * detail page.
		 */
		@Override
		public void onCustomListView(ListView list) {
			list.setDivider(new ColorDrawable(Color.TRANSPARENT));
			list.setDividerHeight(getActivity().getResources()
					.getDimensionPixelOffset(
							R.dimen.viewpager_list_devider_red_height));
			list.setSelector(R.drawable.list_selector);
			list.setOnItemClickListener(new FastTabLimitedItemClickListener() {

				@Override
				public void onRealItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Object o = parent.getItemAtPosition(position);
					if (o instanceof BrokerCustomer) {
						getHierarchyController().addPage(
								new CustomerDetailHierarchy(
										(BrokerCustomer) o));
					}
				}
			});
			super.onCustomListView(list);
		}

		@Override
		public void onCreateFrame(FramePage page) {
			page.getTitleBar().setTextTitle(
					R.string.broker_customer_page_title);
			page.setBackgroundColor(Color.WHITE);
		}

		@Override
		public void onCreateFrameContent(View content) {
			content.setBackgroundColor(getActivity().getResources().getColor(
					R.color.mainpage_devider_color));
			super.onCreateFrameContent(content);
		}

		/**
		 * The status travels in the type's extra info, so the result goes to the tab that asked. A
		 * pending top refresh replaces that tab's list; otherwise the items are appended. All
		 * three totals are refreshed from every response. A tab is flagged empty only when its own
		 * total is 0, and the loop clears the flag on any tab whose total has become non-zero. The
		 * refresh indicator is completed even when the result is null.
		 */
		@Override
		public void processResult(int type, Jsonable result) {
			BrokerCustomersResult customers = (BrokerCustomersResult) result;
			int status = CommandDispatcher.getExtraInfo(type);
			int position = getPosition(status);

			if (customers != null) {

				if (mTopRefreshingArray[position]) {
					mTopRefreshingArray[position] = false;

					setData(status, customers.mBrokerCustomers);
				} else {
					appendData(status, customers.mBrokerCustomers);
				}

				mBrokersCountArray[0] = customers.registeredCount;
				mBrokersCountArray[1] = customers.autonymedCount;
				mBrokersCountArray[2] = customers.investedCount;

				mIsEmptyArray[position] = mBrokersCountArray[position] == 0;
				for (int i = 0; i < mPagerCount; i++) {
					if (mIsEmptyArray[i] && mBrokersCountArray[i] != 0) {
						mIsEmptyArray[i] = false;
					}
				}

				notifyPageTitleChange();
			}

			notifyOnRefreshComplete(position);
		}

		/**
		 * Clears the top flag so that a later bottom-page result appends instead of replacing the
		 * list.
		 */
		@Override
		public void processError(int type) {
			int status = CommandDispatcher.getExtraInfo(type);
			int position = getPosition(status);
			mTopRefreshingArray[position] = false;

			super.processError(type);
		}

		private final static int COUNT_PERPAGE = 10;

		private void requestBrokerCustomers() {
			requestBrokerCustomers(0, COUNT_PERPAGE, 1);
		}

		@Override
		public View onCreateEmptyView(int position) {
			View empty = getActivity().getLayoutInflater().inflate(
					R.layout.layout_fragment_no_result_broker_customers, null);
			TextView textView = (TextView) empty
					.findViewById(R.id.broker_customer_no_result_text);
			textView.setText(getNoResultMessage(position));
			return empty;
		}

		/**
		 * The request type combines command 12 with the status, so results for different tabs get
		 * separate keys in mHierarchyIndexType. Without a logged-in user nothing is sent and no
		 * progress appears.
		 */
		private void requestBrokerCustomers(int start, int end, int status) {
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null) {
				CommandDispatcher dispatcher = HanXinApplication.getInstance()
						.getCommandDispatcher();
				int type = CommandDispatcher.addExtraInfo(12, status);
				dispatcher.dispatch(type, FindFragment.this, info.userId,
						String.valueOf(start), String.valueOf(end),
						String.valueOf(status));
				addResultProcessType(type, getIndex());
				showLoadingProgress();
			}
		}

		/**
		 * Sets the flag before sending, so processResult replaces the list.
		 */
		@Override
		public void onTopRefreshItem(int position) {
			super.onTopRefreshItem(position);
			mTopRefreshingArray[position] = true;
			requestBrokerCustomers(0, COUNT_PERPAGE, getBrokerStatus(position));
		}

		/**
		 * Continues from the current size. For example, with 20 customers loaded it requests start
		 * 20 and end 30 for the tab's status.
		 */
		@Override
		public void onBottomRefreshItem(int position) {
			super.onBottomRefreshItem(position);
			mTopRefreshingArray[position] = false;

			int size = dataList[position].size();
			requestBrokerCustomers(size, size + COUNT_PERPAGE,
					getBrokerStatus(position));
		}

		/**
		 * Loads a tab on first view only when it is still empty and not known to be empty.
		 */
		@Override
		public void onPageSelected(int position) {

			if (dataList[position] != null && dataList[position].size() <= 0
					&& !mIsEmptyArray[position]) {
				onTopRefreshItem(position);
			}
			super.onPageSelected(position);
		}
	}

	/**
	 * Shows one customer's name, masked phone number and a three-step status indicator. It fetches
	 * details with command 16 when isNeedGetDetailInfo is true, and its call button opens the
	 * dialer.
	 */
	private class CustomerDetailHierarchy extends HierarchyController.HierarchyInfo {

		BrokerCustomer mData;

		public CustomerDetailHierarchy(BrokerCustomer data) {
			mData = data;
		}

		@Override
		public View onCreateView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			FramePage page = createNewPage(inflater);

			page.getTitleBar().setTextTitle(
					R.string.broker_customer_detail_title);
			page.getTitleBar().setBackgroundColor(Color.WHITE);

			View view = inflater.inflate(
					R.layout.layout_fragment_broker_customer_detail, null);
			initView(view);
			page.addView(view);

			return page;
		}

		/**
		 * The detail request is sent before the views are filled. mIndicaterRelitaveLayout must be
		 * assigned before processDataChange, both here and in processResult, which uses it later.
		 */
		private void initView(View view) {
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null && mData.isNeedGetDetailInfo()) {
				CommandDispatcher dispatcher = HanXinApplication.getInstance()
						.getCommandDispatcher();
				dispatcher.dispatch(16,
						FindFragment.this, info.userId, mData.phoneNumber);

				addResultProcessType(16, getIndex());
				showLoadingProgress();
			}

			MutilSpannedTextView customerName = (MutilSpannedTextView) view
					.findViewById(R.id.broker_customer_detail_name);
			customerName.setSecondCharSequence(mData.name);
			customerName.generateAndSetText();

			MutilSpannedTextView customerPhoneNumber = (MutilSpannedTextView) view
					.findViewById(R.id.broker_customer_detail_phonenumber);
			customerPhoneNumber.setSecondCharSequence(CommonUtils
					.fuzzyCharSequence(mData.phoneNumber));
			customerPhoneNumber.generateAndSetText();

			mIndicaterRelitaveLayout = (IndicaterRelitaveLayout) view
					.findViewById(R.id.broker_customer_detail_indicater_layout);

			processDataChange();

			View buttonCall = view
					.findViewById(R.id.broker_customer_detail_call_button_container);
			buttonCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_VIEW with a tel: URI opens the dialer with the number filled in. It
					// does not place the call.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("tel:" + mData.phoneNumber));
					getActivity().startActivity(intent);
				}
			});
		}

		IndicaterRelitaveLayout mIndicaterRelitaveLayout;

		/**
		 * Merges the fetched fields into the existing customer with updateDateFrom and redraws the
		 * indicator.
		 */
		@Override
		public void processResult(int type, Jsonable result) {
			super.processResult(type, result);
			if (result instanceof BrokerCustomer) {
				mData.updateDateFrom((BrokerCustomer) result);
				processDataChange();
			}
		}

		/**
		 * Clears the indicator first so repeated calls do not stack items. It always adds three
		 * items, in the order registered, autonymed, invested. The registered date falls back to
		 * mData.date when regisDate is empty, and steps not reached get an empty date.
		 */
		private void processDataChange() {
			IndicaterRelitaveLayout indicaterRelitaveLayout = mIndicaterRelitaveLayout;
			indicaterRelitaveLayout.removeAllViews();

			Resources res = indicaterRelitaveLayout.getContext()
					.getResources();
			boolean isRegistered = mData.isRegistered();
			indicaterRelitaveLayout.addItem(
					isRegistered,
					res.getString(isRegistered ? R.string.broker_customer_status_registered
							: R.string.broker_customer_status_no_registered),
					isRegistered ? (TextUtils.isEmpty(mData.regisDate) ? mData.date
							: mData.regisDate)
							: "");
			boolean isAutonymed = mData.isAutonymed();
			indicaterRelitaveLayout.addItem(
					isAutonymed,
					res.getString(isAutonymed ? R.string.broker_customer_status_autonymed
							: R.string.broker_customer_status_no_autonymed),
					isAutonymed ? mData.autonymedDate : "");
			boolean isInvested = mData.isInvested();
			indicaterRelitaveLayout.addItem(
					isInvested,
					res.getString(isInvested ? R.string.broker_customer_status_invested
							: R.string.broker_customer_status_no_invested),
					isInvested ? mData.investDate : "");
		}
	}

	/**
	 * Shows the totals due and received plus a pull-to-refresh list of brokerage records. Pull
	 * down reloads from 0, and pull up loads the next page.
	 */
	private class BrokerageHierarchy extends HierarchyController.HierarchyInfo {

		/**
		 * Always two decimals: 1234.5 becomes "1,234.50".
		 */
		private DecimalFormat mFormat = new DecimalFormat(",##0.00");
		private CustomPullToRefresh mRefreshView;
		private double mDueIn;
		private double mReceived;
		private MutilSpannedTextView mDueInView;
		private MutilSpannedTextView mReceivedView;
		private BrokerageRecordAdapter mAdapter;
		/**
		 * Starts as an empty array, so the length checks and the adapter count work before the
		 * first result.
		 */
		private BrokerageRecord[] mData = new BrokerageRecord[0];

		@Override
		public View onCreateView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			FramePage page = createNewPage(inflater);

			page.getTitleBar().setTextTitle(R.string.broker_main_operation_brokerage);
			page.getTitleBar().setBackgroundColor(Color.WHITE);

			View view = inflater.inflate(
					R.layout.layout_fragment_broker_brokerage, null);
			initView(view);
			page.addView(view);

			return page;
		}

		/**
		 * processIncome first shows 0.00 for both totals, then the first page is requested.
		 */
		private void initView(View view) {
			mDueInView = (MutilSpannedTextView) view
					.findViewById(R.id.broker_brokerage_duein);
			mReceivedView = (MutilSpannedTextView) view
					.findViewById(R.id.broker_brokerage_received);
			processIncome();

			mRefreshView = (CustomPullToRefresh) view
					.findViewById(R.id.broker_brokerage_record_list);
			ListView listView = mRefreshView.getRefreshableView();
			mAdapter = new BrokerageRecordAdapter();
			listView.setAdapter(mAdapter);
			mRefreshView
					.setOnRefreshListener(new CustomPullToRefresh.OnRefreshListener2<ListView>() {

						@Override
						public void onPullUpToRefresh(
								CustomPullToRefresh refreshView) {
							requestData(false);
						}

						@Override
						public void onPullDownToRefresh(
								CustomPullToRefresh refreshView) {
							requestData(true);
						}
					});
			requestData(true);
		}

		private final static int DATA_COUNT_PERPAGE = 10;

		/**
		 * A pull down starts at 0; otherwise it starts at the number of records held. For example,
		 * with 10 loaded it requests 10 to 20. The single mIsTopRequest flag and the fixed type 17
		 * mean overlapping requests share one flag and one routing slot.
		 */
		private void requestData(boolean isTop) {
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null) {

				mIsTopRequest = isTop;
				CommandDispatcher dispatcher = HanXinApplication.getInstance()
						.getCommandDispatcher();

				int start = isTop ? 0 : mData.length;
				dispatcher.dispatch(17,
						FindFragment.this, info.userId, String.valueOf(start),
						String.valueOf(start + DATA_COUNT_PERPAGE));
				addResultProcessType(17, getIndex());
				showLoadingProgress();
			}
		}

		boolean mIsTopRequest;

		/**
		 * Always ends the refresh animation and updates the totals. A non-empty record list
		 * replaces mData on a top request or when nothing is held; otherwise it is appended, so 10
		 * held plus 5 new become 15, in that order. An empty or null list leaves the current
		 * records, even on a top request.
		 */
		@Override
		public void processResult(int type, Jsonable result) {
			super.processResult(type, result);
			mRefreshView.onRefreshComplete();

			if (result instanceof BrokerageResult) {
				BrokerageResult brokerage = (BrokerageResult) result;
				mDueIn = brokerage.brokerageDueIn;
				mReceived = brokerage.brokerageReceived;
				processIncome();

				if (brokerage.brokerageRecordList != null
						&& brokerage.brokerageRecordList.length > 0) {
					if (mIsTopRequest || mData.length == 0) {
						mData = brokerage.brokerageRecordList;
					} else {
						BrokerageRecord[] newData = new BrokerageRecord[mData.length
								+ brokerage.brokerageRecordList.length];
						System.arraycopy(mData, 0, newData, 0, mData.length);
						System.arraycopy(brokerage.brokerageRecordList, 0,
								newData, mData.length,
								brokerage.brokerageRecordList.length);
						mData = newData;
					}
					mAdapter.notifyDataSetChanged();
				}

				maySetEmptyView();
				mIsTopRequest = false;
			}
		}

		/**
		 * Appends the unit string to each formatted amount and regenerates the spanned text.
		 */
		private void processIncome() {
			String yuan = getActivity().getResources().getString(
					R.string.common_one_yuan);
			mDueInView.setSecondCharSequence(mFormat.format(mDueIn) + yuan);
			mDueInView.generateAndSetText();

			mReceivedView.setSecondCharSequence(mFormat.format(mReceived)
					+ yuan);
			mReceivedView.generateAndSetText();
		}

		/**
		 * Ends the refresh and clears the top flag. The empty view may still appear if nothing has
		 * loaded.
		 */
		@Override
		public void processError(int type) {
			super.processError(type);
			mRefreshView.onRefreshComplete();
			mIsTopRequest = false;

			maySetEmptyView();
		}

		private View mEmptyView;

		/**
		 * Inflates the empty view at most once: a ViewStub can be inflated only once, hence the
		 * mEmptyView guard. It also needs no records and an existing page view. The invest label
		 * is inserted into the message and coloured wherever it occurs. If the label is not found,
		 * the TextView keeps its layout text. The whole text opens the invest screen.
		 */
		private void maySetEmptyView() {
			View allContainer = getView(getActivity(), false);
			if (mData.length <= 0 && mEmptyView == null && allContainer != null) {
				Resources res = getActivity().getResources();
				mEmptyView = ((ViewStub) allContainer
						.findViewById(R.id.broker_brokerage_empty_stub))
						.inflate();
				TextView infoView = (TextView) mEmptyView
						.findViewById(R.id.broker_brokerage_no_result);
				String s1 = res
						.getString(R.string.broker_main_operation_invest);
				String s2 = res.getString(R.string.broker_brokerage_no_result,
						s1);
				int index = s2.indexOf(s1);
				if (index >= 0) {
					SpannableStringBuilder sb = new SpannableStringBuilder(s2);
					sb.setSpan(new ForegroundColorSpan(
							res.getColor(R.color.broker_brokerage_no_result_high_light)),
							index, index + s1.length(),
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					infoView.setText(sb);
				}
				infoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						BrokerActivity.showInvestUI(getActivity());
					}
				});

				ListView listview = mRefreshView.getRefreshableView();
				listview.setEmptyView(mEmptyView);
			}
		}

		/**
		 * Reads the outer mData on every call, so assigning a new array and calling
		 * notifyDataSetChanged is enough to refresh the list.
		 */
		private class BrokerageRecordAdapter extends BaseAdapter {

			private String mName = getActivity().getResources().getString(
					R.string.broker_brokerage_list_common_name);

			@Override
			public int getCount() {
				return mData.length;
			}

			@Override
			public Object getItem(int position) {
				return mData[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * The holder is stored in the view tag, so a recycled row skips the findViewById
			 * calls.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater
							.from(parent.getContext())
							.inflate(
									R.layout.layout_item_broker_brokerage_list,
									null);
				}
				BrokerageRecordHolder holder = (BrokerageRecordHolder) convertView
						.getTag();
				if (holder == null) {
					holder = new BrokerageRecordHolder();
					holder.name = (TextView) convertView
							.findViewById(R.id.broker_brokerage_list_item_name);
					holder.amount = (TextView) convertView
							.findViewById(R.id.broker_brokerage_list_item_amount);
					holder.date = (TextView) convertView
							.findViewById(R.id.broker_brokerage_list_item_date);
					holder.status = (TextView) convertView
							.findViewById(R.id.broker_brokerage_list_item_status);
					convertView.setTag(holder);
				}
				bindviewHolder(mData[position], holder);
				return convertView;
			}

			/**
			 * Adds a "+" before the formatted amount, for example 12.5 becomes "+12.50". The
			 * status view is selected when the record is received, so a state-based style can tell
			 * the two cases apart.
			 */
			private void bindviewHolder(BrokerageRecord brokerageRecord,
					BrokerageRecordHolder holder) {
				holder.name.setText(brokerageRecord.customcount);
				holder.amount.setText("+"
						+ mFormat.format(brokerageRecord.amount));
				holder.date.setText(brokerageRecord.date);
				holder.status.setText(brokerageRecord
						.getStatusInfo(getActivity().getResources()));
				holder.status.setSelected(brokerageRecord.isReceived());
			}
		}

		private class BrokerageRecordHolder {
			TextView name;
			TextView amount;
			TextView date;
			TextView status;
		}
	}
}
