/*
 * Immutable record of one tracking event; Dot stores it and logs its toString text.
 */
package com.dalrolio.chat.common.dot;

/**
 * 一条打点数据
 */
public class DotParam {
    public final int type;
    public final String tag;
    public final String message;
    public final Object extra;

    public DotParam(int type, String tag, String message, Object extra) {
        this.type = type;
        this.tag = tag;
        this.message = message;
        this.extra = extra;
    }

    @Override
    public String toString() {
        // Type 2, tag "a", message "b" and a null extra give "2 a: b"; a non-null extra is added
        // after a space.
        return type + " " + tag + ": " + message + (extra == null ? "" : " " + extra);
    }
}
