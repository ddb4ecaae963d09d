/*
 * Device-number generation, phone ID lookup and permission checks. getDeviceNo returns a new value
 * on every call because it mixes in a random UUID, so a caller that needs a stable number has to
 * store the first result.
 */
package com.weldeno.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备号与权限检查
 */
public class HostDeviceUtil {

    /**
     * 生成新的设备号：ANDROID_ID加随机UUID的MD5（大写）
     */
    public static String getDeviceNo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The upper-cased hex digest is 32 characters of 0-9 and A-F; a null ANDROID_ID still
        // hashes, as the text null.
        return CryptionUtil.encodeMd5(androidId + UUID.randomUUID()).toUpperCase();
    }

    /**
     * 没有电话权限或系统不允许读取时返回""
     */
    public static String getIMEI(Context context) {
        // Checking first means a missing permission returns "" without raising an exception.
        if (!hasPhonePermission(context)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean hasPhonePermission(Context context) {
        // Runtime permission check; Context.checkSelfPermission needs API 23.
        return context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasSdcardWritePermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static String formatTime(long time) {
        return DeviceUtil.formatTime(time);
    }
}
