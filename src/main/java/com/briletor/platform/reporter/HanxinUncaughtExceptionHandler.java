/*
 * Crash handler that wraps the handler installed before it. It writes the throwable's stack trace,
 * after a header, to a new origin log file. It then starts UnCaughtExceptionCollectService to zip
 * the logs, and finally passes the crash to the previous handler.
 */
package com.briletor.platform.reporter;

import android.app.Application;
import android.content.Intent;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.utils.FileUtils;

import java.io.FileNotFoundException;
import java.io.PrintStream;

public class HanxinUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * May be null, in which case the crash is not forwarded anywhere after logging.
     */
    private Thread.UncaughtExceptionHandler mOriginHandler;

    public HanxinUncaughtExceptionHandler(Thread.UncaughtExceptionHandler originHandler) {
        mOriginHandler = originHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Write the stack trace to a new origin log file
        PrintStream ps = null;
        try {
            ps = new PrintStream(FileUtils.createNewOriginLogFile());
            ps.print(FileUtils.constructOriginLogHeader());
            ex.printStackTrace(ps);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (null != ps) {
                ps.close();
            }
        }
        Application application = HanXinApplication.getInstance();
        if (null != application) {
            Intent intent = new Intent(application, UnCaughtExceptionCollectService.class);
            // A null thread is recorded as the text "null" rather than causing a failure.
            intent.putExtra(UnCaughtExceptionCollectService.EXTRA_THREAD_NAME, null == thread ? "null" : thread.getName());
            application.startService(intent);
        }
        if (null != mOriginHandler) {
            mOriginHandler.uncaughtException(thread, ex);
        }
    }
}
