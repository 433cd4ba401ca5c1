package com.briletor.platform.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;

import com.briletor.platform.log.Log;
import com.briletor.platform.utils.FileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    /** An uncaught exception in the app is written to a log file, and the collect service zips it and ends the process. */
    @Test
    public void crashIsWrittenAndCollected() throws Exception {
        for (File old : FileUtils.ensureOriginLogsDirExists().listFiles()) {
            old.delete();
        }
        for (File old : FileUtils.ensureZipLogsDirExists().listFiles()) {
            old.delete();
        }
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in worker");
        }, "worker-7");
        worker.start();
        worker.join();

        // (each Robolectric sandbox of this JVM that started the app has put its handler in the chain)
        File[] logs = FileUtils.ensureOriginLogsDirExists().listFiles();
        assertTrue(logs.length >= 1);
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log, log.contains("IllegalStateException: boom in worker"));
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UnCaughtExceptionCollectService.class.getName(), start.getComponent().getClassName());
        assertEquals("worker-7", start.getStringExtra(UnCaughtExceptionCollectService.EXTRA_THREAD_NAME));

        Robolectric.buildService(UnCaughtExceptionCollectService.class, start).create().get().onHandleIntent(start);
        File zip = FileUtils.ensureZipLogsDirExists().listFiles()[0];
        try (ZipFile entries = new ZipFile(zip)) {
            assertTrue(entries.getEntry(logs[0].getName()) != null);
        }
        assertEquals(0, FileUtils.ensureOriginLogsDirExists().listFiles().length);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** As the app sets it up, the log writes to the system log under "HanXin." + tag, cut to 20 characters. */
    @Test
    public void logGoesToSystemLog() {
        Log.enter();
        Log.w("MoreInfoActivity", "member data loaded");
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("HanXin.MoreInfoActiv").get(0);
        assertEquals("member data loaded", item.msg);
        assertEquals(android.util.Log.WARN, item.type);
    }
}
