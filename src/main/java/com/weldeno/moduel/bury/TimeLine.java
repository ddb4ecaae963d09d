package com.weldeno.moduel.bury;

/**
 * 当前时间线：每次初始化开始一条新时间线，离线缓存文件以它命名
 */
public class TimeLine {
    private static long timeLine;

    public static synchronized void reset() {
        timeLine = System.currentTimeMillis();
    }

    public static synchronized long get() {
        if (timeLine == 0) {
            reset();
        }
        return timeLine;
    }

    public static String getString() {
        return String.valueOf(get());
    }
}
