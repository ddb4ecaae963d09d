/*
 * Runs a task on the calling thread, then sleeps that thread until at least minMillis have passed
 * since the task started.
 */
package com.weldeno.utils;

import android.os.SystemClock;

/**
 * 在当前线程执行任务，并保证至少持续指定时长（用于loading不一闪而过）
 */
public class ManualTimer {
    private final int minMillis;

    public ManualTimer(int minMillis) {
        this.minMillis = minMillis;
    }

    public void startTask(Runnable task) {
        long start = SystemClock.elapsedRealtime();
        task.run();
        // Example: with minMillis 800, a 300 ms task sleeps 500 ms, while a 900 ms task gives -100
        // and no sleep.
        long left = minMillis - (SystemClock.elapsedRealtime() - start);
        if (left > 0) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see it; the wait ends early.
                Thread.currentThread().interrupt();
            }
        }
    }
}
