/*
 * Gson target for a history response: the channel list and the sender profiles keyed by user id.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * 历史消息：各频道的消息，以及消息发送者的资料（按用户 id）
 */
public class HistoryMessageResponse {
    private List<HistoryChannel> channelMessageList;
    /**
     * Either field is null when the response omits it.
     */
    private Map<String, UserInfo> userInfoList;

    public List<HistoryChannel> getChannelMessageList() {
        return channelMessageList;
    }

    public Map<String, UserInfo> getUserInfoList() {
        return userInfoList;
    }
}
