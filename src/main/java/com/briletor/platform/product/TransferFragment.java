/*
 * Shows the current user's transfer records in three swipeable pull-to-refresh lists, one per
 * record status, each with its own adapter. onCreateView builds the three pages. For each page,
 * addListTransfer starts the first request and wires pull-down and pull-up to that tab's download
 * method. Each download method parses the JSON reply with Gson. It creates its adapter on the
 * first successful reply and later replaces or extends its rows. The static mTabType, set by show
 * before the transaction commits, chooses the tab selected when the view is built.
 */
package com.briletor.platform.product;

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
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.TransferRecordEntity;
import com.briletor.platform.product.adapter.BorrowAdapterTransferable;
import com.briletor.platform.product.adapter.BorrowAdapterTransfered;
import com.briletor.platform.product.adapter.BorrowAdapterTransfering;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.PagerTabIndicator;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.HXHttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class TransferFragment extends ViewPagerBorrowListFragment {
	
	protected ViewPager mViewPager;
	
	protected static final int PAGER_COUNT = 2;
	
	protected PagerTabIndicator mPagerTabStrip;
	
	/**
	 * Holds the three pages, indexed by tab position 0 to 2. The array is created in onCreateView,
	 * and the pager adapter takes its page count from its length.
	 */
	protected CustomPullToRefresh[] mPagerContents = null;
	
	/**
	 * Title resource for each tab position, read by getPageTitle. Position 0 and onwards must each
	 * have an entry, or title lookup goes out of bounds.
	 */
	protected int[] mPageTitlteResId = new int[] {
		R.string.product_list_viewpager_title_kzr,
		R.string.product_list_viewpager_title_zrz,
		R.string.product_list_viewpager_title_yzr
	}; 
	
	private static final String TAG = "TransferFragment";
	
	/**
	 * Holds the rows of whichever tab's reply arrived last. After an append it refers to that
	 * adapter's whole list rather than the new page alone.
	 */
	List<TransferRecordEntity.ResultEntity.ListsEntity> entities;
	
	DecimalFormat mAllFormat = new DecimalFormat(",###");
	
	/**
	 * First-tab adapter, created by the first successful reply; the row tap handler reads the
	 * tapped entity from its list.
	 */
	BorrowAdapterTransferable adapter = null;
	
	BorrowAdapterTransfering adaptering = null;
	
	BorrowAdapterTransfered adaptered = null;
	
	/**
	 * One page counter per tab. It resets to 1 on pull-down, and a page that fails to load is
	 * given back.
	 */
	private int[] pageNum = {1, 1, 1};
	
	/**
	 * Static, so the value show sets is seen by the instance whose onCreateView runs next. "1"
	 * selects the second tab; null or any other value selects the first.
	 */
	private static String mTabType;
	
	/**
	 * 创建fragment,并显示在规定的容器activity_content中
	 * @param manager
	 */
	public static void show(FragmentManager manager, String type){
		TransferFragment fragment = new TransferFragment();		
		FragmentTransaction ft = manager.beginTransaction();
		mTabType = type;
		ft.replace(R.id.activity_content, fragment, "TransferFragment");
		ft.commitAllowingStateLoss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDate();
	}
	
	private void initDate(){
		
	}
	
	/**
	 * Requests one page of first-tab records for the current user, sending status, page size and
	 * page number, then fills or extends adapter from the reply. Callers pass status 6 and page
	 * size 6. isAppend false replaces the rows, and true adds to them.
	 */
	public void downTransferRecord(final CustomPullToRefresh refreshView,final boolean isAppend,final int status,final int pageSize,final int currentPage){
		final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
		Log.w(TAG, HanXinApplication.getInstance().getUserInfo().userId+"#"+status+"#"+pageSize+"#"+currentPage);
		utils.
		toGetTransferRecord(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w(TAG, responseInfo.result.toString());
				int totalItem = 0;
				try {
					Gson gson = new Gson();
					TransferRecordEntity entity = gson.fromJson(responseInfo.result, TransferRecordEntity.class);
					// A reply without a result object throws here and lands in the catch block
					// below.
					entities = entity.getResult().getLists();
					totalItem = entity.getResult().getTotalRows();
					Log.w("Transferable", totalItem+"个");
					ListView listView = refreshView.getRefreshableView();
					// The first successful reply creates and attaches the adapter whatever
					// isAppend or the total is. Only later replies reach the replace and append
					// branches.
					if (adapter==null) {
						adapter = new BorrowAdapterTransferable(entities);
						listView.setAdapter(adapter);
					}else {
						// A reported total of zero replaces the rows with whatever list came back
						// and ends the refresh early.
						if (totalItem==0) {
							adapter.setBorrows(entities);
							refreshView.onRefreshComplete();
							return;
						}
						if (!isAppend) {
							adapter.setBorrows(entities);
							adapter.notifyDataSetChanged();
						}else {
							// Stops appending when the rows already shown reach the reported
							// total row count.
							if (adapter.getBorrows().size() >= totalItem) {
								CommonUtils.showToast(getCustomActivity(), "加载完毕");
								refreshView.onRefreshComplete();
								return;
							}
							// Example: 6 rows shown and a total of 14. The page-2 reply adds its
							// rows to the adapter's own list, making 12, and page 3 brings it to
							// 14. The next pull-up then hits the size check above and shows the
							// toast.
							List<TransferRecordEntity.ResultEntity.ListsEntity> entitity = entities;
							adapter.getBorrows().addAll(entitity);
							// entities now points at the adapter's full list, so it matches the
							// rows on screen.
							entities = adapter.getBorrows();
							adapter.setBorrows(adapter.getBorrows());
							adapter.notifyDataSetChanged();
						}
					}
					refreshView.onRefreshComplete();
				} catch (Exception e) {
					CommonUtils.showToast(getCustomActivity(), R.string.error_message_network_error);
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w(TAG, ""+msg);
				// Only an append gives its page back, because the pull-up handler has already
				// incremented pageNum[0]. For example, a failed page 3 sets the counter to 2, so
				// the next pull-up asks for page 3 again.
				if (isAppend) {
					pageNum[0] = currentPage - 1;
				}
				refreshView.onRefreshComplete();
				utils.showError();
			}
		}, HanXinApplication.getInstance().getUserInfo().userId,status,pageSize,currentPage);
	}
	
	/**
	 * Same flow as downTransferRecord for the second tab. Its adapter also gets the activity, the
	 * refresh view and the tab strip. A parse failure here shows a toast and ends the refresh.
	 */
	public void downTransferRecording(final CustomPullToRefresh refreshView,final boolean isAppend,final int status,final int pageSize,final int currentPage){
		final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
		Log.w(TAG, HanXinApplication.getInstance().getUserInfo().userId+"#"+status+"#"+pageSize+"#"+currentPage);
		utils.
		toGetTransferRecord(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w(TAG, responseInfo.result.toString());
				int totalItem = 0;
				try {
					Gson gson = new Gson();
					TransferRecordEntity entity = gson.fromJson(responseInfo.result, TransferRecordEntity.class);
					entities = entity.getResult().getLists();
					totalItem = entity.getResult().getTotalRows();
					Log.w("Transfering", totalItem+"个");
					ListView listView = refreshView.getRefreshableView();
					if (adaptering==null) {
						adaptering = new BorrowAdapterTransfering(
								entities, getCustomActivity(),refreshView,mPagerTabStrip);
						listView.setAdapter(adaptering);
					}else {
						if (totalItem==0) {
							adaptering.setBorrows(entities);
							refreshView.onRefreshComplete();
							return;
						}
						if (!isAppend) {
							adaptering.setBorrows(entities);
							adaptering.notifyDataSetChanged();
						}else {
							if (adaptering.getBorrows().size() >= totalItem) {
								CommonUtils.showToast(getCustomActivity(), "加载完毕");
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
					CommonUtils.showToast(getCustomActivity(), R.string.error_message_network_error);
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w(TAG, ""+msg);
				// Gives back the second tab's counter, pageNum[1], in the same way as the first
				// tab.
				if (isAppend) {
					pageNum[1] = currentPage - 1;
				}
				refreshView.onRefreshComplete();
				utils.showError();
			}
		}, HanXinApplication.getInstance().getUserInfo().userId,status,pageSize,currentPage);
	}
	
	/**
	 * Third-tab loader, called with status 8. It fills adaptered and, on a failed append, gives
	 * back pageNum[2]; otherwise it takes the same steps as downTransferRecord.
	 */
	public void downTransferRecorded(final CustomPullToRefresh refreshView,final boolean isAppend,final int status,final int pageSize,final int currentPage){
		final HXHttpUtils utils = new HXHttpUtils(getCustomActivity());
		Log.w(TAG, HanXinApplication.getInstance().getUserInfo().userId+"#"+status+"#"+pageSize+"#"+currentPage);
		utils.
		toGetTransferRecord(new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.w(TAG, responseInfo.result.toString());
				int totalItem = 0;
				try {
					Gson gson = new Gson();
					TransferRecordEntity entity = gson.fromJson(responseInfo.result, TransferRecordEntity.class);
					entities = entity.getResult().getLists();
					totalItem = entity.getResult().getTotalRows();
					Log.w("Transfered", totalItem+"个");
					ListView listView = refreshView.getRefreshableView();
					if (adaptered==null) {
						adaptered = new BorrowAdapterTransfered(entities);
						listView.setAdapter(adaptered);
					}else {
						if (totalItem==0) {
							adaptered.setBorrows(entities);
							refreshView.onRefreshComplete();
							return;
						}
						if (!isAppend) {
							adaptered.setBorrows(entities);
							adaptered.notifyDataSetChanged();
						}else {
							if (adaptered.getBorrows().size() >= totalItem) {
								CommonUtils.showToast(getCustomActivity(), "加载完毕");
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
					CommonUtils.showToast(getCustomActivity(), R.string.error_message_network_error);
					e.printStackTrace();
					refreshView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.w(TAG, ""+msg);
				if (isAppend) {
					pageNum[2] = currentPage - 1;
				}
				refreshView.onRefreshComplete();
				utils.showError();
			}
		}, HanXinApplication.getInstance().getUserInfo().userId,status,pageSize,currentPage);
	}
	
	/**
	 * Inflates the transfer layout and builds all three pages before the pager adapter is set.
	 * Building them also sends each tab's first-page request, so replies can arrive before the
	 * pager is shown.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_fragment_transfer, container, false);
		mPagerContents = new CustomPullToRefresh[3];
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
	    mPagerTabStrip = (PagerTabIndicator) view.findViewById(R.id.pagertab);
	    // Pages are built from the last tab down to the first, so the first requests go out with
	    // status 8, then 7, then 6. Every slot of mPagerContents is filled before initViewPager
	    // reads it.
	    for (int i = 2; i >=0; i--) {
	    	mPagerContents[i] = (CustomPullToRefresh) inflater.inflate(R.layout.layout_fragment_custom_list, null);
	    	addListTransfer(mPagerContents[i], i, false);
	    }
	    initViewPager();
	    mPagerTabStrip = (PagerTabIndicator) view.findViewById(R.id.pagertab);
	    mPagerTabStrip.setViewPager(mViewPager);
	    // Runs after setViewPager, so the strip already knows the pager when the starting tab is
	    // chosen.
	    if ("1".equals(mTabType)) {
	    	mPagerTabStrip.setCurrentItem(1);
		}else {
			mPagerTabStrip.setCurrentItem(0);
		}
		return view;
	}
	
	/**
	 * Sets up one page. It starts the page's first request at page 1 and adds an empty-state view
	 * with tab-specific text. On the first tab only, it also makes a row tap open
	 * ApplyTransferActivity.
	 */
	public void addListTransfer(CustomPullToRefresh container,final int position, boolean isRemoveHead){
		ListView listView = container.getRefreshableView();
        listView.setDividerHeight(0); 
        switch (position) {
        case 0:
        	// Each tab keeps fixed request arguments: position 0 sends status 6, position 1 sends
        	// 7 and position 2 sends 8. All three use page size 6, and the later pull handlers
        	// repeat these values.
        	downTransferRecord(container, false,6,6,1);
        	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position,
    					long id) {
    				// Finishes the hosting activity, then starts ApplyTransferActivity with the
    				// tapped row as the "transfer_result" extra. The row is looked up by the
    				// clicked position in adapter's list.
    				getActivity().finish();
    				Intent intent = new Intent(getActivity(), ApplyTransferActivity.class);
    				intent.putExtra("transfer_result", (Serializable) adapter.getBorrows().get(position));
    				getActivity().startActivity(intent);
    			}
    		});
        	View emptyView = getActivity().getLayoutInflater()
	                .inflate(R.layout.layout_fragment_no_result_broker_customers, null);
	        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
	        ((TextView) emptyView.findViewById(R.id.broker_customer_no_result_text)).setText("暂无可转让标的~");
	        ((ViewGroup) listView.getParent()).addView(emptyView);
	        listView.setEmptyView(emptyView);
        	break;
		case 1:
			downTransferRecording(container, false,7,6,1);
			View emptyView1 = getActivity().getLayoutInflater()
	                .inflate(R.layout.layout_fragment_no_result_broker_customers, null);
	        emptyView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
	        ((TextView) emptyView1.findViewById(R.id.broker_customer_no_result_text)).setText("暂无转让中标的~");
	        ((ViewGroup) listView.getParent()).addView(emptyView1);
	        listView.setEmptyView(emptyView1);
			break;
		case 2:
			downTransferRecorded(container, false,8,6,1);
			View emptyView2 = getActivity().getLayoutInflater()
	                .inflate(R.layout.layout_fragment_no_result_broker_customers, null);
	        emptyView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT));
	        ((TextView) emptyView2.findViewById(R.id.broker_customer_no_result_text)).setText("暂无已转让标的~");
	        ((ViewGroup) listView.getParent()).addView(emptyView2);
	        listView.setEmptyView(emptyView2);
			break;
		default:
			break;
		}
        // One listener per page, which captures position from the parameter. Each listener
        // therefore drives only its own tab's counter and loader.
        container.setOnRefreshListener(new CustomPullToRefresh.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(CustomPullToRefresh refreshView) {           	     
        	    refreshView.setLastRefreshTimeToCurrent();
        	    switch (position) {
        	    case 0 :
        	    	// Incremented before the request. Three pull-ups send pages 2, 3 and 4.
        	    	pageNum[position]++;
        	    	downTransferRecord(refreshView, true,6,6,pageNum[position]);
        	    	break;
        	    case 1 :
        	    	pageNum[position]++;
        	    	downTransferRecording(refreshView, true,7,6,pageNum[position]);
        	    	break;
        	    case 2 :
        	    	pageNum[position]++;
        	    	downTransferRecorded(refreshView, true,8,6,pageNum[position]);
        	    	break;
        		default :
        	    	break;
        	    }  
            }

            @Override
            public void onPullDownToRefresh(CustomPullToRefresh refreshView) {
            	refreshView.setLastRefreshTimeToCurrent();
            	// Pull-down always restarts the counter at 1 and replaces the rows, so a later
            	// pull-up continues from page 2.
            	pageNum[position] = 1; 
            	switch (position) {
            	case 0 :
            		downTransferRecord(refreshView, false,6,6,pageNum[position]);
            		break;
            	case 1 :
            		downTransferRecording(refreshView, false,7,6,pageNum[position]);
            		break;
            	case 2 :
            		downTransferRecorded(refreshView, false,8,6,pageNum[position]);
            	break;
            	default :
            		break;
            		}          
            	}
        });  
	}
	
	/**
	 * Overrides the base setup with two changes. All three pages are kept alive, and a tab change
	 * stops the selected page's refresh instead of tracking a current list.
	 */
	@Override
	protected void initViewPager() {
		// With three pages, a limit of 3 keeps every page attached while swiping. Their lists and
		// adapters therefore stay in place.
		mViewPager.setOffscreenPageLimit(3);
	    mViewPager.setAdapter(new PagerAdapter() {
	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }
	        @Override
	        public int getCount() {
	            return mPagerContents.length;
	        }
	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // Pages are built once in onCreateView and only added to or removed from the
	            // container here, so their contents survive leaving the screen.
	            container.removeView(mPagerContents[position]);
	        }
	        @Override
	        public Object instantiateItem(ViewGroup container, int position) {
	            container.addView(mPagerContents[position]);
	            return mPagerContents[position];
	        }
	        @Override
	        public CharSequence getPageTitle(int position) {
	            return getActivity().getResources().getString(mPageTitlteResId[position]);
	        }
	    });
	    mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	        @Override
	        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        }
	        @Override
	        public void onPageSelected(int position) {
	        	mPagerContents[position].setRefreshing(false);
	        }      
	        @Override
	        public void onPageScrollStateChanged(int state) {
	        }
	    });
	}
	 
}
