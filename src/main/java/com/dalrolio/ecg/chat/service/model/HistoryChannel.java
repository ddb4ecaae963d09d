/*
 * Gson target for one channel's history, filled by reflection with no setters. Fields missing from
 * the JSON stay null or 0, so callers must check messages, groupInfo and topMessage for null.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.TopMsgInfo;

import java.util.List;

/**
 * 一个频道的历史消息
 */
public class HistoryChannel {
    private String channelId;
    private int channelType;
    private GroupInfo groupInfo;
    private List<MessageInfo> messages;
    private long readTimePoint;
    private long lastMsgTime;
    private TopMsgInfo topMessage;

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public GroupInfo getGroupInfo() {
        return groupInfo;
    }

    public List<MessageInfo> getMessages() {
        return messages;
    }

    public long getReadTimePoint() {
        return readTimePoint;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public TopMsgInfo getTopMessage() {
        return topMessage;
    }

    @Override
    public String toString() {
        // Logs the message count rather than the messages; a null list prints 0, e.g.
        // "HistoryChannel{1/abc, messages=0}".
        return "HistoryChannel{" + channelType + "/" + channelId + ", messages=" + (messages == null ? 0 : messages.size()) + "}";
    }
}
