/*
 * Builds the message table's column list for a given schema version by filtering one versioned
 * table, keeping the table's order.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

import com.dalrolio.ecg.chat.core.config.SwitchManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息表的列。第 2 个数是加入该列的数据库版本（0 为建表时就有）
 */
public class MessageColumns {
    /**
     * Each row is {name, version}. A row is included once the requested version reaches its
     * number.
     */
    private static final Object[][] COLUMNS = {
            {"dataVersion", 0}, {"localMessageUuid", 0}, {"serverUUid", 0}, {"CreateTime", 0}, {"sendLocalTime", 0},
            {"sendUserId", 0}, {"showType", 0}, {"Contents", 0}, {"SendState", 0}, {"gameType", 0}, {"appExtra", 0},
            {"gameExtra", 21}, {"errorMessageType", 23}, {"Mentioned", 26}, {"Recalled", 28}, {"localFilePath", 29},
            {"fileMd5", 29}, {"mediaUrl", 29}, {"duration", 29}, {"isClicked", 29}, {"updatedTime", 33},
            {"replyMessage", 40},
    };

    /**
     * 当前的列：回复消息开关打开时（合并表 NewChatTableV3）才有 replyMessage
     */
    public static String[] getColumns() {
        // 41 keeps every row, replyMessage (40) included; 39 keeps all rows but replyMessage, 21
        // columns.
        return getColumnsWithDbVersion(SwitchManager.get().isReplyMessageEnable() ? 41 : 39);
    }

    public static String[] getColumnsWithDbVersion(int dbVersion) {
        List<String> columns = new ArrayList<>();
        for (Object[] column : COLUMNS) {
            // The test is inclusive, so a column added at exactly dbVersion is kept. For example,
            // 29 yields 20 columns ending at isClicked, and 33 adds updatedTime.
            if ((Integer) column[1] <= dbVersion) {
                columns.add((String) column[0]);
            }
        }
        return columns.toArray(new String[0]);
    }
}
