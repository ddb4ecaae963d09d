/*
 * Static holder for the device number; getDeviceNo returns null until setDeviceNo runs.
 */
package com.weldeno.api;

/**
 * 设备号，激活检查后设置，供接入方读取
 */
public class WELDENODeviceNo {
    private static String deviceNo;

    public static void setDeviceNo(String no) {
        deviceNo = no;
    }

    public static String getDeviceNo() {
        return deviceNo;
    }
}
