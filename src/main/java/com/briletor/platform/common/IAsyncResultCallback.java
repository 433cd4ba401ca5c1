/*
 * Callback contract for async work: final result, error code, partial results with progress, and
 * whether the callback is held weakly.
 */
package com.briletor.platform.common;

public interface IAsyncResultCallback<T> {
	public void onResult(T result);

	public void onError(int errorCode);
	
	/**
	 * 获取到的数据不全或是数据太大一次放不下，可以调用此回调方法多次获取结果和进度
	 * 
	 * @param progress
	 * @param result
	 */
	public void onPartResult(int progress, T result);
	
	public boolean isWeakReferenced();

}
