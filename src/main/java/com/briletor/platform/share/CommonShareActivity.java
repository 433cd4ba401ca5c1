/*
 * Share screen configured entirely by intent extras. onCreate starts the share SDK and calls
 * bindViewFromIntent. That method picks the layout, title, header image, text and URL, and renders
 * a QR code of the URL off the main thread. It also fills a grid with six share targets and can
 * add a title-bar action. A "share" extra then lets a caller trigger a target by its grid
 * position. onDestroy stops the SDK, and onComplete shows a success toast only in a narrow case.
 */
package com.briletor.platform.share;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.TitleBarActivity;
import com.briletor.platform.common.FastTabLimitedItemClickListener;
import com.briletor.platform.common.ICommand;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.QRCodeUtils;

import java.util.HashMap;

public class CommonShareActivity extends TitleBarActivity implements ShareTargetAdapter.ShareResultCallback {

	/**
	 * Extra keys read by bindViewFromIntent; callers such as showShareUI and BrokerActivity write
	 * them.
	 */
	public static final String KEY_SHARE_URL = "shared_url";
	public static final String KEY_SHARE_HEADERIMAGE_RESOURCE = "image_header_resource_id";
	public static final String KEY_SHARE_CONTENT_RESOURCE = "content_resource_id";
	public static final String KEY_SHARE_CONTENT = "shared_content";
	public static final String KEY_SHARE_TITLE = "shared_title";
	public static final String KEY_SHARE_QRCODE_SIZE = "content_share_qrcode_size";
	public static final String KEY_SHARE_HEADER_MESSAGE = "shared_header_message";
	public static final String KEY_SHARE_HEADER_MESSAGE_IS_AT_BOTTOM = "shared_header_message_at_bottom";
	public static final String KEY_SHARE_TITLE_OPERATION_MESSAGE = "shared_title_operation_message";
	public static final String KEY_SHARE_TITLE_OPERATION_INTENT = "shared_title_operation_INTENT";

	public static final int SHARE_SUCCESS = 30;
	public static final int SHARE_FAIL = 31;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Paired with stopSDK in onDestroy.
		ShareSDK.initSDK(this);

		// Must run before the switch below, which uses the grid that bindViewFromIntent assigns.
		bindViewFromIntent();
		Intent intent = getIntent();
		// A "share" extra selects a share target directly
		if (null != intent && !TextUtils.isEmpty(intent.getStringExtra("share"))) {
			// Values 0, 1 and 2 map to the first three targets in the order they are added to the
			// adapter. "4" only closes the screen, and any other value leaves it open.
			switch (intent.getStringExtra("share")) {
			case "0":
				finish();
				mItemsGridView.performItemClick(null, 0, mItemsGridView.getId());
				break;
			case "1":
				finish();
				mItemsGridView.performItemClick(null, 1, mItemsGridView.getId());
				break;
			case "2":
				finish();
				mItemsGridView.performItemClick(null, 2, mItemsGridView.getId());
				break;
			case "4":
				finish();
				break;
			default:
				break;
			}
		}		
	}

	private void bindViewFromIntent() {
		Intent intent = getIntent();
		int contentResource = intent.getIntExtra(KEY_SHARE_CONTENT_RESOURCE, 0);
		// An extra of 0 means no custom layout; an inflate failure in the custom layout also falls
		// back to the default share layout.
		if (0 != contentResource) {
			try {
				setContentView(contentResource);
			} catch (InflateException e) {
				setContentView(R.layout.layout_activity_share);
			}
		} else {
			setContentView(R.layout.layout_activity_share);
		}
		setBackgroundColor(Color.WHITE);
		setTextTitle(getIntent().getStringExtra(KEY_SHARE_TITLE));

		ImageView headerView = (ImageView) findViewById(R.id.share_image_header);
		// The chosen layout may not contain the header view, so null is checked; a resource id of
		// 0 hides the view.
		if (null != headerView) {
			int headerResource = intent.getIntExtra(KEY_SHARE_HEADERIMAGE_RESOURCE, 0);
			if (0 != headerResource) {
				headerView.setBackgroundResource(headerResource);
			} else {
				headerView.setVisibility(View.GONE);
			}
		}
		mSharedContent = intent.getStringExtra(KEY_SHARE_CONTENT);
		mSharedUrl = intent.getStringExtra(KEY_SHARE_URL);

		mItemsGridView = (GridView) findViewById(R.id.share_grid_items);
		mQRCodeImage = (TextView) findViewById(R.id.share_qrcode_text);
		// QR generation runs through runAsync, and the drawable is applied back inside
		// runOnUiThread because views may only be touched on the UI thread.
		HanXinApplication.getInstance().runAsync(new ICommand<Object>() {

			@Override
			public Object run(Object... params) {
				// The size extra overrides the default dimension; BrokerActivity passes its own
				// broker size.
				int qrcodeSize = getIntent().getIntExtra(KEY_SHARE_QRCODE_SIZE, getResources()
						.getDimensionPixelOffset(R.dimen.qr_code_size));
				final Drawable d = QRCodeUtils.createQRCode(mSharedUrl, qrcodeSize);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// With the flag false, the QR code is the bottom drawable below the header
						// text; with it true, the code goes on top, so the text sits under it.
						if (!intent.getBooleanExtra(KEY_SHARE_HEADER_MESSAGE_IS_AT_BOTTOM, false)) {
							mQRCodeImage.setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
						} else {
							mQRCodeImage.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
						}
					}
				});
				return null;
			}
		}, null);

		Resources res = getResources();
		// Header text shares the QR TextView, and reading a CharSequence keeps any colored spans
		// the caller built.
		CharSequence headerMessage = getIntent().getCharSequenceExtra(KEY_SHARE_HEADER_MESSAGE);
		if (!TextUtils.isEmpty(headerMessage)) {
			mQRCodeImage.setText(headerMessage);
		}
		// The add order below fixes the grid positions that the "share" extra refers to.
		final ShareTargetAdapter adapter = new ShareTargetAdapter(this);

		adapter.add(adapter.new ShareItem(ShareTargetAdapter.SHARE_PLATFORM_NAME_WECHAT, res
				.getDrawable(R.drawable.logo_wechat)));
		adapter.add(adapter.new ShareItem(ShareTargetAdapter.SHARE_PLATFORM_NAME_WECHAT_FRENDS, res
				.getDrawable(R.drawable.logo_wechatmoments)));
		adapter.add(adapter.new ShareItem(ShareTargetAdapter.SHARE_PLATFORM_NAME_SINA_WEBO, res
				.getDrawable(R.drawable.logo_sinaweibo)));
		adapter.add(adapter.new ShareItem(ShareTargetAdapter.SHARE_PLATFORM_NAME_QQ, res
				.getDrawable(R.drawable.logo_qq)));
		adapter.add(adapter.new ShareItem(ShareTargetAdapter.SHARE_PLATFORM_NAME_QQ_ZONE, res
				.getDrawable(R.drawable.logo_qzone)));
		adapter.add(adapter.new ShareItem(ShareTargetAdapter.SHARE_PLATFORM_NAME_TECENT_WEBO, res
				.getDrawable(R.drawable.logo_tencentweibo)));

		adapter.setCallback(this);
		mItemsGridView.setAdapter(adapter);
		mItemsGridView.setOnItemClickListener(new FastTabLimitedItemClickListener() {

			// Each accepted click casts the item to ShareItem and triggers it with the text and
			// URL read earlier in this method.
			@Override
			public void onRealItemClick(AdapterView<?> parent, View view, int position, long id) {
				((ShareTargetAdapter.ShareItem) parent.getItemAtPosition(position))
						.onTrigerItem(mSharedContent, mSharedUrl);
			}
		});

		CharSequence titlemessage = intent.getCharSequenceExtra(KEY_SHARE_TITLE_OPERATION_MESSAGE);
		// The end view is added whenever the message is non-empty. The navigation listener is
		// replaced only when an action intent is also present.
		if (!TextUtils.isEmpty(titlemessage)) {
			TextView endtitleView = (TextView) getLayoutInflater().inflate(R.layout.layout_share_end_title_content,
					null);
			endtitleView.setText(titlemessage);
			final Intent titleIntent = (Intent) intent.getParcelableExtra(KEY_SHARE_TITLE_OPERATION_INTENT);
			if (null != titleIntent) {
				getTitleBar().setTitleBarnavigationListener(new TitleBarActivity.DefaultTitleBarNavigationListener(this) {

					@Override
					public boolean onEndNavigation() {
						CommonUtils.safeStartActivity(CommonShareActivity.this, titleIntent);
						return true;
					}
				});
			}
			getTitleBar().addEndNavigationItem(endtitleView);
		}
	}

	private GridView mItemsGridView;
	private TextView mQRCodeImage;

	private String mSharedContent;
	private String mSharedUrl;

	/**
	 * Sets only text, title and URL, so the default layout, no header image and the default QR
	 * size apply. A null activity returns silently.
	 */
	public static final void showShareUI(Activity activity, String content, String title, String url) {
		if (null == activity)
			return;
		Intent intent = new Intent(activity, CommonShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_SHARE_CONTENT, content);
		intent.putExtra(KEY_SHARE_TITLE, title);
		intent.putExtra(KEY_SHARE_URL, url);

		activity.startActivity(intent);

	}

	@Override
	protected void onDestroy() {
		// Stops the SDK before the superclass teardown, mirroring initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void onCancel(String platformName, int action) {
	}

	@Override
	public void onError(String platformName, int action, Throwable t) {
	}

	@Override
	public void onComplete(String platFormName, int action, HashMap<String, Object> res) {
		{
			// Shows the toast only when the platform's client app is reported missing, the
			// platform is one of the two weibo targets, and the callback runs on the main looper
			// thread. Otherwise nothing is shown, just as onCancel and onError show nothing.
			if (!ShareTargetAdapter.isPlatformClientExits(platFormName)
					&& (TextUtils.equals(platFormName, ShareTargetAdapter.SHARE_PLATFORM_NAME_TECENT_WEBO) || TextUtils
							.equals(platFormName, ShareTargetAdapter.SHARE_PLATFORM_NAME_SINA_WEBO))
					&& (Thread.currentThread().getId() == getMainLooper().getThread().getId())) {
				showToast(getResources().getString(R.string.share_successfully));
			}
		}
	}

}
