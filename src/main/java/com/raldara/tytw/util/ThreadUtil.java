/*
 * Runs a Runnable on a newly started thread, or posts it to the main looper, which always queues
 * it, so even on the main thread it runs later rather than inline.
 */
package com.raldara.tytw.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 线程工具
 */
public class ThreadUtil {

    public static void runOnNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * 在主线程中执行
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
