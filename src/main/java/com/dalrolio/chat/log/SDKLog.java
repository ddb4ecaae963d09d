package com.dalrolio.chat.log;

import android.util.Log;

/**
 * The chat SDK's log wrapper. Callers put verbose output behind isDebugLoggable, which follows the
 * "ChatSDK" log tag's level (adb shell setprop log.tag.ChatSDK DEBUG).
 */
public class SDKLog {
    private static final String TAG = "ChatSDK";

    public static boolean isDebugLoggable() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
