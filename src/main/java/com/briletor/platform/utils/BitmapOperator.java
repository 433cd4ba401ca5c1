/*
 * Loads images from URLs into views through one xUtils BitmapUtils instance, which caches them
 * under the directory returned by FileUtils.ensureCacheDirExists(). init must run before display
 * or any clear method, because mOperation stays null until then. A failed load is retried with a
 * plain DefaultBitmapLoadCallBack, so this class retries it only once.
 */
package com.briletor.platform.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

public class BitmapOperator {

	private BitmapUtils mOperation;

	public void init(Context context) {
		mOperation = new BitmapUtils(context, FileUtils.ensureCacheDirExists().getAbsolutePath());
		// Caps the default decoded bitmap size at 1080 by 400 pixels.
		mOperation.configDefaultBitmapMaxSize(1080, 400);
	}

	public void display(View container, String url) {
		// A null view or empty URL is skipped with no callback.
		if (null != container && !TextUtils.isEmpty(url))
			mOperation.display(container, url, new BitmapLoadCallback());
	}

	public void clearMemoryCache() {
		mOperation.clearMemoryCache();
	}

	public void clearDiskCache() {
		mOperation.clearDiskCache();
	}

	public void clearMemoryCache(String url) {
		mOperation.clearMemoryCache(url);
	}

	public void clearDiskCache(String url) {
		mOperation.clearDiskCache(url);
	}

	public void clearCache(String url) {
		mOperation.clearCache(url);
	}

	/**
	 * Retries once on failure, using a callback without this override so the retry cannot loop.
	 */
	private class BitmapLoadCallback extends DefaultBitmapLoadCallBack<View> {

		@Override
		public void onLoadFailed(View container, String uri, Drawable drawable) {
			// retry load
			mOperation.display(container, uri, new DefaultBitmapLoadCallBack<View>());
		}

	}
}
