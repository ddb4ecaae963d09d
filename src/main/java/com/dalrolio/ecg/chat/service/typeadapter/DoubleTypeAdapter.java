/*
 * Gson adapter that reads numbers, numeric strings and booleans as Double, using 0 in place of
 * null or unparseable input.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * 宽松解析浮点数：null、空串或无法解析时为 0d
 */
public class DoubleTypeAdapter extends TypeAdapter<Double> {
    @Override
    public void write(JsonWriter out, Double value) throws IOException {
        out.value(value);
    }

    @Override
    public Double read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            // JSON null reads as 0.0, so a Double field is never null after reading.
            return 0d;
        }
        // A boolean becomes 1 or 0 before parsing, so true reads as 1.0.
        String text = token == JsonToken.BOOLEAN ? (in.nextBoolean() ? "1" : "0") : in.nextString();
        try {
            // e.g. " 1e3 " parses to 1000.0, while "" or "abc" throws and falls back to 0.0.
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
