/*
 * Signed history request that carries one lastTime point.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

/**
 * 拉取 lastTime 之后全部历史消息的参数
 */
public class HistoryParam extends BaseUserInfo {
    private final long lastTime;

    public HistoryParam(String appId, String userId, long lastTime) {
        super(appId, userId);
        this.lastTime = lastTime;
    }

    public long getLastTime() {
        return lastTime;
    }
}
