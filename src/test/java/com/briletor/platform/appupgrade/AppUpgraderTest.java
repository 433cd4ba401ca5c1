/*
 * Tests the version check run by the welcome screen, with BackendServer set to answer an optional,
 * forced or failed upgrade. launch sets the mode and builds the screen. The dialog helper and
 * waitForStarted poll the scheduler until a dialog is showing or an activity has been started.
 * noUpgrade resets the mode after each test. The tests cover accepting, a failed download,
 * skipping, refusing a forced upgrade, and a failed check.
 */
package com.briletor.platform.appupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;

import com.briletor.platform.AppStart;
import com.briletor.platform.HanXinApplication;
import com.briletor.platform.HanXinWealthyActivity;
import com.briletor.platform.R;
import com.briletor.platform.Steps;
import com.briletor.platform.WelcomPageActivity;
import com.briletor.platform.utils.Md5Tracker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import backend.BackendServer;
import backend.BackendServer.Upgrade;

/** The version check at the welcome screen: optional, forced and failed (none: StartTest). */
@RunWith(RobolectricTestRunner.class)
public class AppUpgraderTest {

    /**
     * Resets the backend to no upgrade after each test, so later tests start without the dialog.
     */
    @After
    public void noUpgrade() {
        BackendServer.setUpgrade(Upgrade.NONE);
    }

    /**
     * The backend mode must be set before the welcome screen is built, because building it runs
     * the version check.
     */
    private static WelcomPageActivity launch(Upgrade mode) {
        BackendServer.start();
        BackendServer.setUpgrade(mode);
        return Robolectric.buildActivity(WelcomPageActivity.class).setup().get();
    }

    /** The dialog that the welcome screen shows (upgrade or failure), as its content view. */
    private static View dialog() throws Exception {
        // Polls up to 300 times with 50 ms idles. The decor view is returned so findViewById and
        // visibleText can read the dialog's content.
        for (int i = 0; i < 300; i++) {
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing()) {
                AppStart.idleFor(300); // the upgrader sets up the dialog's key handling after showing it
                return d.getWindow().getDecorView();
            }
            AppStart.idleFor(50);
        }
        throw new AssertionError("no dialog shown");
    }

    /**
     * Polls the same way for a started activity. The intent it returns is taken off the queue.
     */
    private static Intent waitForStarted() throws Exception {
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            AppStart.idleFor(50);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void acceptedUpgradeDownloadsThePackageAndHandsItToTheInstaller() throws Exception {
        // as on a device for an app that targets Android 7+: a file:// uri given away throws
        StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
        try {
            WelcomPageActivity welcome = launch(Upgrade.OPTIONAL);
            View dialog = dialog();
            assertTrue(AppStart.visibleText(dialog).contains(welcome.getString(R.string.updrade_info_dialog_title)));
            dialog.findViewById(R.id.button_positive).performClick();

            Intent install = waitForStarted();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The package is shared as a content URI with a read grant, because a file URI would
            // throw under the policy set above.
            assertEquals("content", install.getData().getScheme());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // the installer reads the very package that the version check announced
            InputStream in = welcome.getContentResolver().openInputStream(install.getData());
            ByteArrayOutputStream apk = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read returns a value that is not positive, which is -1 at the end of the
            // stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                apk.write(buffer, 0, n);
            }
            // (not closed: closing a ParcelFileDescriptor stream fails on this host's JDK)
            assertTrue(apk.size() > 0);
            // The MD5 of the downloaded bytes must match md5Code from the app info of the version
            // check.
            assertEquals(HanXinApplication.getInstance().getAppInfo().md5Code, new Md5Tracker().getByteMD5(apk.toByteArray()));
            AppStart.idleFor(200);
            // After handing the package to the installer, the welcome screen finishes.
            assertTrue(welcome.isFinishing());
        } finally {
            StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
        }
    }

    @Test
    public void failedDownloadEndsTheUpgrade() throws Exception {
        WelcomPageActivity welcome = launch(Upgrade.OPTIONAL);
        View dialog = dialog();
        // Goes offline only after the dialog is shown, so the check succeeds but the download
        // fails. online is restored in finally.
        Steps.offline();
        try {
            dialog.findViewById(R.id.button_positive).performClick();
            Steps.waitFor(() -> welcome.isFinishing());
        } finally {
            Steps.online();
        }
        // After the failed download, the dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void skippedOptionalUpgradeGoesOnToTheMainScreen() throws Exception {
        WelcomPageActivity welcome = launch(Upgrade.OPTIONAL);
        View dialog = dialog();
        // An optional upgrade offers a no-upgrade button, and pressing it continues to the main
        // screen.
        assertEquals(welcome.getString(R.string.updrade_info_button_no_upgrade),
                ((android.widget.TextView) dialog.findViewById(R.id.button_navigative)).getText().toString());
        dialog.findViewById(R.id.button_navigative).performClick();

        assertNotNull(AppStart.follow(welcome, HanXinWealthyActivity.class));
    }

    @Test
    public void refusedForcedUpgradeQuitsOnTheSecondBack() throws Exception {
        WelcomPageActivity welcome = launch(Upgrade.FORCED);
        View dialog = dialog();
        // A forced upgrade hides the no-upgrade button, so only back can refuse it.
        assertEquals(View.GONE, dialog.findViewById(R.id.button_navigative).getVisibility());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back press, sent only as a key-down, shows the quit toast and keeps the screen
        // open.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        AppStart.idleFor(200);
        assertEquals(welcome.getString(R.string.message_quit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(welcome.isFinishing());

        // The second back press finishes the welcome screen without starting anything.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(back);
        AppStart.idleFor(200);
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedCheckShowsTheFailureDialogAndQuits() throws Exception {
        WelcomPageActivity welcome = launch(Upgrade.FAILED);
        View dialog = dialog();
        // A failed check shows the network-timeout message instead of the upgrade dialog.
        assertTrue(AppStart.visibleText(dialog).contains(welcome.getString(R.string.error_message_network_timeout)));

        dialog.findViewById(R.id.button_positive).performClick();
        // Its positive button finishes the screen without going on to the main screen.
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
