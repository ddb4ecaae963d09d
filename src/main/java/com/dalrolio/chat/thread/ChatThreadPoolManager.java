/*
 * Holds one process-wide set of executors split by kind of work, plus a Handler on the main looper
 * for posting to the UI thread. The bounded pools use caller-runs rejection, so once queue and
 * threads are full the submitting thread runs the task itself. Helpers decide whether a task runs
 * inline, on the main thread or on the network pool. Debug helpers log pool statistics and count
 * pending main-looper messages through reflection.
 */
package com.dalrolio.chat.thread;

import android.os.Handler;
import android.os.Looper;

import com.dalrolio.chat.log.SDKLog;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatThreadPoolManager {
    private static final String TAG = "ChatThreadPoolManager";

    /**
     * Bound to the main looper, so anything posted through it runs on the main thread whichever
     * thread posts it.
     */
    private final Handler mMainHandler;

    // 初始化线程池 - 处理SDK初始化相关的操作
    private final ExecutorService initializationPool;

    // 网络操作线程池
    private final ExecutorService networkPool;

    // 数据库操作线程池
    private final ExecutorService databasePool;

    // 配置处理线程池
    private final ExecutorService configPool;

    // 消息处理线程池
    private final ExecutorService messagePool;

    // 用户数据同步线程池
    private final ExecutorService userSyncPool;

    // 定时任务线程池
    private final ScheduledExecutorService scheduledPool;

    // UI相关的异步操作线程池
    private final ExecutorService uiPool;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager.
     */
    private static volatile ChatThreadPoolManager instance;

    /**
     * Every ThreadFactory created here is the nested class at the bottom, which shadows the JDK
     * interface name and produces daemon threads.
     */
    private ChatThreadPoolManager() {
        mMainHandler = new Handler(Looper.getMainLooper());
        // 初始化各个线程池
        initializationPool = new ThreadPoolExecutor(
                3, // 核心线程数
                6, // 最大线程数
                60L, TimeUnit.SECONDS, // 空闲线程存活时间
                new LinkedBlockingQueue<>(20), // 任务队列容量
                new ThreadFactory("ChatSDK-Init"),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // Extra threads start only once the queue is full: with 2 busy core threads, tasks 3 to
        // 102 wait in the queue, tasks 103 to 108 start threads 3 to 8, and a 109th submitted
        // while all are busy runs on the calling thread, which may be the main thread.
        networkPool = new ThreadPoolExecutor(
                2, // 核心线程数
                8, // 最大线程数
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(100), // 任务队列容量
                new ThreadFactory("ChatSDK-Network"),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // One worker with an unbounded queue, so database tasks run one at a time in submission
        // order and are never rejected for capacity; Executors returns a wrapper here, not a
        // ThreadPoolExecutor, so its status prints N/A.
        databasePool = Executors.newSingleThreadExecutor(
                new ThreadFactory("ChatSDK-Database")
        );

        // The same single-worker ordering and N/A status apply to config tasks.
        configPool = Executors.newSingleThreadExecutor(
                new ThreadFactory("ChatSDK-Config")
        );

        // 消息处理线程池 - 最大线程数为核心线程数的两倍
        int corePoolSize = Math.max(2, Runtime.getRuntime().availableProcessors() / 2);
        // With 8 processors the core size is 4 and the maximum 8; with 2 or 3 processors the
        // halved value 1 is raised to 2, giving a maximum of 4.
        messagePool = new ThreadPoolExecutor(
                corePoolSize, // 核心线程数
                corePoolSize * 2, // 最大线程数
                30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(200), // 队列容量
                new ThreadFactory("ChatSDK-Message"),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );

        // 用户数据同步线程池 - 专用于用户相关数据的异步同步操作
        userSyncPool = new ThreadPoolExecutor(
                1, // 核心线程数
                4, // 最大线程数
                30L, TimeUnit.SECONDS, // 空闲线程存活时间
                new LinkedBlockingQueue<>(50), // 队列容量
                new ThreadFactory("ChatSDK-UserSync"), // 线程名前缀
                new ThreadPoolExecutor.CallerRunsPolicy() // 拒绝策略 - 调用者运行
        );

        // 定时任务线程池
        scheduledPool = Executors.newScheduledThreadPool(
                2, // 核心线程数
                new ThreadFactory("ChatSDK-Scheduled")
        );

        // UI相关的异步操作线程池
        uiPool = new ThreadPoolExecutor(
                1, // 核心线程数
                3, // 最大线程数
                10L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(30), // 队列容量
                new ThreadFactory("ChatSDK-UI"),
                new ThreadPoolExecutor.CallerRunsPolicy()
        );
    }

    /**
     * The unlocked check covers the common case, and the second check inside the lock ensures two
     * racing threads create only one manager.
     */
    public static ChatThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ChatThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ChatThreadPoolManager();
                }
            }
        }
        return instance;
    }

    public ExecutorService getInitializationPool() {
        return initializationPool;
    }

    public ExecutorService getNetworkPool() {
        return networkPool;
    }

    public ExecutorService getDatabasePool() {
        return databasePool;
    }

    public ExecutorService getConfigPool() {
        return configPool;
    }

    public ExecutorService getMessagePool() {
        return messagePool;
    }

    public ExecutorService getUserSyncPool() {
        return userSyncPool;
    }

    public ScheduledExecutorService getScheduledPool() {
        return scheduledPool;
    }

    public ExecutorService getUiPool() {
        return uiPool;
    }

    /**
     * 打印所有线程池的状态信息
     */
    public void printThreadPoolStatus() {
        // Reads the singleton rather than this; both are the same object once getInstance has
        // returned.
        ChatThreadPoolManager manager = ChatThreadPoolManager.getInstance();

        SDKLog.d(TAG, " - Initialization Pool: " + getThreadPoolStatus(manager.getInitializationPool()));
        SDKLog.d(TAG, " - Network Pool: " + getThreadPoolStatus(manager.getNetworkPool()));
        SDKLog.d(TAG, " - Database Pool: " + getThreadPoolStatus(manager.getDatabasePool()));
        SDKLog.d(TAG, " - Config Pool: " + getThreadPoolStatus(manager.getConfigPool()));
        SDKLog.d(TAG, " - Message Pool: " + getThreadPoolStatus(manager.getMessagePool()));
        SDKLog.d(TAG, " - User Sync Pool: " + getThreadPoolStatus(manager.getUserSyncPool()));
        SDKLog.d(TAG, " - Scheduled Pool: " + getScheduledThreadPoolStatus(manager.getScheduledPool()));
        SDKLog.d(TAG, " - UI Pool: " + getThreadPoolStatus(manager.getUiPool()));
    }

    /**
     * Only ThreadPoolExecutor instances expose counts. The scheduled pool qualifies because
     * newScheduledThreadPool returns a ScheduledThreadPoolExecutor, while the database and config
     * pools print N/A; active and completed counts are approximate snapshots.
     */
    private String getThreadPoolStatus(ExecutorService executor) {
        if (executor instanceof ThreadPoolExecutor) {
            ThreadPoolExecutor tpe = (ThreadPoolExecutor) executor;
            return String.format("Active Threads: %d, Completed Tasks: %d, Task Queue: %d",
                    tpe.getActiveCount(),
                    tpe.getCompletedTaskCount(),
                    tpe.getQueue().size());
        }
        return "N/A";
    }

    private String getScheduledThreadPoolStatus(ScheduledExecutorService scheduledExecutor) {
        return getThreadPoolStatus(scheduledExecutor);
    }

    /**
     * 延迟在主线程执行任务
     * @param runnable 要执行的任务
     * @param delayMillis 延迟时间（毫秒）
     */
    public void runOnMainThreadDelay(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so the task never runs inline; a zero delay
        // still defers it until the current main-thread work returns.
        mMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * 在主线程执行任务
     * @param runnable 要执行的任务
     */
    public void runOnMainThread(Runnable runnable) {
        // On the main thread the task runs synchronously before this method returns; from any
        // other thread it is queued and this returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }

    /**
     * 在主线程执行任务并等待完成
     * @param runnable 要执行的任务
     */
    public void runOnMainThreadAndWait(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Counted down in finally, so a task that throws still releases the waiting thread
            // instead of holding it for the full timeout.
            java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        latch.countDown();
                    }
                }
            });
            // The await result is ignored: after 10 seconds this returns even if the task has not
            // run, and the task still runs later on the main thread.
            try {
                // 最多等待10秒
                latch.await(10, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupted flag so code further up the stack can still see the
                // interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
    /**
     *  在主线程调用时交给网络线程池执行，否则在当前线程直接执行
     *  @param runnable 要执行的任务
     *
     */
    public void runOnNetThreadPool(Runnable runnable) {
        // Only main-thread callers are offloaded; background callers run the task inline and block
        // until it finishes.
        if (isMainThread()) {
            getNetworkPool().execute(runnable);
        } else {
            runnable.run();
        }
    }

    public boolean isMainThread() {
        try {
            return Looper.myLooper() == Looper.getMainLooper();
        } catch (Exception e) {
            // Any failure counts as being on the main thread, so runOnNetThreadPool then offloads
            // the task.
            return true;
        }
    }

    /**
     * 获取主线程消息队列中的消息数量
     * @return 消息队列中的消息数量，-1表示无法获取
     */
    public static int getMainLooperMessageCount() {
        try {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper == null) {
                return -1;
            }

            // 通过反射获取消息队列
            Field mQueueField = Looper.class.getDeclaredField("mQueue");
            // Reads the private mQueue field of Looper; any reflection failure reaches the catch
            // and yields -1.
            mQueueField.setAccessible(true);
            Object messageQueue = mQueueField.get(mainLooper);

            if (messageQueue == null) {
                return -1;
            }

            return getMessageQueueSize(messageQueue);

        } catch (Exception e) {
            SDKLog.e(TAG, "Failed to get main looper message count", e);
            return -1;
        }
    }

    /**
     * 获取消息队列的大小
     */
    private static int getMessageQueueSize(Object messageQueue) {
        try {
            // 尝试获取消息链表的头部
            Class<?> messageQueueClass = messageQueue.getClass();

            Field mMessagesField = null;
            // Walks the pending-message list from its head, where a null head counts 0; if the
            // field is missing, the toString fallback yields 0 rather than -1 when parsing fails.
            try {
                mMessagesField = messageQueueClass.getDeclaredField("mMessages");
                mMessagesField.setAccessible(true);
                Object firstMessage = mMessagesField.get(messageQueue);
                return countMessages(firstMessage);
            } catch (NoSuchFieldException e) {
                // 如果找不到mMessages字段，尝试从toString()解析
                return parseMessageCountFromString(messageQueue.toString());
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "Failed to get message queue size", e);
            return -1;
        }
    }

    /**
     * 计算消息链表中的消息数量
     */
    private static int countMessages(Object firstMessage) {
        int count = 0;
        Object currentMessage = firstMessage;

        // 防止无限循环，设置一个上限
        int maxCount = 1000;

        // The count rises before next is followed, so each non-null node is counted once. The
        // result never exceeds 1000, and a reflection error partway through returns the partial
        // count.
        while (currentMessage != null && count < maxCount) {
            count++;
            try {
                Field nextField = currentMessage.getClass().getDeclaredField("next");
                nextField.setAccessible(true);
                currentMessage = nextField.get(currentMessage);
            } catch (Exception e) {
                SDKLog.e(TAG, "Error counting messages", e);
                break;
            }
        }

        return count;
    }

    /**
     * 从字符串中解析消息数量（备用方案）
     */
    private static int parseMessageCountFromString(String messageQueueString) {
        // 取第一对括号中的数字，解析失败时返回0
        try {
            // Takes the text between the first "(" and the next ")": for " Queue( 7 ) x" that is "
            // 7 ", trimmed to 7. No "(", no closing ")" or non-numeric text all give 0.
            if (messageQueueString.contains("(")) {
                String numberPart = messageQueueString.split("\\(")[1].split("\\)")[0];
                return Integer.parseInt(numberPart.trim());
            }
        } catch (Exception e) {
            // 解析失败
        }
        return 0;
    }

    /**
     * 自定义线程工厂
     */
    private static class ThreadFactory implements java.util.concurrent.ThreadFactory {
        /**
         * Each factory instance has its own counter, so each pool numbers its threads from 1, as
         * in ChatSDK-Network-1.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        ThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, namePrefix + "-" + threadNumber.getAndIncrement());
            // Daemon threads do not keep the JVM alive, so work still queued in these pools is not
            // waited for when only daemon threads remain.
            thread.setDaemon(true);
            thread.setPriority(Thread.NORM_PRIORITY);
            return thread;
        }
    }
}
