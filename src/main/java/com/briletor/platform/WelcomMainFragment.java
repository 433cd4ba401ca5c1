/*
 * Shows the welcome screen while an upgrade check runs and, once that passes, preloads the data
 * the main screen needs before opening it. The AppUpgrader's listener callbacks start the preload,
 * which dispatches command 14 (borrows). From command 14's UI result it then dispatches command 6
 * (advertisements) and fetches the main-page JSON. A latch with a count of two is awaited on a
 * background thread; it is counted down by event 6's UI result and by the JSON callback, and its
 * release posts a message that runs successFinished. Errors show a dialog whose only button
 * finishes the activity.
 */
package com.briletor.platform;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.briletor.platform.account_login.GesturePwdActivity;
import com.briletor.platform.appupgrade.AppUpgrader;
import com.briletor.platform.common.IAsyncResultCallback;
import com.briletor.platform.common.TypedActivityFragment;
import com.briletor.platform.control.CommandDispatcher;
import com.briletor.platform.model.AdvertisementResult;
import com.briletor.platform.model.Borrows;
import com.briletor.platform.model.IndexEntity;
import com.briletor.platform.model.Result;
import com.briletor.platform.product.BorrowListFragment;
import com.briletor.platform.ui.CustomDialogBuilder;
import com.briletor.platform.utils.NetWorkUtils;
import com.briletor.platform.utils.SPUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WelcomMainFragment extends TypedActivityFragment<WelcomPageActivity> implements
        AppUpgrader.UpgradeListener {

    /**
     * Created in testCountDownLatch and counted down from onUiResult and from the main-page data
     * callback.
     */
    private CountDownLatch latch;
    private Thread mLatchThread;
    private AppUpgrader mUpgrader;
    /**
     * Parsed main-page data, set by the JSON callback just before its countDown, so it is filled
     * by the time the latch releases and successFinished passes it to the main activity.
     */
    private IndexEntity.DataEntity mData;

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init creates the upgrader that the onCreate call below needs, so it must come first.
        init();
        testCountDownLatch();
        mUpgrader.onCreate(savedInstanceState);
        super.onActivityCreated(savedInstanceState);
    }

    private void init() {
        mUpgrader = new AppUpgrader(getActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_welcome_main, null);
        return view;
    }

    @Override
    public void onDestroy() {
        // Interrupting the waiting thread makes latch.await throw, so the thread returns without
        // posting its message and successFinished does not run after the fragment is gone.
        if (mLatchThread != null) {
            mLatchThread.interrupt();
            mLatchThread = null;
        }
        if (mUpgrader != null) {
            mUpgrader.onDestroy();
            mUpgrader = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 当按下键盘的重复键大于0时(即长按时)，返回true，不执行系统操作
            if (event.getRepeatCount() > 0) {
                return true;
            } else {
                // A short back press is always consumed here. The activity finishes only when the
                // upgrader's quit() returns true.
                if (mUpgrader.quit()) {
                    getActivity().finish();
                }
                return true;
            }
        }
        return false;
    }

    // finish some operaion in updatelisteners ,then run this method to show the failed dialog
    // and finish.
    public void showFailedInfoDialog() {
        // The dialog is posted to the UI thread, so it can be shown whichever thread calls this
        // method.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showFailedDialog();
            }
        });
    }

    // finish some operaion in updatelisteners and finish.
    public void finished() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                getActivity().finish();
            }
        });
    }

    private void showFailedDialog() {
        CustomDialogBuilder builder = new CustomDialogBuilder(getActivity());
        Resources res = getActivity().getResources();
        builder.setTitle(res.getString(R.string.retrive_password_dialog_title));
        // Because the dialog is not cancelable, its confirm button, which finishes the activity,
        // is the only way out.
        builder.setCancelable(false);

        builder.setPositive(res.getString(R.string.error_dialog_confirm),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });

        // A connected device gets the timeout message and a disconnected one the network-error
        // message, as NetWorkUtils.checkNetWorkConnection reports.
        builder.setMessage(res.getString(NetWorkUtils.checkNetWorkConnection(getActivity()) ? R.string.error_message_network_timeout
                : R.string.error_message_network_error));
        builder.build().show();
    }

    public void successFinished() {
        // The preloaded flag is set on the calling thread before the switch to the main screen is
        // posted.
        HanXinApplication.getInstance().setPreloaded(true);
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent mainIntent = new Intent(getActivity(), HanXinWealthyActivity.class);
                mainIntent.putExtra("mainIntent", mData);
                // With a gesture password enabled, the gesture screen opens first and carries the
                // main-screen intent under "finish_intent" along with the enter animation.
                // Otherwise the main screen opens directly with that animation. Either way the
                // welcome activity then finishes.
                if (SPUtils.isGesturePwdEnable()) {
                    Intent gesturePwd = new Intent(getActivity(), GesturePwdActivity.class);
                    gesturePwd.putExtra("finish_intent", mainIntent);
                    gesturePwd.putExtra("override_in_anim", R.anim.translucent_enter);
                    gesturePwd.putExtra("from_welcom", true);
                    startActivity(gesturePwd);
                } else {
                    startActivity(mainIntent);
                    getActivity().overridePendingTransition(R.anim.translucent_enter, 0);
                }
                getActivity().finish();
            }
        });
    }

    // 6: advertisement preload, 14: borrow preload
    @Override
    public void onUiResult(int event) {
        CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
        switch (event) {
            // Event 6's UI result supplies one of the two latch counts.
            case 6:
                latch.countDown();
                break;
            case 14:
                // After the borrow preload, the advertisement command and the main-page request
                // start together, and each counts the latch down once.
                dispatcher.dispatch(6, this, MainPageFragment.getPreloadAdverParams(getActivity()));
                // The JSON is parsed with Gson into IndexEntity. An error shows the failure dialog
                // and leaves the latch unreleased, so successFinished is not reached through the
                // latch.
                NetWorkUtils.getMainPageData(new IAsyncResultCallback<String>() {
                    @Override
                    public void onResult(String result) {
                        Log.w("欢迎页", result.toString());
                        Gson gson = new Gson();
                        IndexEntity mIndexEntity = gson.fromJson(result, IndexEntity.class);
                        mData = mIndexEntity.getData();
                        latch.countDown();
                    }

                    @Override
                    public void onPartResult(int percentUnitToTen, String result) {

                    }

                    @Override
                    public boolean isWeakReferenced() {
                        return false;
                    }

                    @Override
                    public void onError(int errorCode) {
                        showFailedInfoDialog();
                    }
                });
                break;
            // Any other event goes straight to successFinished, bypassing the latch.
            default:
                successFinished();
                break;
        }
        super.onUiResult(event);
    }

    private void testCountDownLatch() {

        // The handler is created on the thread running onActivityCreated, so handleMessage runs on
        // that thread's looper; only message 1 is acted on.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    successFinished();
                    com.briletor.platform.log.Log.d("welcomMainFragme", "========================SUCESS========================");

                }
            }
        };

        // The count of 2 matches the two countDown calls: one when event 6 (advertisement
        // preload) reaches onUiResult, one when the main page data arrives. Only after
        // both does message 1 trigger successFinished. It is created before the preloads can
        // start, so a countDown never finds it missing.
        latch = new CountDownLatch(2);
        // waits for both the advertisement preload and the main page data
        mLatchThread = new Thread() {

            // Blocks until both counts arrive. An interrupt ends the thread without posting.
            public void run() {
                ExecutorService exec = Executors.newCachedThreadPool();
                try {
                    latch.await();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    exec.shutdown();
                    return;
                }
                handler.sendEmptyMessage(1);
                exec.shutdown();
            }
        };
        mLatchThread.start();

    }

    @Override
    public void onUpgradeNeedless() {
        beginPreload();
    }

    @Override
    public void onUpgradeForced() {

    }

    @Override
    public void onUpgradeSkipped() {
        beginPreload();
    }

    @Override
    public void onAkpFileDownLoadStart() {

    }

    @Override
    public void onApkFileDownLoadEnd() {

    }

    @Override
    public void onUpgradeProcessEnd() {
        finished();
    }

    @Override
    public void onUpgradeProcessCancel() {
        onUpgradeProcessEnd();
    }

    @Override
    public void onGotUpgradeInfoError() {
        Log.i("login", "up");
        showFailedInfoDialog();
    }

    public void beginPreload() {
        CommandDispatcher dispatcher = HanXinApplication.getInstance().getCommandDispatcher();
        dispatcher.dispatch(14, this);
    }

    @Override
    public void onAsyncResult(Result result, int event) {
        switch (event) {
            case 6:
                HanXinApplication.getInstance().putPreloadData(result);
                break;
            case 14:
                Borrows borrows = (Borrows) result;
                processBorrowPreloadResult(borrows);
                break;
            default:
                break;
        }
        super.onAsyncResult(result, event);
    }

    private void processBorrowPreloadResult(Borrows borrows) {
        BorrowListFragment.processBorrowPreloadResult(borrows);
    }

    @Override
    public Class<? extends Result> getClassType(int event) {
        Class<? extends Result> clazz;
        switch (event) {
            case 6:
                clazz = AdvertisementResult.class;
                break;
            case 14:
                clazz = Borrows.class;
                break;
            default:
                clazz = super.getClassType(event);
                break;
        }

        return clazz;
    }

    @Override
    public void onError(int errorCode) {
        // Dispatcher errors end in the same failure dialog as the upgrade-info and main-page
        // errors.
        Log.i("login", "err");
        showFailedInfoDialog();
        super.onError(errorCode);
    }

    @Override
    public boolean isWeakReferenced() {
        return true;
    }


}
