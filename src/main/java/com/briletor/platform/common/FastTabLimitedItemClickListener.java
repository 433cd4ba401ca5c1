package com.briletor.platform.common;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import com.briletor.platform.log.Log;

// Item click listener that ignores clicks arriving within the double-tap timeout of the previous one
public abstract class FastTabLimitedItemClickListener implements AdapterView.OnItemClickListener{
	/**
	 * Accepted clicks only update this; ignored clicks do not extend the window, so steady rapid
	 * tapping still lets one click through every DELAY ms.
	 */
	private static final String TAG = "LimitItemClick";
	private long mPrefrexClickTime ; // time of the last accepted click
	private static final int DELAY = ViewConfiguration.getDoubleTapTimeout();
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		long curClickTime = SystemClock.elapsedRealtime();
		// elapsedRealtime is monotonic, so clock changes cannot block clicks. The first click
		// passes because the stored time starts at 0.
		boolean doubleTapTools = curClickTime - mPrefrexClickTime < DELAY;
		if (doubleTapTools) {
			Log.i(TAG, "double tap in " + DELAY + " mills, ignore");
		} else {
			mPrefrexClickTime = curClickTime;
			onRealItemClick(parent, view, position, id);
		}
	}

	/**
	 * Subclasses handle clicks here, because onItemClick is final.
	 */
	public abstract  void onRealItemClick(AdapterView<?> parent, View view,int position, long id) ;
	
}
