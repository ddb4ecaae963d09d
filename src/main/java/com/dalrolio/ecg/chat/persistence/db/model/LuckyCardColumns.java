/*
 * Column names of the lucky card table; getColumns hands out a copy so the shared array stays
 * unchanged.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * LuckyCard 表的列
 */
public class LuckyCardColumns {
    private static final String[] COLUMNS = {"dataVersion", "ChannelType", "ChannelId", "serverUUid",
            "localMessageUuid", "status", "roomId", "expiredTime", "gameEventId"};

    public static String[] getColumns() {
        return COLUMNS.clone();
    }
}
