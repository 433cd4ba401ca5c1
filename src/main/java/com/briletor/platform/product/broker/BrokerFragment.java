/*
 * Shows a broker's area as a stack of pages kept by the hierarchy controller: a main page with the
 * customer count, total brokerage and an operation grid; a paged list of brokerage records; a
 * three-tab customer list; and a customer detail page. Each page sends its request through the
 * application's CommandDispatcher with this fragment as the listener. It then records its own page
 * index under the request type in mHierarchyIndexType. onAsyncResult stores each parsed result
 * under its type, and onUiResult takes it back out and passes it to the recorded page's
 * processResult. onError sends failures to processError in the same way, and getClassType tells
 * the dispatcher which result class to parse for each base command.
 */
package com.briletor.platform.product.broker;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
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
import com.briletor.platform.ui.ColorSizeSpan;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.IndicaterRelitaveLayout;
import com.briletor.platform.ui.MutilSpannedTextView;
import com.briletor.platform.ui.drawable.DashDrawable;
import com.briletor.platform.ui.drawable.GridLineDrawable;
import com.briletor.platform.ui.hierarchy.FramePage;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.ui.hierarchy.ListViewPagerHierarchy;
import com.briletor.platform.ui.hierarchy.WebViewHierarchy;
import com.briletor.platform.utils.AppCompat;
import com.briletor.platform.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrokerFragment extends HierarchyTypedActivityFragment<BrokerActivity>{
	
	private static final String TAG = "BrokerFragment";
	
	/**
	 * Replaces whatever sits in the activity content container with a new instance tagged TAG.
	 * commitAllowingStateLoss does not throw if the activity state is already saved, but the
	 * transaction may then be lost on restore.
	 */
	public static void show(FragmentManager fm) {
		BrokerFragment fragment = new BrokerFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.activity_content, fragment, TAG);
		ft.commitAllowingStateLoss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The main page is pushed as the first page, and the controller's root view holds every
		// page pushed later, so the fragment itself returns only that root.
		getHierarchyController().addPage(new BrokerMainHierarchy());
		return getHierarchyController().getHierarchyRoot();
	}

	@Override
	public void onUiResult(int type) {
		super.onUiResult(type);
		getCustomActivity().hideProgress();
		// Removing the entry means a result is routed only once, and a type with no recorded page
		// is ignored. Customer-list types carry the status as extra info, so each tab's request
		// has its own key.
		Integer index = mHierarchyIndexType.remove(type);
		if (index != null) {
			HierarchyController.HierarchyInfo info = getHierarchyController().get(index);
			if (info != null) {
				// The result was stored by onAsyncResult under the same type, so removeResult both
				// fetches it and frees the slot.
				info.processResult(type, (Result) removeResult(type));
			}
		}
	}
	
	@Override
	public void onError(int error) {
		getCustomActivity().hideProgress();
		// Failures use the same type-to-page lookup as results, so the page that asked can reset
		// its refresh state. The superclass handling runs only after that.
		Integer index = mHierarchyIndexType.remove(error);
		if (index != null) {
			HierarchyController.HierarchyInfo info = getHierarchyController().get(index);
			if (info != null) {
				info.processError(error);
			}
		}

		super.onError(error);
	}
	
	@Override
	public void onAsyncResult(Result result, int type) {
		super.onAsyncResult(result, type);
		// Keeps the parsed result until onUiResult takes it out under the same type.
		putResult(type, result);
	}
	

	private void showLoadingProgress() {
		// A delayed progress display is used, and every request below calls this. onUiResult and
		// onError hide it again.
		getCustomActivity().showProgressDelayed(getActivity().getResources().getString(R.string.draging_list_header_refreshing));
	}

	@Override
	public Class<? extends Result> getClassType(int type) {
		// Stripping the extra info lets a composite type still resolve to its base command; for
		// example, a customer-list type built by addExtraInfo(12, status) maps to
		// BrokerCustomersResult.
		int originCommand = CommandDispatcher.getOriginCommand(type);
		Class c = null;
		switch (originCommand) {
		case 12:
			c = BrokerCustomersResult.class;
			break;
		case 13:
			c = BrokerInfoResult.class;
			break;
		case 16:
			c = BrokerCustomer.class;
			break;
		case 17:
			c = BrokerageResult.class;
			break;
		default:
			c = super.getClassType(originCommand);
			break;
		}
		return c;
	}
	
	/**
	 * The first page. It builds the summary texts with zeros, requests the broker info (command
	 * 13), and redraws the summary when processResult gets that info.
	 */
	private class BrokerMainHierarchy extends HierarchyController.HierarchyInfo {
		private TextView mNumberPeople;
		private TextView mNumberBrokerage;
		private GridView mOperationGrid;
		private BrokerInfoResult mData;
		/**
		 * Built once per page instance, so rebuilding the view reuses the same items.
		 */
		List<OperationItem> mOperationItems = null; 
		
		@Override
		public View onCreateView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			FramePage page = createNewPage(inflater);
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null) {
				// The title stays unset when no user is logged in.
				page.getTitleBar().setTextTitle(info.getProperName());
			}
			View view = inflater.inflate(R.layout.layout_fragment_broker_main, null);
			initView(view);
			page.addView(view);
			// Runs after initView so that the text views exist when the result's processResult
			// calls initProperty.
			getData();
			return page;
		}
		
		private void getData() {
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null) {
				CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
				// With no logged-in user nothing is sent and the summary keeps showing zeros.
				dispatcher.dispatch(13, BrokerFragment.this, info.userId);
				// Stores this page's index under type 13 so onUiResult can find this page again.
				addResultProcessType(13, getIndex());
				showLoadingProgress();
			}
		}
		
		private void initView(final View view) {
			Resources res = view.getContext().getResources();
			mNumberPeople = (TextView) view.findViewById(R.id.broker_main_property_number_people);
			mNumberBrokerage = (TextView) view.findViewById(R.id.broker_main_property_brokerage);
			initProperty(res);
			mOperationGrid = (GridView) view.findViewById(R.id.broker_main_operation_conatiner);
			initOperationGrid(res);
		}
		
		private void initProperty(Resources res) {
			// Before the first result, mData is null and both figures show as 0.
			double numberBrokerage = 0;
			int numberPeople = 0;
			if (mData != null) {
				numberBrokerage = mData.allBrokerProfit;
				numberPeople = mData.brokerCustomCount;
			}
			int colorHighlight = res.getColor(R.color.broker_main_property_highlight_color);
			int sizeHighlight =  res.getDimensionPixelOffset(R.dimen.broker_main_property_highlight_size);
			// The number is appended after the prefix, and the highlight span covers only the
			// range from the old length to the new end.
			SpannableStringBuilder string = new SpannableStringBuilder(res.getString(R.string.broker_main_peoperty_addup_people_prefix));
			int length = string.length();
			string.append(String.valueOf(numberPeople));
			string.setSpan(new ColorSizeSpan(sizeHighlight, colorHighlight, true), length, string.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// The suffix is appended after setSpan. Because the span's end is exclusive, the added
			// text does not take the highlight.
			string.append(res.getString(R.string.common_one_people));
			SpannableStringBuilder stringBrokery = new SpannableStringBuilder(res.getString(R.string.broker_main_peoperty_addup_brokerage_prefix));
			length = stringBrokery.length();
			// mBrokerageFormat groups thousands and keeps at most two decimals, so 1234.5 becomes
			// "1,234.5" and 1234 becomes "1,234".
			stringBrokery.append(mBrokerageFormat.format(numberBrokerage));
			// wightExtra is the length of the formatted amount alone, for example 7 for "1,234.5".
			// Half of it (integer division, 3 here) is added to the brokerage view's weight below,
			// so a long amount gets a larger share of the row.
			int wightExtra = stringBrokery.length() - length;
			stringBrokery.setSpan(new ColorSizeSpan(sizeHighlight, colorHighlight, true), length, stringBrokery.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			stringBrokery.append(res.getString(R.string.common_one_yuan));
			// Share the row width between both views according to their text lengths
			((LinearLayout.LayoutParams)mNumberPeople.getLayoutParams()).weight = string.length() + stringBrokery.length() / 2;
			((LinearLayout.LayoutParams)mNumberBrokerage.getLayoutParams()).weight = string.length() / 2 + stringBrokery.length() + wightExtra / 2;
			mNumberPeople.setText(string);
			mNumberBrokerage.setText(stringBrokery);
		}
		
		private void initOperationGrid(final Resources res) {
			// The labels are read from resources only on the first call.
			if (mOperationItems == null) {
				mOperationItems = new ArrayList<OperationItem>();
				mOperationItems.add(new OperationItem(R.drawable.broker_main_invite_background,
								                      res.getString(R.string.broker_main_operation_invest)));

				 mOperationItems.add(new OperationItem(R.drawable.broker_main_invite_rule_background,
							                           res.getString(R.string.broker_main_operation_invest_rule)));

			     mOperationItems.add(new OperationItem(R.drawable.broker_main_customer_background,
							                           res.getString(R.string.broker_main_operation_customer)));

				 mOperationItems.add(new OperationItem(R.drawable.broker_main_brokerage_background,
							                           res.getString(R.string.broker_main_operation_brokerage)));
			}

			// The grid background draws the cell lines behind the items. The dash size comes from
			// a dimension resource.
			AppCompat.setBackground(mOperationGrid, new GridLineDrawable(0xFFFDFDFD, 0xFFE5E5E5, res.getDimensionPixelOffset(R.dimen.broker_main_drawable_dash)));
			mOperationGrid.setAdapter(new BaseAdapter(){
				@Override
				public int getCount() {
					return mOperationItems.size();
				}

				@Override
				public Object getItem(int position) {
					return mOperationItems.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are recycled. The item layout's root is itself the TextView, so a
					// recycled view is just given new text and a new drawable.
					if (convertView == null) {
						convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_broker_main_operation, null);
					}
					TextView text = (TextView)convertView;
					OperationItem item = (OperationItem) getItem(position);
					text.setText(item.text);
					// The drawable is placed above the text (the top slot).
					text.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableRes, 0, 0);
					return convertView;
				}
				
			});
			// FastTabLimitedItemClickListener forwards clicks to onRealItemClick. The item is read
			// back from the adapter so that the position is turned into the matching
			// OperationItem.
			mOperationGrid.setOnItemClickListener(new FastTabLimitedItemClickListener(){
				@Override
				public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
					onOperationItemClicked(view, (OperationItem)parent.getAdapter().getItem(position));
				}
			});
		}
		
		private void onOperationItemClicked(View view, OperationItem item) {
			// The drawable resource doubles as the item's identity, so two items sharing a
			// drawable would take the same branch.
			switch (item.drawableRes) {
			case R.drawable.broker_main_brokerage_background:
				getHierarchyController().addPage(new BrokerageHierarchy());
				break;
			case R.drawable.broker_main_customer_background:
				getHierarchyController().addPage(new BrokerCustomerHierarchy());
				break;
			case R.drawable.broker_main_invite_background:
				showInvestUI();
				break;
			case R.drawable.broker_main_invite_rule_background:
				// The rule page is a local asset shown in a web view page, titled with the item's
				// label.
				getHierarchyController().addPage(new WebViewHierarchy("file:///android_asset/html/activityRule.html", item.text));
				break;
			default:
				break;
			}
		}
		
		@Override
		public void processResult(int type, Jsonable result) {
			super.processResult(type, result);
			// The result is the broker info from command 13. Rebuilding the summary replaces the
			// zeros and also resets both views' layout weights to fit the new text lengths.
			mData = (BrokerInfoResult) result;
			initProperty(getActivity().getResources());
		}
		
		class OperationItem {
			int drawableRes;
			CharSequence text;
			public OperationItem(int drawableRes, CharSequence text) {
				this.drawableRes = drawableRes;
				this.text = text;
			}
		}
	}

	private void showInvestUI() {
		BrokerActivity.showInvestUI(getActivity());
	}
	
	/**
	 * Used only for the main page's total brokerage. The brokerage list page uses its own
	 * two-decimal mFormat.
	 */
	private DecimalFormat mBrokerageFormat = new DecimalFormat(",##0.##");
	
	/**
	 * Brokerage page. It shows the due-in and received totals over a pull-to-refresh list of
	 * brokerage records, loaded ten at a time with command 17.
	 */
	private class BrokerageHierarchy extends HierarchyController.HierarchyInfo {

		private class BrokerageRecordAdapter extends BaseAdapter {
			
			private String mName;
			
			public BrokerageRecordAdapter() {
				mName = getActivity().getResources().getString(R.string.broker_brokerage_list_common_name);
			}

			/**
			 * Reads the enclosing page's mData on each call, so assigning a new array and calling
			 * notifyDataSetChanged is enough to refresh the list.
			 */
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_broker_brokerage_list, null);	
				}
				// The holder is kept in the view's tag, so each recycled row looks up its four
				// text views only once.
				BrokerageRecordHolder holder = (BrokerageRecordHolder) convertView.getTag();
				if (holder == null) {
					holder = new BrokerageRecordHolder();
					holder.name = (TextView) convertView.findViewById(R.id.broker_brokerage_list_item_name);
					holder.amount = (TextView) convertView.findViewById(R.id.broker_brokerage_list_item_amount);
					holder.date = (TextView) convertView.findViewById(R.id.broker_brokerage_list_item_date);
					holder.status = (TextView) convertView.findViewById(R.id.broker_brokerage_list_item_status);
					convertView.setTag(holder);
				}
				bindviewHolder(mData[position], holder);
				return convertView;
			}
			
			private void bindviewHolder(BrokerageRecord brokerageRecord, BrokerageRecordHolder holder) {
				// A record without a name shows the common name string read in the constructor.
				holder.name.setText(TextUtils.isEmpty(brokerageRecord.name) ? mName : brokerageRecord.name);
				// Amounts always get a "+" sign and two decimals, so 12.5 shows as "+12.50".
				holder.amount.setText("+" + mFormat.format(brokerageRecord.amount));
				holder.date.setText(brokerageRecord.date);
				holder.status.setText(brokerageRecord.getStatusInfo(getActivity().getResources()));
				// The selected state follows isReceived, so the status view's state-dependent
				// styling can tell received records apart.
				holder.status.setSelected(brokerageRecord.isReceived());
			}
		}
		/**
		 * Always two decimals with thousands grouping, so 1234.5 becomes "1,234.50". It is used
		 * for both the totals and the rows.
		 */
		private DecimalFormat mFormat = new DecimalFormat(",##0.00");
		private CustomPullToRefresh mRefreshView;
		/**
		 * Starts empty rather than null, so getCount and the paging offset work before the first
		 * result.
		 */
		private BrokerageRecord[] mData = new BrokerageRecord[0];
		private BrokerageRecordAdapter mAdapter;
		private MutilSpannedTextView mDueInView;
		private MutilSpannedTextView mReceivedView;
		private double mDueIn;
		private double mReceived;
		private static final int DATA_COUNT_PERPAGE = 10; 
		/**
		 * Set by requestData and read by processResult to choose between replacing and appending.
		 * It is cleared after each result or error.
		 */
		private boolean mIsTopRequest;	
		private View mEmptyView;
		
	    private class BrokerageRecordHolder {
			TextView name;
			TextView amount;
			TextView date;
			TextView status;
		}
		
		@Override
		public View onCreateView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			FramePage page = createNewPage(inflater);
			page.getTitleBar().setTextTitle(R.string.broker_main_operation_brokerage);
			page.getTitleBar().setBackgroundColor(0xFFFFFFFF);
			View view = inflater.inflate(R.layout.layout_fragment_broker_brokerage, null);
			initView(view);
			page.addView(view);
			return page;
		}
		
		private void initView(final View view) {
			mDueInView = (MutilSpannedTextView) view.findViewById(R.id.broker_brokerage_duein);
			mReceivedView = (MutilSpannedTextView) view.findViewById(R.id.broker_brokerage_received);
			// Shows the totals as 0.00 until the first result arrives.
			processIncome();
			mRefreshView = (CustomPullToRefresh) view.findViewById(R.id.broker_brokerage_record_list);
			ListView listView = mRefreshView.getRefreshableView();
			mAdapter = new BrokerageRecordAdapter();
			listView.setAdapter(mAdapter);
			mRefreshView.setOnRefreshListener(new CustomPullToRefresh.OnRefreshListener2<ListView>(){
				@Override
				public void onPullUpToRefresh(CustomPullToRefresh refreshView) {
					requestData(false);
				}
				@Override
				public void onPullDownToRefresh(CustomPullToRefresh refreshView) {
					requestData(true);
				}
			});
			// Loads the first page as soon as the view is built.
			requestData(true);
		}
		
		private void requestData(boolean isTop) {
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null) {
				mIsTopRequest = isTop;
				CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
				// A top refresh starts at 0. A pull-up starts after the rows already held, so with
				// 10 rows loaded it requests "10" to "20". The end is sent as start plus
				// DATA_COUNT_PERPAGE.
				int start = isTop ? 0 : mData.length;
				dispatcher.dispatch(17, BrokerFragment.this, info.userId,
						                               String.valueOf(start), String.valueOf(start + DATA_COUNT_PERPAGE));
				// Each call overwrites the type-17 entry with this page's index. A second request
				// before the first answer still routes to this page.
				addResultProcessType(17, getIndex());
				showLoadingProgress();
			}
		}
		
		@Override
		public void processResult(int type, Jsonable result) {
			super.processResult(type, result);
			// Stops the pull-to-refresh indicator whether or not the result carries records.
			mRefreshView.onRefreshComplete();
			if (result instanceof BrokerageResult) {
				BrokerageResult brokerage = (BrokerageResult) result;
				mDueIn = brokerage.brokerageDueIn;
				mReceived = brokerage.brokerageReceived;
				processIncome();
				if (brokerage.brokerageRecordList != null && brokerage.brokerageRecordList.length > 0) {
					// Replaces the rows on a top refresh, or when nothing is loaded yet. Otherwise
					// it concatenates, so 10 held rows plus 10 new ones give a new 20-element
					// array.
					if (mIsTopRequest || mData.length == 0) {
						mData = brokerage.brokerageRecordList;
					} else {
						// The old array is copied first and the new records after it, keeping
						// server order with the newest page at the end.
						BrokerageRecord[] newData = new BrokerageRecord[mData.length + brokerage.brokerageRecordList.length];
						System.arraycopy(mData, 0, newData, 0, mData.length);
						System.arraycopy(brokerage.brokerageRecordList, 0, newData, mData.length, brokerage.brokerageRecordList.length);
						mData = newData;
					}
					mAdapter.notifyDataSetChanged();
				}
				// Runs even when the result held no records, so an empty first load shows the
				// empty view. An empty page leaves mData untouched, so existing rows stay after a
				// top refresh that returns nothing.
				maySetEmptyView();
				mIsTopRequest = false;
			}
		}
		
		private void processIncome() {
			String yuan = getActivity().getResources().getString(R.string.common_one_yuan);
			// The formatted amount plus the currency suffix becomes the second part of each
			// spanned text view, and generateAndSetText rebuilds the displayed text.
			mDueInView.setSecondCharSequence(mFormat.format(mDueIn) + yuan);
			mDueInView.generateAndSetText();
			mReceivedView.setSecondCharSequence(mFormat.format(mReceived) + yuan);
			mReceivedView.generateAndSetText();
		}
		
		@Override
		public void processError(int type) {
			super.processError(type);
			// Ends the refresh state on failure so the list can be pulled again, and may show the
			// empty view if nothing was ever loaded.
			mRefreshView.onRefreshComplete();
			mIsTopRequest = false;
			maySetEmptyView();
		}
		
		private void maySetEmptyView() {
			View allContainer = getView(getActivity(), false);
			// The stub is inflated at most once: the mEmptyView check keeps it from being inflated
			// a second time, and the method does nothing while the page view is not available.
			if (mData.length <= 0 && mEmptyView == null && allContainer != null) {
				Resources res = getActivity().getResources();
				mEmptyView = ((ViewStub)allContainer.findViewById(R.id.broker_brokerage_empty_stub)).inflate();
				View view = mEmptyView;
				TextView infoView = (TextView) view.findViewById(R.id.broker_brokerage_no_result);
				String s1 = res.getString(R.string.broker_main_operation_invest);
				// The full message is formatted with the invite label inside it. indexOf finds
				// that label so only it is colored. If it is not found, the text view keeps its
				// layout text, but the click still opens the invite screen.
				String s2 = res.getString(R.string.broker_brokerage_no_result, s1);
				int index = s2.indexOf(s1);
				if (index >= 0) {
					SpannableStringBuilder sb = new SpannableStringBuilder(s2);
					sb.setSpan(new ForegroundColorSpan(res.getColor(R.color.broker_brokerage_no_result_high_light)), index, s1.length() + index, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					infoView.setText(sb);
				}
				infoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showInvestUI();
					}
				});
				ListView listview = mRefreshView.getRefreshableView();
				// The list shows this view only while its adapter is empty.
				listview.setEmptyView(view);
			}
		}
	}
	
	/**
	 * Stores which page index should receive the result or error of a given request type. A later
	 * call with the same type replaces the earlier index.
	 */
	private void addResultProcessType(int resultType, int processIndex) {
		mHierarchyIndexType.put(resultType, processIndex);
	}
	private Map<Integer, Integer> mHierarchyIndexType = new HashMap<Integer, Integer>();
	
	/**
	 * Row marker colors, used in turn by position, so row 5 gets entry 5 % 4 = 1.
	 */
	private static final int[] DECORATER_COLOR_LIST = new int[]{0xFF1FB7FC, 0xFFFD9025, 0xFFFC6767, 0xFF8BB2AF};
	/**
	 * Customer page. It has three tabs, and each tab lists customers for one status (1, 2 or 3)
	 * with its own data list, adapter, refresh flag and count. All requests use command 12 with
	 * the status packed into the type as extra info.
	 */
	private class BrokerCustomerHierarchy extends ListViewPagerHierarchy {
		
		private class CustomerViewHolder {
			TextView nameAndPhone;
			TextView date;
			TextView status;
			View     decorater;
			View devider;
		}
		
		private class CustomerAdapter extends BaseAdapter {
			/**
			 * The adapter keeps its own copy of the rows. setData replaces that copy from the
			 * page's dataList.
			 */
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
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_broker_customer_list, null);	
				}
				CustomerViewHolder holder = (CustomerViewHolder) convertView.getTag();
				if (holder == null) {
					holder = new CustomerViewHolder();
					holder.date = (TextView) convertView.findViewById(R.id.broker_date);
					holder.status = (TextView) convertView.findViewById(R.id.broker_status);
					holder.nameAndPhone = (TextView) convertView.findViewById(R.id.broker_name_and_phone);
					holder.decorater = convertView.findViewById(R.id.broker_decorater);
					holder.devider = convertView.findViewById(R.id.broker_devider);
					// Set only when a holder is first created, so a recycled row keeps its dashed
					// divider.
					AppCompat.setBackground(holder.devider, new DashDrawable(getActivity().getResources().getColor(R.color.devider_line_color)));
				}
				bindViewHolder(position, holder);
				return convertView;
			}
			
			private void bindViewHolder(int position, CustomerViewHolder holder) {
				BrokerCustomer data = mData.get(position);
				// The phone number passes through fuzzyCharSequence before it is shown under the
				// name.
				holder.nameAndPhone.setText(data.name + "\n\n" + CommonUtils.fuzzyCharSequence(data.phoneNumber));
				holder.date.setText(data.date);
				holder.status.setText(data.getStatusString(getActivity().getResources()));
				holder.decorater.setBackgroundColor(DECORATER_COLOR_LIST[position % DECORATER_COLOR_LIST.length]);
			}
		}
		
		
		/**
		 * A constant, so the field initializers below can size their arrays before the constructor
		 * runs.
		 */
		private final int mPagerCount = 3;
		
		private CustomerAdapter[] mAdaLists = new CustomerAdapter[mPagerCount];
		private CharSequence[] mTitleList = new CharSequence[mPagerCount];
		private boolean[] mTopRefreshingArray = new boolean[mPagerCount];
		private boolean[] mIsEmptyArray = new boolean[mPagerCount];

		private static final int COUNT_PERPAGE = 10;
		
		/**
		 * The source of truth for each tab's rows, created in the constructor. Adapters receive
		 * copies via setData.
		 */
		List<BrokerCustomer>[] dataList = new ArrayList[mPagerCount];
		
		// Maps a pager position to the customer status requested for it
		public int getBrokerStatus(int position) {
			switch (position) {
			case 1:
				// getPosition is the inverse mapping, and position 0 or any other value uses
				// status 1.
				return 2;
			case 2:
				return 3;
			default:
				return 1;
			}
		}
		
		// Maps a customer status back to its pager position
		public int getPosition(int status) {
			switch (status) {
			case 2:
				// Any unknown status falls back to the first tab.
				return 1;
			case 3:
				return 2;
			default:
				return 0;
			}
		}
		
		public String getNoResultMessage(int position) {
			Resources res = getActivity().getResources();
			switch (position) {
			case 1:
				return res.getString(R.string.broker_customer_no_autrunyed_result);
			case 2:
				return res.getString(R.string.broker_customer_no_invested_result);
			default:
				return res.getString(R.string.broker_customer_no_register_result);
			}
		}
		
		public void setData(int status, BrokerCustomer...brokerCustomers) {
			int positon = getPosition(status);
			BrokerCustomer[] originData = brokerCustomers;
			// Clears the tab's list before copying, so a top refresh replaces the rows. The
			// adapter is updated only if the tab has been built.
			dataList[positon].clear();
			for (BrokerCustomer broker : originData) {
				dataList[positon].add(broker);
			}
			if (mAdaLists[positon] != null) {
				mAdaLists[positon].setData(dataList[positon]);
			}
		}
		
		public void appendData(int status, BrokerCustomer...brokerCustomers) {
			int positon = getPosition(status);
			BrokerCustomer[] originData = brokerCustomers;
			// Same as setData but without clearing, so a bottom refresh extends the list.
			for (BrokerCustomer broker : originData) {
				dataList[positon].add(broker);
			}
			if (mAdaLists[positon] != null) {
				mAdaLists[positon].setData(dataList[positon]);
			}
		}
		
		public BrokerCustomerHierarchy() {
			Resources res = getActivity().getResources();
			for (int i = 0; i < 3; i++) {
				dataList[i] = new ArrayList<BrokerCustomer>();
				// Tab titles are the status names for statuses 1 to 3. onGetPageTitle later adds
				// the count.
				mTitleList[i] = BrokerCustomer.getStatusString(res, getBrokerStatus(i));
			}
			// Loads the first tab's first page when the page object is created. That result goes
			// to appendData, which is the same as setData on an empty list.
			requestBrokerCustomers();
		}
		
		@Override
		public ListAdapter onCreateAdapter(int position) {
			// Adapters are created lazily per tab and filled from any data that arrived earlier.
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
		protected CharSequence onGetPageTitle(int position) {
			// For example, "name(5)", where the count is the latest total from the server for that
			// tab.
			return mTitleList[position] + "(" + mBrokersCountArray[position] + ")";
		}

		@Override
		protected int onGetItemCount() {
			return mPagerCount;
		}

		@Override
		public boolean overrideRefresh(int position) {
			return false;
		}
		
		@Override
		public void onCustomListView(ListView view) {
			// A transparent divider with a set height spaces the rows without drawing a line.
			view.setDivider(new ColorDrawable(0));
			view.setDividerHeight(getActivity().getResources().getDimensionPixelOffset(R.dimen.viewpager_list_devider_red_height));
			view.setSelector(R.drawable.list_selector);
			view.setOnItemClickListener(new FastTabLimitedItemClickListener() {
				@Override
				public void onRealItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// getItemAtPosition is used instead of the adapter directly so header views do
					// not shift the position. Only BrokerCustomer items open a detail page.
					Object item = parent.getItemAtPosition(position);
					if (item instanceof BrokerCustomer) {
						getHierarchyController().addPage(new CustomerDetailHierarchy((BrokerCustomer)item));
					}
				}
			});
			super.onCustomListView(view);
		}
		
		@Override
		public void onCreateFrame(FramePage page) {
			page.getTitleBar().setTextTitle(R.string.broker_customer_page_title);
			page.setBackgroundColor(0xFFFFFFFF);
		}
		
		@Override
		public void onCreateFrameContent(View content) {
			content.setBackgroundColor(getActivity().getResources().getColor(R.color.mainpage_devider_color));
			super.onCreateFrameContent(content);
		}
		
		@Override
		public void processResult(int type, Jsonable result) {
			BrokerCustomersResult customers = (BrokerCustomersResult)result;
			// The tab is found from the status packed into the type, because every tab shares
			// command 12.
			int status = CommandDispatcher.getExtraInfo(type);
			int position = getPosition(status);
			if (customers != null) {
				// A pending top refresh replaces the tab's rows. Any other result appends to them.
				if (mTopRefreshingArray[position]) {
					mTopRefreshingArray[position] =  false;
					setData(status, customers.mBrokerCustomers);
				} else {
					appendData(status, customers.mBrokerCustomers);
				}
				// Every result carries the totals for all three statuses, so all tab counts
				// update, not just the one that asked.
				mBrokersCountArray[0] = customers.registeredCount;
				mBrokersCountArray[1] = customers.autonymedCount;
				mBrokersCountArray[2] = customers.investedCount;
				// Only the answering tab's empty flag is set from its count. onPageSelected uses
				// it to avoid re-requesting tabs known to be empty.
				mIsEmptyArray[position] = mBrokersCountArray[position] == 0;
				for (int i = 0; i < 3; i++) {
					if (mIsEmptyArray[i] && mBrokersCountArray[i] != 0) {
						mIsEmptyArray[i] = false;
					}
				}
				notifyPageTitleChange();
			}
			// Called even for a null result, so the tab's refresh indicator stops.
			notifyOnRefreshComplete(position);
		}
		
		@Override
		public void processError(int type) {
			int status = CommandDispatcher.getExtraInfo(type);
			int position = getPosition(status);
			// Clears the pending top refresh so the next result for this tab appends instead of
			// replacing.
			mTopRefreshingArray[position] = false;
			super.processError(type);
		}


		private void requestBrokerCustomers() {
			requestBrokerCustomers(0, COUNT_PERPAGE, 1);
		}
		
		private int[] mBrokersCountArray = new int[mPagerCount];
		
		@Override
		public View onCreateEmptyView(int position) {			
			View empty = getActivity().getLayoutInflater().inflate(R.layout.layout_fragment_no_result_broker_customers, null);
			TextView textView = (TextView) empty.findViewById(R.id.broker_customer_no_result_text);
			textView.setText(getNoResultMessage(position));
			return empty;
		}
		
		private void requestBrokerCustomers(int start, int end, int status) {
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			if (info != null) {
				CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
				// The status rides in the type, so each status gets its own key in
				// mHierarchyIndexType and its own route back to this page.
				int type = CommandDispatcher.addExtraInfo(12, status);
				dispatcher.dispatch(type, BrokerFragment.this, info.userId,
						String.valueOf(start), String.valueOf(end), String.valueOf(status));
				addResultProcessType(type, getIndex());
				showLoadingProgress();
			}
		}

		@Override
		public void onTopRefreshItem(int position) {
			super.onTopRefreshItem(position);
			mTopRefreshingArray[position] =  true;
			// Sets the flag before the request so the answer replaces the tab's rows starting from
			// 0.
			requestBrokerCustomers(0, COUNT_PERPAGE, getBrokerStatus(position));
		}

		@Override
		public void onBottomRefreshItem(int position) {
			super.onBottomRefreshItem(position);
			mTopRefreshingArray[position] =  false;
			int size = dataList[position].size();
			// Continues after the rows already held, so with 10 rows it requests 10 to 20.
			requestBrokerCustomers(size, size + COUNT_PERPAGE, getBrokerStatus(position));
		}

		@Override
		public void onPageSelected(int position) {
			// A tab is loaded on first selection only if it has no rows and is not already known
			// to be empty.
			if (dataList[position] != null && dataList[position].size() <= 0 && !mIsEmptyArray[position]) {
				onTopRefreshItem(position);
			}
			super.onPageSelected(position);
		}
	}
	
	/**
	 * Detail page for one customer. It shows the name, the number passed through
	 * fuzzyCharSequence, and three status steps, and it may fetch more detail with command 16.
	 */
	private class CustomerDetailHierarchy extends HierarchyController.HierarchyInfo {
		BrokerCustomer mData;
		IndicaterRelitaveLayout mIndicaterRelitaveLayout;
		
		public CustomerDetailHierarchy(BrokerCustomer data) {
			mData = data;
		}
		
		@Override
		public View onCreateView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			FramePage page = createNewPage(inflater);
			page.getTitleBar().setTextTitle(R.string.broker_customer_detail_title);
			page.getTitleBar().setBackgroundColor(0xFFFFFFFF);
			View view = inflater.inflate(R.layout.layout_fragment_broker_customer_detail, null);
			initView(view);
			page.addView(view);
			return page;
		}
		
		private void initView(View view) {
			
			UserInfo info = HanXinApplication.getInstance().getUserInfo();
			// The detail request is sent only when the customer says it needs one. Until it
			// answers, the page shows the data from the list.
			if (info != null && mData.isNeedGetDetailInfo()) {
				CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
				dispatcher.dispatch(16, BrokerFragment.this, info.userId, mData.phoneNumber);
				addResultProcessType(16, getIndex());
				showLoadingProgress();
			}
			
			MutilSpannedTextView customerName = (MutilSpannedTextView) view.findViewById(R.id.broker_customer_detail_name);
			customerName.setSecondCharSequence(mData.name);
			customerName.generateAndSetText();
			MutilSpannedTextView customerPhoneNumber = (MutilSpannedTextView) view.findViewById(R.id.broker_customer_detail_phonenumber);
			customerPhoneNumber.setSecondCharSequence(CommonUtils.fuzzyCharSequence(mData.phoneNumber));
			customerPhoneNumber.generateAndSetText();

			mIndicaterRelitaveLayout = (IndicaterRelitaveLayout) view.findViewById(R.id.broker_customer_detail_indicater_layout);
			// The first draw uses the list data. processResult draws again after merging detail.
			processDataChange();
			
			View buttonCall = view.findViewById(R.id.broker_customer_detail_call_button_container);
			buttonCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands a tel: URI with the full number to ACTION_VIEW, leaving the system to
					// choose a handler.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + mData.phoneNumber));
					getActivity().startActivity(intent);
				}
			});
		}
		
		@Override
		public void processResult(int type, Jsonable result) {
			super.processResult(type, result);
			if (result instanceof BrokerCustomer) {
				// Merges the fetched detail into the same object the list holds, so the list row
				// sees the update too.
				mData.updateDateFrom((BrokerCustomer)result);
				processDataChange();
			}
		}
		
		private void processDataChange() {
			IndicaterRelitaveLayout indicaterRelitaveLayout = mIndicaterRelitaveLayout;
			// Clears the old steps first so repeated calls do not stack duplicate items.
			indicaterRelitaveLayout.removeAllViews();
			Resources res = indicaterRelitaveLayout.getContext().getResources();
			boolean isRegistered = mData.isRegistered();
			// Each step gets a done flag, a label and a date that is empty when not done. A
			// registered customer without regisDate falls back to the general date.
			indicaterRelitaveLayout.addItem(isRegistered, res.getString(isRegistered ? R.string.broker_customer_status_registered :
																					   R.string.broker_customer_status_no_registered), isRegistered ? TextUtils.isEmpty(mData.regisDate) ? mData.date : mData.regisDate : "");
			boolean isAutonymed = mData.isAutonymed();
			indicaterRelitaveLayout.addItem(isAutonymed, res.getString(isAutonymed ? R.string.broker_customer_status_autonymed :
				                                                                                 R.string.broker_customer_status_no_autonymed), isAutonymed ? mData.autonymedDate : "");
			boolean isInvested = mData.isInvested();
			indicaterRelitaveLayout.addItem(isInvested, res.getString(isInvested ? R.string.broker_customer_status_invested :
					                                                                               R.string.broker_customer_status_no_invested), isInvested ? mData.investDate : "");
		}
		
	}
}
