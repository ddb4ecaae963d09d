/*
 * Resolves text by key at call time from the app context's string resources. It also provides a
 * formatted variant and a game-text alias that use the same lookup.
 */
package com.dalrolio.ecg.chatui.language;

import android.content.Context;
import android.text.TextUtils;

import skin.support.utils.ContextUtil;

/**
 * 多语言文本：key 对应字符串资源 ecg_lang_&lt;key&gt;，没有对应文本时返回 key 本身。
 * 参数按 %1$s、%2$s 的位置代入。
 */
public class LanguageManager {
    private static final LanguageManager sInstance = new LanguageManager();

    public static LanguageManager getInstance() {
        return sInstance;
    }

    public static String getLangKey(String key) {
        // A null or empty key gives an empty string before any resource lookup.
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        Context context = ContextUtil.getAppContext();
        if (context != null) {
            // getIdentifier returns 0 when no such resource exists; e.g. the key "you" looks up
            // ecg_lang_you.
            int id = context.getResources().getIdentifier("ecg_lang_" + key, "string", context.getPackageName());
            if (id != 0) {
                return context.getString(id);
            }
        }
        return key;
    }

    public static String getLangKey(String key, String... args) {
        String text = getLangKey(key);
        try {
            // A bad format pattern falls back to the unformatted text; when the key has no
            // resource, the key itself is used as the pattern.
            return String.format(text, (Object[]) args);
        } catch (Exception e) {
            return text;
        }
    }

    /**
     * 游戏侧文本（职位、称号等），与普通 key 同一张表
     */
    public String getDialogFromGame(String key) {
        return getLangKey(key);
    }
}
