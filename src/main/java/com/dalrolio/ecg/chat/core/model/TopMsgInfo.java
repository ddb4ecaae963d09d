/*
 * Read-only wrapper around a single pinned message.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * 频道的置顶消息
 */
public class TopMsgInfo {
    private MessageInfo msg;

    public MessageInfo getMsg() {
        return msg;
    }
}
