/*
 * Result callback that keeps its target weakly, so getTarget returns null once the target is
 * collected, and it reports itself as weakly referenced.
 */
package com.briletor.platform.common;

import java.lang.ref.WeakReference;

public abstract class WeakResultCallbackI<W, T> implements IAsyncResultCallback<T>{
	private final WeakReference<W> mW;
	public WeakResultCallbackI(final W w) {
		this.mW = new WeakReference<W>(w);
	}
	
	public W getTarget(){
		return mW.get();
	}
	
	@Override
	public boolean isWeakReferenced() {	
		return true;
	}
}
