/*
 * Runs repeating tasks, keyed by string ID, on the main thread's Handler. scheduleTask replaces
 * any task with the same ID and posts a wrapper after the delay. The wrapper runs the task and
 * reposts itself only while the map still holds the same ScheduledTaskInfo, so removing or
 * replacing the entry ends the chain. The Handler is static and shared by all instances, while
 * each instance keeps its own HashMap.
 */
package com.weldeno.moduel.game;

import android.os.Handler;
import android.os.Looper;

import com.weldeno.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 多任务定时器
 */
public class MultiScheduledTask {
    private static final String TAG = "MultiScheduledTask";

    private static final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, ScheduledTaskInfo> scheduledTasks;

    public MultiScheduledTask() {
        scheduledTasks = new HashMap<>();
    }

    public void scheduleTask(final String taskId, final Runnable task, long intervalMillis, long delayMillis) {
        // A duplicate ID cancels the old chain first, so at most one chain runs per ID in this
        // instance.
        if (scheduledTasks.containsKey(taskId)) {
            LogUtil.d(TAG, "任务已存在", taskId);
            cancelTask(taskId);
        }

        final ScheduledTaskInfo taskInfo = new ScheduledTaskInfo();
        taskInfo.task = task;
        taskInfo.intervalMillis = intervalMillis;
        // 计算首次执行的开始时间
        long currentTimeMillis = System.currentTimeMillis();
        taskInfo.startTimeMillis = currentTimeMillis + delayMillis;

        // 创建一个包装Runnable，用于执行任务并重新安排下一次执行的时间
        taskInfo.wrapperRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtil.d(TAG, "开始执行任务", taskId);
                    taskInfo.task.run();
                } catch (Exception e) {
                    LogUtil.e(e, TAG, "任务执行出错", taskId);
                } finally {
                    // Reposting from finally keeps the task repeating even after it throws, unless
                    // its chain was cancelled or replaced meanwhile. The interval counts from the
                    // end of each run, so run time adds to the period.
                    if (scheduledTasks.get(taskId) == taskInfo) {
                        handler.postDelayed(this, taskInfo.intervalMillis);
                    }
                }
            }
        };

        // The entry is stored before the first post, so the wrapper's identity check passes on its
        // first run.
        scheduledTasks.put(taskId, taskInfo);

        // 安排任务的首次执行
        long delay = taskInfo.startTimeMillis - System.currentTimeMillis();
        // A negative delayMillis clamps to 0, so the first run is posted immediately.
        if (delay < 0) {
            delay = 0;
        }
        handler.postDelayed(taskInfo.wrapperRunnable, delay);
        // The log truncates: a delay of 90,000 ms shows as 90 seconds, and an interval of 90,000
        // ms shows as 1 minute.
        LogUtil.d(TAG, "任务 " + taskId + " 已安排在 " + TimeUnit.MILLISECONDS.toSeconds(delay) +
                " 秒后首次执行，间隔 " + TimeUnit.MILLISECONDS.toMinutes(intervalMillis) + " 分钟。");
    }

    public void cancelTask(String taskId) {
        ScheduledTaskInfo taskInfo = scheduledTasks.get(taskId);
        // An unknown ID does nothing.
        if (taskInfo != null && taskInfo.wrapperRunnable != null) {
            handler.removeCallbacks(taskInfo.wrapperRunnable);
            scheduledTasks.remove(taskId);
            LogUtil.d(TAG, "任务 " + taskId + " 已取消。");
        }
    }

    public void cancelAllTasks() {
        for (ScheduledTaskInfo taskInfo : scheduledTasks.values()) {
            if (taskInfo.wrapperRunnable != null) {
                handler.removeCallbacks(taskInfo.wrapperRunnable);
            }
        }
        // After clearing, a wrapper already running fails its identity check and does not repost.
        scheduledTasks.clear();
        LogUtil.d(TAG, "所有已安排的任务已取消。");
    }

    /**
     * Each instance serves as the identity token that keeps its own repost chain alive.
     */
    private static class ScheduledTaskInfo {
        Runnable task;
        long startTimeMillis;
        long intervalMillis;
        Runnable wrapperRunnable;
    }
}
