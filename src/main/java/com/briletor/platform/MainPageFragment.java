/*
 * Builds the home page as a single pull-to-refresh list whose header holds the featured loan card,
 * account totals, an ad banner and link buttons, and adds a floating button that opens a web page.
 * The index payload first comes from the fragment arguments in onCreate. It is then reloaded by a
 * POST to the index endpoint on resume, when the fragment is unhidden and on pull-down; Gson
 * parses the reply into mData and initDate writes it into the header views. Banner items come from
 * the application's preload cache or, when that is empty, from a command dispatch whose results
 * return through onAsyncResult and then onUiResult. Each time the page becomes visible, the
 * hosting activity's shared title bar is reset and set up again.
 */
package com.briletor.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.model.AdvertisementResult;
import com.briletor.platform.model.Borrow;
import com.briletor.platform.model.Borrows;
import com.briletor.platform.model.IndexEntity;
import com.briletor.platform.model.Result;
import com.briletor.platform.product.BorrowAdapter;
import com.briletor.platform.product.BorrowDetailActivity;
import com.briletor.platform.product.BorrowDetailActivityAll;
import com.briletor.platform.product.BorrowListFragment;
import com.briletor.platform.product.ViewPagerBorrowListFragment;
import com.briletor.platform.product.broker.BrokerActivity;
import com.briletor.platform.ui.BannerLayout;
import com.briletor.platform.ui.CustomPullToRefresh;
import com.briletor.platform.ui.FloatView_my;
import com.briletor.platform.ui.PagerTabIndicator;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.BitmapOperator;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.MathUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainPageFragment extends ViewPagerBorrowListFragment implements PagerTabIndicator.TabViewCreater {
	
	/**
	 * Serves as both the initial and the per-page data count in the constructor and in
	 * getPreloadBoorrowParams, so the home list and its preload request ask for the same 5 items.
	 */
	private static final int DEFAULT_BORROW_DATA_COUNT_MAINPAGE = 5;
	
	private View mCustomTitle;

	private View mEndNavigationView;
	private BannerLayout mBannerLayout;
	private GridView mPopularizeContainer;
	
	/**
	 * Holds the current index payload, first from the arguments and then replaced on each
	 * successful refreshMainpage; while it is null, initDate and the invest button do nothing.
	 */
	IndexEntity.DataEntity mData;

	// 汇息+主页item
	private TextView tv_accumulative_gain;// 预期总收益
	private TextView tv_accumulative_total;// 投资总额
	// 首项收益
	private TextView borrow_name;
	// 汇目收益（item）
	private TextView borrow_rate_per_year;// 收益率
	private TextView borrow_rate_Additional_item;// 收益率 奖励利率
	private TextView borrow_deadline;// 期限
	private TextView borrow_startmoney;// 投资金额
	private TextView borrow_status_label;// 状态
	private TextView borrow_residual;// 剩余待投金额
	private TextView tv_tips;// 标的状态
	private TextView guarantee_tips;// 担保保障
	private Button borrow_mainpage_invest;// 投资按钮
	private TextView lucky_money;
	private TextView invite_friend;
	//悬浮按钮
	private BitmapOperator mBitmapOperator;
	private FloatView_my myView;
	/**
	 * Set when refreshAdvertisement dispatches a banner request and cleared by onUiResult case 6
	 * or onError; refreshWhenVisible checks it so a second request is not sent while one is
	 * pending.
	 */
	private boolean mIsInRefreshingAdvertisement;
	
	/**
	 * The pattern ",##0.00" groups thousands and keeps two decimals, e.g. 1234.5 formats as
	 * "1,234.50".
	 */
	DecimalFormat mPropertyFormat=new DecimalFormat(",##0.00");
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // getArguments must be non-null here, so the fragment has to be created with a bundle;
		 // the payload is stored under the key "MainPageFragment".
		 mData=(IndexEntity.DataEntity) getArguments().getSerializable("MainPageFragment");
		 mBitmapOperator = HanXinApplication.getInstance().getOperator();
		 myView = new FloatView_my(this.getCustomActivity());
		 // The floating button shows the packet image only when the payload has one; otherwise it
		 // stays invisible until a later refresh supplies an image.
		 if(mData!=null&&mData.getPacketImg()!=null){
			 mBitmapOperator.display(myView,mData.getPacketImg());
			 Log.w("mData", mData.getPacketImg());
		 }else{
			 myView.setVisibility(View.INVISIBLE);
		 }
		 // The click reads mData when the tap happens, not when the listener is made, so after a
		 // refresh it opens the new payload's packet URL.
		 myView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getCustomActivity(),
						WebViewActivity.class);
				intent.putExtra("url", mData.getPacketUrl());
				startActivity(intent);
			}
		});
		 myView.create(true).show();
	}
	
	/**
	 * Runs before any lifecycle callback, so the base class already has the 5-item counts and the
	 * preload flag when it sets up its lists.
	 */
	public MainPageFragment(){
		setDataCountInitialize(DEFAULT_BORROW_DATA_COUNT_MAINPAGE);
		setDataCountPerPage(DEFAULT_BORROW_DATA_COUNT_MAINPAGE);
		setUsePreloadData(true);
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		// On hide, banner scrolling pauses and the floating button is hidden. On show, the page
		// repeats what onResume does and also calls initTitle, because the title bar belongs to
		// the activity and its setup has to be applied again.
		if (hidden) {
			mBannerLayout.onPause();
			myView.setVisibility(View.INVISIBLE);
		} else {
			refreshWhenVisible();
			mBannerLayout.onResume();
			initTitle();
			refreshEndNavigation();
			refreshMainpage();
		}
		super.onHiddenChanged(hidden);
		Log.w("hidden",hidden+"*");
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	/**
	 * initBorrow must run before initDate, because initDate writes into the views that initBorrow
	 * looks up.
	 */
	private void initView(View view) {
		initBorrow(view);
		initBanner(view);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A hidden fragment's banner was already paused in onHiddenChanged, so it is paused here
		// only while visible.
		if (!isHidden()) {
			mBannerLayout.onPause();
		}
		Log.w("aa", "onPause");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initTitle();

	}

	/**
	 * Calls resetTitle and then applies this page's settings again. The custom title and
	 * end-navigation views are inflated once and reused on later calls, so their state survives
	 * across visits.
	 */
	private void initTitle() {
		HanXinWealthyActivity context = this.getCustomActivity();
		TitleBarView titleBar = context.getTitleBar();
		titleBar.resetTitle();
		titleBar.setBackColor(R.color.common_color_white);
		titleBar.setStartNavigationVisible(false);
		// 自定义标题栏
		if (mCustomTitle == null) {
			mCustomTitle = context.getLayoutInflater().inflate(
					R.layout.layout_mainpage_custom_title, null);
		}

		titleBar.setCustomTitle(mCustomTitle);
		// 自定义尾导航
		if (mEndNavigationView == null) {
			mEndNavigationView = context.getLayoutInflater().inflate(
					R.layout.layout_mainpage_custom_end_navigation, null);
		}

		refreshEndNavigation();
		// The start navigation is not consumed. The end navigation opens login when the user is
		// logged out and reports the event as handled in both cases.
		titleBar.setTitleBarnavigationListener(new TitleBarActivity.DefaultTitleBarNavigationListener(
				this.getActivity()) {
			@Override
			public boolean onStartNavigation() {
				return false;
			}

			@Override
			public boolean onEndNavigation() {
				if (!HanXinApplication.getInstance().isLogin()) {
				
					getCustomActivity().showLogin();
				}
				return true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Work runs only while visible; a hidden instance waits for onHiddenChanged(false), which
		// does the same refreshes.
		if (!isHidden()) {
			mBannerLayout.onResume();
			refreshEndNavigation();
			refreshWhenVisible();
			refreshMainpage();
			Log.w("aa", "onResume");
		}
	}

	private void refreshEndNavigation() {
		HanXinWealthyActivity context = this.getCustomActivity();
		TitleBarView titleBar = context.getTitleBar();
		// The end view is added only when it has no parent, so repeated calls from onResume and
		// onHiddenChanged do not attach it twice; Android rejects adding a view that already has a
		// parent.
		boolean isAdded = mEndNavigationView.getParent() != null;
		boolean isLogin=HanXinApplication.getInstance().isLogin();
		if (!isAdded) {
			titleBar.addEndNavigationItem(mEndNavigationView);
		}
		// The login item is shown only when logged out, and the account item is gone either way.
		// The whole title bar is then set to GONE, so the page is displayed without it.
		if(isLogin){
			mEndNavigationView.findViewById(R.id.main_page_end_login).setVisibility(View.GONE);
			mEndNavigationView.findViewById(R.id.main_page_end_account).setVisibility(View.GONE);
		}else{
			//未登录
			mEndNavigationView.findViewById(R.id.main_page_end_login).setVisibility(View.VISIBLE);
			mEndNavigationView.findViewById(R.id.main_page_end_account).setVisibility(View.GONE);
		}
		titleBar.setVisibility(View.GONE);
	}

	private void initPopularize(View view) {
		Resources res = this.getResources();
		Intent intent = new Intent(getActivity().getApplicationContext(),
				BrokerActivity.class);
		// Four grid entries, each made with a different PopularizeItemInfo constructor form; which
		// link, intent, message or sign-in flag each one carries decides what its tap does in the
		// listener below.
		PopularizeItemAdapter.PopularizeItemInfo[] items = new PopularizeItemAdapter.PopularizeItemInfo[] {
				new PopularizeItemAdapter.PopularizeItemInfo(res
						.getDrawable(R.drawable.popularize_activity_container),
						res.getString(R.string.main_page_label_activity_area),
						intent, true),
				new PopularizeItemAdapter.PopularizeItemInfo(res
						.getDrawable(R.drawable.popularize_privilege_for_newer),
						res.getString(R.string.main_page_label_privilege_for_newer),
						null,
						null,
						false),
				new PopularizeItemAdapter.PopularizeItemInfo(
						res.getDrawable(R.drawable.popularize_share_to_friends),
						res.getString(R.string.main_page_label_share_to_friends),
						"http://ma.lender.example/#/brokerHome",
						true),
				new PopularizeItemAdapter.PopularizeItemInfo(res
						.getDrawable(R.drawable.popularize_gift_bag),
						res.getString(R.string.main_page_label_gift_bag),
						"http://m.lender.example/#/myGift") };
		PopularizeItemAdapter adapter = new PopularizeItemAdapter(items);
		mPopularizeContainer.setAdapter(adapter);
		mPopularizeContainer
				.setOnItemClickListener(new FastTabLimitedItemClickListener() {

					@Override
					public void onRealItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// The branches are checked in a fixed order: sign-in gate, toast message,
						// broker link, newcomer label, explicit intent, and finally a web view
						// with the link. For example, the share entry matches the broker link, so
						// while logged in it opens BrokerActivity.showInvestUI and never reaches
						// the web view branch.
						Object item = parent.getAdapter().getItem(position);
						if (item instanceof PopularizeItemAdapter.PopularizeItemInfo) {
							PopularizeItemAdapter.PopularizeItemInfo info = (PopularizeItemAdapter.PopularizeItemInfo) item;
							// Only items flagged as needing sign-in are gated; a logged-out tap on
							// them opens the sign-in screen and stops.
							if (info.mIsNeedSigned) {
								if (!HanXinApplication.getInstance().isLogin()) {
										HanXinAccountActivity
										.signInCommon(MainPageFragment.this
												.getActivity());
								        return;
								}
							}
							if (!TextUtils.isEmpty(info.clickMessage)) {
								getCustomActivity().showToast(info.clickMessage);
							} else if (TextUtils.equals(
									"http://ma.lender.example/#/brokerHome",
									info.mLink)) {
								BrokerActivity
										.showInvestUI(MainPageFragment.this.getActivity());
							}else if(TextUtils.equals(info.mLabel, 
									getActivity().getResources().getString(R.string.main_page_label_privilege_for_newer))){
								processNewerPopularizeItem();
							}
							else if (info.mIntent != null) {
								MainPageFragment.this.getActivity()
										.startActivity(info.mIntent);
							} else {
								Intent intent = new Intent(
										MainPageFragment.this.getActivity(),
										WebViewActivity.class);
								intent.putExtra("url", info.mLink);
								MainPageFragment.this.getActivity()
										.startActivity(intent);
							}
						}
					}

				});
	}

	/**
	 * Only shows a delayed progress indicator with the refreshing text; it is dismissed by the
	 * hideProgress calls in onUiResult, onError or the index request callbacks.
	 */
	private void processNewerPopularizeItem(){
		getCustomActivity().showProgressDelayed(getActivity().getResources().
				getString(R.string.draging_list_header_refreshing));
	}

	/**
	 * Looks up the header views inside the inflated header layout, not the fragment root, and
	 * attaches the click listeners that read mData when tapped.
	 */
	private void initBorrow(View view) {
		tv_accumulative_gain = (TextView) view.findViewById(R.id.tv_accumulative_gain);
		tv_accumulative_total = (TextView) view.findViewById(R.id.tv_accumulative_total);
		borrow_name = (TextView) view.findViewById(R.id.borrow_name);
		borrow_rate_per_year = (TextView) view.findViewById(R.id.borrow_rate_per_year);
		borrow_rate_Additional_item = (TextView) view.findViewById(R.id.borrow_rate_Additional_item);
		borrow_deadline = (TextView) view.findViewById(R.id.borrow_deadline);
		borrow_startmoney = (TextView) view.findViewById(R.id.borrow_startmoney);
		borrow_status_label = (TextView) view.findViewById(R.id.borrow_status_label);
		tv_tips=(TextView) view.findViewById(R.id.tv_tips);
		borrow_residual = (TextView) view.findViewById(R.id.borrow_residual);
		guarantee_tips=(TextView) view.findViewById(R.id.guarantee_tips);
		borrow_mainpage_invest = (Button) view.findViewById(R.id.borrow_mainpage_invest);
		borrow_mainpage_invest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// borType "1" opens a web page with the borrow id appended to the URL. Any other
				// type parses the id as an int for the detail screen, and Integer.parseInt throws
				// NumberFormatException on a non-numeric id.
				if(mData == null){
					return;
				}
				if("1".equals(mData.getBorType())){
					Intent intent = new Intent(getActivity(),WebViewActivity.class);
					intent.putExtra("url","http://m.lender.example/#currentProductInfo/"+mData.getBorId());
					getActivity().startActivity(intent);	
				}else{
					Intent intent = new Intent(getCustomActivity(),
							BorrowDetailActivityAll.class);
					intent.putExtra("borrow_result_all", Integer.
							parseInt(mData.getBorId()));
					startActivity(intent);
				}
				
			}
		});
		
		lucky_money=(TextView) view.findViewById(R.id.lucky_money);
		lucky_money.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						WebViewActivity.class);
				intent.putExtra("url", "http://m.lender.example/#/myGift");
				getActivity().startActivity(intent);
			}
		});
		
		invite_friend=(TextView) view.findViewById(R.id.invite_friend);
		invite_friend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A logged-out user is sent to sign-in; a logged-in user goes straight to the
				// broker invest screen.
				if(!HanXinApplication.getInstance().isLogin()){
					HanXinAccountActivity
					.signIn(MainPageFragment.this
							.getActivity());
				}else{
					BrokerActivity.showInvestUI(MainPageFragment.this
							.getCustomActivity());
				}

			}
		});
	}
    
	/*
	 * 数据解析
	 */
	private void initDate() {
		// With no payload the header keeps its inflated defaults. Later, parseDouble throws on a
		// null or non-numeric value; when called from refreshMainpage, the exception lands in that
		// method's catch block.
		if (mData == null) {
			return;
		}
		tv_accumulative_gain.setText(MathUtils.mPropertyFormat.format(Double.
				parseDouble(mData.getInterest())));
		tv_accumulative_total.setText(MathUtils.mPropertyFormat.format(Double.
				parseDouble(mData.getTotal())));
		borrow_name.setText(mData.getFirstLabel());
		borrow_rate_per_year.setText(mData.getSecondLabel() + "%");
		borrow_deadline.setText(mData.getThirdLabel() +"天");
		borrow_startmoney.setText(mData.getFourthLabel());
		// Only the exact string "0.00" counts as no bonus and clears the text; any other value,
		// e.g. "1.5", shows as "+1.5%".
		if("0.00".equals(mData.getAdditional())){
			borrow_rate_Additional_item.setText("");
		}else{
			borrow_rate_Additional_item.setVisibility(View.VISIBLE);
			borrow_rate_Additional_item.setText("+" + mData.getAdditional() + "%");
		}
		
		// 标的剩余
			Resources res = tv_tips.getResources();
			DecimalFormat df = new DecimalFormat(",##0.##");
			String borrowAmount = mData.getFivethLabel();
			// The remaining amount is formatted into the resource text, and its first occurrence
			// in the result is coloured red. For example, an amount "12,000" gets a span covering
			// the 6 characters starting at the index that indexOf returns.
			SpannableString ms = new SpannableString(res.getString(R.string.
					main_page_borrow_amount_remain_with_args, borrowAmount));
			int index = ms.toString().indexOf(borrowAmount);
			ms.setSpan(new ForegroundColorSpan(res.
					getColor(R.color.common_color_red_light)), index, index + borrowAmount.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			borrow_residual.setCompoundDrawables(null,null,null,null);
			borrow_residual.setText(ms);
		
		//汇息+item  状态 borType
		    
			if("0".equals(mData.getBorType())){
				borrow_status_label.setText("新手");//0（新手标）
				borrow_status_label.setVisibility(View.VISIBLE);
				
				borrow_rate_Additional_item.setVisibility(View.VISIBLE);
				guarantee_tips.setVisibility(View.VISIBLE);
				guarantee_tips.setText(mData.getSixthLabel());
				tv_tips.setVisibility(View.INVISIBLE);
			}else if("1".equals(mData.getBorType())){
				borrow_status_label.setText("活期");//1（活期标）
				borrow_status_label.setVisibility(View.VISIBLE);
				
				borrow_rate_Additional_item.setVisibility(View.INVISIBLE);//加息
				borrow_deadline.setText("灵活存取");//期限
				tv_tips.setText("限时抢购: "+mData.getSixthLabel());
				guarantee_tips.setVisibility(View.INVISIBLE);
				tv_tips.setVisibility(View.VISIBLE);
			}else{
				borrow_status_label.setVisibility(View.INVISIBLE);//2（普通标）

				borrow_rate_Additional_item.setVisibility(View.VISIBLE);
				guarantee_tips.setVisibility(View.VISIBLE);
				guarantee_tips.setText(mData.getSixthLabel());
				tv_tips.setVisibility(View.INVISIBLE);
			}
			//汇息+item 投资详情  status
			if(!"4".equals(mData.getStatus())&&"0".equals(mData.getBorType())){//新手标已抢完
				borrow_mainpage_invest.setBackgroundResource(R.drawable.red_normal_diable);
				borrow_mainpage_invest.setText("已抢完");
			}else {
				borrow_mainpage_invest.setBackgroundResource(R.drawable.red_normal);
				borrow_mainpage_invest.setText(R.string.borrow_detail_btn_shopping);
			}
	}
	
	
	//加载首页数据
	private void  refreshMainpage(){
		
	    // A new HttpUtils is made for each call. userId is added only when logged in and is sent
	    // as a query-string parameter of the POST.
	    HttpUtils mhttputils= new HttpUtils();
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    Log.w("islog", HanXinApplication.getInstance().isLogin()+"");
	    if(HanXinApplication.getInstance().isLogin()){
	    params.add(new BasicNameValuePair("userId",HanXinApplication.getInstance().getUserInfo().userId));
	    Log.w("#userId#",HanXinApplication.getInstance().getUserInfo().userId);
	    }
		RequestParams Params=new RequestParams();
		Params.addQueryStringParameter(params);
		
		mhttputils.send(HttpRequest.HttpMethod.POST,
				"https://mobileserver.lender.example/borrow/borrowIndexApp.action",Params, 
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.w("IndexEntity", responseInfo.result);
						try {
							/**依次对解析字段进行解析*/
							Gson gson=new Gson();
							// A null entity or missing data throws inside the try, and the catch
							// still completes page 0's pull refresh, so the spinner does not hang
							// after a bad reply.
							IndexEntity entity=gson.fromJson(responseInfo.result, IndexEntity.class);
							mData=entity.getData();
							
							
							initDate();
							if(mData.getPacketImg()==null){
								myView.setVisibility(View.INVISIBLE);
							}else{
								// The floating button is shown only when the fragment tagged "0"
								// in the fragment manager is visible. A missing tag would throw
								// here and fall into the catch, leaving the button as it was.
								if(getFragmentManager().findFragmentByTag("0").isHidden()){
									myView.setVisibility(View.INVISIBLE);
								}else{
								mBitmapOperator.display(myView,mData.getPacketImg());
								Log.w("isShow","show");
								myView.setVisibility(View.VISIBLE);
								}
							}
							mPagerContents[0].onRefreshComplete();
						} catch (Exception e) {
							e.printStackTrace();
							mPagerContents[0].onRefreshComplete();
						}
						// The reply can arrive after the fragment has left its activity, so the
						// progress is hidden only when an activity is still attached.
						if(getCustomActivity() != null){
							getCustomActivity().hideProgress();
						}
					}
					
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// On failure only the progress indicator is hidden; mData and the header
						// keep their previous values.
						Log.w("IndexEntity", "首页请求失败");
						if(getCustomActivity() != null){
							getCustomActivity().hideProgress();
						}
					}
				});
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Every visibility-hint change shows a toast with the boolean value and writes one of two
		// log lines.
		CommonUtils.showToast(getCustomActivity(), isVisibleToUser+"!!!");
		if(getUserVisibleHint()){
			com.briletor.platform.log.Log.w("ssss", "ssssssssssssssss");
		}else{
			com.briletor.platform.log.Log.w("ssss", "aaa");
		}
	}
	@Override
	protected int getPageCount() {
		// createTab uses this count, so with 3 the tab at index 2 gets the right-edge background.
		return 3;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public void setDataCountInitialize(int c) {
		super.setDataCountInitialize(c);
	}
	
	private void initBanner(View view){
		mBannerLayout = (BannerLayout)view.findViewById(R.id.main_page_banner);
		// Banner setup happens during header creation, so the first fill comes from the cache or a
		// dispatched request before the page is shown.
		refreshAdvertisement();
	}
	
	private void refreshAdvertisement(){
		// The cache is tried first. Only when it gives no items is a dispatch sent and the
		// in-flight flag set, so the banner is filled either now or later in onUiResult.
		AdvertisementResult result = (AdvertisementResult)HanXinApplication.getInstance().
				getPreloadData(AdvertisementResult.class);
		BannerLayout.BannerItemInfo[] infos = getBannerInfo(result);
		if(infos == null || infos.length <= 0){
			mIsInRefreshingAdvertisement = true;
			CommandDispatcher dipatcher = HanXinApplication.getInstance().getCommandDispatcher();
			dipatcher.dispatch(518, 
					this, this.getPreloadAdverParams(getActivity()));
		}else{
			mBannerLayout.setItem(infos);
			mBannerLayout.setAutoScrolled(true);
		}
	}
	
	/**
	 * 获取预加载广告的参数.
	 * @return 如果activity为null，返回null, 否则返回3个长度的字符串：类型"1"、屏幕短边像素、banner高度
	 */
	public static String[] getPreloadAdverParams(Activity activity){
		if(activity == null){
			return null;
		}else{
			int height = activity.getResources().getDimensionPixelOffset(R.dimen.banner_height);
			Point point = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(point);
			String[] result = new String[]{"1", String.valueOf((point.y >= point.x ? point.x : point.y)), String.valueOf(height)};
			return result;
		}
	}
	
	/**获取首页预加载标的列表的参数
	 * @return 同getPreloadBorrowParams(0, DEFAULT_BORROW_DATA_COUNT_MAINPAGE, DEFAULT_BORROW_DATA_COUNT_MAINPAGE)
	 * */
	public static String[] getPreloadBoorrowParams(){
		return getPreloadBorrowParams(0, DEFAULT_BORROW_DATA_COUNT_MAINPAGE, DEFAULT_BORROW_DATA_COUNT_MAINPAGE);
	}
	
	/**
	 * Returns null when the result or its ad array is null, and a zero-length array when the ad
	 * list is empty; callers treat both as no banner. Each ad's imgUrl, link and text are copied
	 * into a new item.
	 */
	private BannerLayout.BannerItemInfo[] getBannerInfo(AdvertisementResult result){
		BannerLayout.BannerItemInfo[] infos = null;
		if(result != null && result.mAdvertisements != null){
			final int len = result.mAdvertisements.length;
			infos = new BannerLayout.BannerItemInfo[len];
			for(int i=0; i<len; ++i){
				infos[i]  = new BannerLayout.BannerItemInfo();
				infos[i].contentUrl = result.mAdvertisements[i].imgUrl;
				infos[i].mLink = result.mAdvertisements[i].link;
				infos[i].mTitle = result.mAdvertisements[i].text;
			}
		}
		return infos;
	}
	
	@Override
	public void onUiResult(int command) {
		getCustomActivity().hideProgress();
		switch(command){
		case 6:
			mBannerLayout.setItem((BannerLayout.BannerItemInfo[])removeResult(command));
			mBannerLayout.setAutoScrolled(true);
			mIsInRefreshingAdvertisement = false;
			break;
		case 14:
			this.resetAllList();
			
			Borrow[] newerBorrows = (Borrow[]) HanXinApplication.getInstance().getPreloadData(
					Integer.valueOf(CommandDispatcher.addExtraInfo(5, 0, 1)));
			Borrow newerBorrow = null;
			if(arrayLength(newerBorrows) > 0){
				newerBorrow = newerBorrows[0];
			}
			if(newerBorrow != null){
				Intent newerIntent = new Intent(
						getActivity().getApplicationContext(),
						BorrowDetailActivity.class);
				newerIntent.putExtra("borrow_result",
						newerBorrow);
				CommonUtils.safeStartActivity(getActivity(), newerIntent);
			}else{
				String errmessage = getActivity().getResources().getString(R.string.main_page_borrow_newer_disable);
				getCustomActivity().showToast(errmessage);
			}
			break;
		}
		super.onUiResult(command);
	}

	@Override
	public void onError(int command) {
		super.onError(command);
		mIsInRefreshingAdvertisement = false;
		getCustomActivity().hideProgress();
	}

	@Override
	public void onAsyncResult(Result result, int command) {
		// Unsuccessful results stop here without reaching super. A case 6 result with no banner
		// items also returns early, so nothing is stored for onUiResult to read.
		if(!Result.isSuccessFul(result)){
			return;
		}
		switch(command){
		case 6:
			AdvertisementResult adResult = (AdvertisementResult)result;
			BannerLayout.BannerItemInfo[] infos = getBannerInfo(adResult);
			if(infos != null && infos.length > 0){
				putResult(command, infos);
			}else{
				return;
			}
			break;
		case 14:
			BorrowListFragment.processBorrowPreloadResult((Borrows)result);
			break;
		}
		super.onAsyncResult(result, command);
	}

	@Override
	public Class<? extends Result> getClassType(int command) {
		Class<? extends Result> c;
		switch(command){
		case 14:
			c = Borrows.class;
			break;
		case 6:
			c = AdvertisementResult.class;
			break;
		default:
			c = super.getClassType(command);
			break;
		}
		return c;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		 // Only one pull-to-refresh page is built. onCreate has already run, so addListTransfer
		 // can call initDate with the argument payload before the pager adapter is set.
		 View view = inflater.inflate(R.layout.layout_fragment_main,container, false);
		 mPagerContents = new CustomPullToRefresh[1];
		 mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		 for (int i = 0; i < mPagerContents.length; i++) {
				mPagerContents[i] = (CustomPullToRefresh) inflater.inflate(
						R.layout.layout_fragment_custom_list, null);
				addListTransfer(mPagerContents[i], i, false);
		}
		  initViewPager_mainpage();
		 return view;
	}
	
	protected void  initViewPager_mainpage(){
		// The adapter adds and removes the same prebuilt views and returns each view as its own
		// key, which is why isViewFromObject compares by identity.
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
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mPagerContents[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container,
					final int position) {
				container.addView(mPagerContents[position]);
				return mPagerContents[position];
			}

			@Override
			public CharSequence getPageTitle(
					int position) {
				return null;
			}

		});
		
	}
	
	//TabList在每个Tab都有一些updateView操作，这里占位进去
	public void addListTransfer(CustomPullToRefresh listview, int position,
			boolean refresh) {
		// The whole page sits in the list as one header view. A placeholder adapter with a single
		// empty string gives the list an adapter, and only pull-from-start is enabled, so a
		// pull-down reloads the index data.
		ListView realListView = listview.getRefreshableView();
		
		listview.setMode(CustomPullToRefresh.Mode.PULL_FROM_START);
		realListView.setDividerHeight(0);
		realListView.setVerticalScrollBarEnabled(false);
		View view = LayoutInflater.from(this.getCustomActivity()).inflate(
				R.layout.layout_fragment_mainpage, null);
		initView(view);
		initDate();
		realListView.addHeaderView(view, null, true);
		String [] list={""};
		realListView.setAdapter(new ArrayAdapter(this.getCustomActivity(),R.layout.simple_list_item, list));//占位
		
		listview.setOnRefreshListener(new CustomPullToRefresh.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(CustomPullToRefresh refreshView) {
				refreshView.setLastRefreshTimeToCurrent();
			}

			@Override
			public void onPullDownToRefresh(CustomPullToRefresh refreshView) {
				refreshView.setLastRefreshTimeToCurrent();
				refreshMainpage();
			}
		});
	}
	
	private void refreshWhenVisible(){
		  // Ads are requested again only when the page is visible, no request is pending and the
		  // banner has no items, so a banner that loaded once is not fetched again.
		  if(!isHidden()&&!this.mIsInRefreshingAdvertisement&&
				  mBannerLayout.getItemCount() <= 0){
			  this.refreshAdvertisement();
		  }
	
	}
	
	@Override
	protected View createEmptyView() {
		// The base-class list hooks return null because this page builds its own list in
		// addListTransfer.
		return null;
	}

	@Override
	protected View createNoResultView() {
		return null;
	}

	@Override
	protected BorrowAdapter onCreateAdapter(
			BorrowListFragment.RefreshParameters parameters) {
		return null;
	}
	
	@Override
	protected void onCustomListView(ListView listview,
			BorrowListFragment.RefreshParameters parameters) {
		// Zero divider height is applied before the base class customises the list, so the cards
		// sit flush.
		if(listview != null){
			listview.setDividerHeight(0);
		}
		super.onCustomListView(listview, parameters);
	}
	
	@Override
	public View createTab(Context context, int index, CharSequence label,
			int drawable) {
		TextView tab = (TextView)LayoutInflater.from(context).inflate(R.layout.layout_viewpager_top_indicater_orange, null);
		// Index 0 gets the left background, the last index (getPageCount() - 1, i.e. 2) the right
		// one, and any index between, e.g. 1, the centre one.
		if(index == 0){
			tab.setBackgroundResource(R.drawable.indicator_background_left_orange);
		}else if(index == getPageCount() - 1){
			tab.setBackgroundResource(R.drawable.indicator_background_right_orange);
		}else{
			tab.setBackgroundResource(R.drawable.indicator_background_center_orange);
		}
		tab.setText(label);
		return tab;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The floating view created in onCreate is released when the fragment's view is destroyed,
		// after the base class cleanup.
		myView.destroy();
	}
}
