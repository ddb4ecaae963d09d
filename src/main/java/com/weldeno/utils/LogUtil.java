/*
 * Logging front end with a single tag. d and e stay silent until setEggEnableLog flips a static
 * switch, while debug and error always log. All four build their message with join.
 */
package com.weldeno.utils;

import android.util.Log;

/**
 * SDK日志：d/e只在打开日志后输出（退出弹框的彩蛋打开），debug/error总是输出。
 * 参数用" "连接，异常输出堆栈。
 */
public class LogUtil {
    private static final String TAG = "WeldeNo";
    /**
     * Static and never reset, so once enabled, logging stays on for the life of the process.
     */
    private static boolean enableLog = false;

    public static void setEggEnableLog() {
        enableLog = true;
    }

    public static void d(Object... args) {
        if (enableLog) {
            Log.d(TAG, join(args));
        }
    }

    public static void e(Object... args) {
        if (enableLog) {
            Log.e(TAG, join(args));
        }
    }

    public static void debug(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void error(Object... args) {
        Log.e(TAG, join(args));
    }

    private static String join(Object... args) {
        // A null varargs array, as from e((Object[]) null), logs the word null.
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            if (arg instanceof Throwable) {
                // A Throwable expands to its full stack trace, and other values are appended as
                // text, so ("x", 3) gives "x 3" and a null argument prints null.
                sb.append(Log.getStackTraceString((Throwable) arg));
            } else {
                sb.append(arg);
            }
        }
        return sb.toString();
    }
}
