/*
 * IntentService started by the crash handler. On its worker thread it zips every file in the
 * origin logs directory into the zip log file and then kills the current process. The thread name
 * extra it receives is not read here.
 */
package com.briletor.platform.reporter;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import com.briletor.platform.utils.FileUtils;

import java.io.File;

public class UnCaughtExceptionCollectService extends IntentService {

    private static final String SERVICE_NAME = "exception_collect";

    public static final String EXTRA_THREAD_NAME = "thread_name";
    public static final String EXTRA_EXCEPTION_INFO = "exception_info";

    public UnCaughtExceptionCollectService() {
        super(SERVICE_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Zip the collected logs, then end the crashed process
        File logsDir = FileUtils.ensureOriginLogsDirExists();
        // listFiles returns whatever the directory holds at this moment, including the log just
        // written by the handler.
        File[] needToZips = logsDir.listFiles();
        FileUtils.addFileToZipFile(FileUtils.getOrCreateNewZipLogFile(), needToZips);
        // Ends the current process once zipping returns; anything else running in this process
        // stops with it.
        Process.killProcess(Process.myPid());
    }
}
