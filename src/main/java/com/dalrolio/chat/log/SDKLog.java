/*
 * Thin wrapper over android.util.Log. d prints only while the debug switch is on, while i, w and e
 * always print. Every message passes through String.valueOf, so a null message logs as "null".
 */
package com.dalrolio.chat.log;

import android.util.Log;

/**
 * 聊天 SDK 日志，调试日志只在 debug 开关打开时输出
 */
public class SDKLog {
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case.
     * setDebugLoggable can change the switch at run time.
     */
    private static boolean debug = Boolean.getBoolean("dalrolio.chat.debug");

    public static boolean isDebugLoggable() {
        return debug;
    }

    public static void setDebugLoggable(boolean enable) {
        debug = enable;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
