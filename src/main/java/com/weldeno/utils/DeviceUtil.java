/*
 * Mixed device and app helpers: calendar-day comparison, random account names and passwords drawn
 * from one SecureRandom, keyboard hiding, time formatting, app label and target SDK lookup, a
 * per-install ID kept in preferences, and a timestamp in seconds. The methods share only the
 * random source and the preference key. getInstallID reads before it writes, so every later call
 * returns the value it stored first.
 */
package com.weldeno.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

/**
 * 设备、应用信息工具
 */
public class DeviceUtil {
    private static final String KEY_INSTALL_ID = "install_id";
    private static final String PWD_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Random random = new SecureRandom();

    /**
     * Compares in the default time zone. Same day means same year and same day-of-year, so 23:59
     * and 00:01 on the next day differ even though they are two minutes apart.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    public static SimData getSimData(Context context) {
        return new SimData(context);
    }

    /**
     * 随机用户名：ch加8位数字
     */
    public static String getRandomUserName() {
        StringBuilder sb = new StringBuilder("ch");
        for (int i = 0; i < 8; i++) {
            // Each digit is 0 to 9, giving 10^8 possible names, e.g. ch04718293.
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * 随机密码：8位字母数字
     */
    public static String getRandowPwd() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // Eight picks from 56 characters give about 9.7 × 10^13 combinations.
            sb.append(PWD_CHARS.charAt(random.nextInt(PWD_CHARS.length())));
        }
        return sb.toString();
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without a view, because the window token comes from that view.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String formatTime(long time) {
        // A new SimpleDateFormat per call avoids sharing one, since it is not thread-safe; the
        // output uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    /**
     * 安装标识：首次调用时生成并保存，卸载后重新生成
     */
    public static String getInstallID(Context context) {
        // An empty stored value marks the first call; the UUID generated then is saved so that
        // later calls return it.
        String id = SpUtil.getString(context, KEY_INSTALL_ID, "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            SpUtil.putString(context, KEY_INSTALL_ID, id);
        }
        return id;
    }

    public static int getTargetSdkVersion(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    public static String getUnixTimestamp() {
        // Integer division drops the milliseconds, e.g. 1999 ms gives "1".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
