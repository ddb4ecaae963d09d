/*
 * Reads a JSON value as a Long leniently: null gives 0L, true and false give 1L and 0L, and
 * numbers or numeric strings go through BigDecimal, so decimal and exponent forms are accepted.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * 宽松解析长整数：null、空串或无法解析时为 0L
 */
public class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public void write(JsonWriter out, Long value) throws IOException {
        out.value(value);
    }

    @Override
    public Long read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        }
        String text = token == JsonToken.BOOLEAN ? (in.nextBoolean() ? "1" : "0") : in.nextString();
        try {
            // longValue drops the fraction, so "12.7" gives 12 and "-0.5" gives 0; a blank string
            // is empty after trim, throws, and yields 0L.
            return new BigDecimal(text.trim()).longValue();
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
