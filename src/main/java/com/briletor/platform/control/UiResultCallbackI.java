/*
 * Parses a raw string response into a Result for a fragment-backed target and delivers it to that
 * target as either an error or a result, normally on the activity's UI thread. onResult parses
 * with the application's ResultAnalysiser, using the model class the target names for this request
 * type. A successful model goes out through onPartResult on the calling thread, and then an
 * onResult carrying only the type follows on the UI thread. The ignoreUi flag lets delivery happen
 * on the calling thread when there is no activity, and it bypasses the activity-finished check.
 */
package com.briletor.platform.control;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;

import com.briletor.platform.CommonOperationActivity;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.R;
import com.briletor.platform.common.WeakResultCallbackI;
import com.briletor.platform.log.Log;
import com.briletor.platform.model.Result;
import com.briletor.platform.model.ResultAnalysiser;
import com.briletor.platform.utils.AppCompat;
import com.briletor.platform.utils.NetWorkUtils;

public class UiResultCallbackI extends WeakResultCallbackI<IAsyncCallbackFragement , String> {

    public static final int ERROR_CODE_TIME_OUT = -1;
    public static final int ERROR_CODE_UNKNOWN_ERROR = -2;
    public static final int ERROR_CODE_NETWORK_NOT_AVAILABLE = -3;


    private static final String TAG = "UICallBack";
    private boolean mIsIgnoreUI = false;

    /**
     * Request type chosen by the caller; it picks the model class for parsing and is passed back
     * through onError and as the code of the delivered Result.
     */
    public final int type;

    public UiResultCallbackI(IAsyncCallbackFragement context, int type) {
        this(context, type, false);
    }

    public UiResultCallbackI(IAsyncCallbackFragement context, int type, boolean ignoreUi) {
        super(context);
        this.type = type;
        mIsIgnoreUI = ignoreUi;
    }

    @Override
    public final void onPartResult(int percent, String result) {

    }

    @Override
    public final void onResult(final String result) {
        // Both are read once here, but the posted runnables read them again, because the fragment
        // may be detached before they run.
        final Activity activity = getActivity();
        final IAsyncCallbackFragement fragment = getTarget();
        if (shoudPerformResult()) {
            ResultAnalysiser analyser = HanXinApplication.getInstance().getResultAnalyser();
            final Result model = analyser.analyseResult(result, fragment.getClassType(type));
            Log.s(TAG, "result length: " + (result == null ? 0 : result.length()));
            // On failure the toast shows model.result when it is non-empty. Otherwise it shows a
            // string chosen by the current connection: the timeout text when connected and the
            // network error text when not.
            if (!Result.isSuccessFul(model)) {
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shoudPerformResult()) {
                                if(getActivity() instanceof CommonOperationActivity) {
                                    String message = (model == null || TextUtils.isEmpty(model.result)) ?
                                            getActivity().getResources().getString(
                                                    NetWorkUtils.checkNetWorkConnection(getActivity()) ?
                                                            R.string.error_message_network_timeout
                                                            : R.string.error_message_network_error) : model.result;
                                    ((CommonOperationActivity) getActivity()).showToast(message);
                                }
                                getTarget().onError(type);
                            }
                        }
                    });
                } else if (mIsIgnoreUI) {
                    fragment.onError(type);
                }
            } else {
                // The parsed model reaches the target here, on the calling thread; the UI-thread
                // onResult that follows gets a fresh Result whose code is just the type, e.g. "3"
                // for type 3.
                fragment.onPartResult(type, model);
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IAsyncCallbackFragement fragment = getTarget();
                            if (shoudPerformResult()) {
                                Result result = new Result();
                                result.code = String.valueOf(type);
                                fragment.onResult(result);
                            }
                        }
                    });
                } else if (mIsIgnoreUI) {
                    Result resulttemp = new Result();
                    resulttemp.code = String.valueOf(type);
                    fragment.onResult(resulttemp);
                }

            }
        }

    }

    /**
     * The error code is ignored; a null response goes through onResult so the analyser decides the
     * outcome.
     */
    @Override
    public final void onError(int error) {
        if (shoudPerformResult()) {
            onResult(null);
        }
    }

    public final Activity getActivity() {
        Fragment fragment = getTarget();
        return fragment != null && fragment.isAdded() ? fragment.getActivity() : null;
    }

    /**
     * Always true with ignoreUi; otherwise it depends on AppCompat's finished check, which can
     * change before a posted runnable runs, hence the repeated calls.
     */
    public final boolean shoudPerformResult() {
        Activity activity = getActivity();
        boolean result = mIsIgnoreUI || !AppCompat.isActivityFinished(activity);
        Log.s(TAG, "should perform result: " + result);
        return result;
    }

}
