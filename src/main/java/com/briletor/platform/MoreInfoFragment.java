/*
 * Builds the "more" screen as a list of spacer rows and info rows, with a logout button that is
 * shown only while a user is logged in. Each info row is keyed by its icon drawable id, and the
 * click listener switches on that id to open a web page, start sign-in, show the share UI or start
 * an upgrade. The upgrader is created on demand from the version row and reports back through the
 * UpgradeListener callbacks; skip and cancel release it. The user-info observer registered in
 * onCreateView is removed again in onDestroy.
 */
package com.briletor.platform;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.briletor.platform.account_login.HanXinAccountActivity;
import com.briletor.platform.account_login.UserInfoChangeObserver;
import com.briletor.platform.appupgrade.AppUpgrader;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.MultipleViewAdapter;
import com.briletor.platform.common.TypedActivityFragment;
import com.briletor.platform.model.AppinfoResult;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.ui.TitleBarView;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.SPUtils;

public class MoreInfoFragment extends TypedActivityFragment<HanXinWealthyActivity> implements AppUpgrader.UpgradeListener, View.OnClickListener {
	private AdapterView.OnItemClickListener mListener;
	private View mLogoutButton;
	private AppUpgrader mUpgrader;
	/**
	 * Called when the logged-in user changes: a non-null new user shows the logout button and null
	 * hides it. It uses mLogoutButton, which onCreateView assigns before registering this
	 * observer.
	 */
	private UserInfoChangeObserver mUserInfoChangeObserver = new UserInfoChangeObserver.UserInfoChangeAdapter() {

		@Override
		public void onUserInfoChange(UserInfo newInfo, UserInfo oldInfo) {
			mLogoutButton.setVisibility (null != newInfo ? View.VISIBLE : View.GONE);
		}
	};

	@Override
	public boolean getAllowEnterTransitionOverlap() {
		return super.getAllowEnterTransitionOverlap();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root is not attached here and its XML layout params
		// are not resolved against container; the fragment framework attaches the returned view.
		View allContainer = inflater.inflate(R.layout.layout_fragment_more, null);
		ListView listView = (ListView) allContainer.findViewById(R.id.multi_list_listview);
		MultipleViewAdapter adapter = new MultipleViewAdapter(getActivity());

		init(adapter);
		listView.setAdapter(adapter);

		setListListener(listView);

		mLogoutButton = allContainer.findViewById(R.id.more_info_button_logout);
		mLogoutButton.setOnClickListener(this);

		// The initial visibility comes from the current login state; later changes arrive through
		// the observer registered just below.
		HanXinApplication application = HanXinApplication.getInstance();
		mLogoutButton.setVisibility (application.isLogin() ? View.VISIBLE : View.GONE);

		// Paired with the removal in onDestroy.
		application.addUserInfoChangeObserver(mUserInfoChangeObserver);

		return allContainer;
	}

	private void setListListener(ListView view) {
		// The listener is built only on the first call; later calls reuse the same instance.
		if (null == mListener) {
			mListener = new FastTabLimitedItemClickListener() {
				@Override
				public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object obj = parent.getItemAtPosition(position);

					// Spacer rows are not InfoItem, so clicks on them fail this check and do
					// nothing.
					if (obj instanceof MultipleViewAdapter.InfoItem) {
						MultipleViewAdapter.CommonInfo info = ((MultipleViewAdapter.InfoItem) obj).info;

						// The icon drawable id is the row key, and each of the five rows added in
						// init has a case here.
						switch (info.iconId) {
							case R.drawable.more_info_about_us: {
								// 关于我们
								String url = getUrl(info.iconId);
								// getUrl returns an empty string for ids it does not map, so the
								// empty check skips starting the page.
								if (!TextUtils.isEmpty(url)) {
									Intent intentAbout = new Intent(getActivity(), WebViewActivity.class);
									intentAbout.putExtra("url", url);
									startActivity(intentAbout);
								}

								break;
							}
							case R.drawable.more_info_edition_upgrade: {
								// 版本升级
								boolean isNewest;
								AppinfoResult appinfo = HanXinApplication.getInstance().getAppInfo();
								String versionInfo = CommonUtils.getCurrentAppVersion (getActivity());
								
								// Treated as up to date when no app info has been fetched or the
								// fetched version is not newer than the installed one.
								if (null == appinfo || !appinfo.isNewerThan(versionInfo)) {
									isNewest = true;
								} else {
									isNewest = false;
								}
								
								if (isNewest) {
									// summary is the edition message built in init, so the toast
									// repeats what the row already shows.
									getCustomActivity().showToast(info.summary);
								} else {
									// A new upgrader is made only when none exists or the last one
									// was destroyed, so repeated taps while one is active do not
									// start a second. Its cancel confirmation is turned off and
									// its onCreate is then driven with no saved state.
									if (null == mUpgrader || mUpgrader.isDestroyed()) {
										mUpgrader = new AppUpgrader(getActivity(), MoreInfoFragment.this);
										mUpgrader.setNeedConfirmWhenCancel(false);
										mUpgrader.onCreate(null);
									}
								}

								break;
							}
							case R.drawable.more_info_feedback: {
								// 意见反馈
								if (!HanXinApplication.getInstance().isLogin()) {
									HanXinAccountActivity.signIn(getActivity ());
								} else {
									Intent feedbackIntent = new Intent(getActivity(), WebViewActivity.class);
									feedbackIntent.putExtra("url", "http://m.site.example/#/aboutSuggestion");
									getActivity().startActivity(feedbackIntent);
								}

								break;
							}

							case R.drawable.more_info_help_center: {
								// 帮助中心
								Intent helpIntent = new Intent(getActivity(), WebViewActivity.class);
								helpIntent.putExtra("url", "http://m.site.example/#/helpCenter");
								getActivity().startActivity(helpIntent);

								break;
							}
							case R.drawable.more_info_share_to_frends: {
								// 分享给朋友
								String link = "http://newh5.site.example/#/download";
								// The share text is the localized prefix string followed by the
								// download link.
								String content = getActivity().getResources().getString(R.string.share_content_prefix) + link;

								if (!TextUtils.isEmpty(link)) {
									CommonShareActivity.showShareUI (getActivity(), content, info.title, link);
								}

								break;
							}
						}
					}
				}
			};
		}

		view.setOnItemClickListener(mListener);
	}

	/**
	 * Maps a row's icon id to its page address, returning an empty string for any id without a
	 * case. Only the about-us branch calls it here.
	 */
	private String getUrl(int itemId) {
		String url = "";

		switch (itemId) {
			// 关于我们
			case R.drawable.more_info_about_us: {
				url = "http://m.site.example/#/aboutBriletor";
				break;
			}

			// 帮助中心
			case R.drawable.more_info_help_center: {
				url = "http://m.site.example/#/helpCenter";
				break;
			}
			
			// 意见反馈
			case R.drawable.more_info_feedback: {
				url = "http://m.site.example/#/aboutSuggestion";
				break;
			}

			default:
		}

		return url;
	}

	/**
	 * Rows are added in display order: spacer, help center, spacer, feedback, share, spacer, about
	 * us, then the version row.
	 */
	private void init(MultipleViewAdapter adapter) {
		Resources res = getActivity().getResources();
		int spacerheight = res.getDimensionPixelOffset (R.dimen.more_info_spacer_height);

		adapter.add(new MultipleViewAdapter.SpacerItem(spacerheight, ""));

		adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(R.drawable.more_info_help_center,
				res.getString(R.string.more_info_label_help_center), "",
				R.layout.layout_item_more_info_common, 0)));

		adapter.add(new MultipleViewAdapter.SpacerItem(spacerheight, ""));

		adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(R.drawable.more_info_feedback,
				res.getString(R.string.more_info_label_feedback), "",
				R.layout.layout_item_more_info_common, 0)));

		adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(R.drawable.more_info_share_to_frends,
				res.getString(R.string.more_info_label_share_to_frends), "",
				R.layout.layout_item_more_info_common, 0)));

		adapter.add(new MultipleViewAdapter.SpacerItem(spacerheight, ""));

		adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(R.drawable.more_info_about_us,
				res.getString(R.string.more_info_label_about_us), "",
				R.layout.layout_item_more_info_common, 0)));
		
		// Decides the version row's text and badge. For example, if the installed version is "1.2"
		// and the fetched info is newer with versionCode "1.3", the row shows the need-upgrade
		// message formatted with "1.3" and the notify badge. Otherwise it shows the newest-edition
		// message with the installed version and badge id 0.
		AppinfoResult appinfo = HanXinApplication.getInstance().getAppInfo();
		String versionInfo = CommonUtils.getCurrentAppVersion (getActivity());
		boolean isNewest;
		
		if (null == appinfo || !appinfo.isNewerThan(versionInfo)) {
			isNewest = true;
		} else {
			isNewest = false;
		}

		if (!isNewest) {
			// appinfo is non-null here, because isNewest is false only when appinfo exists.
			versionInfo = appinfo.versionCode;
		}

		String editionMessage;
		if (isNewest) {
			editionMessage = res.getString (R.string.more_info_message_newest_editon, versionInfo);
		} else {
			editionMessage = res.getString (R.string.more_info_message_need_upgrade, versionInfo);
		}
		
		adapter.add(new MultipleViewAdapter.InfoItem(new MultipleViewAdapter.CommonInfo(R.drawable.more_info_edition_upgrade,
				res.getString(R.string.more_info_label_edition_upgrade), editionMessage,
				R.layout.layout_item_more_info_common, 0,
				isNewest ?  0 : R.drawable.more_info_update_notify)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The title bar belongs to the host activity, so it is set up once the activity exists and
		// again below each time this fragment becomes visible.
		refreshEndNavigation();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			refreshEndNavigation();
		}

		super.onHiddenChanged(hidden);
	}

	private void refreshEndNavigation() {
		HanXinWealthyActivity context = getCustomActivity();
		// resetTitle clears the title bar items and restores the default navigation listener
		// before this screen hides the start navigation and sets its title.
		context.resetTitle();

		TitleBarView titleBar = context.getTitleBar();
		titleBar.setStartNavigationVisible(false);
		titleBar.setTextTitle (R.string.more_title);
	}

	@Override
	public void onDestroy() {
		// Releases any active upgrader and unregisters the observer, so the application singleton
		// no longer refers to this fragment.
		destroyUpgrader();

		HanXinApplication.getInstance().removeUserInfoChangeObserver (mUserInfoChangeObserver);
		super.onDestroy();
	}

	/**
	 * Can be called repeatedly: a null or already destroyed upgrader is skipped, and the field is
	 * cleared in every case.
	 */
	private void destroyUpgrader() {
		if (null != mUpgrader && !mUpgrader.isDestroyed()) {
			mUpgrader.onDestroy();
		}

		mUpgrader = null;
	}

	@Override
	public void onGotUpgradeInfoError() {

	}

	@Override
	public void onUpgradeNeedless() {

	}

	@Override
	public void onUpgradeSkipped() {
		destroyUpgrader();
	}

	@Override
	public void onUpgradeForced() {

	}

	@Override
	public void onAkpFileDownLoadStart() {

	}

	@Override
	public void onApkFileDownLoadEnd() {

	}

	/**
	 * The end of the upgrade process finishes the host activity.
	 */
	@Override
	public void onUpgradeProcessEnd() {
		finished ();
	}

	public void finished () {
		// runOnUiThread runs at once on the main thread and posts otherwise, so finish always runs
		// on the UI thread whichever thread delivers the callback.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getActivity().finish();
			}
		});
	}

	@Override
	public void onUpgradeProcessCancel() {
		// Clearing the upgrader here lets the next tap on the version row create a new one.
		destroyUpgrader();
	}

	@Override
	public void onClick(View v) {
    	switch (v.getId()) {
    		// Logout clears the current user, turns off the gesture password and blanks its stored
    		// value, then goes to the main screen.
    		case R.id.more_info_button_logout: {
    			HanXinApplication.getInstance().setUserInfo (null);
    			SPUtils.setGesturePwdEnable(false);
    			SPUtils.setGesturePwd("");
    			HanXinWealthyActivity.showMain(getActivity ());
    			break;
    		}

    		default:
    	}
	}
}
