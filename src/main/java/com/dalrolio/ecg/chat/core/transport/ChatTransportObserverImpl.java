/*
 * A default observer that ignores incoming server data and logs each error, with its code and
 * message, as a warning under the ChatTransport tag.
 */
package com.dalrolio.ecg.chat.core.transport;

import com.dalrolio.chat.log.SDKLog;

import java.util.Map;

public class ChatTransportObserverImpl implements ChatTransportObserver {
    @Override
    public void onReceiveServerData(Map<String, Object> serverData) {
    }

    @Override
    public void onError(int errCode, String errMsg) {
        SDKLog.w("ChatTransport", "error " + errCode + ": " + errMsg);
    }
}
