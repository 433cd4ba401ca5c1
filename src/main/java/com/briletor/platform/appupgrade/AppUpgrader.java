/*
 * Drives an in-app upgrade: a handler on the application's async looper checks the version,
 * retrying on failure, and reuses cached info when present. If a newer version may be installed,
 * it shows a confirm dialog, downloads the APK behind a progress dialog, checks its MD5 and hands
 * it to the installer. The check, the dialogs and the download start as messages or posts on that
 * service handler, while every listener callback is posted to a main-looper handler. The Back key
 * on either dialog cancels through onKey and the shared CancellationSignal. onCreate must run
 * first so the handlers exist, and onDestroy tears them down so late work turns into no-ops.
 */
package com.briletor.platform.appupgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.QuitAppHandler;
import com.briletor.platform.R;
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.AppinfoResult;
import com.briletor.platform.model.Result;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.utils.CommonUtils;
import com.briletor.platform.utils.FileUtils;
import com.briletor.platform.utils.Md5Tracker;
import com.briletor.platform.utils.NetWorkUtils;

import java.io.File;
import java.text.NumberFormat;

public class AppUpgrader implements DialogInterface.OnKeyListener {

    /**
     * Each callback is delivered on the main thread, and only while the upgrader has not been
     * destroyed; a null listener simply receives nothing.
     */
    public static interface UpgradeListener {

        /**
         * 升级信息获取错误
         */
        public void onGotUpgradeInfoError();

        /**
         * 升级已跳过
         */
        public void onUpgradeSkipped();

        /**
         * 升级已强制回调
         */
        public void onUpgradeForced();

        /**
         * 升级已取消
         */
        public void onUpgradeProcessCancel();

        /**
         * 升级结束
         */
        public void onUpgradeProcessEnd();

        /**
         * 不需要更新
         */
        public void onUpgradeNeedless();

        /**
         * APK文件下载开始
         */
        public void onAkpFileDownLoadStart();

        /**
         * APK文件下载结束
         */
        public void onApkFileDownLoadEnd();

    }

    /**
     * Stored as the tag of the inflated download view, so the progress callback can reach its
     * widgets without looking them up on every update.
     */
    private static final class DownloadViewHolder {
        ProgressBar bar;
        TextView progressText;
        TextView progressInfoText;
    }

    private static final String TAG = "AppUpgrader";

    private static final String UPDATE_APP_NAME = "app.apk";

    private static final int MSG_SHOWIN_CONFIRM_DIALOG = 0;
    private static final int MSG_DOWNLOAD = 1;
    private static final int MSG_CHECK_APPVERSION = 2;

    /**
     * Counts retries, not attempts: with mTryTimes checked as 0, 1 and 2, the version check runs
     * at most four times before the error is reported.
     */
    private static final int MAX_TRY_TIMES = 3;

    private AppinfoResult mAppInfo;// 升级信息

    private Activity mTarget;
    private UpgradeListener mUpgradeListener;
    private Dialog mConfirmUpgradeDialog;

    private QuitAppHandler mQuitAppHandler;

    private int mTryTimes;

    /**
     * Volatile because onDestroy nulls it from a posted runnable on the async thread while other
     * threads read it; handleMessage treats null as "destroyed" and drops the message.
     */
    private volatile Handler mServiceHandler;

    private volatile Handler mMainHandler;

    private View mDownloadView;

    /**
     * Created here and recreated in handleDownload if null; stopDownLoad cancels it, and the same
     * signal is passed to FileUtils.downloadFile.
     */
    private CancellationSignal mDownLoadSignal;

    /**
     * Defaults to true, so Back cancels only when quit() returns true;
     * setNeedConfirmWhenCancel(false) makes the first Back press cancel at once.
     */
    private boolean mIsNeedConfirmWhenCacel;

    /**
     * Only the activity is required; a null listener is allowed because every notify method checks
     * it first.
     */
    public AppUpgrader(Activity activity, UpgradeListener listener) {
        mAppInfo = null;

        mTryTimes = 0;

        mDownLoadSignal = new CancellationSignal();

        mIsNeedConfirmWhenCacel = true;

        if (activity == null)
            throw new IllegalArgumentException("the param activity can not be null!");
        mTarget = activity;

        mUpgradeListener = listener;

    }

    /**
     * init must come before the send, because the handlers are created there; without a network
     * connection the error is reported and no check is queued.
     */
    public void onCreate(Bundle savedInstanceState) {
        init();
        if (NetWorkUtils.checkNetWorkConnection(mTarget)) {
            mServiceHandler.sendEmptyMessage(MSG_CHECK_APPVERSION);
        } else {
            notifyOnGotUpgradeInfoError();
        }
    }

    /**
     * The download is cancelled before the handlers are torn down, so a running transfer stops
     * even though its callbacks may still arrive.
     */
    public void onDestroy() {
        stopDownLoad();
        if (mConfirmUpgradeDialog != null) {
            mConfirmUpgradeDialog.dismiss();
        }
        if (mServiceHandler != null) {

            /**
             * 清除待处理消息并释放引用
             */
            mServiceHandler.removeCallbacksAndMessages(null);
            // The reference clearing is posted rather than done inline, so it runs after any
            // message the async thread is currently handling; isDestroyed becomes true only at
            // that point.
            mServiceHandler.post(new Runnable() {

                @Override
                public void run() {
                    mServiceHandler = null;
                    mTarget = null;
                    mUpgradeListener = null;
                }
            });

            /**
             * 清除待处理消息并释放引用
             */
            mMainHandler.removeCallbacksAndMessages(null);
            // Sits inside the service-handler check because init always creates both handlers
            // together.
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    mMainHandler = null;
                }
            });

        }
    }

    public boolean isDestroyed() {
        return mTarget == null;
    }

    /**
     * Guarded by the null check, so a second onCreate keeps the existing handlers instead of
     * replacing them.
     */
    private void init() {
        if (mServiceHandler == null) {
            mServiceHandler = new Handler(HanXinApplication.getInstance().getAsyncLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // After onDestroy nulls the field, any message that still arrives is ignored
                    // rather than touching released references.
                    if(mServiceHandler != null) {
                        switch (msg.what) {
                        case MSG_SHOWIN_CONFIRM_DIALOG:
                            handleShowUpgradeConfirmDialog();
                            break;
                        case MSG_DOWNLOAD:
                            handleDownload();
                            break;
                        case MSG_CHECK_APPVERSION:
                            handleCheckAppVersion();
                            break;
                        default:
                            break;
                        }
                        super.handleMessage(msg);
                    }
                }
            };
            mMainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Runs on the async looper thread. The negative button is added only for optional updates, so
     * a forced update offers just the upgrade button and Back.
     */
    private void handleShowUpgradeConfirmDialog() {

        CustomDialogBuilder builder = new CustomDialogBuilder(mTarget);
        final Resources res = mTarget.getResources();
        builder.setTitle(res.getString(R.string.updrade_info_dialog_title));
        builder.setMessage(mAppInfo != null ? mAppInfo.updateInfo : "");
        builder.setPositive(res.getString(R.string.updrade_info_button_upgrade), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download is queued back onto the service handler instead of running inside
                // the click callback.
                mServiceHandler.sendEmptyMessage(MSG_DOWNLOAD);
            }
        });

        if (!mAppInfo.isForceUpdate()) {
            builder.setNegative(res.getString(R.string.updrade_info_button_no_upgrade),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            notifyOnUpgradeSkipped();
                        }
                    });
        }

        mConfirmUpgradeDialog = builder.build();
        // This object handles Back for the dialog, which routes cancellation through onKey.
        mConfirmUpgradeDialog.setOnKeyListener(this);
        mConfirmUpgradeDialog.show();

    }

    /**
     * Reports download start even when a cached file lets the network step be skipped, so
     * listeners always see a matching start and end pair.
     */
    private void handleDownload() {
        if (mConfirmUpgradeDialog != null) {
            mConfirmUpgradeDialog.dismiss();
        }
        notifyOnApkFileDownLoadStart();

        // 判断目标文件是否存在，如果存在，需要校验文件的MD5码
        File downloadFile = new File(FileUtils.ensureAppsDirExists(), UPDATE_APP_NAME);
        // An earlier download at the same fixed path is reused only when its MD5 equals the
        // server's md5Code; otherwise it is deleted and fetched again.
        if (downloadFile.exists()) {
            Md5Tracker tracker = new Md5Tracker();
            String md5 = tracker.getFileMD5(downloadFile);
            Log.s(TAG, "oldmd5 " + md5);
            Log.s(TAG, "newmd5 " + mAppInfo.md5Code);
            if (TextUtils.equals(md5, mAppInfo.md5Code)) {
                notifyOnApkFileDownLoadEnd();
                installNewVersion(downloadFile);
                return;
            }
            downloadFile.delete();
        }

        // Shown non-cancelable, so only the key listener, which is attached right after show(),
        // can close it before the download finishes.
        AlertDialog.Builder builder = new AlertDialog.Builder(mTarget, 3);
        mDownloadView = LayoutInflater.from(mTarget)
                .inflate(R.layout.layout_app_upgrade_dwonload, null);
        DownloadViewHolder holder = new DownloadViewHolder();
        builder.setView(mDownloadView);
        holder.bar = (ProgressBar) mDownloadView.findViewById(R.id.progress_bar);
        holder.bar.setMax(100);
        holder.progressText = (TextView) mDownloadView
                .findViewById(R.id.dialog_download_progress_percent_text);
        holder.progressInfoText = (TextView) mDownloadView
                .findViewById(R.id.dialog_download_progress_text);
        mDownloadView.setTag(holder);
        builder.setCancelable(false);
        mConfirmUpgradeDialog = builder.create();
        mConfirmUpgradeDialog.show();

        // 设置监听
        mConfirmUpgradeDialog.setOnKeyListener(this);

        // Queried on this thread before the download starts; the formatted total is reused in
        // every progress message.
        final int totalSize = NetWorkUtils.getUrlContentLength(mAppInfo.downloadUrl);
        final String totalSizeString = Formatter.formatFileSize(mTarget.getApplicationContext(), totalSize);

        // Recreates the signal only if it is null, under the same lock that stopDownLoad reads it
        // with.
        synchronized (this) {
            if (mDownLoadSignal == null) {
                mDownLoadSignal = new CancellationSignal();
            }
        }

        FileUtils.downloadFile(mTarget, mAppInfo.downloadUrl, downloadFile.getAbsolutePath(),
                new IAsyncResultCallback<File>() {
                    private int textViewWidth = 0;

                    @Override
                    public void onResult(File result) {
                        // The dialog is dismissed and the end is reported before verification, so
                        // a rejected file still ends with onApkFileDownLoadEnd and then
                        // onUpgradeProcessEnd.
                        if (mConfirmUpgradeDialog != null)
                            mConfirmUpgradeDialog.dismiss();
                        notifyOnApkFileDownLoadEnd();
                        // 校验下载文件的MD5码，不一致则不安装
                        if (result != null) {
                            Md5Tracker tracker = new Md5Tracker();
                            String md5 = tracker.getFileMD5(result);
                            // A hash mismatch, or info cleared in the meantime, deletes the file
                            // and passes null on, which skips installation but still reports the
                            // end of the process.
                            if (mAppInfo == null || !TextUtils.equals(md5, mAppInfo.md5Code)) {
                                result.delete();
                                installNewVersion(null);
                                return;
                            }
                        }
                        installNewVersion(result);
                    }

                    @Override
                    public void onPartResult(final int percent, File result) {
                        // Progress updates stop after destroy or after a Back cancel, because
                        // onKey nulls both the dialog and the view.
                        if (mTarget == null)
                            return;
                        if (mTarget != null && mConfirmUpgradeDialog != null
                                && mDownloadView != null) {
                            DownloadViewHolder holder = (DownloadViewHolder) mDownloadView
                                    .getTag();
                            if (holder == null)
                                return;
                            // Half the width of the percent label is measured once and cached, so
                            // the label can be centred over the bar's current position.
                            if (textViewWidth == 0) {
                                textViewWidth = holder.progressText.getWidth() / 2;
                            }
                            holder.bar.setProgress(percent);
                            holder.progressText.setText(NumberFormat.getPercentInstance().format(
                                    percent / 100.0f));
                            // Example: with a 400 px bar, 50% and a 60 px label (half is 30), the
                            // padding is 200 - 30 = 170. At 0% the value would be -30, so it is
                            // clamped to 0.
                            int padding = holder.bar.getWidth() * percent / 100 - textViewWidth;
                            holder.progressText.setPadding(padding < 0 ? 0 : padding,
                                    holder.progressInfoText.getPaddingTop(),
                                    holder.progressInfoText.getPaddingRight(),
                                    holder.progressInfoText.getPaddingBottom());
                            // The cast to long keeps totalSize * percent from overflowing:
                            // 30,000,000 * 100 would exceed the int range. Example: 10,000,000
                            // bytes at 37% shows as 3,700,000 bytes.
                            holder.progressInfoText
                                    .setText(mTarget.getResources()
                                            .getString(
                                                    R.string.updrade_download_progress_downloaded,
                                                    Formatter.formatFileSize(mTarget.getApplicationContext(), (long) totalSize * percent / 100),
                                                    totalSizeString));
                        }
                    }

                    @Override
                    public void onError(int errorCode) {
                        // A failed download ends as one whose file is refused; after a cancel
                        // the dialog is already gone and the cancel was reported.
                        if (mConfirmUpgradeDialog != null)
                            onResult(null);
                    }

                    @Override
                    public boolean isWeakReferenced() {
                        return false;
                    }
                }, mDownLoadSignal);
    }

    /**
     * The work is posted to the service handler, so it is dropped once onDestroy has nulled it; a
     * null file or a destroyed activity skips installation but still reports the end.
     */
    private void installNewVersion(final File result) {
        if (mServiceHandler != null) {
            mServiceHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (result != null) {
                        if (mTarget != null)
                            CommonUtils.installNewVersion(mTarget, result);
                    }
                    notifyOnUpgradeProcessEnd();
                }
            });
        }
    }

    /**
     * A successful result is written to the application-wide cache, so later checks skip the
     * network request.
     */
    private void handleCheckAppVersion() {
        String currentVersion = CommonUtils.getCurrentAppVersion(mTarget);

        mAppInfo = HanXinApplication.getInstance().getAppInfo();
        if(mAppInfo == null) {
            String result = NetWorkUtils.getRecentlyAppInfo(currentVersion);
            mAppInfo = HanXinApplication.getInstance().getResultAnalyser()
                    .analyseResult(result, AppinfoResult.class);
        }
        Log.s(TAG, "got appinfo " + mAppInfo);

        // Retries are queued as new messages, not looped, so onDestroy can drop them by clearing
        // pending messages.
        if (!Result.isSuccessFul(mAppInfo)) {
            if (mTryTimes++ < MAX_TRY_TIMES && mServiceHandler != null) {
                mServiceHandler.sendEmptyMessage(MSG_CHECK_APPVERSION);
            } else {
                notifyOnGotUpgradeInfoError();
            }
            return;
        }

        HanXinApplication.getInstance().setAppInfo(mAppInfo);

        // Both conditions must hold: the server must allow the update and the offered version must
        // be newer than the installed one.
        boolean shouldUpgrade = mAppInfo.canUpdate()
                && mAppInfo.isNewerThan(currentVersion);

        if (shouldUpgrade) {
            // For forced updates the forced callback is posted before the confirm dialog is
            // queued, and that dialog then has no skip button.
            if (mAppInfo.isForceUpdate())
                notifyOnUpgradeForced();
            mServiceHandler.sendEmptyMessage(MSG_SHOWIN_CONFIRM_DIALOG);
        } else {
            // 不需要升级
            notifyOnUpgradeNeedless();
        }
    }

    /**
     * The null check is done under the lock, but cancel() is called outside it; calling this when
     * nothing is downloading cancels an idle signal.
     */
    public void stopDownLoad() {
        boolean result;
        synchronized (this) {
            result = mDownLoadSignal != null;
        }
        if (result) {
            mDownLoadSignal.cancel();
        }
    }

    /**
     * The QuitAppHandler is created lazily on the first call, and its result decides whether a
     * Back press really cancels.
     */
    public boolean quit() {
        synchronized (this) {
            if (mQuitAppHandler == null) {
                mQuitAppHandler = new QuitAppHandler(mTarget);
            }
            return mQuitAppHandler.quit();
        }
    }

    /**
     * Every Back key-down is consumed, including repeats, so the dialog never handles Back on its
     * own. Key-up events and other keys return false.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getRepeatCount() <= 0) {
                // The cancel runs when no confirmation is needed, or when quit() agrees; otherwise
                // the press is swallowed and the dialog stays open.
                if (!mIsNeedConfirmWhenCacel || quit()) {
                    stopDownLoad();
                    if (mConfirmUpgradeDialog != null) {
                        mConfirmUpgradeDialog.dismiss();
                        // Nulling the dialog also tells the download's onError path that the
                        // cancel has already been reported, so no second end is sent.
                        mConfirmUpgradeDialog = null;
                        mDownloadView = null;
                    }
                    notifyOnUpgradeProcessCancel();
                }
            }
            processed = true;
        }
        return processed;
    }

    /**
     * Read on each Back press, so it can be changed while a dialog is open.
     */
    public void setNeedConfirmWhenCancel(boolean need) {
        this.mIsNeedConfirmWhenCacel = need;
    }

    /**
     * The listener is checked again inside the runnable, because onDestroy can clear it between
     * the post and the run; every notify method below follows the same pattern.
     */
    private void notifyOnGotUpgradeInfoError() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onGotUpgradeInfoError();
                }
            });
        }
    }

    private void notifyOnUpgradeNeedless() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onUpgradeNeedless();
                }
            });
        }
    }

    private void notifyOnUpgradeSkipped() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onUpgradeSkipped();
                }
            });
        }
    }

    private void notifyOnUpgradeForced() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onUpgradeForced();
                }
            });
        }
    }

    private void notifyOnApkFileDownLoadStart() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onAkpFileDownLoadStart();
                }
            });
        }
    }

    private void notifyOnApkFileDownLoadEnd() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onApkFileDownLoadEnd();
                }
            });
        }
    }

    private void notifyOnUpgradeProcessEnd() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onUpgradeProcessEnd();
                }
            });
        }
    }

    private void notifyOnUpgradeProcessCancel() {
        if (mUpgradeListener != null && mMainHandler != null) {
            mMainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (mUpgradeListener != null)
                        mUpgradeListener.onUpgradeProcessCancel();
                }
            });
        }
    }

}
