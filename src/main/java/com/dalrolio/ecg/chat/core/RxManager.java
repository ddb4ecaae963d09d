/*
 * Wraps three pools from ChatThreadPoolManager as RxJava schedulers, building each on first
 * request and returning that same instance on every later call.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.chat.thread.ChatThreadPoolManager;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * 聊天 SDK 各线程池对应的 Rx 调度器
 */
public class RxManager {
    private static Scheduler uiData;
    private static Scheduler translate;
    private static Scheduler userManager;

    /**
     * Static synchronized methods all lock the class, so two threads asking at once cannot wrap
     * the same pool twice, and the three getters never build concurrently.
     */
    public static synchronized Scheduler getUiDataScheduler() {
        if (uiData == null) {
            uiData = Schedulers.from(ChatThreadPoolManager.getInstance().getUiPool());
        }
        return uiData;
    }

    /**
     * Despite the field name, this scheduler runs work on the network pool.
     */
    public static synchronized Scheduler getTranslateExecutorScheduler() {
        if (translate == null) {
            translate = Schedulers.from(ChatThreadPoolManager.getInstance().getNetworkPool());
        }
        return translate;
    }

    public static synchronized Scheduler getUserManagerScheduler() {
        if (userManager == null) {
            userManager = Schedulers.from(ChatThreadPoolManager.getInstance().getUserSyncPool());
        }
        return userManager;
    }
}
