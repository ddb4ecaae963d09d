/*
 * Gson adapter that reads booleans, numbers and strings as Boolean, never producing null.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松解析布尔值（数字非 0 或 "true" 为真）：null、空串或无法解析时为 false
 */
public class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            // JSON null reads as false, not null, so a Boolean field never comes back null from
            // this adapter.
            return false;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        // Numbers reach here as text too, since nextString accepts number tokens.
        String text = in.nextString().trim();
        if ("true".equalsIgnoreCase(text)) {
            return true;
        }
        try {
            // Any nonzero number is true: "2" and "-1" give true, "0" and "0.0" give false.
            // "false", "" and "abc" fail to parse and give false.
            return Double.parseDouble(text) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
