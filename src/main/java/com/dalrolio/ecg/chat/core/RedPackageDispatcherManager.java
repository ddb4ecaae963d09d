/*
 * Keeps one shared list of channel listeners and hands each red-package message to every listener,
 * in the order they were added.
 */
package com.dalrolio.ecg.chat.core;

import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.model.MessageInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 收到红包消息时通知关心红包的界面
 */
public class RedPackageDispatcherManager {
    private static final RedPackageDispatcherManager INSTANCE = new RedPackageDispatcherManager();
    /**
     * Copy-on-write, so the notify loop works on a snapshot: a listener that adds or removes
     * listeners inside receiveMessage does not disturb the current pass.
     */
    private final List<ChannelListener> listeners = new CopyOnWriteArrayList<>();

    public static RedPackageDispatcherManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ChannelListener listener) {
        // The contains check stops a second add of the same listener, which would otherwise make
        // it receive every message twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    public void notifyListenerReceiveMessage(MessageInfo messageInfo) {
        // With no listeners registered the message is dropped without error; a listener that
        // throws stops delivery to the ones after it.
        for (ChannelListener listener : listeners) {
            listener.receiveMessage(messageInfo);
        }
    }
}
