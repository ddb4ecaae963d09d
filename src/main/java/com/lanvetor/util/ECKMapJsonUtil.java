/*
 * Converts a JSONObject tree into plain Java collections, recursing through nested objects and
 * arrays.
 */
package com.lanvetor.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSONObject 转成 Map：嵌套对象为 HashMap，数组为 ArrayList，JSON null 为 null
 */
public class ECKMapJsonUtil {

    public static Map<String, Object> mapForJsonObject(JSONObject jsonObject) throws JSONException {
        // A null object gives null rather than an empty map.
        if (jsonObject == null) {
            return null;
        }
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, convert(jsonObject.get(key)));
        }
        return map;
    }

    /**
     * {"a":[1,{"b":null}]} becomes {a=[1,{b=null}]}; strings, numbers and booleans pass through as
     * the JSON library returned them.
     */
    private static Object convert(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return mapForJsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        }
        // JSONObject.NULL is turned into Java null, so the map keeps the key with a null value.
        return value == JSONObject.NULL ? null : value;
    }
}
