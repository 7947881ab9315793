/*
 * Logs a debug message under tag, writing a null msg as the text "null".
 */
package com.raldara.coretool.util;

import android.util.Log;

/**
 * 日志输出
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
