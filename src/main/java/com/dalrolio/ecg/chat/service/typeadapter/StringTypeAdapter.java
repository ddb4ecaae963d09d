/*
 * Reads any JSON value as a String. Booleans become "true" or "false", numbers keep their written
 * text, objects and arrays become compact JSON text, and null or an empty string gives null.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松解析字符串（数字、布尔值转成文本）：null、空串或无法解析时为 null
 */
public class StringTypeAdapter extends TypeAdapter<String> {
    @Override
    public void write(JsonWriter out, String value) throws IOException {
        out.value(value);
    }

    @Override
    public String read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        if (token == JsonToken.BOOLEAN) {
            return String.valueOf(in.nextBoolean());
        }
        if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
            // The whole nested value is consumed, so an input of {"a": 1} is returned as {"a":1}.
            return com.google.gson.JsonParser.parseReader(in).toString();
        }
        String value = in.nextString();
        // Only an exactly empty string maps to null; whitespace-only text is kept as it is.
        return value.isEmpty() ? null : value;
    }
}
