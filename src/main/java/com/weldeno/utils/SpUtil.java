/*
 * Static getters and setters over one private SharedPreferences file named by SP_NAME. Each call
 * fetches the preferences from the given context, so callers need no setup or shared instance.
 * Every getter returns the caller's default when the key is absent, and every setter or remove
 * applies its single change on its own.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK的SharedPreferences读写
 */
public class SpUtil {
    private static final String SP_NAME = "weldeno_sdk";

    /**
     * MODE_PRIVATE keeps the file readable only by this app's uid.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return sp(context).getLong(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return sp(context).getFloat(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after a put already sees the new value.
        sp(context).edit().putInt(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        sp(context).edit().putFloat(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that was never stored changes nothing.
     */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
