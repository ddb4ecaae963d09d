/*
 * Callback contract for channel message events. The received and sent-success callbacks must be
 * implemented, while the history-finished one does nothing unless overridden.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * 频道消息的监听：收到消息、自己的消息状态变化（发送中、成功、失败）、本地历史加载完成
 */
public interface ChannelListener {
    void receiveMessage(MessageInfo messageInfo);

    void sendMessageSuccess(MessageInfo messageInfo);

    default void loadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMoreMessage) {
    }
}
