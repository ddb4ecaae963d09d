/*
 * Static format checks that reject null before testing a phone pattern or an inclusive length
 * range.
 */
package com.weldeno.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class VerifyFormatUtil {
    /**
     * matches() needs the whole string to fit: 13812345678 passes, while 12812345678 or a 12-digit
     * string fails.
     */
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    /**
     * 11位大陆手机号
     */
    public static boolean isPhoneNum(String str) {
        return str != null && PHONE.matcher(str).matches();
    }

    /**
     * 密码6-16位
     */
    public static boolean verifyPassWord(String pwd) {
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 16;
    }

    /**
     * 用户名5-12位
     */
    public static boolean verifyUserName(String name) {
        return name != null && name.length() >= 5 && name.length() <= 12;
    }
}
