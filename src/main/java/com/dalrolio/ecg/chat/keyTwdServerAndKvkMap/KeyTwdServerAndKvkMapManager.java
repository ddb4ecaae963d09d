/*
 * A singleton that returns the server merge map and the KVK id map from the current chat config,
 * read fresh on each call. When the config has no map, a new empty map is returned, so writes to
 * it are lost; otherwise the config's own map object is returned.
 */
package com.dalrolio.ecg.chat.keyTwdServerAndKvkMap;

import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.util.HashMap;

/**
 * 合服表和 KVK 表（来自聊天配置）
 */
public class KeyTwdServerAndKvkMapManager {
    private static final KeyTwdServerAndKvkMapManager INSTANCE = new KeyTwdServerAndKvkMapManager();

    public static KeyTwdServerAndKvkMapManager getInstance() {
        return INSTANCE;
    }

    public HashMap<String, String> getServerMergeMap() {
        HashMap<String, String> map = ChatApiManager.getInstance().getConfigManager().getConfig().getServerMergeMap();
        return map == null ? new HashMap<String, String>() : map;
    }

    public HashMap<String, String> getKvkIdMap() {
        HashMap<String, String> map = ChatApiManager.getInstance().getConfigManager().getConfig().getKvkIdMap();
        return map == null ? new HashMap<String, String>() : map;
    }
}
