/*
 * Models one tracking event and serializes it as JSON object text ending in a comma, so
 * listToString can run events together and getPostArrString can turn the joined text into a JSON
 * array for posting. tl comes from TimeLine.get() when the object is built and tt from the wall
 * clock, and both are divided by 1000 when written out.
 */
package com.weldeno.moduel.bury;

import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * 埋点事件
 */
public class Event {
    /**
     * Field initializer, so it runs for every constructor, including the empty one.
     */
    public long tl = TimeLine.get();

    public long tt;

    public long ct;

    // 事件码
    public int sp;

    // 网络类型
    public String network;

    // 额外信息 可为空
    private String extra;

    /**
     * Leaves tt and ct at 0 and network null, which String.format writes as the text "null" in
     * bnw.
     */
    public Event() {

    }

    public Event(int eventCode) {
        tt = System.currentTimeMillis();
        sp = eventCode;
        ct = 0;
        network = getNetwork();
    }

    public Event(int eventCode, String extra) {
        tt = System.currentTimeMillis();
        sp = eventCode;
        ct = 0;
        network = getNetwork();
        this.extra = extra;
    }

    /**
     * Always empty here. It is protected and called from both event constructors, so a subclass
     * override is what supplies bnw.
     */
    protected String getNetwork() {
        return "";
    }

    // {"sp":9010,"tl":1500456069,"tt":1500456069,"ct":0,"bnw":"WIFI"},
    @Override
    public String toString() {
        // Example: sp 9010, tl and tt 1500456069000, network WIFI give the sample line above. The
        // extra key is added only when extra is non-empty.
        if (TextUtils.isEmpty(extra)) {
            return String.format(Locale.US, "{" +
                            "\"sp\":%d," +
                            "\"tl\":%d," +
                            "\"tt\":%d," +
                            "\"ct\":%d," +
                            "\"bnw\":\"%s\"},",
                    sp, tl / 1000, tt / 1000, ct, network);
        } else {
            return String.format(Locale.US, "{" +
                            "\"sp\":%d," +
                            "\"tl\":%d," +
                            "\"tt\":%d," +
                            "\"ct\":%d," +
                            "\"bnw\":\"%s\"," +
                            "\"extra\":\"%s\"},",
                    sp, tl / 1000, tt / 1000, ct, network, extra);
        }
    }

    /**
     * Returns null, not an empty string, for a null or empty list. Otherwise the events' texts are
     * joined with nothing between them, each ending in its own comma.
     */
    public static String listToString(List<Event> list) {
        if (list == null || list.size() == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            Event e = list.get(i);
            sb.append(e.toString());
        }
        return sb.toString();
    }

    public static String getPostArrString(String allEventString) {
        try {
            if (allEventString == null) {
                return null;
            }
            // Too short to hold an object plus its comma; for example "{}," is rejected.
            if (allEventString.length() < 4) {
                return null;
            }
            // 获取最后一个字符
            String finalCharStr = String.valueOf(allEventString.charAt(allEventString.length() - 1));
            // Example: "{a},{b}," becomes "[{a},{b}]". Input that does not end in a comma gives
            // null.
            if (",".equals(finalCharStr)) {
                String allEventString2 = allEventString.substring(0, allEventString.length() - 1);
                return "[" + allEventString2 + "]";
            } else {
                return null;
            }
        } catch (Exception e) {
        }
        return null;
    }

}
