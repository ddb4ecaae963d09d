/*
 * Carries org.json JSONObject fields through Gson. Writing re-parses the object's toString text
 * into a Gson tree and emits that tree into the writer. Reading accepts a JSON object, or a string
 * that holds JSON object text, and returns null for JSON null, for any other kind of value, and
 * for text that does not parse.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONObject;

import java.io.IOException;

/**
 * org.json.JSONObject 字段：对象原样解析，字符串按 JSON 文本解析，其它为 null
 */
public class JSONObjectTypeAdapter extends TypeAdapter<JSONObject> {
    /**
     * Used only to serialize the parsed tree into the writer.
     */
    private final Gson gson;

    public JSONObjectTypeAdapter(Gson gson) {
        this.gson = gson;
    }

    @Override
    public void write(JsonWriter out, JSONObject value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            gson.toJson(JsonParser.parseString(value.toString()), out);
        }
    }

    @Override
    public JSONObject read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The whole value is parsed first, so it is consumed even when it is then rejected, and
        // the reader ends up positioned after it.
        JsonElement element = JsonParser.parseReader(in);
        try {
            if (element.isJsonObject()) {
                return new JSONObject(element.toString());
            }
            if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                // For example, the string value {"a":1} becomes an object with a = 1, while a
                // plain string such as "abc" throws and gives null.
                return new JSONObject(element.getAsString());
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }
}
