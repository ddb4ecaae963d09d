/*
 * Immutable recall request naming a message by channel id, int channel type and uuid; its fields
 * are final and have no getters.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * 撤回消息请求（chat.sdkRecallMessage 的载荷）
 */
public class RecallMessage {
    private final String channelId;
    private final int channelType;
    private final String uuid;

    public RecallMessage(String channelId, int channelType, String uuid) {
        this.channelId = channelId;
        this.channelType = channelType;
        this.uuid = uuid;
    }
}
