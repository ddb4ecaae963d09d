/*
 * Reads a user's visibility overrides from per-user SharedPreferences files, one file for game
 * types and one for channels, as string-to-string maps.
 */
package com.dalrolio.chat.common.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户在本地改过的可见性配置：key 为游戏类型或频道类型，value "1" 表示隐藏
 */
public class LocalConfig {

    /**
     * The file name is prefix plus userId, so each user has separate files.
     */
    public static Map<String, String> getGameTypeVisibilityConfig(Context context, String userId) {
        return read(context, "gameTypeVisibility_" + userId);
    }

    public static Map<String, String> getChannelVisibilityConfig(Context context, String userId) {
        return read(context, "channelVisibility_" + userId);
    }

    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * No context gives an empty map. Each stored value is turned into a string, so a stored int 1
     * reads as "1" and a boolean true reads as "true".
     */
    private static Map<String, String> read(Context context, String name) {
        Map<String, String> map = new HashMap<>();
        if (context == null) {
            return map;
        }
        for (Map.Entry<String, ?> entry : sp(context, name).getAll().entrySet()) {
            map.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return map;
    }
}
