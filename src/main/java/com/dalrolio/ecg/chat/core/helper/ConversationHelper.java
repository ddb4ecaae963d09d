/*
 * Looks up a channel's conversation by turning the channel type into its int value and asking
 * ChannelInfoWrapper for that channel's info. channelType must be non-null, since value() is
 * called on it.
 */
package com.dalrolio.ecg.chat.core.helper;

import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

public class ConversationHelper {

    /**
     * 频道对应的会话，频道不存在时返回 null
     */
    public static IConversation queryConversation(String channelId, ChannelType channelType) {
        return ChannelInfoWrapper.getChannelInfo(channelType.value(), channelId);
    }
}
