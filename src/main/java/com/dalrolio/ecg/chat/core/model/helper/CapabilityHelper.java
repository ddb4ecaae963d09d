/*
 * Answers whether a channel type may send images, red envelopes or lucky cards by looking up the
 * given string in the matching list of the current chat config.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;

/**
 * 频道能做什么：按聊天配置里允许发图片、红包、幸运卡的频道类型
 */
public class CapabilityHelper {

    private static ChatConfig config() {
        return ChatApiManager.getInstance().getConfigManager().getConfig();
    }

    public static boolean isSendImageEnable(String channelType) {
        // The config is fetched again on each call, so changes take effect at once. A missing list
        // means the feature is off, and the string must equal a list entry exactly.
        return config().getSendImageChannels() != null && config().getSendImageChannels().contains(channelType);
    }

    public static boolean isSendRedEnvelope(String channelType) {
        return config().getRedEnvelopeChannels() != null && config().getRedEnvelopeChannels().contains(channelType);
    }

    public static boolean isSendLuckyCard(String channelType) {
        return config().getLuckyCardChannels() != null && config().getLuckyCardChannels().contains(channelType);
    }
}
