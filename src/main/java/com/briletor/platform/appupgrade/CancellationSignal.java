/*
 * One-way flag: cancel sets it and nothing clears it. volatile makes the change visible to other
 * threads.
 */
package com.briletor.platform.appupgrade;

/**
 * 取消下载的信号: 下载线程在每次读取之间查询 isCanceled().
 */
public class CancellationSignal {

	private volatile boolean mIsCanceled;

	public void cancel() {
		mIsCanceled = true;
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}
}
