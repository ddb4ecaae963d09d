/*
 * Wraps one shared Gson instance so that parsing never throws: null input or any parse error gives
 * null, while serialising is passed straight to Gson.
 */
package com.dalrolio.chat.common.helper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * Gson 解析，解析失败时返回 null
 */
public class JSONHelper {
    /**
     * A single Gson instance is shared by all callers, since Gson holds no per-call state.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Null means either missing input or malformed JSON; callers can't tell the two apart.
     */
    public static <T> T fromJson(JsonElement json, Class<T> clazz) {
        try {
            return json == null ? null : GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Type type) {
        try {
            return json == null ? null : GSON.<T>fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * ChatSDKApiImpl relies on this overload to turn bad extra text into a null MessageInfoExtra.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return json == null ? null : GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Not wrapped: Gson errors reach the caller, and a null object gives the text "null".
     */
    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
