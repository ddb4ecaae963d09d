/*
 * Extra data sent to the game along with a special-message click. It has setters only because Gson
 * reads the fields directly, so renaming a field renames its JSON key.
 */
package com.dalrolio.chat.common.model;

/**
 * 点击特殊消息时随消息一起通知游戏的附加信息
 */
public class ECKClickExtraInfo {
    private int fromServerId;
    private String channelId;
    private int channelType;

    public void setFromServerId(int fromServerId) {
        this.fromServerId = fromServerId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }
}
