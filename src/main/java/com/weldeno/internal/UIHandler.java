/*
 * Wraps one Handler on the main looper so any thread can run, delay or cancel work on the UI
 * thread. removeRunnable cancels only pending posts of the same Runnable instance.
 */
package com.weldeno.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler：在UI线程执行任务
 */
public class UIHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }

    public static void postDelay(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public static void removeRunnable(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
