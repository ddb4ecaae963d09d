/*
 * Maps one row of the RedPackage table between a database Cursor and ContentValues. Both
 * directions use the same seven column names, so a row read and written back keeps its values.
 * Only status can change after construction. The channel type is kept as a raw int and converted
 * to ChannelType by its getter.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * RedPackage 表的一行（红包消息的状态）
 */
public class RedPackageInfo {
    private String channelId;
    private int channelType;
    private String serverUUid;
    private String localMessageUuid;
    private int status;
    private String roomId;
    private String redEnvelopeId;

    /**
     * There is no guard for a missing column (getColumnIndex then returns -1), so the query must
     * select all seven columns.
     */
    public RedPackageInfo(Cursor cursor) {
        channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
        channelType = cursor.getInt(cursor.getColumnIndex("ChannelType"));
        serverUUid = cursor.getString(cursor.getColumnIndex("serverUUid"));
        localMessageUuid = cursor.getString(cursor.getColumnIndex("localMessageUuid"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        roomId = cursor.getString(cursor.getColumnIndex("roomId"));
        redEnvelopeId = cursor.getString(cursor.getColumnIndex("redEnvelopeId"));
    }

    /**
     * Writes all seven columns, null strings included, with the same keys the constructor reads.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("ChannelId", channelId);
        values.put("ChannelType", channelType);
        values.put("serverUUid", serverUUid);
        values.put("localMessageUuid", localMessageUuid);
        values.put("status", status);
        values.put("roomId", roomId);
        values.put("redEnvelopeId", redEnvelopeId);
        return values;
    }

    public String getChannelId() {
        return channelId;
    }

    public ChannelType getChannelType() {
        return ChannelType.fromInt(channelType);
    }

    public String getServerUUid() {
        return serverUUid;
    }

    public String getLocalMessageUuid() {
        return localMessageUuid;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The one mutable field, so a caller can update a red envelope's state and write the row back
     * through getContentValues.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getRedEnvelopeId() {
        return redEnvelopeId;
    }
}
