/*
 * Wraps android.util.Log so each level writes only while isDebug is true and the message is
 * non-empty, and returns 0 otherwise; makeLogTag builds a tag from a class.
 */
package com.raldara.tytw.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {
    private static final String TAG = "LogUtil";
    private static boolean isDebug = true;

    /**
     * 日志使用TAG
     */
    public static String makeLogTag(Class<?> cls) {
        // A class named Foo gives "LogUtilFoo", with no separator between the parts.
        return TAG + cls.getSimpleName();
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static int d(String subTAG, String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            return Log.d(subTAG, msg);
        }
        return 0;
    }

    public static int i(String subTAG, String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            return Log.i(subTAG, msg);
        }
        return 0;
    }

    public static int e(String subTAG, String msg) {
        if (isDebug && !TextUtils.isEmpty(msg)) {
            return Log.e(subTAG, msg);
        }
        return 0;
    }
}
