/*
 * Offline message request body written only by Gson; its fields have no getters.
 */
package com.dalrolio.ecg.chat.service.model;

/**
 * 离线消息请求：fromTime 之后的消息，按 order 排序，最多 limit 条
 */
public class RequestUserOfflineMsgs {
    private final String appId;
    private final String userId;
    private final String order;
    private final int limit;
    private final long fromTime;

    public RequestUserOfflineMsgs(String appId, String userId, String order, int limit, long fromTime) {
        this.appId = appId;
        this.userId = userId;
        this.order = order;
        this.limit = limit;
        this.fromTime = fromTime;
    }
}
