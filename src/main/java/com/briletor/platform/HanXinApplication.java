/*
 * Acts as the process-wide application object: it publishes itself as a static singleton, owns a
 * background HandlerThread and a main-thread handler, and keeps the logged-in UserInfo, with
 * change notifications sent to weakly held observers on the main thread. Lifecycle callbacks count
 * created and started activities. A screen-off receiver reads those counts to decide whether the
 * gesture-password screen opens at once or on the next resumed activity. It also holds a one-shot
 * preload cache and runs ICommand work asynchronously on the background looper. setupBeforeCreated
 * must run first, because runAsync, notify and refresh calls use handlers it creates.
 */
package com.briletor.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.WindowManager;

import com.briletor.platform.account_login.GesturePwdActivity;
import com.briletor.platform.account_login.UserInfoChangeObserver;
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.common.ICommand;
import com.briletor.platform.common.WeakReferenceHandler;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.AppinfoResult;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.ResultAnalysiser;
import com.briletor.platform.model.UserInfo;
import com.briletor.platform.reporter.DataCollector;
import com.briletor.platform.utils.AppCompat;
import com.briletor.platform.utils.BitmapOperator;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.ESUtils;
import com.briletor.platform.utils.NetWorkUtils;
import com.briletor.platform.utils.SPUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HanXinApplication extends Application {

    private String mAppId = "";

    private static final String TAG = "Application";

    private UserInfo mUserInfo;
    private UserInfo mOldUserInfo;
    private BitmapOperator mBitmapOperator = new BitmapOperator();
    private ResultAnalysiser mAnalysiser = new ResultAnalysiser();
    private CommandDispatcher mDispatcher = new CommandDispatcher();

    private Handler mMainHandler;
    private volatile Handler mServiceHandler;
    private volatile Looper mServiceLooper;

    private static HanXinApplication sInstance;

    private Runnable mUserInfoNotifyRunnable;
    private Runnable mBorrowInfoNotifyRunnable;
    private Runnable mRefreshUserRunnable;

    private ArrayList<WeakReference<UserInfoChangeObserver>> mUserInfoObserverList = new ArrayList<WeakReference<UserInfoChangeObserver>>();

    private Map<Object, Object> mCacheData = new HashMap<Object, Object>();
    private AppinfoResult mRecentlyAppinfo = null;
    /**
     * Both counters start at -1 to mean no lifecycle callback yet. The first create or start sets
     * the counter to 1 instead of incrementing it to 0.
     */
    private int mActivitedActivityCount = -1;
    private int mStartedActivityCount = -1;
    private boolean mIsSuccessedPreload;
    /**
     * Set when the screen turns off while no activity is started. onActivityResumed reads and
     * clears it so the lock screen opens on the next resume.
     */
    private boolean mIsShouldLaunchGesturePwd = false;

    /**
     * Registered only for ACTION_SCREEN_OFF, so onReceive's action check filters nothing else in
     * practice.
     */
    private static final class ApplicationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HanXinApplication application = HanXinApplication.getInstance();
            if (application != null) {
                if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
                    processScreenLock(application);
                }
            }
        }

        private void processScreenLock(HanXinApplication application) {
            // Locking needs both the enabled flag and a non-empty stored password. A positive
            // created count means the app still has live activities.
            boolean isGestureEnable = SPUtils.isGesturePwdEnable() && !TextUtils.isEmpty(SPUtils.getGesturePwd());
            if (isGestureEnable && application.mActivitedActivityCount > 0) {
                // The do/while(false) lets the not-logged-in case break straight to the end
                // without nesting the rest.
                do {
                    if (!application.isLogin()) {
                        break;
                    }

                    ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
                    // If the task list is null, nothing is launched and the deferred flag is left
                    // unchanged.
                    List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(Integer.MAX_VALUE);
                    if (infos != null) {
                        // Welcome page on top of our task: no gesture lock needed
                        for (ActivityManager.RunningTaskInfo runningTaskInfo : infos) {
                            if (runningTaskInfo != null) {
                                // A task whose top activity is this package's WelcomPageActivity
                                // cancels the lock entirely, even though other tasks are not
                                // examined further.
                                if (TextUtils.equals(runningTaskInfo.topActivity.getClassName(), WelcomPageActivity.class.getName())
                                    && TextUtils.equals(runningTaskInfo.topActivity.getPackageName(), application.getPackageName())) {
                                    return;
                                }
                            }
                        }

                        // A positive started count means an activity is in the started state now,
                        // so the lock opens immediately from the application context. Otherwise it
                        // is deferred until some activity resumes.
                        if (application.mStartedActivityCount > 0) {
                            application.launchGesturepwd(null);
                            application.mIsShouldLaunchGesturePwd = false;
                        } else {
                            application.mIsShouldLaunchGesturePwd = true;
                        }
                    }

                } while (false);
            }
        }
    }

    /**
     * Keeps mActivitedActivityCount (created minus destroyed) and mStartedActivityCount (started
     * minus stopped) on the singleton, and applies the deferred gesture lock on resume.
     */
    private static final class ActivityCircleObserver implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityStopped(Activity activity) {
            HanXinApplication application = HanXinApplication.getInstance();
            if (application != null) {
                application.mStartedActivityCount--;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            HanXinApplication application = HanXinApplication.getInstance();
            if (application != null) {
                if (application.mStartedActivityCount < 0) {
                    application.mStartedActivityCount = 1;
                } else {
                    application.mStartedActivityCount++;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            DataCollector.reportActivityResume(activity);
            HanXinApplication application = HanXinApplication.getInstance();
            if (application != null && application.mIsShouldLaunchGesturePwd) {
                // The flag is cleared before launching, so one screen-off yields at most one
                // deferred launch. The launch uses the resumed activity as its starting context.
                application.mIsShouldLaunchGesturePwd = false;
                application.launchGesturepwd(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            DataCollector.reportActivityPaused(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            HanXinApplication application = HanXinApplication.getInstance();
            if (application != null) {
                application.mActivitedActivityCount--;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            HanXinApplication application = HanXinApplication.getInstance();
            if (application != null) {
                // Example: the first create moves -1 to 1, a second create gives 2, and one
                // destroy brings it back to 1.
                if (application.mActivitedActivityCount < 0) {
                    application.mActivitedActivityCount = 1;
                } else {
                    application.mActivitedActivityCount++;
                }
            }
        }
    }

    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    public WindowManager.LayoutParams getWindowParams(){
        return windowParams;
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so sInstance, the handlers, the lifecycle callbacks and the
        // receiver are in place before anything else in onCreate can reach them.
        setupBeforeCreated();
        super.onCreate();
    }

    public static HanXinApplication getInstance() {
        return sInstance;
    }

    public BitmapOperator getOperator() {
        return mBitmapOperator;
    }

    public ResultAnalysiser getResultAnalyser() {
        return mAnalysiser;
    }

    public CommandDispatcher getCommandDispatcher() {
        return mDispatcher;
    }

    public boolean isLogin() {
        // Uses the same monitor as setUserInfo and the update methods, so readers see a consistent
        // mUserInfo.
        synchronized (this) {
            return mUserInfo != null;
        }
    }

    public UserInfo getUserInfo() {
        synchronized (this) {
            return mUserInfo;
        }
    }

    public void setUserInfo(UserInfo info) {
        setUserInfo(info, true);
    }

    /**
     * The comparison is by reference. mOldUserInfo is replaced even when notify is false. With
     * notify, the user is persisted (null clears the stored login) and observers are notified.
     */
    public void setUserInfo(UserInfo info, boolean notify) {
        Log.s(TAG, "setUserInfo " + info);
        synchronized (this) {
            if (info != mUserInfo) {
                mOldUserInfo = mUserInfo;
                mUserInfo = info;
                if (notify) {
                    SPUtils.saveUserLoginInfo(mUserInfo != null ? mUserInfo.toJsonStrings() : "");
                    // This only posts to the main handler. Observers run later and read mUserInfo
                    // and mOldUserInfo at that time, so two rapid changes collapse into one
                    // callback with the latest pair.
                    notifyUserInfoChange();
                }
            }
        }
    }

    public void updateUserInfo(UserInfo info, boolean notifyChange) {
        Log.s(TAG, "updateUserInfo " + info);
        synchronized (this) {
            // Passing the current object itself is ignored. Persisting and notifying happen only
            // when updateFrom returns true, and only when the caller asked for notification.
            if (mUserInfo != null && info != mUserInfo) {
                boolean result = mUserInfo.updateFrom(info);
                if (result && notifyChange) {
                    SPUtils.saveUserLoginInfo(mUserInfo.toJsonStrings());
                    notifyUserInfoChange();
                }
            }
        }
    }

    public void updateUserInfo(String jsonString, boolean notifyChange) {
        Log.s(TAG, "updateUserInfo " + jsonString);
        synchronized (this) {
            if (mUserInfo != null) {
                // Unlike setUserInfo, this does nothing when no user is logged in; the JSON is
                // merged into the existing object.
                boolean result = mUserInfo.updateFrom(jsonString);
                if (result && notifyChange) {
                    SPUtils.saveUserLoginInfo(mUserInfo.toJsonStrings());
                    notifyUserInfoChange();
                }
            }
        }
    }

    /**
     * Returns false with no user. A different category is stored and saved through saveUserInfo,
     * with no observer notification, and returns true. An unchanged category returns true only
     * when it is 1. Example: stored 2, call with 2 gives false; call with 1 stores 1 and gives
     * true; calling with 1 again also gives true.
     */
    public boolean updateUserInfoNewerStatus(int category) {
        synchronized (this) {
            boolean result = false;
            if (mUserInfo != null) {
                result = true;
                if (mUserInfo.category != category) {
                    mUserInfo.category = category;
                    SPUtils.saveUserInfo(mUserInfo.toJsonStrings());
                } else if (mUserInfo.category != 1) {
                    result = false;
                }
            }
            return result;
        }
    }

    public void addUserInfoChangeObserver(UserInfoChangeObserver observer) {
        synchronized (mUserInfoObserverList) {
            // Duplicates are detected by identity, and the scan also drops references whose
            // observers were collected.
            if (observer != null && !observerExistsMayRemove(observer, false)) {
                mUserInfoObserverList.add(new WeakReference<UserInfoChangeObserver>(observer));
            }
            Log.s(TAG, "addUserInfoChangeObserver size: " + mUserInfoObserverList.size());
        }
    }

    public void removeUserInfoChangeObserver(UserInfoChangeObserver observer) {
        synchronized (mUserInfoObserverList) {
            if (observer != null) {
                observerExistsMayRemove(observer, true);
            }
            Log.s(TAG, "removeUserInfo size: " + mUserInfoObserverList.size());
        }
    }

    public boolean isUserInfoObservered(UserInfoChangeObserver observer) {
        synchronized (mUserInfoObserverList) {
            boolean result = observerExistsMayRemove(observer, false);
            Log.s(TAG, "isUserInfoObservered: " + result);
            return result;
        }
    }

    /**
     * Does not lock by itself; the callers in this class hold mUserInfoObserverList. Cleared
     * references are pruned only up to the first match, because the scan returns there.
     */
    public boolean observerExistsMayRemove(UserInfoChangeObserver observer, boolean remove) {
        if (observer != null) {
            Iterator<WeakReference<UserInfoChangeObserver>> iterator = mUserInfoObserverList.iterator();
            while (iterator.hasNext()) {
                WeakReference<UserInfoChangeObserver> wo = iterator.next();
                UserInfoChangeObserver ob = wo.get();
                if (ob == null) {
                    iterator.remove();
                } else if (ob == observer) {
                    if (remove) {
                        iterator.remove();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public AppinfoResult getAppInfo() {
        synchronized (this) {
            return mRecentlyAppinfo;
        }
    }

    public void setAppInfo(AppinfoResult info) {
        synchronized (this) {
            // Compared by reference, so an equal but distinct object still replaces the stored
            // one.
            if (mRecentlyAppinfo != info) {
                mRecentlyAppinfo = info;
            }
        }
    }

    public void putPreloadData(Result result) {
        if (result != null) {
            // Keyed by the runtime class name, so the Class overload below finds the value only
            // when given that exact class.
            mCacheData.put(result.getClass().getName(), result);
        }
    }

    public Result getPreloadData(Class<?> key) {
        if (key != null) {
            // remove makes each cached value readable once. A value under that key that is not a
            // Result is still removed, but null is returned.
            Object result = mCacheData.remove(key.getName());
            if (result instanceof Result) {
                return (Result) result;
            }
        }
        return null;
    }

    public void putPreloadData(Object key, Object value) {
        if (value != null) {
            mCacheData.put(key, value);
        }
    }

    public Object getPreloadData(Object key) {
        // Also one-shot: the entry is removed as it is returned.
        return key != null ? mCacheData.remove(key) : null;
    }

    public void setPreloaded(boolean isLoaded) {
        mIsSuccessedPreload = isLoaded;
    }

    public boolean isPreloaded() {
        return mIsSuccessedPreload;
    }

    public String getAppId() {
        // The result is cached once non-empty. Without meta-data or after NameNotFoundException it
        // stays empty, and the lookup repeats on every call.
        if (TextUtils.isEmpty(mAppId)) {
            try {
                PackageManager pm = getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle b = ai.metaData;
                if (b != null) {
                    // The raw "appid" meta-data value is passed through ESUtils.des before being
                    // cached.
                    mAppId = b.getString("appid");
                    mAppId = ESUtils.des(mAppId);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.printError(TAG, e);
            }
        }
        return mAppId;
    }

    /**
     * Runs the command on the service thread and hands the result to a weakly held callback. When
     * the callback's isWeakReferenced returns true, mStrongReference also keeps it reachable until
     * run finishes.
     */
    private static class WrappedRunnable<T> implements Runnable {

        private ICommand<T> mTarget;
        private WeakReference<IAsyncResultCallback<T>> mCallBack;
        private Object mStrongReference;

        WrappedRunnable(ICommand<T> target, IAsyncResultCallback<T> callBack) {
            mTarget = target;
            if (callBack != null) {
                if (callBack.isWeakReferenced()){
                    mStrongReference = callBack;
                }
                mCallBack = new WeakReference<IAsyncResultCallback<T>>(callBack);
            }
        }

        @Override
        public void run() {
            Object o = null;
            if (mTarget != null) {
                o = mTarget.run();
            }

            IAsyncResultCallback<T> callback = null;
            if (mCallBack != null) {
                callback = mCallBack.get();
            }

            if (callback != null) {
                // The cast is unchecked, and onResult is called on the service thread, not the
                // main thread.
                callback.onResult((T)o);
            } else {
                Log.s(TAG, "onresult callback gc, srong refrence: " + mStrongReference);
            }

            // Dropping every field after one run means the posted runnable keeps nothing alive.
            mStrongReference = null;
            mTarget = null;
            mCallBack = null;
        }
    }

    public <T> void runAsync(ICommand<T> target, IAsyncResultCallback<T> callBack, long delayed) {
        // mServiceHandler exists only after initHandler, so calling this before onCreate would
        // fail. The delay is in milliseconds.
        mServiceHandler.postDelayed(new WrappedRunnable<T>(target, callBack), delayed);
    }

    public <T> void runAsync(ICommand<T> target, IAsyncResultCallback<T> callBack) {
        runAsync(target, callBack, 0);
    }

    public Looper getAsyncLooper() {
        return mServiceLooper;
    }

    private void setupBeforeCreated() {
        CommonUtils.beginUnCaughtExceptionMonitor();
        setInstance(this);
        mBitmapOperator.init(this);
        initHandler();
        Log.enter();
        Log.i(TAG, "application set up finished.");
        registerActivityLifecycleCallbacks(new ActivityCircleObserver());
        registerReceiver(new ApplicationReceiver(), new IntentFilter(Intent.ACTION_SCREEN_OFF));
        DataCollector.init(this);
    }

    public boolean mayRestoreUserInfo() {
        return SPUtils.isGesturePwdEnable();
    }

    private void initHandler() {
        HandlerThread thread = new HandlerThread("Application[" + getClass().getSimpleName() + "]");
        thread.start();
        mServiceLooper = thread.getLooper();
        mServiceHandler = new Handler(mServiceLooper);
        // A main-looper handler; all observer notifications are delivered through it.
        mMainHandler = new WeakReferenceHandler(this, getMainLooper());

        mUserInfoNotifyRunnable = new Runnable() {
            @Override
            public void run() {
                // Snapshots the current and previous user when the runnable runs, not when the
                // change was made.
                final UserInfo newInfo = mUserInfo;
                final UserInfo oldInfo = mOldUserInfo;
                Log.i(TAG, "notify user info change size: " + mUserInfoObserverList.size());
                Iterator<WeakReference<UserInfoChangeObserver>> iterator = mUserInfoObserverList.iterator();
                // Entries whose observers were collected are removed while iterating, so the list
                // shrinks as observers go away.
                while (iterator.hasNext()) {
                    UserInfoChangeObserver ob = iterator.next().get();
                    if (ob == null) {
                        iterator.remove();
                    } else {
                        ob.onUserInfoChange(newInfo, oldInfo);
                    }
                }
            }
        };

        mBorrowInfoNotifyRunnable = new Runnable() {

            @Override
            public void run() {
                Log.i(TAG, "notify borrow info change size: " + mUserInfoObserverList.size());
                Iterator<WeakReference<UserInfoChangeObserver>> iterator = mUserInfoObserverList.iterator();
                while (iterator.hasNext()) {
                    UserInfoChangeObserver ob = iterator.next().get();
                    if (ob == null) {
                        iterator.remove();
                    } else {
                        ob.onBorrowInfoChange();
                    }
                }
            }
        };

        // Runs on the service thread. It fetches the account over the network, parses it, and on
        // success merges it with notification, which posts observer callbacks back to the main
        // thread.
        mRefreshUserRunnable = new Runnable() {

            @Override
            public void run() {
                final UserInfo user = getUserInfo();
                if (user != null) {
                    final String result = NetWorkUtils.refreshAccount(null, user.userId, null);
                    UserInfo info = mAnalysiser.analyseResult(result, UserInfo.class);
                    if (Result.isSuccessFul(info)) {
                        updateUserInfo(info, true);
                    }
                }
            }
        };
    }

    private static void setInstance(HanXinApplication application) {
        sInstance = application;
        // Runs right after assignment; what validate checks is defined in CommonUtils.
        CommonUtils.validate(sInstance);
    }

    public void notifyUserInfoChange() {
        // Removing any pending copy before posting coalesces bursts of changes into one observer
        // pass.
        mMainHandler.removeCallbacks(mUserInfoNotifyRunnable);
        mMainHandler.post(mUserInfoNotifyRunnable);
    }

    public void notifyBorrowChange() {
        mMainHandler.removeCallbacks(mBorrowInfoNotifyRunnable);
        mMainHandler.post(mBorrowInfoNotifyRunnable);
    }

    public void requestRefreshAccount() {
        // Does nothing while logged out. Like the notify methods, it removes a pending request
        // before posting, so bursts cause one network refresh.
        if (mUserInfo != null) {
            mServiceHandler.removeCallbacks(mRefreshUserRunnable);
            mServiceHandler.post(mRefreshUserRunnable);
        }
    }

    public void launchGesturepwd(Activity activity) {
        Intent i = new Intent(this, GesturePwdActivity.class);
        // NEW_TASK is needed because the intent may be started from the application context rather
        // than an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("force_exit", true);
        i.putExtra("dragclose_enable", false);
        // The given activity is used as the starting context only when
        // AppCompat.isActivityFinished reports it is not finished. Otherwise the application
        // starts the intent itself.
        if (!AppCompat.isActivityFinished(activity)) {
            activity.startActivity(i);
        } else {
            startActivity(i);
        }
    }
}
