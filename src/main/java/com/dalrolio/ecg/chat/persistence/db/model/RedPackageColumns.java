package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * RedPackage 表的列
 */
public class RedPackageColumns {
    private static final String[] COLUMNS = {"dataVersion", "ChannelType", "ChannelId", "serverUUid",
            "localMessageUuid", "status", "roomId", "redEnvelopeId"};

    public static String[] getColumns() {
        return COLUMNS.clone();
    }
}
