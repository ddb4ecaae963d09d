/*
 * Estimates game-server time by adding a stored offset to the local clock; until setServerTime
 * gets a positive value the offset is 0 and both clocks read the same.
 */
package com.dalrolio.ecg.chat.core;

/**
 * 本机时间和游戏服务器时间（登录时由服务器时间算出差值）
 */
public class TimeManager {
    private static final TimeManager INSTANCE = new TimeManager();
    private volatile long serverOffset;

    public static TimeManager getInstance() {
        return INSTANCE;
    }

    public void setServerTime(long serverTimeMs) {
        if (serverTimeMs > 0) {
            // Example: server sends 1000500 while the local clock reads 1000000, so the offset is
            // 500 and later server times read 500 ms ahead of local.
            serverOffset = serverTimeMs - System.currentTimeMillis();
        }
    }

    public long getCurrentTimeMS() {
        return System.currentTimeMillis();
    }

    public long getCurrentGameServerTimeMS() {
        return System.currentTimeMillis() + serverOffset;
    }
}
