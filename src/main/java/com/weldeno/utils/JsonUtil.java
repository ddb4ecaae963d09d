/*
 * Reads the user name and user ID strings from a server JSON object; passing null as optString's
 * fallback makes a missing key return null.
 */
package com.weldeno.utils;

import org.json.JSONObject;

/**
 * 取服务器返回的用户字段，没有时返回null
 */
public class JsonUtil {

    public static String getUserName(JSONObject json) {
        return json.optString("username", null);
    }

    public static String getUserid(JSONObject json) {
        return json.optString("userid", null);
    }
}
