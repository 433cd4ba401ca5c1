package com.briletor.platform.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeRecentKeyWatcherTest {

    /** Registered, the watcher tells the home key from the recent-apps key by the broadcast's reason, until unregistered. */
    @Test
    public void homeAndRecentKeys() {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder heard = new StringBuilder();
        HomeRecentKeyWatcher watcher = new HomeRecentKeyWatcher() {
            @Override
            public void onHomePressed(Context context) {
                heard.append("home ");
            }

            @Override
            public void onRecentPressed(Context context) {
                heard.append("recent ");
            }
        };
        watcher.registeredTo(app);
        for (String reason : new String[] {"homekey", "recentapps", "assist"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        shadowOf(Looper.getMainLooper()).idle();
        watcher.unRegisteredFrom(app);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home recent ", heard.toString());
    }
}
