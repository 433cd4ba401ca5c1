/*
 * Fragment base that casts the hosting activity to the expected type and offers a key handler hook
 * that declines every key by default. It inherits the async result handling of
 * IAsyncCallbackFragement.
 */
package com.briletor.platform.common;

import android.app.Activity;
import android.view.KeyEvent;

import com.briletor.platform.control.IAsyncCallbackFragement;

public class TypedActivityFragment<T extends Activity> extends IAsyncCallbackFragement {
	
	public static final String EXTRA_INTENT="finish_intent";
	public static final String EXTRA_OVERRIDE_IN_ANIM = "override_in_anim";
	public static final String EXTRA_OVERRIDE_EXIT_ANIM = "override_EXIT_anim";
	
	@SuppressWarnings("unchecked")
	public T getCustomActivity() {
		return (T) getActivity();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
