/*
 * Stores boolean flags in a private preferences file named chat_sdk_sp.
 */
package com.dalrolio.ecg.chat.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.chat.common.core.ChatCommonManager;

/**
 * 聊天 SDK 的本地开关存储
 */
public class SPUtil {

    /**
     * The context must already be set, or the call on it throws.
     */
    private static SharedPreferences sp() {
        return ChatCommonManager.getInstance().getContext().getSharedPreferences("chat_sdk_sp", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        // Returns false when there is no context or when the key is unset.
        return ChatCommonManager.getInstance().getContext() != null && sp().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        // apply() writes asynchronously, and the context must be set.
        sp().edit().putBoolean(key, value).apply();
    }
}
