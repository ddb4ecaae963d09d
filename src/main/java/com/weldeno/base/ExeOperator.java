/*
 * Runs submitted work on one static cached thread pool, which reuses idle threads and adds new
 * ones when all are busy.
 */
package com.weldeno.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程执行任务
 */
public class ExeOperator {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void runOnThread(Runnable runnable) {
        executor.execute(runnable);
    }
}
