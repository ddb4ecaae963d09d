/*
 * Holds the CREATE TABLE statements for both message table layouts.
 */
package com.lanvetor.db;

/**
 * 消息表的建表语句。Chat_%chat_id% 是每个频道一张的旧表（表名由 TableHelper.getChatNameMd5 得到），
 * NewChatTableV3 是回复消息开关打开后所有频道合用的表，用 oldTableNameMd5 区分频道
 */
public class DBDefinition {
    /**
     * One column list serves both tables, so the two layouts stay aligned; new rows default
     * dataVersion to 41.
     */
    private static final String MESSAGE_COLUMNS = "dataVersion INT4 DEFAULT 41, localMessageUuid TEXT, serverUUid TEXT, "
            + "CreateTime INTEGER DEFAULT 0, sendLocalTime INTEGER DEFAULT 0, sendUserId TEXT, showType INTEGER DEFAULT 0, "
            + "Contents TEXT, SendState INTEGER DEFAULT 0, gameType INTEGER DEFAULT 0, appExtra TEXT, gameExtra TEXT, "
            + "errorMessageType INTEGER DEFAULT 1, Mentioned INTEGER DEFAULT 0, Recalled INTEGER DEFAULT 0, "
            + "localFilePath TEXT, fileMd5 TEXT, mediaUrl TEXT, duration INTEGER DEFAULT 0, isClicked INTEGER DEFAULT 0, "
            + "updatedTime INTEGER DEFAULT 0";

    /**
     * ChatContentProvider.getType replaces the whole Chat_%chat_id% text with the computed table
     * name before running this.
     */
    public static final String CREATE_TABLE_CHAT = "CREATE TABLE IF NOT EXISTS Chat_%chat_id% ( " + MESSAGE_COLUMNS + " )";

    /**
     * Adds replyMessage and oldTableNameMd5 after the shared columns.
     */
    public static final String CREATE_TABLE_CHAT_NEW = "CREATE TABLE IF NOT EXISTS NewChatTableV3 ( " + MESSAGE_COLUMNS
            + ", replyMessage TEXT, oldTableNameMd5 TEXT )";
}
