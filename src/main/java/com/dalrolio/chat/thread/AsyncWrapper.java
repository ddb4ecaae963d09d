/*
 * Submits fire-and-forget tasks to an executor supplied by the caller. On API 24 and above it uses
 * CompletableFuture, below that plain execute; runAsyncSafe also logs any task failure together
 * with its description.
 */
package com.dalrolio.chat.thread;

import android.os.Build;

import com.dalrolio.chat.log.SDKLog;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * 异步任务包装器
 * 提供统一的线程池管理和异步任务执行
 */
public class AsyncWrapper {
    private static final String TAG = "AsyncWrapper";

    /**
     * 异步执行任务 (无返回值)
     * 统一使用CompletableFuture确保线程池管理
     */
    public static void runAsync(Runnable task, ExecutorService executor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The returned future is dropped, so an exception thrown by the task is stored in it
            // and never reported.
            CompletableFuture.runAsync(task, executor);
        } else {
            // Android API 24以下不支持CompletableFuture
            executor.execute(task);
        }
    }

    /**
     * 异步执行任务 (调用者无需等待结果)
     * 统一使用CompletableFuture确保线程池管理，任务在指定线程池中异步执行
     * 与runAsync的区别：提供异常处理日志记录，适用于可以忽略结果的后台任务
     */
    public static void runAsyncSafe(Runnable task, ExecutorService executor, String taskDescription) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 在指定线程池中异步执行，不等待结果
            // 使用CompletableFuture确保任务在指定线程池中执行，而不是调用线程
            CompletableFuture<Void> future = CompletableFuture.runAsync(task, executor);

            // 搭配exceptionally处理异常，记录日志但不阻塞
            future.exceptionally(throwable -> {
                SDKLog.e(TAG, taskDescription + " failed", throwable);
                return null;
            });
        } else {
            // Android API 24以下不支持CompletableFuture
            executor.execute(() -> {
                // Only Exception is caught here; an Error still propagates to the worker thread.
                try {
                    task.run();
                } catch (Exception e) {
                    SDKLog.e(TAG, taskDescription + " failed", e);
                }
            });
        }
    }

}
