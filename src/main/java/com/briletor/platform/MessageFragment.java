/*
 * Shows a two-tab ViewPager whose pages are pull-to-refresh lists of transfer records, each loaded
 * from a paged request for one status code. onCreateView builds the pages, and addListTransfer
 * starts each first load and wires its pull listeners. initViewPager then attaches the pager
 * adapter and tab strip. Each download method parses the JSON reply with Gson and either creates
 * its tab's adapter, replaces its rows (pull-down) or appends a page (pull-up). The refresh
 * listeners and the failure callbacks share the per-tab counters in pageNum.
 */
package com.briletor.platform;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.TransferRecordEntity;
import com.briletor.platform.product.ApplyTransferActivity;
import com.briletor.platform.product.ViewPagerBorrowListFragment;
import com.briletor.platform.product.adapter.BorrowAdapterTransferable;
import com.briletor.platform.product.adapter.BorrowAdapterTransfered;
import com.briletor.platform.product.adapter.BorrowAdapterTransfering;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator_message;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.util.List;

/**
 * Overrides initViewPager from ViewPagerBorrowListFragment and keeps one adapter field per record
 * status, each created on that list's first successful response.
 */
public class MessageFragment extends ViewPagerBorrowListFragment {

	/**
	 * Used both as the log tag and as the tag under which show() adds the fragment.
	 */
	private static final String TAG = "MessageFragment";

	protected ViewPager mViewPager;
	protected PagerTabIndicator_message mPagerTabStrip;
	/**
	 * Sized in onCreateView; an index here is the same as the pager position and the position
	 * passed to addListTransfer.
	 */
	protected CustomPullToRefresh[] mPagerContents = null;
	/**
	 * Looked up by pager position in getPageTitle, so its length must cover every page in
	 * mPagerContents.
	 */
	protected int mPageTitlteResId[] = new int[] {
			R.string.setting_message_announcement,
			R.string.setting_message_mymessage };
	/**
	 * Holds the last parsed page, or after an append the adapter's whole row list; all three
	 * download methods write it.
	 */
	List<TransferRecordEntity.ResultEntity.ListsEntity> entities;
	/**
	 * While an adapter is null, the next successful response becomes its rows as is, whatever
	 * isAppend or the reported total say.
	 */
	BorrowAdapterTransferable adapter = null;
	BorrowAdapterTransfering adaptering = null;
	BorrowAdapterTransfered adaptered = null;
	// One page counter per tab. Pull-up increments it before requesting, so the first append asks
	// for page 2; after two pull-ups it is 3. Pull-down resets it to 1, and a page that fails to
	// load is given back.
	private int[] pageNum = {1, 1, 1};

	/**
	 * Replaces whatever fragment is in activity_content; commitAllowingStateLoss lets this run
	 * after the host state is saved, at the cost of losing the change if that state is restored.
	 */
	public static void show(FragmentManager fm) {
		MessageFragment f = new MessageFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.activity_content, f, TAG);
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}

	private void initDate() {

	}

	/**
	 * Requests one page of size loadPageSize for status loadStatus and feeds it to adapter;
	 * loadCurrentPage is 1 for the first load and for pull-down, and the advanced counter for
	 * pull-up.
	 */
	public void downTransferRecord(final CustomPullToRefresh refreshView,
			final boolean isAppend, int loadStatus, int loadPageSize,
			int loadCurrentPage) {

		// Kept final so the failure callback can call showError on the same helper.
		final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
		Log.w(TAG,
				HanXinApplication.getInstance().getUserInfo().userId + "#"
						+ loadStatus + "#" + loadPageSize + "#" + loadCurrentPage);
		// The reply arrives later; every path through onSuccess and onFailure calls
		// onRefreshComplete so the pull indicator is always released.
		utils.toGetTransferRecord(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w(TAG, responseInfo.result.toString());
				try {
					Gson gson = new Gson();
					TransferRecordEntity record = gson.fromJson(
							responseInfo.result, TransferRecordEntity.class);
					// Overwritten before the adapter check, so the field holds the new page even
					// when the append is later refused.
					entities = record.getResult().getLists();

					int totalItem = record.getResult().getTotalRows();
					Log.w("Transferable", totalItem + "个" + entities.toString());

					ListView listView = refreshView.getRefreshableView();
					if (adapter == null) {
						adapter = new BorrowAdapterTransferable(entities);
						listView.setAdapter(adapter);
					} else {
						// An empty total means the server has no rows, so the list is replaced
						// with the empty page and no append test is made.
						if (totalItem == 0) {
							adapter.setBorrows(entities);
							refreshView.onRefreshComplete();
							return;
						}

						// Pull-down (isAppend false) swaps the rows; pull-up adds them to what is
						// shown.
						if (!isAppend) {
							adapter.setBorrows(entities);
							adapter.notifyDataSetChanged();
						} else {
							// An append ends when the rows already shown reach the reported
							// total. A toast is shown and the list is left unchanged.
							if (adapter.getBorrows().size() >= totalItem) {
								CommonUtils.showToast(getCustomActivity(),
										"加载完毕");
								refreshView.onRefreshComplete();
								return;
							}

							// Rows go into the adapter's own list. With 6 shown and a total of 14,
							// page 2 brings 12, page 3 brings 14, and the next pull-up hits the
							// test above; pageNum stays advanced on that path.
							List<TransferRecordEntity.ResultEntity.ListsEntity> entitity = entities;
							adapter.getBorrows().addAll(entitity);
							// Points the field at the adapter's list so it mirrors the rows on
							// screen.
							entities = adapter.getBorrows();
							adapter.setBorrows(adapter.getBorrows());
							adapter.notifyDataSetChanged();
						}
					}
					refreshView.onRefreshComplete();
				} catch (Exception e) {
					CommonUtils.showToast(getCustomActivity(),
							R.string.error_message_network_error);
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w(TAG, "" + msg);
				if (isAppend) {
					// Writes slot 0, the counter used by tab position 0; if page 3 fails the
					// counter returns to 2, so the next pull-up asks for page 3 again.
					pageNum[0] = loadCurrentPage - 1;
				}
				refreshView.onRefreshComplete();
				utils.showError();
			}
		}, HanXinApplication.getInstance().getUserInfo().userId, loadStatus,
				loadPageSize, loadCurrentPage);
	}

	/**
	 * Same flow as downTransferRecord but on adaptering.
	 */
	public void downTransferRecording(final CustomPullToRefresh refreshView,
			final boolean isAppend, int loadStatus, int loadPageSize,
			int loadCurrentPage) {

		final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
		Log.w(TAG,
				HanXinApplication.getInstance().getUserInfo().userId + "#"
						+ loadStatus + "#" + loadPageSize + "#" + loadCurrentPage);
		utils.toGetTransferRecord(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w(TAG, responseInfo.result.toString());
				try {
					Gson gson = new Gson();
					TransferRecordEntity record = gson.fromJson(
							responseInfo.result, TransferRecordEntity.class);
					entities = record.getResult().getLists();

					int totalItem = record.getResult().getTotalRows();
					Log.w("Transfering", totalItem + "个" + entities.toString());

					ListView listView = refreshView.getRefreshableView();
					if (adaptering == null) {
						// Unlike the other two, this adapter also receives the activity, the
						// refresh view and the tab strip.
						adaptering = new BorrowAdapterTransfering(entities, getCustomActivity(), refreshView, mPagerTabStrip);
						listView.setAdapter(adaptering);
					} else {
						if (totalItem == 0) {
							adaptering.setBorrows(entities);
							refreshView.onRefreshComplete();
							return;
						}

						if (!isAppend) {
							adaptering.setBorrows(entities);
							adaptering.notifyDataSetChanged();
						} else {
							if (adaptering.getBorrows().size() >= totalItem) {
								CommonUtils.showToast(getCustomActivity(),
										"加载完毕");
								refreshView.onRefreshComplete();
								return;
							}

							List<TransferRecordEntity.ResultEntity.ListsEntity> entitity = entities;
							adaptering.getBorrows().addAll(entitity);
							entities = adaptering.getBorrows();
							adaptering.setBorrows(adaptering.getBorrows());
							adaptering.notifyDataSetChanged();
						}
					}
					refreshView.onRefreshComplete();
				} catch (Exception e) {
					CommonUtils.showToast(getCustomActivity(),
							R.string.error_message_network_error);
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w(TAG, "" + msg);
				if (isAppend) {
					// Slot 1 belongs to tab position 1.
					pageNum[1] = loadCurrentPage - 1;
				}
				refreshView.onRefreshComplete();
				utils.showError();
			}
		}, HanXinApplication.getInstance().getUserInfo().userId, loadStatus,
				loadPageSize, loadCurrentPage);
	}

	/**
	 * Third variant for status 8; its append stop test compares the requested page number with
	 * totalPage rather than rows shown, and on failure it writes pageNum[2].
	 */
	public void downTransferRecorded(final CustomPullToRefresh refreshView,
			final boolean isAppend, int loadStatus, int loadPageSize,
			final int loadCurrentPage) {

		final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
		Log.w(TAG,
				HanXinApplication.getInstance().getUserInfo().userId + "#"
						+ loadStatus + "#" + loadPageSize + "#" + loadCurrentPage);
		utils.toGetTransferRecord(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w(TAG, responseInfo.result.toString());
				try {
					int totalPage = 0;
					int totalItem = 0;
					Gson gson = new Gson();
					TransferRecordEntity record = gson.fromJson(
							responseInfo.result, TransferRecordEntity.class);

					Log.w("Transfered", totalPage + "页" + totalItem + "个"
							+ entities.toString());

					ListView listView = refreshView.getRefreshableView();
					if (adaptered == null) {
						adaptered = new BorrowAdapterTransfered(entities);
						listView.setAdapter(adaptered);
					} else {
						if (totalItem == 0) {
							adaptered.setBorrows(entities);
							refreshView.onRefreshComplete();
							return;
						}

						if (!isAppend) {
							adaptered.setBorrows(entities);
							adaptered.notifyDataSetChanged();
						} else {
							// Stops the append when the requested page number is past totalPage.
							if (loadCurrentPage > totalPage) {
								CommonUtils.showToast(getCustomActivity(),
										"加载完毕");
								refreshView.onRefreshComplete();
								return;
							}

							List<TransferRecordEntity.ResultEntity.ListsEntity> entitity = entities;
							adaptered.getBorrows().addAll(entitity);
							entities = adaptered.getBorrows();
							adaptered.setBorrows(adaptered.getBorrows());
							adaptered.notifyDataSetChanged();
						}
					}
					refreshView.onRefreshComplete();
				} catch (Exception e) {
					CommonUtils.showToast(getCustomActivity(),
							R.string.error_message_network_error);
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w(TAG, "" + msg);
				if (isAppend) {
					pageNum[2] = loadCurrentPage - 1;
				}
				refreshView.onRefreshComplete();
				utils.showError();
			}
		}, HanXinApplication.getInstance().getUserInfo().userId, loadStatus,
				loadPageSize, loadCurrentPage);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.layout_fragment_message,
				container, false);

		// Two pages, matching the two titles in mPageTitlteResId.
		mPagerContents = new CustomPullToRefresh[2];
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mPagerTabStrip = (PagerTabIndicator_message) view

				.findViewById(R.id.pagertab);

		// Index i is passed as the tab position, which chooses the status code, the empty text and
		// the pageNum slot; each call starts its first request at once, before the pager has an
		// adapter.
		for (int i = 1; i >= 0; i--) {
			mPagerContents[i] = (CustomPullToRefresh) inflater.inflate(
					R.layout.layout_fragment_custom_list, null);
			addListTransfer(mPagerContents[i], i, false);
		}

		// Runs only after mViewPager, mPagerTabStrip and every mPagerContents entry are assigned,
		// since initViewPager reads all three.
		initViewPager();
		mPagerTabStrip = (PagerTabIndicator_message) view
				.findViewById(R.id.pagertab);
		// Binds the tab strip to the pager again after initViewPager bound it; this call is the
		// last binding made.
		mPagerTabStrip.setViewPager(mViewPager, "2");
		return view;
	}

	/**
	 * position maps 0, 1 and 2 to status codes 6, 7 and 8, each loaded six rows per page from page
	 * 1; the refresh listener below also keys pageNum by position.
	 */
	public void addListTransfer(CustomPullToRefresh container,
			final int position, boolean isRemoveHead) {

		TextView text = null;
		ListView listView = container.getRefreshableView();
		listView.setDividerHeight(0);

		switch (position) {
		case 0:

			// 设置适配器
			downTransferRecord(container, false, 6, 6, 1);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					// The click position shadows the outer position and indexes adapter's rows
					// directly; the host activity is finished before ApplyTransferActivity is
					// started with that row as the extra.
					getActivity().finish();
					Intent intent = new Intent(getActivity(),
							ApplyTransferActivity.class);
					intent.putExtra("transfer_result", (Serializable) adapter
							.getBorrows().get(position));
					getActivity().startActivity(intent);
				}
			});

			View emptyView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_fragment_no_result_broker_customers, null);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			text = (TextView) emptyView
					.findViewById(R.id.broker_customer_no_result_text);
			text.setText("暂无可转让标的~");
			((ViewGroup) listView.getParent()).addView(emptyView);
			listView.setEmptyView(emptyView);

			break;

		case 1:
			// 设置适配器
			downTransferRecording(container, false, 7, 6, 1);

			emptyView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_fragment_no_result_broker_customers, null);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			text = (TextView) emptyView
					.findViewById(R.id.broker_customer_no_result_text);
			text.setText("暂无转让中标的~");
			((ViewGroup) listView.getParent()).addView(emptyView);
			listView.setEmptyView(emptyView);
			break;

		case 2:
			// 设置适配器
			downTransferRecorded(container, false, 8, 6, 1);

			emptyView = getActivity().getLayoutInflater().inflate(
					R.layout.layout_fragment_no_result_broker_customers, null);
			emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			text = (TextView) emptyView
					.findViewById(R.id.broker_customer_no_result_text);
			text.setText("暂无已转让标的~");
			((ViewGroup) listView.getParent()).addView(emptyView);
			listView.setEmptyView(emptyView);
			break;
		}

		// Pull-up advances the tab's counter and appends; pull-down resets it and replaces the
		// rows.
		container
				.setOnRefreshListener(new CustomPullToRefresh.OnRefreshListener2<ListView>() {
					@Override
					public void onPullUpToRefresh(
							CustomPullToRefresh refreshView) {
						refreshView.setLastRefreshTimeToCurrent();
						switch (position) {
						case 0:
							// Counter is raised before the call, so a tab at page 1 requests page
							// 2.
							pageNum[position] += 1;
							downTransferRecord(refreshView, true, 6, 6, pageNum[position]);
							break;
						case 1:
							pageNum[position] += 1;
							downTransferRecording(refreshView, true, 7, 6,
									pageNum[position]);
							break;
						case 2:
							pageNum[position] += 1;
							downTransferRecorded(refreshView, true, 8, 6,
									pageNum[position]);
							break;
						}
					}

					@Override
					public void onPullDownToRefresh(
							CustomPullToRefresh refreshView) {
						refreshView.setLastRefreshTimeToCurrent();
						// Reset before the request so that the next pull-up asks for page 2 again.
						pageNum[position] = 1;
						switch (position) {
						case 0:
							downTransferRecord(refreshView, false, 6, 6, 1);
							break;
						case 1:
							downTransferRecording(refreshView, false, 7, 6, 1);
							break;
						case 2:
							downTransferRecorded(refreshView, false, 8, 6, 1);
							break;
						}
					}
				});
	}

	@Override
	protected void initViewPager() {

		// A limit of 3 is above the page count, so the pager keeps both pages attached and
		// destroyItem is not reached during normal paging.
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View v, Object o) {
				// Each page's key object is its view, so identity comparison suffices.
				return v == o;
			}

			@Override
			public int getCount() {
				return mPagerContents.length;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mPagerContents[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are built once in onCreateView; this only attaches the existing view
				// rather than inflating a new one.
				container.addView(mPagerContents[position]);
				return mPagerContents[position];
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Needs the fragment to be attached, since the title is read through
				// getActivity().
				return getActivity().getResources().getString(
						mPageTitlteResId[position]);
			}
		});
		mPagerTabStrip.setViewPager(mViewPager, "8");
		mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position indexes mPagerContents directly, which holds because the pager adapter
				// maps positions one to one onto that array.
				mPagerContents[position].setRefreshing(false);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
