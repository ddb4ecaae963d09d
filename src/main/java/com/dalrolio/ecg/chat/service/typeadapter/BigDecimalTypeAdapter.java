/*
 * Gson adapter that reads numbers, numeric strings and booleans as BigDecimal, and writes values
 * back as plain JSON numbers.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 宽松解析十进制数：null、空串或无法解析时为 null
 */
public class BigDecimalTypeAdapter extends TypeAdapter<BigDecimal> {
    @Override
    public void write(JsonWriter out, BigDecimal value) throws IOException {
        // A null value is written as JSON null.
        out.value(value);
    }

    @Override
    public BigDecimal read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A boolean becomes 1 or 0. nextString reads both number and string tokens as text, while
        // an object or array token makes it throw.
        String text = token == JsonToken.BOOLEAN ? (in.nextBoolean() ? "1" : "0") : in.nextString();
        try {
            // trim lets " 3.50 " parse to 3.50; an empty or non-numeric string throws and gives
            // null.
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
