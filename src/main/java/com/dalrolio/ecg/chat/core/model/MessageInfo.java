/*
 * Represents one chat message in three forms: built in memory by the helper factories, read from a
 * database Cursor, and written back through ContentValues. Gson turns the nested appExtra and
 * replyMessage into JSON columns and back. The Cursor constructor tolerates missing columns and
 * bad JSON, and takes the channel id, type and room id from the cursor's notification URI, because
 * the row holds no channel. updateAfterSendSuccess moves an outgoing message to the confirmed
 * state. getRecalledContentValues writes only the columns a recall changes.
 */
package com.dalrolio.ecg.chat.core.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.common.ECKSafe;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.filetransfer.FileTransferListener;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 一条聊天消息：长连接发送的载荷、服务器下发的 JSON 和数据库里的一行。
 * status：0 服务器来的消息，自己发的消息 1 发送中、2 发送失败、3 已发送（服务器已确认）
 */
public class MessageInfo implements Serializable {
    private static final Gson GSON = new Gson();

    private String localUUID;
    private String serverUUID;
    private String channelId;
    /**
     * -1 until setChannelType or the URI parse sets it; getChannelType always passes it through
     * ChannelType.fromInt.
     */
    private int channelType = -1;
    private String roomId;
    private String senderUserId;
    /**
     * -1 until the factories set it from UserManager.
     */
    private int senderServerId = -1;
    private long serverTime;
    private long sendLocalTime;
    private int showType;
    public String content;
    public int gameType;
    private String gameExtra;
    private MessageInfoExtra appExtra;
    private int status;
    public int mentioned;
    private int recalled;
    private String localFilePath;
    private String fileMd5;
    private String mediaUrl;
    private int duration;
    private int isClicked;
    private long updatedTime;
    private int dataVersion = 1;
    private int needTranslate;
    private boolean sendToAll;
    private List<String> atUserIds;
    private MessageInfo replyMessage;
    public int sendErrorCode;
    public UserInfo senderInfo;
    /**
     * transient keeps the upload progress and listener out of Java serialization. Gson also skips
     * transient fields by default, so they never appear in the replyMessage JSON.
     */
    private transient long currentPicUploadProgress;
    private transient FileTransferListener uploadListener;

    public MessageInfo() {
    }

    /**
     * Every column goes through the lenient helpers, so a projection missing a column leaves null
     * or 0 instead of failing. status comes from SendState and sendErrorCode from
     * errorMessageType.
     */
    public MessageInfo(Cursor cursor) {
        localUUID = string(cursor, "localMessageUuid");
        serverUUID = string(cursor, "serverUUid");
        serverTime = number(cursor, "CreateTime");
        sendLocalTime = number(cursor, "sendLocalTime");
        senderUserId = string(cursor, "sendUserId");
        showType = (int) number(cursor, "showType");
        content = string(cursor, "Contents");
        status = (int) number(cursor, "SendState");
        gameType = (int) number(cursor, "gameType");
        // Empty or malformed JSON gives a null extra rather than an exception.
        appExtra = fromJson(string(cursor, "appExtra"), MessageInfoExtra.class);
        gameExtra = string(cursor, "gameExtra");
        sendErrorCode = (int) number(cursor, "errorMessageType");
        mentioned = (int) number(cursor, "Mentioned");
        recalled = (int) number(cursor, "Recalled");
        localFilePath = string(cursor, "localFilePath");
        fileMd5 = string(cursor, "fileMd5");
        mediaUrl = string(cursor, "mediaUrl");
        duration = (int) number(cursor, "duration");
        isClicked = (int) number(cursor, "isClicked");
        updatedTime = number(cursor, "updatedTime");
        // The replied-to message is stored as a whole MessageInfo in JSON and parsed back the same
        // lenient way.
        replyMessage = fromJson(string(cursor, "replyMessage"), MessageInfo.class);
        // 行里没有频道，取自查询的 URI：[NewChatTableV3/]频道id/类型/房间id
        List<String> segments = cursor.getNotificationUri() == null ? null : cursor.getNotificationUri().getPathSegments();
        if (segments != null && segments.size() >= 3) {
            // An optional table prefix shifts the indices by one. For example,
            // NewChatTableV3/abc/2 gives first=1, channel abc and type 2, but no room, because
            // size 3 is not greater than 3. abc/2/r1 gives first=0 and room r1. abc/2 alone fails
            // the size check and sets no channel at all.
            int first = "NewChatTableV3".equals(segments.get(0)) ? 1 : 0;
            channelId = segments.get(first);
            // Throws NumberFormatException if the type segment is not a number.
            channelType = Integer.parseInt(segments.get(first + 1));
            if (segments.size() > first + 2) {
                roomId = segments.get(first + 2);
            }
        }
    }

    /**
     * Returns null when the column is absent (index -1) instead of reading that index.
     */
    private static String string(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * Returns 0 for an absent column, so the int casts in the constructor also give 0.
     */
    private static long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getLong(index);
    }

    /**
     * Null or empty input gives null without calling Gson, and any parse exception becomes null.
     */
    private static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return json == null || json.isEmpty() ? null : GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Mirrors the Cursor constructor column for column, except channel id, type and room, which
     * live in the URI. replyMessage is put only while the reply switch is on. Otherwise the key is
     * left out, so an update leaves that column as it was.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("localMessageUuid", localUUID);
        values.put("serverUUid", serverUUID);
        values.put("CreateTime", serverTime);
        values.put("sendLocalTime", sendLocalTime);
        values.put("sendUserId", senderUserId);
        values.put("showType", showType);
        values.put("Contents", content);
        values.put("SendState", status);
        values.put("gameType", gameType);
        // Serialized with the same Gson instance that the Cursor constructor uses to parse it.
        values.put("appExtra", appExtra == null ? null : GSON.toJson(appExtra));
        values.put("gameExtra", gameExtra);
        values.put("errorMessageType", sendErrorCode);
        values.put("Mentioned", mentioned);
        values.put("Recalled", recalled);
        values.put("localFilePath", localFilePath);
        values.put("fileMd5", fileMd5);
        values.put("mediaUrl", mediaUrl);
        values.put("duration", duration);
        values.put("isClicked", isClicked);
        values.put("updatedTime", updatedTime);
        if (SwitchManager.get().isReplyMessageEnable()) {
            values.put("replyMessage", replyMessage == null ? null : GSON.toJson(replyMessage));
        }
        return values;
    }

    /**
     * Only the four columns a recall changes, so an update with these values keeps the rest of the
     * row. Recalled is written as 1 whatever the field holds.
     */
    public ContentValues getRecalledContentValues() {
        ContentValues values = new ContentValues();
        values.put("Recalled", 1);
        values.put("Contents", content);
        values.put("appExtra", appExtra == null ? null : GSON.toJson(appExtra));
        values.put("updatedTime", updatedTime);
        return values;
    }

    /**
     * 服务器对 chat.send 的回复：{"result":{"uuid":..,"createTime":..}}
     */
    public void updateAfterSendSuccess(Map<String, Object> serverData) {
        // A null map or a missing or non-map result leaves the uuid and times as they were. A null
        // uuid, or a createTime that is not positive, also leaves its matching fields. Status
        // still becomes 3 and the error code 0, so even serverData null ends as sent.
        Object result = serverData == null ? null : serverData.get("result");
        if (result instanceof Map) {
            Map resultMap = (Map) result;
            String uuid = ECKSafe.stringForMapKey(resultMap, "uuid");
            if (uuid != null) {
                serverUUID = uuid;
            }
            long createTime = ECKSafe.longForMapKey(resultMap, "createTime");
            if (createTime > 0) {
                serverTime = createTime;
                // Both times take the same server value together.
                updatedTime = createTime;
            }
        }
        status = 3;
        sendErrorCode = 0;
    }

    public void addLocalMessageUuid() {
        // A second call keeps the existing uuid, but sendLocalTime is refreshed on every call.
        if (localUUID == null) {
            localUUID = UUID.randomUUID().toString();
        }
        sendLocalTime = System.currentTimeMillis();
    }

    public boolean isRecalled() {
        // Either the stored column flag or a recall value of 1 in the app extra is enough by
        // itself.
        return recalled == 1 || (appExtra != null && appExtra.getRecall() == 1);
    }

    public boolean isSystemMessage() {
        return MessageShowType.isSystemMessage(showType);
    }

    public ChannelType getChannelType() {
        return ChannelType.fromInt(channelType);
    }

    public void setChannelType(ChannelType channelType) {
        // A null channelType throws NullPointerException here.
        this.channelType = channelType.value();
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getLocalUUID() {
        return localUUID;
    }

    public String getServerUUID() {
        return serverUUID;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public void setSenderServerId(int senderServerId) {
        this.senderServerId = senderServerId;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public long getSendLocalTime() {
        return sendLocalTime;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getContent() {
        return content;
    }

    public int getGameType() {
        return gameType;
    }

    public String getGameExtra() {
        return gameExtra;
    }

    public void setGameExtra(String gameExtra) {
        this.gameExtra = gameExtra;
    }

    public MessageInfoExtra getAppExtra() {
        return appExtra;
    }

    public void setAppExtra(MessageInfoExtra appExtra) {
        this.appExtra = appExtra;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getFileMd5() {
        return fileMd5;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isClicked() {
        // Stored as a 0/1 int to match the isClicked column.
        return isClicked == 1;
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked ? 1 : 0;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setNeedTranslate(int needTranslate) {
        this.needTranslate = needTranslate;
    }

    public boolean isSendToAll() {
        return sendToAll;
    }

    public void setSendToAll(boolean sendToAll) {
        this.sendToAll = sendToAll;
    }

    public void setAtUserIds(List<String> atUserIds) {
        this.atUserIds = atUserIds;
    }

    public void setReplyMessage(MessageInfo replyMessage) {
        this.replyMessage = replyMessage;
    }

    public long getCurrentPicUploadProgress() {
        return currentPicUploadProgress;
    }

    public void setCurrentPicUploadProgress(long progress) {
        this.currentPicUploadProgress = progress;
    }

    public FileTransferListener getUploadListener() {
        return uploadListener;
    }

    public void setPictureUploadListener(FileTransferListener listener) {
        this.uploadListener = listener;
    }

    @Override
    public String toString() {
        return "MessageInfo{" + channelType + "/" + channelId + " " + senderUserId + ": " + content
                + ", local=" + localUUID + ", server=" + serverUUID + ", time=" + serverTime + ", status=" + status + "}";
    }
}
