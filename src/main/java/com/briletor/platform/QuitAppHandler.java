/*
 * Implements press-twice-to-quit. The first quit call shows a toast, queues an empty delayed
 * message as a timer and returns false. A second call made while that message is still pending
 * returns true and drops the activity and handler.
 */
package com.briletor.platform;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

public class QuitAppHandler	{
	private static final int EMPTY_MESSAGE = 0;
	/**
	 * 1500 + 1000 gives a 2500 ms window for the second press.
	 */
	private static final long EMPTY_MESSAGE_DELAYED = 1500 + 1000;
	
	private Activity mActivity;
	private Handler mHandler = null;
	private Toast mToast;
	
	/**
	 * With a null target the handler stays null, and quit always returns true.
	 */
	public QuitAppHandler(Activity target) {
		if (null != target) {
			mActivity = target;
			mHandler = new Handler(mActivity.getMainLooper());
		}
	}

	/**
	 * For example, a call at 0 s shows the toast and returns false; a call at 1 s finds the
	 * message pending and returns true, and any later call also returns true because mActivity is
	 * now null. A second call at 3 s instead finds the timer expired, shows the toast again and
	 * returns false.
	 */
	public boolean quit () {
		boolean shouldQuit = true;
		
		if (null != mActivity) {
			if (mHandler.hasMessages(EMPTY_MESSAGE)) {
				mHandler.removeMessages(EMPTY_MESSAGE);
				mActivity = null;
				mHandler = null;
			} else {
				mHandler.sendEmptyMessageDelayed(EMPTY_MESSAGE, EMPTY_MESSAGE_DELAYED);
				showToast();
				shouldQuit = false;
			}
		}
		
		return shouldQuit;
	}
	
	private void showToast () {
		if (null != mActivity) {
			// The toast is created once and reused, so repeated presses show the same toast again
			// rather than stacking new ones.
			if (null == mToast) {
				mToast = Toast.makeText(mActivity, R.string.message_quit_app, Toast.LENGTH_SHORT);
			}

			mToast.show();
		}
	}
}
