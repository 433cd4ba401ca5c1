/*
 * Turns the system's close-system-dialogs broadcast into Home and Recent-apps callbacks for
 * subclasses, choosing between them by the broadcast's reason extra; any other reason is ignored.
 */
package com.briletor.platform.appupgrade;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class HomeRecentKeyWatcher extends BroadcastReceiver {

    private final String SYSTEM_REASON = "reason";
    private final String SYSTEM_HOME_KEY = "homekey";
    private final String SYSTEM_RECENT_APPS = "recentapps";

    private IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;
        // Only the close-system-dialogs action is handled, although the receiver could be
        // registered with another filter.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            String systemReason = intent.getStringExtra(SYSTEM_REASON);
            if (SYSTEM_HOME_KEY.equals(systemReason)) {
                onHomePressed(context);
            } else if (SYSTEM_RECENT_APPS.equals(systemReason)) {
                onRecentPressed(context);
            }
        }
    }

    /**
     * 监听
     * 
     * @param context
     */
    public void registeredTo(Context context) {
        // Registers with the filter for this one action; a null context makes registering and
        // unregistering do nothing.
        if (context != null)
            context.registerReceiver(this, mIntentFilter);
    }

    /**
     * 取消监听
     * 
     * @param context
     */
    public void unRegisteredFrom(Context context) {
        if (context != null)
            context.unregisterReceiver(this);
    }

    /**
     * home被按下了
     */
    public abstract void onHomePressed(Context context);

    /**
     * recent被按下了
     */
    public abstract void onRecentPressed(Context context);

}
