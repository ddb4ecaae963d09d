/*
 * Process-wide singleton that pushes a channel's id into the conversation manager's chat subject
 * when a message arrives, so subscribers can refresh that channel.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;

/**
 * 频道收到新消息后，通知会话列表刷新该频道
 */
public class MessageWrapper {
    private static final MessageWrapper INSTANCE = new MessageWrapper();

    public static MessageWrapper getInstance() {
        return INSTANCE;
    }

    public void onReceive(ChannelInfo channelInfo) {
        // A null channel, or one without an id, emits nothing.
        if (channelInfo != null && channelInfo.getChannelId() != null) {
            ChatApiManager.getInstance().getConversationManager().getChatSubject().onNext(channelInfo.getChannelId());
        }
    }
}
