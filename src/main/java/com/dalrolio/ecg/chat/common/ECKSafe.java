/*
 * Reads values from loosely typed server maps, returning 0 or null instead of throwing.
 */
package com.dalrolio.ecg.chat.common;

import java.util.Map;

/**
 * 从服务器下发的 Map 里安全取值：缺少或类型不符时返回 0 / null
 */
public class ECKSafe {

    public static long longForMapKey(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        // Numbers are truncated, so 3.7 gives 3. Other values are parsed as text, so "12" gives 12
        // while "3.5" or "abc" give 0.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String stringForMapKey(Map map, String key) {
        Object value = map == null ? null : map.get(key);
        // Non-string values are converted to their text form; for example, 5 becomes "5".
        return value == null ? null : String.valueOf(value);
    }
}
