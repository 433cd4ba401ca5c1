/*
 * Handler that holds its Context only weakly and refuses new messages once that Context has been
 * collected. Handler's post, postDelayed, sendMessage and sendMessageDelayed all reach
 * sendMessageAtTime, so the check placed there gates each of them. A refused message is not
 * queued, and the call returns false.
 */
package com.briletor.platform.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakReferenceHandler extends Handler {

	private final WeakReference<Context> mContext;

	public WeakReferenceHandler(Context context) {
		mContext = new WeakReference<Context>(context);
	}

	public WeakReferenceHandler(Context context, Looper looper) {
		super(looper);
		mContext = new WeakReference<Context>(context);
	}

	public WeakReferenceHandler(Context context, Looper looper, Callback callback) {
		super(looper, callback);
		mContext = new WeakReference<Context>(context);
	}

	public Context getContext() {
		return mContext.get();
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		if (getContext() == null) {
			return false; // silently drop message, if context is no longer available
		}
		if (getLooper() == null) {
			return false;
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

}
