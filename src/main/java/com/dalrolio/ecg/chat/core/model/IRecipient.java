package com.dalrolio.ecg.chat.core.model;

/**
 * 消息的接收者
 */
public interface IRecipient {
}
