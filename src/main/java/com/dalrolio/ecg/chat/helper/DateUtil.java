/*
 * Formats a millisecond timestamp to the minute in the default locale and time zone, building a
 * new formatter on each call.
 */
package com.dalrolio.ecg.chat.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间转成 "yyyy-MM-dd HH:mm"
     */
    public static String getTime(long timeMs) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMs));
    }
}
