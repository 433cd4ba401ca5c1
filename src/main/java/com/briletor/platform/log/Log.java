/*
 * Routes application logging either straight to android.util.Log or into a shared text buffer, the
 * second path taking effect once enter has opened a file with USE_SYSTEM_LOG false. A handler on
 * the application's async looper drains that buffer every 3000 ms into one of two rotating files.
 * Every public call prefixes the tag and goes through logInner, which chooses system log or
 * buffer, while formatLog adds level, time and process and thread ids. Log.class guards writer,
 * handler and runnable; the slogCache lock guards the buffer and formatting state. enter must
 * precede file logging, and exit flushes and closes the file.
 */
package com.briletor.platform.log;

import android.os.Handler;
import android.text.TextUtils;

import com.briletor.platform.HanXinApplication;
import com.briletor.platform.utils.FileUtils;
import com.briletor.platform.utils.SPUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 应用程序调试输出工具
 *
 *         本工具的目的是代理android.util.Log工具输出。通过本工具输出的日志，在用户端能够较方便获得。<br>
 *
 *         1.该工具能自己记录上次日志文件的长度，在用户端，日志是可循环覆盖记录的。<br>
 *         2.日志的TAG标签统一加上前缀"HanXin."，输出到系统日志时截断为20个字符。<br>
 *         3.将日志级别和日志产生时间，线程等信息添加到日志中。<br>
 */
public final class Log {

    /**
     * True by default, in which case enter does nothing and messages go only to the system log. It
     * must be false before enter for file logging.
     */
    public static boolean USE_SYSTEM_LOG = true;

    private static final String TAG = "Log";

    /**
     * Cleared on any file open, write or close failure and never set back to true, so logging then
     * stays on the system log for the rest of the process.
     */
    private static boolean LOG_INIT_SUCCESSFUL = true;

    private static final String LOG_PREFIX = "HanXin.";
    private static final String LOG_FILE_1 = "applog1";
    private static final String LOG_FILE_2 = "applog2";
    private static final int LOG_PRINT_FRUKENCY = 3000;

    public static final boolean LOG_SECURITY = false;

    /**
     * 2000 * 1024 = 2,048,000, compared with the writer's character count rather than bytes on
     * disk.
     */
    private static final int MAX_LOG_FILE_SIZE = 2000 * 1024;

    private static StringBuilder slogCache = new StringBuilder();
    private static DateFormat sLogDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.CHINA);
    /**
     * Negative so they cannot collide with Android's positive priorities, which the switches below
     * rely on.
     */
    private static final int LERVER_SECURITY = -1;
    private static final int LERVER_WTF = -2;
    private static CustomWriter sCurrentWriter;
    /**
     * Reused by formatLog for every line. It and sLogDateFormat are touched only while the
     * slogCache lock is held, which serializes their use.
     */
    private static StringBuilder sSingleCache = new StringBuilder();
    private static volatile Handler sHandler;

    private static Runnable sLogRunnable = null;

    public static void d(String tag, String message) {
        logInner(android.util.Log.DEBUG, LOG_PREFIX + tag, message);
    }

    public static void i(String tag, String message) {
        logInner(android.util.Log.INFO, LOG_PREFIX + tag, message);
    }

    public static void w(String tag, String message) {
        logInner(android.util.Log.WARN, LOG_PREFIX + tag, message);
    }

    /**
     * Only the throwable's message is logged, at warning level; no stack trace.
     */
    public static void printError(String tag, Throwable tr) {
        Log.w(tag, "system.error " + tr.getMessage());
    }

    public static void e(String tag, String message) {
        logInner(android.util.Log.ERROR, LOG_PREFIX + tag, message);
    }

    /**
     * 用户隐私类消息，一律使用此接口来输出，s接口的日志输出等级最高
     */
    public static void s(String tag, String message) {
        // In file mode these lines are buffered regardless of isLoggable. They reach the system
        // log only when LOG_SECURITY is true, which it is not.
        logInner(LERVER_SECURITY, LOG_PREFIX + tag, message);
    }

    public static void v(String tag, String content) {
        logInner(android.util.Log.VERBOSE, LOG_PREFIX + tag, content);
    }

    public static void wtf(String tag, String content) {
        logInner(LERVER_WTF, LOG_PREFIX + tag, content);
    }

    public static void d(String tag, String content, Throwable tr) {
        d(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).append("\n").append(content)
                .toString());
    }

    public static void e(String tag, String content, Throwable tr) {
        e(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).append("\n").append(content)
                .toString());
    }

    public static void i(String tag, String content, Throwable tr) {
        i(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).append("\n").append(content)
                .toString());
    }

    public static void v(String tag, String content, Throwable tr) {
        v(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).append("\n").append(content)
                .toString());
    }

    public static void w(String tag, String content, Throwable tr) {
        w(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).append("\n").append(content)
                .toString());
    }

    public static void w(String tag, Throwable tr) {
        w(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).toString());
    }

    public static void wtf(String tag, String content, Throwable tr) {
        wtf(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).append("\n").append(content)
                .toString());
    }

    public static void wtf(String tag, Throwable tr) {
        wtf(tag, new StringBuilder("tr: ").append(tr == null ? null : tr.getMessage()).toString());
    }

    /**
     * 进入日志模块
     */
    public static void enter() {
        synchronized (Log.class) {
            // A second call finds sCurrentWriter set, and after a failure LOG_INIT_SUCCESSFUL
            // blocks any retry.
            if (!USE_SYSTEM_LOG && sCurrentWriter == null && LOG_INIT_SUCCESSFUL) {
                // Null makes it reopen the file name and length that SPUtils recorded on the last
                // run.
                sCurrentWriter = validateLogFile(null);
                if (sCurrentWriter != null) {
                    sHandler = new Handler(HanXinApplication.getInstance().getAsyncLooper());
                    sLogRunnable = new Runnable() {
                        @Override
                        public void run() {
                            synchronized (Log.class) {
                                // A stale runnable left from an earlier session finds a different
                                // sLogRunnable and stops, so only the current one writes or
                                // reposts.
                                if (sLogRunnable != this) {
                                    return;
                                }
                                String log = null;
                                synchronized (slogCache) {
                                    if (slogCache.length() <= 0) {
                                        // 没有待写日志时继续定时检查
                                        if (sHandler != null && sLogRunnable != null) {
                                            sHandler.postDelayed(sLogRunnable, LOG_PRINT_FRUKENCY);
                                        }
                                        return;
                                    }
                                    // The buffer is copied and cleared under its own lock, so
                                    // other threads can keep appending while the file write runs.
                                    log = slogCache.toString();
                                    slogCache.delete(0, slogCache.length());
                                }
                                // Rotates first if the current file passed the limit. If this
                                // yields no writer, the runnable is not reposted and flushing
                                // stops.
                                sCurrentWriter = validateLogFile(sCurrentWriter);
                                if (sCurrentWriter != null) {
                                    try {
                                        sCurrentWriter.write(log);
                                        sCurrentWriter.flush();
                                        // Saved after each flush so the next enter resumes the
                                        // same file with the right size count.
                                        SPUtils.saveLogFileInfo(sCurrentWriter.getName(),
                                                sCurrentWriter.getLength());
                                        if (sHandler != null && sLogRunnable != null) {
                                            sHandler.postDelayed(sLogRunnable, LOG_PRINT_FRUKENCY);
                                        }
                                    } catch (IOException e) {
                                        // After a failed write the batch is sent to the system log
                                        // as one info message, since logInner now routes there;
                                        // the runnable is not reposted.
                                        LOG_INIT_SUCCESSFUL = false;
                                        i(TAG, log);
                                    }
                                }
                            }
                        }
                    };
                    sHandler.postDelayed(sLogRunnable, LOG_PRINT_FRUKENCY);
                    Log.i(Log.TAG, "Log enter successfully");
                } else {
                    LOG_INIT_SUCCESSFUL = false;
                }
            }
        }
    }

    /**
     * 退出日志模块
     */
    public static void exit() {
        synchronized (Log.class) {
            if (!USE_SYSTEM_LOG) {
                if (sHandler != null) {
                    // The handler is cleared before the final run, so that run flushes the rest
                    // without reposting itself. It runs on the caller's thread, and reentrant
                    // locking lets it take Log.class again.
                    sHandler.removeCallbacks(sLogRunnable);
                    sHandler = null;
                }
                if (sLogRunnable != null) {
                    sLogRunnable.run();
                }
                sLogRunnable = null;
                if (sCurrentWriter != null) {
                    try {
                        sCurrentWriter.close();
                        sCurrentWriter = null;
                    } catch (IOException e) {
                        LOG_INIT_SUCCESSFUL = false;
                        printError(TAG, e);
                    }
                }
            }
        }
    }

    @SuppressWarnings({ "unused", "all" })
    private static void logInner(int level, String tag, String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        tag = TextUtils.isEmpty(tag) ? TAG : tag;

        // True means print to the system log: when requested, after a failure, or before enter has
        // opened a writer.
        boolean enableLog = USE_SYSTEM_LOG || !LOG_INIT_SUCCESSFUL || sCurrentWriter == null;
        if (!enableLog) {
            synchronized (slogCache) {
                // isLoggable is checked against the "Log" tag, not the caller's tag.
                if (level == LERVER_SECURITY || android.util.Log.isLoggable(TAG, level)) {
                    slogCache.append(formatLog(level, tag, message)).append("\n");
                }
            }
        } else {
            // The truncated tag is also the one buffered below.
            if (tag.length() > 20) {
                tag = tag.substring(0, 20);
            }
            switch (level) {
            case android.util.Log.VERBOSE:
            case android.util.Log.DEBUG:
            case android.util.Log.INFO:
            case android.util.Log.WARN:
            case android.util.Log.ERROR:
            case android.util.Log.ASSERT: {
                android.util.Log.println(level, tag, message);
            }
                break;
            case LERVER_WTF: {
                android.util.Log.wtf(tag, message);
            }
                break;
            case LERVER_SECURITY: {
                if (LOG_SECURITY) {
                    android.util.Log.w(tag, message);
                }
            }
                break;
            }
            synchronized (slogCache) {
                // Before enter opens a writer, messages land in this branch. When file logging is
                // wanted and has not failed, they are buffered too, so startup lines still reach
                // the file on the first flush.
                if (!USE_SYSTEM_LOG && LOG_INIT_SUCCESSFUL
                        && (level == LERVER_SECURITY || android.util.Log.isLoggable(TAG, level))) {
                    slogCache.append(formatLog(level, tag, message)).append("\n");
                }
            }
        }
    }

    private static String formatLog(int lever, String tag, String message) {

        sSingleCache.delete(0, sSingleCache.length());
        // Gives level letter, tag, month-day hour:minute:second.millis, "P:" with the process id
        // and "T:" with the thread id, joined by slashes, then a colon and the message.
        sSingleCache.append(getLeverString(lever)).append("/").append(tag).append("/")
                .append(sLogDateFormat.format(new Date())).append("/P:").append(android.os.Process.myPid())
                .append("/T:").append(android.os.Process.myTid()).append(":");
        sSingleCache.append(message);

        return sSingleCache.toString();
    }

    /**
     * 获取日志级别的字符串表示
     */
    private static String getLeverString(int lever) {
        String str = null;
        switch (lever) {
        case android.util.Log.ERROR:
            str = "E";
            break;
        case android.util.Log.INFO:
            str = "I";
            break;
        case android.util.Log.VERBOSE:
            str = "V";
            break;
        case android.util.Log.DEBUG:
            str = "D";
            break;
        case android.util.Log.ASSERT:
            str = "A";
            break;
        case LERVER_WTF:
            str = "WTF";
            break;

        // WARN and the security level both map to "W".
        default:
            str = "W";
            break;
        }
        return str;
    }

    /**
     * 保证日志输出的文件没有超过最大值。 当日志文件的大小超过最大值时，将创建另一日志文件，用以存放日志。
     * 当两个文件都存满时，删除最先创建的文件，创建新文件用作存放日志。
     * 
     * @param writer
     *            如果该值不为null，是一种提示，表明先前写的文件若存在，对应的文件可能是上面描述的最先创建的文件。
     */
    private static CustomWriter validateLogFile(CustomWriter writer) {
        d(TAG, "Log validate writer, use _system: " + USE_SYSTEM_LOG + ( ", init_success: " + LOG_INIT_SUCCESSFUL ));
        if (USE_SYSTEM_LOG || !LOG_INIT_SUCCESSFUL) {
            return null;
        }
        if (writer == null) {
            writer = CustomWriter.createLastSaveWriter();

            if (writer == null) {
                return null;
            }
        }
        // Writing starts in applog1; once it passes the limit, applog2 is deleted and reopened
        // empty. When applog2 fills, applog1 is deleted, applog2 is renamed to applog1 and a fresh
        // applog2 opens, so applog1 always holds the older part.
        if (writer.getLength() > MAX_LOG_FILE_SIZE) {
            try {
                writer.close();
            } catch (IOException e) {
            }
            String last = writer.getName();
            File file1 = new File(FileUtils.ensureLogFilesExists(), LOG_FILE_1);
            File file2 = new File(FileUtils.ensureLogFilesExists(), LOG_FILE_2);
            if (TextUtils.equals(last, LOG_FILE_1)) {
                file2.delete();
            } else {
                file1.delete();
                file2.renameTo(file1);
            }
            // The fresh file starts at length zero both in the stored record and in the new
            // writer's counter.
            SPUtils.saveLogFileInfo(LOG_FILE_2, 0);
            try {
                writer = new CustomWriter(file2);
            } catch (IOException e) {
                LOG_INIT_SUCCESSFUL = false;
            }
        }
        return writer;
    }

    /**
     * Appending FileWriter that counts characters passed to write(String). The count is seeded
     * from the saved value, so it tracks what this logger recorded rather than the file's real
     * size.
     */
    static class CustomWriter extends FileWriter {

        private String mFileName;
        private long length = 0;

        public CustomWriter(File file) throws IOException {
            super(file, true);
            mFileName = file.getName();
        }

        public String getName() {
            return mFileName;
        }

        @Override
        public void write(String str) throws IOException {
            if(!TextUtils.isEmpty(str)) {
                length += str.length();
                super.write(str);
            }
        }

        public long getLength() {
            return length;
        }

        public static CustomWriter createLastSaveWriter() {
            String lastFileName = null;
            lastFileName = SPUtils.getLastSaveLogFileName(LOG_FILE_1);
            // Any stored name other than the two log files falls back to applog1.
            if (!(TextUtils.equals(lastFileName, LOG_FILE_1) || TextUtils.equals(lastFileName, LOG_FILE_2))) {
                lastFileName = LOG_FILE_1;
            }

            long length = SPUtils.getLastSaveLogFileLength();
            CustomWriter writer;
            try {
                writer = new CustomWriter(new File(FileUtils.ensureLogFilesExists(), lastFileName));
                writer.length = length;
            } catch (IOException e) {
                writer = null;
                LOG_INIT_SUCCESSFUL = false;
                // LOG_INIT_SUCCESSFUL is false here, so this security line is neither printed nor
                // buffered; only printError reaches the system log.
                Log.s(TAG, "log init error " + e.getMessage());
                Log.printError(TAG, e);
            }
            return writer;
        }
    }
}
