/*
 * Reads a JSON value as an Integer leniently: null gives 0, true and false give 1 and 0, and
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
 * 宽松解析整数：null、空串或无法解析时为 0
 */
public class IntegerTypeAdapter extends TypeAdapter<Integer> {
    @Override
    public void write(JsonWriter out, Integer value) throws IOException {
        out.value(value);
    }

    @Override
    public Integer read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return 0;
        }
        String text = token == JsonToken.BOOLEAN ? (in.nextBoolean() ? "1" : "0") : in.nextString();
        try {
            // intValue drops the fraction, so "3.9" gives 3, "-2.7" gives -2 and "1e2" gives 100;
            // empty or non-numeric text throws and yields 0.
            return new BigDecimal(text.trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
