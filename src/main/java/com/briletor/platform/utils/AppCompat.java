/*
 * Wraps Activity and View calls whose availability depends on the API level, choosing between them
 * at run time by Build.VERSION.SDK_INT.
 */
package com.briletor.platform.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * 不同 SDK 版本之间的兼容调用.
 */
public class AppCompat {

	/**
	 * 空的, 正在结束的或已销毁的 Activity 都算结束.
	 */
	public static boolean isActivityFinished(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return true;
		}
		// isDestroyed exists from API 17 on; on older levels only a null or finishing activity
		// counts as finished.
		return Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
