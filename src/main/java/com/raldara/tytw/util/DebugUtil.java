/*
 * Logs throwables at error level under one tag. It can also install a default uncaught-exception
 * handler that logs first and then hands the exception to whatever handler was installed before.
 */
package com.raldara.tytw.util;

import android.util.Log;

/**
 * 调试: 记录异常日志
 */
public class DebugUtil {

    private static final String TAG = "DebugUtil";

    /**
     * 未捕获的异常先记录日志, 再交给原来的处理器
     */
    public static void setUncaughtExceptionHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check keeps repeated calls from wrapping the handler twice and logging
        // each crash more than once.
        if (!(previous instanceof LogHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new LogHandler(previous));
        }
    }

    public static void traceThrowableLog(Throwable throwable) {
        if (throwable != null) {
            Log.e(TAG, Log.getStackTraceString(throwable));
        }
    }

    private static class LogHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        LogHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            traceThrowableLog(ex);
            // With no earlier handler, the exception is only logged.
            if (previous != null) {
                previous.uncaughtException(thread, ex);
            }
        }
    }
}
