/*
 * Runs an Android CountDownTimer that ticks once a second for a set number of seconds and passes
 * its start, tick, finish and cancel events to every registered TimerTikerListener. mIsStart
 * records whether a count is running. beginTimeCount starts the timer only when it is idle; while
 * it runs, the call just notifies and registers the given listener. A new duration rebuilds the
 * timer, but only while idle. Listeners are never removed, so they are notified again on later
 * runs.
 */
package com.briletor.platform.utils;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class EnableTimerController {

	public static final long ONE_SECONDS_IN_MILL = 1000;

	private CountDownTimer mTimer;

	private List<TimerTikerListener> mListeners = new ArrayList<EnableTimerController.TimerTikerListener>();

	/**
	 * 定时器时长
	 */
	private long mTimerDuration;

	/**
	 * Set true on start and false on finish or cancel; it decides whether beginTimeCount restarts
	 * the timer or only joins the running count.
	 */
	private boolean mIsStart;

	/**
	 * 设置定时器时长并生成定时器
	 * 
	 * @param durationInSeconds
	 */
	public EnableTimerController(long durationInSeconds) {
		mTimerDuration = durationInSeconds;
		constructTimer();
	}

	/**
	 * 开始计时，注意：重新开始计时将重新覆盖原有的时间等待时长
	 * 
	 * @param newDurationInSeconds
	 */
	public void beginTimeCount(long newDurationInSeconds) {
		// 默认监听器为空
		beginTimeCount(newDurationInSeconds, null);
	}

	/**
	 * 尝试开始计时
	 */
	public void beginTimeCount() {
		// -1 means keep the current duration.
		beginTimeCount(-1L);
	}

	/**
	 * 开始计时，注意：重新开始计时将重新覆盖原有的时间等待时长
	 * 
	 * @param newDurationInSeconds
	 */
	public void beginTimeCount(long newDurationInSeconds, TimerTikerListener listener) {
		// While running, the duration argument is ignored; only the new listener gets onStart, and
		// it then receives the remaining ticks.
		if (mIsStart) {
			if (null != listener) {
				listener.onStart();
				if (!mListeners.contains(listener))
					mListeners.add(listener);
			}
		} else {
			// 如果新时间不一致，则设置新时间
			if (newDurationInSeconds != -1 && newDurationInSeconds != mTimerDuration) {
				// For example, a duration of 60 called with 30 rebuilds the timer for 30000 ms;
				// passing -1 or 60 reuses the existing timer.
				mTimerDuration = newDurationInSeconds;
				constructTimer();
			}

			// 添加监听器
			if (null != listener && !mListeners.contains(listener))
				mListeners.add(listener);
			// 监听器通知定时器开始计时
			onListenerStart();
			// 开始计时
			mTimer.start();
		}
	}

	/**
	 * 起始定时器，以ONE_SECONDS_IN_MILL为计时间隔
	 */
	private void constructTimer() {
		// Seconds become milliseconds, so a duration of 60 gives 60000 ms, with onTick called
		// about every 1000 ms with the time left.
		mTimer = new CountDownTimer(mTimerDuration * ONE_SECONDS_IN_MILL, ONE_SECONDS_IN_MILL) {

			@Override
			public void onTick(long millisUntilFinished) {
				onListenerTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				onListenerEnd();
			}
		};
	}

	/**
	 * 添加定时器状态监听器
	 * 
	 * @param listener
	 */
	public void addListener(TimerTikerListener listener) {
		if (null != listener) {
			// Unlike beginTimeCount, this does not check for duplicates, so the same listener
			// added twice is notified twice.
			mListeners.add(listener);
		}
	}

	/**
	 * 结束当前计时器
	 */
	public void cancleTimeCount() {
		// Listeners get onCancel even if no count was running.
		mTimer.cancel();
		onListenerCancel();
	}

	/**
	 * 监听器专用，开始时候回调
	 */
	private void onListenerStart() {
		mIsStart = true;
		for (TimerTikerListener listener : mListeners) {
			if (null != listener)
				listener.onStart();
		}
	}

	/**
	 * 监听器专用，取消时候回调
	 */
	private void onListenerCancel() {
		mIsStart = false;
		for (TimerTikerListener listener : mListeners) {
			if (null != listener)
				listener.onCancel();
		}
	}

	/**
	 * 监听器专用，每个时间间隔回调
	 * 
	 * @param mills
	 */
	private void onListenerTick(long mills) {
		for (TimerTikerListener listener : mListeners) {
			if (null != listener)
				listener.onTick(mills);
		}
	}

	/**
	 * 监听器专用，结束时候回调
	 */
	private void onListenerEnd() {
		// Clearing the flag lets the next beginTimeCount start a fresh count.
		mIsStart = false;
		for (TimerTikerListener listener : mListeners) {
			if (null != listener)
				listener.onEnd();
		}
	}

	public interface TimerTikerListener {
		void onStart();

		void onTick(long millisUntilFinished);

		void onEnd();
		
		void onCancel();
	}

	/**
	 * No-op implementation, so users override only the callbacks they need.
	 */
	public static class TimerTikerAdapter implements TimerTikerListener {

		@Override
		public void onStart() {

		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

		@Override
		public void onEnd() {

		}

		@Override
		public void onCancel() {

		}

	}

}
