package com.dalrolio.ecg.chat.core.model;

/**
 * 好友（消息的发送者）
 */
public interface IFriend {
}
