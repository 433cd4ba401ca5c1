/*
 * Hosts the broker screen and builds the intent for the invite-sharing screen. onCreate sets a
 * fragment container layout and hands it to BrokerFragment. getInvestIntent reads the current user
 * from the application singleton and fills a CommonShareActivity intent with a colored header, a
 * signup link ending in the invite code, layout and image resources, a QR size and a title-bar
 * action that opens a rule page in WebViewActivity. showInvestUI starts that intent only when one
 * could be built.
 */
package com.briletor.platform.product.broker;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.WebViewActivity;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.share.CommonShareActivity;
import com.briletor.platform.utils.CommonUtils;

public class BrokerActivity extends CommonOperationActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The container layout must be in place before BrokerFragment.show adds the fragment into
		// it.
		setContentView(R.layout.layout_activity_fragments_container);
		BrokerFragment.show(getFragmentManager());
	}

	/**
	 * Does nothing when the application has no user info, because getInvestIntent then returns
	 * null.
	 */
	public static void showInvestUI(Activity activity) {
		Intent intent = getInvestIntent(activity);
		if (null != intent) {
			CommonUtils.safeStartActivity(activity, intent);

		}
	}

	/**
	 * Returns null when no user info is loaded, so every caller has to check the result before
	 * starting it.
	 */
	public static Intent getInvestIntent(Activity activity) {
		Intent interIntent = null;
		Resources res = activity.getResources();
		UserInfo info = HanXinApplication.getInstance().getUserInfo();
		if (null != info) {
			interIntent = new Intent(activity, CommonShareActivity.class);
			String headerMessage = res
					.getString(R.string.broker_share_header_normal);
			String headerMessageHighLight = info.inviteCode;
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(headerMessage);
			if (!TextUtils.isEmpty(headerMessageHighLight)) {
				// The invite code is appended after the plain header and only its range is
				// colored; for example, a 10-character header and a 4-character code give a span
				// over indices 10 to 14. An empty code leaves the header uncolored.
				int index = ssb.length();
				ssb.append(headerMessageHighLight);
				ssb.setSpan(
						new ForegroundColorSpan(
								res.getColor(R.color.broker_share_header_highlight_color)),
						index, ssb.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			interIntent.putExtra(CommonShareActivity.KEY_SHARE_HEADER_MESSAGE,
					ssb);
			// The same link is the suffix of the shared text and the URL that CommonShareActivity
			// encodes as a QR code.
			String url = "http://m.lender.example/#/signup/" + info.inviteCode;
			String shareContent = res.getString(R.string.broker_share_prefix)
					+ url;
			interIntent.putExtra(CommonShareActivity.KEY_SHARE_CONTENT,
					shareContent);
			interIntent.putExtra(CommonShareActivity.KEY_SHARE_URL, url);
			interIntent.putExtra(CommonShareActivity.KEY_SHARE_TITLE,
					res.getString(R.string.broker_main_operation_invest));
			// True makes CommonShareActivity draw the QR code above the header text instead of
			// below it.
			interIntent.putExtra(
					CommonShareActivity.KEY_SHARE_HEADER_MESSAGE_IS_AT_BOTTOM,
					true);
			interIntent.putExtra(
					CommonShareActivity.KEY_SHARE_CONTENT_RESOURCE,
					R.layout.layout_activity_share_for_broker);
			interIntent
					.putExtra(CommonShareActivity.KEY_SHARE_HEADERIMAGE_RESOURCE,
							R.drawable.broker_share_header);
			interIntent
					.putExtra(
							CommonShareActivity.KEY_SHARE_TITLE_OPERATION_MESSAGE,
							res.getString(R.string.broker_main_operation_invest_rule));
			// Overrides the default QR size that CommonShareActivity falls back to.
			interIntent.putExtra(
					CommonShareActivity.KEY_SHARE_QRCODE_SIZE,
					res.getDimensionPixelOffset(R.dimen.qr_code_size_broker));

			// Title bar action opens the broker rule page
			Intent endtitleExtra = new Intent(
					(activity.getApplicationContext()), WebViewActivity.class);
			endtitleExtra.putExtra("url",
					"http://m.lender.example/#brokerRule");
			endtitleExtra.putExtra("title",
					res.getString(R.string.broker_main_operation_invest_rule));
			endtitleExtra.putExtra("show_title",
					false);
			// The nested intent is wired to the title bar only because a non-empty title operation
			// message was also put above; CommonShareActivity ignores it without one.
			interIntent.putExtra(
					CommonShareActivity.KEY_SHARE_TITLE_OPERATION_INTENT,
					endtitleExtra);
		}
		return interIntent;
	}
}
