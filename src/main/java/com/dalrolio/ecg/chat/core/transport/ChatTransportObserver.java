/*
 * Receives data from the long connection as a key-value map, or an error code with its message.
 */
package com.dalrolio.ecg.chat.core.transport;

import java.util.Map;

/**
 * 长连接数据的接收者：一次请求的回复，或服务器推送
 */
public interface ChatTransportObserver {
    void onReceiveServerData(Map<String, Object> serverData);

    void onError(int errCode, String errMsg);
}
