package com.dalrolio.ecg.chat.service.model;

/**
 * 一个房间的历史请求：lastTime 之后的消息，order 为 "desc" 时从新到旧
 */
public class SingleHistoryMsgRequestParam {
    private final int channelType;
    private final String channelId;
    private final long lastTime;
    /**
     * Left null unless setOrder is called; Gson skips null fields by default, so the field is then
     * absent from the JSON.
     */
    private String order;

    public SingleHistoryMsgRequestParam(int channelType, String channelId, long lastTime) {
        this.channelType = channelType;
        this.channelId = channelId;
        this.lastTime = lastTime;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
