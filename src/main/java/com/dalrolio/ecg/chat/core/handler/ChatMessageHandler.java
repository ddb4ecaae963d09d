/*
 * Implementations get both the parsed JsonObject and the raw response string, so each can use
 * whichever form it needs.
 */
package com.dalrolio.ecg.chat.core.handler;

import com.google.gson.JsonObject;

/**
 * 处理一类服务器推送（action 为推送的命令名）
 */
public interface ChatMessageHandler {
    void handlerMessage(String action, JsonObject jsonObject, String response);
}
