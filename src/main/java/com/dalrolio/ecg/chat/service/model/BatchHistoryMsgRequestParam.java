/*
 * Signed request carrying several per-room history requests.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.ecg.chat.model.user.BaseUserInfo;

import java.util.List;

/**
 * 按房间批量拉取历史消息的参数
 */
public class BatchHistoryMsgRequestParam extends BaseUserInfo {
    /**
     * Kept as the list passed in, so later changes to that list change this request too.
     */
    private final List<SingleHistoryMsgRequestParam> params;

    public BatchHistoryMsgRequestParam(String appId, String userId, List<SingleHistoryMsgRequestParam> params) {
        super(appId, userId);
        this.params = params;
    }

    public List<SingleHistoryMsgRequestParam> getParams() {
        return params;
    }
}
