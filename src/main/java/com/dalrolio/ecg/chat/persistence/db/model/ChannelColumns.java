/*
 * Column names of the channel table, exposed only as copies.
 */
package com.dalrolio.ecg.chat.persistence.db.model;

/**
 * Channel 表的列
 */
public class ChannelColumns {
    private static final String[] COLUMNS = {"dataVersion", "ChannelType", "ChannelId", "roomId", "memberUids",
            "ChatRoomOwner", "CustomName", "LatestTime", "previousSynMaxCreateTime", "unreadMessageCount",
            "lastReadMessageTime", "lastAtMessageTime", "Draft", "DraftTime", "TopTime", "NoDisturb", "topMsgIdFix",
            "rules", "permissions", "managers", "usersCanSpeak", "isCollapse"};

    public static String[] getColumns() {
        // Returns a fresh copy, so a caller that edits the array cannot change the shared list or
        // what later callers see.
        return COLUMNS.clone();
    }
}
