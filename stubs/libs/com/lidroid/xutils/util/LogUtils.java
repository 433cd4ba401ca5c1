// Stand-in for xUtils 2's LogUtils: debug logging tagged with the calling class's simple name.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    private LogUtils() {
    }

    public static void d(String content) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        String tag = "LogUtils";
        if (trace.length > 1) {
            String className = trace[1].getClassName();
            tag = className.substring(className.lastIndexOf('.') + 1);
        }
        Log.d(tag, String.valueOf(content));
    }
}
