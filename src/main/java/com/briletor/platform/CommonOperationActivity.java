/*
 * Base activity that other screens build on for shared UI plumbing. It holds a view hierarchy
 * controller that gets the first say on the back key and on finish(). It shows progress dialogs
 * through one main-thread Handler and one pending Runnable, so any hide call cancels whichever
 * show is still waiting. It reuses a single Toast. It drives a 60-second SMS-code countdown whose
 * start time is saved, so a later screen can resume it, and it registers one SMS receiver that
 * hands an extracted code back to the requesting fragment as JSON.
 */
package com.briletor.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fentator.czh.GifView;
import com.briletor.platform.account_login.MmsReceiver;
import com.briletor.platform.account_login.RegisterFragment;
import com.briletor.platform.account_login.RetrivePasswdFragment;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.control.IAsyncCallbackFragement;
import com.briletor.platform.control.UiResultCallbackI;
import com.briletor.platform.log.Log;
import com.briletor.platform.product.BorrowDetailFragment;
import com.briletor.platform.ui.hierarchy.HierarchyController;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.EnableTimerController;
import com.briletor.platform.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonOperationActivity extends Activity {

	private static final String TAG = "CommonOperation";
	/**
	 * Delay in milliseconds before a delayed dialog appears, so a request that finishes sooner
	 * never flashes a dialog.
	 */
	private static final int PROGRESS_SHOWING_DELAYED = 500;

	private ProgressDialog mProgressDialog = null;
	private AlertDialog mDialog = null;
	private AlertDialog mLoginDialog = null;
	private GifView mygifView = null;

	/**
	 * Shared by both progress variants, so hideProgress() can remove whichever show is still
	 * pending.
	 */
	private Runnable mShowingProgressRunnable;
	private Toast mInfoToast;
	private EnableTimerController mTimerController;
	private MmsReceiver mMmsReceiver;
	private UiResultCallbackI mMmsCallBackCallback;
	private Handler mUIHandler;
	private HierarchyController mHierarchyController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is attached, so this runs before
		// super.onCreate().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		createDefaultViewHierchy(getLayoutInflater());
		super.onCreate(savedInstanceState);
	}

	public void createDefaultViewHierchy(LayoutInflater inflater) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.layout_hierarchy_root, null);
		mHierarchyController = new HierarchyController(root);
	}
	
	public HierarchyController getHierarchyController() {
		return mHierarchyController;
	}

	/**
	 * 显示进度条提示
	 * 
	 * @param msg
	 */
	public void showProgress(String msg) {
		// A zero delay still posts through the Handler, so the dialog appears on a later main-loop
		// pass rather than inside this call.
		showProgressDelayed(msg, 0);
	}

	/**
	 * 延迟显示
	 * 
	 * @param msg
	 */
	public void showProgressDelayed(String msg) {
		showProgressDelayed(msg, PROGRESS_SHOWING_DELAYED);
	}

	public void showProgressLogin(String msg) {
		showProgressLogin(msg, PROGRESS_SHOWING_DELAYED);
	}

	/**
	 * @param msg
	 * @param delayed
	 */
	private void showProgressDelayed(final String msg, int delayed) {
		// Dismisses and cancels any earlier dialog first, so only one progress dialog exists at a
		// time.
		hideProgress();
		mDialog = new AlertDialog.Builder(this, R.style.dialog1).create();
		// The dialog shows once the delay has passed, unless hideProgress() removes this first.
		mShowingProgressRunnable = new Runnable() {
			@Override
			public void run() {
				mDialog.show();

				mDialog.setCanceledOnTouchOutside(false);
				mDialog.getWindow().setContentView(R.layout.dialog_backall);
				WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
				int windowWidth = wm.getDefaultDisplay().getWidth();

				int windowHeight = wm.getDefaultDisplay().getHeight();

				WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

				// Sizes the dialog window to the full display so its layout covers the whole
				// screen.
				p.height = windowHeight; // 高度设置为屏幕的1.0
				p.width = windowWidth; // 宽度设置为屏幕的1.0
				mDialog.getWindow().setAttributes(p); // 设置生效
				((TextView) mDialog.findViewById(R.id.message)).setText(msg);
			}
		};
		if (mUIHandler == null) {
			mUIHandler = new Handler(getMainLooper());
		}
		// hideProgress() above has removed any earlier pending runnable, so a repeated call restarts
		// the delay instead of stacking.
		mUIHandler.removeCallbacks(mShowingProgressRunnable);
		mUIHandler.postDelayed(mShowingProgressRunnable, delayed);
	}

	/**
	 * @param msg
	 * @param delayed
	 */
	private void showProgressLogin(final String msg, int delayed) {
		hideProgress();
		mLoginDialog = new AlertDialog.Builder(this, R.style.dialog1).create();
		mShowingProgressRunnable = new Runnable() {
			@Override
			public void run() {
				mLoginDialog.show();

				mLoginDialog.setCanceledOnTouchOutside(false);
				mLoginDialog.getWindow().setContentView(R.layout.dialog_progress);
				((TextView) mLoginDialog.findViewById(R.id.message)).setText(msg);
			}
		};

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		int windowWidth = wm.getDefaultDisplay().getWidth();

		int windowHeight = wm.getDefaultDisplay().getHeight();
		if (mUIHandler == null) {
			mUIHandler = new Handler(getMainLooper());
		}
		mUIHandler.removeCallbacks(mShowingProgressRunnable);
		mUIHandler.postDelayed(mShowingProgressRunnable, delayed);
	}

	/**
	 * 隐藏进度条提示
	 */
	public void hideProgress() {
		// Removing the pending runnable stops a delayed dialog that has not appeared yet.
		if (mUIHandler != null && mShowingProgressRunnable != null)
			mUIHandler.removeCallbacks(mShowingProgressRunnable);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (mLoginDialog != null) {
			mLoginDialog.dismiss();
		}
	}

	public void hideAndResetProgress() {
		hideProgress();
		// Plain hideProgress() keeps the dialog object; this also drops the reference.
		mProgressDialog = null;
	}

	/**
	 * 进度条取消时调用
	 */
	public void onProgressCancel() {

	}

	/**
	 * 使用Toast气泡提示
	 * 
	 * @param info
	 */
	public void showToast(String info) {
		showToast(info, Toast.LENGTH_SHORT);
	}

	/**
	 * 使用Toast气泡提示
	 * 
	 * @param info
	 */
	public void showToast(String info, int lenth) {
		// The single Toast is reused, so a new message replaces the one on screen instead of
		// queueing behind it.
		if (mInfoToast == null) {
			mInfoToast = Toast.makeText(this, info, lenth);
		} else {
			mInfoToast.setDuration(lenth);
			mInfoToast.setText(info);
		}
		mInfoToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the hierarchy controller handles the back key, the activity stays. Otherwise
			// finish() runs, which asks the controller once more before closing.
			boolean consume = mHierarchyController.onkeyDown(keyCode);
			if (consume) {
				return consume;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		// A true result means the controller took over the finish request, so the activity stays
		// open.
		if (mHierarchyController.finish()) {
			Log.i(TAG,
					"mHierarchyController process finish request, ignore");
		} else {
			super.finish();
		}
	}

	/**
	 * 发送验证码
	 * 
	 * @param phone
	 *            手机号
	 */
	public void sendSms(TextView sender, String phone, String type,
			IAsyncCallbackFragement target) {
		// Shown with no delay. The dispatched command's callback is expected to hide it.
		showProgress(getString(R.string.progress_get_sms));
		CommandDispatcher commandDispatcher = HanXinApplication.getInstance()
				.getCommandDispatcher();
		commandDispatcher.dispatch(2, target,
				phone, type);
	}

	/**
	 * 开始获取短信倒计时
	 * 
	 * @param textView
	 * @param target
	 */
	public void beginSendSmsTimer(TextView textView, IAsyncCallbackFragement target) {

		// A null view skips everything, including receiver registration and saving the start time.
		if (textView != null) {

			if (mTimerController == null) {
				// Created once and then reused, so later calls restart the same controller.
				mTimerController = new EnableTimerController(60l);
			}
			mMmsCallBackCallback = new UiResultCallbackI(target, 7);
			registerMmsReceiver();
			long currentTime = SystemClock.elapsedRealtime();
			// Stored with elapsedRealtime so mayBeginEnableTimer() can measure how much of the 60
			// seconds is left, even from another screen.
			SPUtils.saveLastTimerBeginTime(currentTime);
			mTimerController.beginTimeCount(60l,
					new TimerListener(textView));
		}
	}

	private void registerMmsReceiver() {
		if (mMmsReceiver == null) {
			mMmsReceiver = new MmsReceiver() {
				@Override
				public void onReceiveMms(String fromName, String mmsString,
						long receiverTime) {
					// With no pending callback the receiver has nothing to serve and removes
					// itself.
					if (mMmsCallBackCallback != null) {

						String smsCode = null;
						Object fragmentObject = mMmsCallBackCallback
								.getTarget();
						// The code is extracted differently depending on which fragment asked for
						// it. For any other target smsCode stays null and the receiver stays
						// registered.
						if (fragmentObject instanceof RetrivePasswdFragment) {
							smsCode = CommonUtils.retrivePasswdMmsCode(mmsString);
						}else if(fragmentObject instanceof RegisterFragment){
							
							smsCode = CommonUtils.retriveRegisterMmsCode(mmsString);
							
							Log.w("Mmscode", "*"+ smsCode);
							

						}else if(fragmentObject instanceof BorrowDetailFragment){
							smsCode = CommonUtils.retriveRegisterMmsCode(mmsString);
						}
						// Only a non-empty code completes the request. The callback is then
						// delivered once, cleared and the receiver removed, so later messages are
						// ignored.
						if (!TextUtils.isEmpty(smsCode)) {
							mMmsCallBackCallback
									.onResult(constructSmsCodejson(smsCode));
							mMmsCallBackCallback = null;
							unRegisterMmsReceiver();
						}
					} else {
						unRegisterMmsReceiver();
					}
				}
			};
			// Registered only while mMmsReceiver is null, so repeated timer starts never add a
			// second receiver.
			mMmsReceiver.registerTo(this);
		}
	}

	/**
	 * 判断 获取验证码的倒计时是否可以开始
	 * 
	 * @param textView
	 */
	public void mayBeginEnableTimer(TextView textView) {
		mayBeginEnableTimer(textView, null);
	}

	/**
	 * 判断 获取验证码的倒计时是否可以开始
	 * 
	 * @param textView
	 * @param originText
	 */
	public void mayBeginEnableTimer(TextView textView, CharSequence originText) {
		if (textView != null) {
			long preBeginTime = SPUtils.getLastTimerBeginTime();
			// Seconds since the saved start. If elapsedRealtime restarted since then, this is
			// negative and the range check rejects it.
			long elapsedTime = (SystemClock.elapsedRealtime() - preBeginTime) / 1000;
			// Example: a start saved 25 s ago gives elapsedTime 25, so the countdown resumes with
			// 35 s. At 0 or at 60 and above nothing starts.
			if (elapsedTime > 0 && elapsedTime < 60) {
				if (mTimerController == null) {
					// This constructor value only applies on first creation; beginTimeCount()
					// below receives the remaining time each call.
					mTimerController = new EnableTimerController(
							60l - elapsedTime);
				}
				mTimerController.beginTimeCount(60l - elapsedTime,
						new TimerListener(textView, originText));
			}
		}
	}

	private void unRegisterMmsReceiver() {
		if (mMmsReceiver != null) {
			mMmsReceiver.unRegisterFrom(this);
			mMmsReceiver = null;
		}
	}

	/**
	 * Builds a JSON string with securityCode set to the code, an empty result and code "0000", the
	 * shape passed to the fragment's onResult.
	 */
	private String constructSmsCodejson(String captcheSmsCode) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("securityCode", captcheSmsCode);
			jsonObject.put("result", "");
			jsonObject.put("code", "0000");
		} catch (JSONException ignore) {
			
		}
		return jsonObject.toString();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver, timer and dialogs before the activity is torn down, so none of
		// them outlives it.
		unRegisterMmsReceiver();
		if (mTimerController != null) {
			mTimerController.cancleTimeCount();
		}
		hideAndResetProgress();
		super.onDestroy();
	}

	/**
	 * Disables the button while counting, shows the remaining seconds with a suffix, and restores
	 * its original text and enabled state at the end or on cancel.
	 */
	protected static class TimerListener extends
			EnableTimerController.TimerTikerAdapter {
		private TextView mTarget;
		private CharSequence mText;
		private String mSuffix;

		public TimerListener(TextView view) {
			this(view, null);
		}

		public TimerListener(TextView view, CharSequence originText) {
			mTarget = view;
			// Falls back to the view's current text when no original is given. An empty result
			// becomes "", so onEnd() never sets null text.
			mText = TextUtils.isEmpty(originText) ? mTarget.getText() : originText;
			mText = TextUtils.isEmpty(mText) ? "" : mText.toString();
			mSuffix = view.getResources().getString(
					R.string.register_button_sms_counter);
		}

		@Override
		public void onStart() {
			 mTarget.setEnabled(false);
		}

		@Override
		public void onTick(long time) {
			// Converts milliseconds to whole seconds: 35000 becomes "35" followed by the suffix
			// string.
			mTarget.setText(time / 1000 + mSuffix);
		}

		@Override
		public void onEnd() {
			mTarget.setEnabled(true);
			mTarget.setText(mText);
		}

		@Override
		public void onCancel() {
			// Cancelling restores the button exactly as a normal finish does.
			onEnd();
		}

	}

	
}
