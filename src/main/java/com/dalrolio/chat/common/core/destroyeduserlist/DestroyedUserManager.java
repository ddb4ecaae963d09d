/*
 * Caches the ids of destroyed users received from the server and passes each received batch to
 * registered listeners. The cache only grows; reads get a copy taken under the same lock used for
 * writes.
 */
package com.dalrolio.chat.common.core.destroyeduserlist;

import com.dalrolio.chat.common.core.destroyeduserlist.listener.DestroyedUserListListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 已注销用户列表：服务端下发后缓存，并通知监听者
 */
public class DestroyedUserManager {
    private static final DestroyedUserManager INSTANCE = new DestroyedUserManager();
    /**
     * Insertion order is kept and repeated ids are stored once.
     */
    private final Set<String> cache = new LinkedHashSet<>();
    /**
     * Iteration works on a snapshot, so a listener added during notification doesn't disturb the
     * loop.
     */
    private final List<DestroyedUserListListener> listeners = new CopyOnWriteArrayList<>();

    public static DestroyedUserManager getInstance() {
        return INSTANCE;
    }

    public void addListener(DestroyedUserListListener listener) {
        // Null and already-registered listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listeners get the batch exactly as received, including ids that were already cached.
     */
    public void onReceived(List<String> userIds) {
        synchronized (cache) {
            cache.addAll(userIds);
        }
        for (DestroyedUserListListener listener : listeners) {
            listener.onDestroyedUserListReceived(userIds);
        }
    }

    /**
     * Returns a copy, so callers can't change the cache and later arrivals don't show up in it.
     */
    public Collection<String> getAllDestroyedUserListCache() {
        synchronized (cache) {
            return new ArrayList<>(cache);
        }
    }
}
