/*
 * Shows share targets as a list of icon-and-label cells and starts a ShareSDK share when a
 * ShareItem is triggered. ShareItem.onTrigerItem builds share parameters with getShareParams,
 * registers this adapter as the platform's listener and calls share. ShareSDK then reports back
 * through onComplete, onCancel or onError. Each of these posts the result to the UI thread for the
 * weakly held ShareResultCallback, or shows a toast when no callback was ever set. The context
 * must be an Activity, because getActivity casts getContext() to Activity.
 */
package com.briletor.platform.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.R;
import com.briletor.platform.log.Log;
import com.briletor.platform.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ShareTargetAdapter extends ArrayAdapter<ShareTargetAdapter.ShareItem>
		implements PlatformActionListener {
	private static final String TAG = "ShareTargetAdapter";
	private static final String SHARED_IMAGE_NAME = "share_picture.png";
	/**
	 * ShareSDK platform names; getShareParams and getPlfatformDisplayName compare platforms
	 * against these with TextUtils.equals.
	 */
	public static String SHARE_PLATFORM_NAME_WECHAT = Wechat.NAME;
	public static String SHARE_PLATFORM_NAME_SINA_WEBO = SinaWeibo.NAME;
	public static String SHARE_PLATFORM_NAME_QQ_ZONE = QZone.NAME;
	public static String SHARE_PLATFORM_NAME_WECHAT_FRENDS = WechatMoments.NAME;

	public static String SHARE_PLATFORM_NAME_QQ = QQ.NAME;
	public static String SHARE_PLATFORM_NAME_TECENT_WEBO = TencentWeibo.NAME;

	/**
	 * Returns true only when ShareSDK returns a platform for the name and that platform reports a
	 * valid client; a null platform gives false.
	 */
	public static boolean isPlatformClientExits(String plat) {
		Platform platform = ShareSDK.getPlatform(plat);
		return platform != null && platform.isClientValid();
	}

	/**
	 * Held weakly so the adapter does not keep the callback alive. If the referent is collected
	 * while the reference is still set, results are dropped silently rather than shown as a toast.
	 */
	private WeakReference<ShareResultCallback> mCallback;

	/**
	 * Resource id 0 is passed because getView inflates its own item layout instead of relying on
	 * ArrayAdapter's.
	 */
	public ShareTargetAdapter(Activity context) {
		super(context, 0);
	}

	public Activity getActivity() {
		return (Activity) getContext();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView contentView;
		// A recycled view is reused only if it is a TextView; otherwise layout_item_share is
		// inflated, and its root must be a TextView for the cast to succeed.
		if (convertView instanceof TextView) {
			contentView = (TextView) convertView;
		}
		else {
			contentView = (TextView) LayoutInflater.from(getContext()).inflate(
					R.layout.layout_item_share, null);
		}
		Resources res = getContext().getResources();
		int size = res.getDimensionPixelSize(R.dimen.share_item_size);

		Drawable drawable = getItem(position).icon;
		// setCompoundDrawables draws nothing without bounds, so the icon is sized to a
		// share_item_size square; a null icon leaves the top drawable empty.
		if (drawable != null) {
			drawable.setBounds(0, 0, size, size);
		}
		contentView.setCompoundDrawables(null, drawable, null, null);
		// An unknown platform name yields null, which leaves the label empty.
		contentView.setText(getPlfatformDisplayName(getItem(position).platfromName, res));
		return contentView;
	}

	/**
	 * Passing null clears the callback, so later results fall back to toasts when the activity is
	 * a CommonOperationActivity.
	 */
	public void setCallback(ShareResultCallback callback) {
		if (callback == null) {
			mCallback = null;
		}
		else {
			mCallback = new WeakReference<ShareResultCallback>(callback);
		}
	}

	/**
	 * Non-static so it can reach the adapter's getShareParams, getActivity and listener. Instances
	 * are created through an adapter instance, as adapter.new ShareItem(...).
	 */
	public class ShareItem {
		public ShareItem(String platfromName, Drawable icon) {
			this.platfromName = platfromName;
			this.icon = icon;
		}

		String platfromName;
		Drawable icon;

		/**
		 * The listener is set before share so that results reach this adapter. The "in process"
		 * toast appears only when the host activity is a CommonOperationActivity.
		 */
		public void onTrigerItem(String content, String shareUrl) {
			Platform.ShareParams sp = getShareParams(platfromName, content, shareUrl);
			Platform plat = ShareSDK.getPlatform(platfromName);
			plat.setPlatformActionListener(ShareTargetAdapter.this); // 设置分享事件回调
			plat.share(sp); // 执行分享
			Log.w("sp", sp.toString());
			if (getActivity() instanceof CommonOperationActivity) {
				Resources res = getActivity().getResources();
				((CommonOperationActivity) getActivity()).showToast(res.getString(
						R.string.share_in_process, getPlfatformDisplayName(platfromName, res)));
			}
		}
	}

	/**
	 * The title is always the app name. Only QZone and TencentWeibo get a title link and the
	 * bundled image; every other platform is sent as SHARE_TEXT with no url. The image path may be
	 * null if the image file could not be created.
	 */
	private Platform.ShareParams getShareParams(String platform, String content, String shareUrl) {
		Platform.ShareParams sp = new Platform.ShareParams();

		sp.setTitle(getContext().getResources().getString(R.string.app_name));
		sp.setText(content);
		if (TextUtils.equals(platform, SHARE_PLATFORM_NAME_QQ_ZONE)
				|| TextUtils.equals(platform, SHARE_PLATFORM_NAME_TECENT_WEBO)) {
			sp.setTitleUrl(shareUrl); // 标题的超链接
			sp.setImagePath(getOrCreateShareImagePath());
		}
		else {
			sp.setShareType(Platform.SHARE_TEXT);
		}
		return sp;
	}

	@Override
	public void onComplete(Platform plat, final int action, final HashMap<String, Object> res) {
		// Results are posted to the UI thread to honour the interface's UI-thread promise. The
		// callback is read again inside run because it may be cleared or collected between posting
		// and running. When there is no callback or no platform, the fallback is a toast carrying
		// the action code.
		if (mCallback != null && plat != null) {
			final String platFormName = plat.getName();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareResultCallback callback = (mCallback == null ? null : mCallback.get());
					if (callback != null) {
						callback.onComplete(platFormName, action, res);
					}
				}
			});
		}
		else if (getActivity() instanceof CommonOperationActivity) {
			((CommonOperationActivity) getActivity()).showToast(" onComplete " + action);
		}
	}

	@Override
	public void onCancel(Platform plat, final int action) {
		if (mCallback != null && plat != null) {
			final String platFormName = plat.getName();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareResultCallback callback = (mCallback == null ? null : mCallback.get());
					if (callback != null) {
						callback.onCancel(platFormName, action);
					}
				}
			});
		}
		else if (getActivity() instanceof CommonOperationActivity) {
			((CommonOperationActivity) getActivity()).showToast(" onCancel " + action);
		}
	}

	@Override
	public void onError(Platform plat, final int action, final Throwable t) {
		if (mCallback != null && plat != null) {
			final String platFormName = plat.getName();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ShareResultCallback callback = (mCallback == null ? null : mCallback.get());
					if (callback != null) {
						callback.onError(platFormName, action, t);
					}
				}
			});
		}
		else if (getActivity() instanceof CommonOperationActivity) {
			((CommonOperationActivity) getActivity()).showToast(" onError " + action);
		}
		// Logged in both branches, whether or not a callback receives the error.
		Log.w("onError", t.toString());
	}

	/**
	 * msg.arg1 selects the outcome: 1 complete, 2 error, 3 cancel. For 1 and 3, msg.obj is the
	 * Platform; for 2, its class name is inspected. The resulting text is toasted and false is
	 * always returned.
	 */
	public boolean handleMessage(Message msg) {
		String text = actionToString(msg.arg2);
		switch (msg.arg1) {
		case 1: {
			// 成功
			Platform plat = (Platform) msg.obj;
			text = plat.getName() + " completed at " + text;
		}
			break;
		case 2: {
			// 失败
			if ("WechatClientNotExistException".equals(msg.obj.getClass().getSimpleName())) {
			} else if ("WechatTimelineNotSupportedException".equals(msg.obj.getClass().getSimpleName())) {
			}
		}
			break;
		case 3: {
			// 取消
			Platform plat = (Platform) msg.obj;
			text = plat.getName() + " canceled at " + text;
		}
			break;
		}
		Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
		return false;
	}

	private String actionToString(int arg2) {
		return null;
	}

	/**
	 * On first use, copies the ic_launcher raw resource into the share directory as
	 * share_picture.png. Later calls reuse the existing file without copying again. Returns the
	 * absolute path, or null when the resource is missing or the output file cannot be opened. The
	 * elapsed milliseconds are logged.
	 */
	private String getOrCreateShareImagePath() {
		long begin = System.currentTimeMillis();
		String s = null;
		File file = new File(FileUtils.ensureShareDirExits(), SHARED_IMAGE_NAME);
		if (!file.exists()) {
			InputStream in = null;
			try {
				in = getActivity().getResources().openRawResource(R.drawable.ic_launcher);
				FileUtils.copyStreamAndClose(
						in,
						new FileOutputStream(file));
			} catch (Resources.NotFoundException e) {
				// BOTH Should not be reached
				Log.printError(TAG, e);
				return s;
			} catch (FileNotFoundException e) {
				Log.printError(TAG, e);
				// Closes the input here because the output stream was never opened, so
				// copyStreamAndClose never took ownership of the input.
				if (in != null) {
					try {
						in.close();
					} catch (IOException ignored) {
					}
				}
				// should not be reached
				return s;
			}
		}
		Log.d(TAG, "getOrCreateShareImagePath usage: " + (System.currentTimeMillis() - begin));
		s = file.getAbsolutePath();
		return s;
	}

	/**
	 * Maps each known platform name to its localized display string by checking the names in turn;
	 * a null or unmatched name returns null.
	 */
	public String getPlfatformDisplayName(String platform, Resources res) {
		return (TextUtils.equals(platform, SHARE_PLATFORM_NAME_SINA_WEBO)) ? res
				.getString(R.string.share_platform_sina_webo)
				: (TextUtils.equals(platform, SHARE_PLATFORM_NAME_QQ) ? res
						.getString(R.string.share_platform_qq)
						: (TextUtils.equals(platform, SHARE_PLATFORM_NAME_QQ_ZONE) ? res
								.getString(R.string.share_platform_qqzone)
								: (TextUtils.equals(platform, SHARE_PLATFORM_NAME_TECENT_WEBO) ? res
										.getString(R.string.share_platform_tecent_webo)
										: (TextUtils.equals(platform, SHARE_PLATFORM_NAME_WECHAT) ? res
												.getString(R.string.share_platform_wechat)
												: (TextUtils.equals(platform,
														SHARE_PLATFORM_NAME_WECHAT_FRENDS) ? res
														.getString(R.string.share_platform_wechat_friends)
														: null)))));
	}

	/**
	 * Receives the platform's name rather than the Platform object, together with the action code
	 * from ShareSDK.
	 */
	public interface ShareResultCallback {
		/** Will be called on UI Thread */
		void onComplete(String platFormName, int action, HashMap<String, Object> res);

		/** Will be called on UI Thread */
		void onCancel(String platFormName, int action);

		/** Will be called on UI Thread */
		void onError(String platFormName, int action, final Throwable t);
	}
}
