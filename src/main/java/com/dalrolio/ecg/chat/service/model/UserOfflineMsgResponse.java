/*
 * Gson target for one page of offline messages, kept as raw maps.
 */
package com.dalrolio.ecg.chat.service.model;

import java.util.List;
import java.util.Map;

/**
 * 离线消息：每条是一个长连接推送（与实时推送同格式），lastTimePoint 是本页最后的时间
 */
public class UserOfflineMsgResponse {
    private List<Map<String, Object>> messages;
    /**
     * A value of 0 means the JSON omitted it.
     */
    private long lastTimePoint;

    public List<Map<String, Object>> getMessages() {
        return messages;
    }

    public long getLastTimePoint() {
        return lastTimePoint;
    }
}
