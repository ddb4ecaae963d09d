/*
 * Converts between JSON and plain Java values for untyped Object fields. Reading recurses through
 * the stream: objects become HashMap, arrays become ArrayList, and numbers are narrowed to
 * Integer, Long or Double by their written form. Writing walks maps, lists, numbers and booleans
 * recursively and writes anything else as its String.valueOf text, so such objects come back only
 * as strings.
 */
package com.dalrolio.ecg.chat.service.typeadapter;

import com.google.gson.TypeAdapter;
import com.google.gson.internal.LazilyParsedNumber;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Map<String, Object>：嵌套对象为 HashMap，数组为 ArrayList，整数为 Integer（超出范围为 Long），小数为 Double
 */
public class MapTypeAdapter extends TypeAdapter<Object> {

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value instanceof Map) {
            out.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into strings, so a null key is written under the name "null".
                out.name(String.valueOf(entry.getKey()));
                write(out, entry.getValue());
            }
            out.endObject();
        } else if (value instanceof List) {
            out.beginArray();
            for (Object item : (List<?>) value) {
                write(out, item);
            }
            out.endArray();
        } else if (value instanceof Number) {
            out.value((Number) value);
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else {
            out.value(String.valueOf(value));
        }
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case BEGIN_OBJECT:
                Map<String, Object> map = new HashMap<>();
                in.beginObject();
                while (in.hasNext()) {
                    // A name that appears twice keeps its last value, since HashMap.put replaces
                    // the earlier one.
                    map.put(in.nextName(), read(in));
                }
                in.endObject();
                return map;
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                in.beginArray();
                while (in.hasNext()) {
                    list.add(read(in));
                }
                in.endArray();
                return list;
            case NUMBER:
                // The number is kept as the text it was written in, so that form alone decides the
                // result type.
                String text = new LazilyParsedNumber(in.nextString()).toString();
                // A decimal point or an exponent means Double, so "1.0" and "2e3" both become
                // Double even though they are whole.
                if (text.contains(".") || text.contains("e") || text.contains("E")) {
                    return Double.parseDouble(text);
                }
                long number = Long.parseLong(text);
                // The int cast only round-trips within int range: 5 stays Integer 5, while
                // 3000000000 casts to a different int and is therefore kept as a Long.
                return number == (int) number ? Integer.valueOf((int) number) : Long.valueOf(number);
            case BOOLEAN:
                return in.nextBoolean();
            case NULL:
                in.nextNull();
                return null;
            default:
                // String tokens reach this branch and are returned as their text.
                return in.nextString();
        }
    }
}
