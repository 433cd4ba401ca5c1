/*
 * Static wrapper that forwards activity resume and pause events to the analytics agent; init has
 * an empty body.
 */
package com.briletor.platform.reporter;

import android.app.Activity;
import android.app.Application;

import com.umeng.analytics.MobclickAgent;

public class DataCollector {

    public static void init(Application application) {
    }

    public static void reportActivityResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void reportActivityPaused(Activity activity) {
        MobclickAgent.onPause(activity);
    }
}
