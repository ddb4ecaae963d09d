/*
 * Gathers diagnostic text for crash reports. A singleton accumulates load-error and SDK-event bit
 * flags that getLoadMsg renders, and ErrorLogReport embeds that text in each report. Static
 * builders record timestamped registration marks across account switches, returned together by
 * getNormalRegMsg.
 */
package com.weldeno.moduel.crash;

import android.text.TextUtils;

import com.weldeno.utils.DeviceUtil;

/**
 * 埋点
 */

public class BuryHelper {

    private static final String TAG = "BuryHelper";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile BuryHelper instance;

    private static StringBuilder firstStringBuilder;
    private static StringBuilder lastStringBuilder;
    private static StringBuilder currentStringBuilder;

    private int loadError;
    private int sdkEvent;

    public static BuryHelper getInstance() {
        if (instance == null) {
            synchronized (BuryHelper.class) {
                if (instance == null) {
                    instance = new BuryHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Flags are OR-ed, so they accumulate: setLoadError(1) then setLoadError(4) leaves 5, and
     * getLoadMsg then gives "loadError:5&".
     */
    public void setLoadError(int error) {
        loadError = loadError | error;
    }

    public void setSdkEvent(int event) {
        sdkEvent = sdkEvent | event;
    }

    public String getLoadMsg() {
        StringBuilder sb = new StringBuilder();
        if (loadError != 0) {
            sb.append("loadError:").append(loadError).append("&");
        }
        if (sdkEvent != 0) {
            sb.append("sdkEvent:").append(sdkEvent).append("&");
        }
        return sb.toString();
    }

    /**
     * Resets only loadError; sdkEvent keeps its bits.
     */
    public void clear() {
        loadError = 0;
    }

    public static String getStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] arr = Thread.currentThread().getStackTrace();
        if (arr == null) {
            return null;
        }
        for (StackTraceElement e : arr) {
            String cls = e.getClassName();
            if (TextUtils.isEmpty(cls)) {
                continue;
            }
            // Drops runtime and framework frames, including the VM and Thread.getStackTrace
            // entries at the top, so the first kept frame is this method itself.
            if (cls.startsWith("dalvik") || cls.startsWith("java") ||
                    cls.startsWith("android") || cls.startsWith("com.android")) {
                continue;
            }
            // The line number follows the method name with no separator, as in "com.a.B.run42".
            sb.append("\n").append(e.getClassName()).append(".").append(e.getMethodName()).append(e.getLineNumber());
        }
        sb.append("\n").append("traceTime:").append(DeviceUtil.formatTime(System.currentTimeMillis()));
        return sb.toString();
    }

    /**
     * 记录正常注册流程的标识及时间
     */
    public static void setNormalRegState(String mark) {
        // The first mark creates the builder; later marks go on new lines as mark:time.
        if (currentStringBuilder == null) {
            currentStringBuilder = new StringBuilder();
        } else {
            currentStringBuilder.append("\n");
        }

        currentStringBuilder.append(mark).append(":").append(DeviceUtil.formatTime(System.currentTimeMillis()));
    }

    public static String getNormalRegMsg() {
        String msg = "";
        if (firstStringBuilder != null && firstStringBuilder.length() > 0) {
            msg = msg + "\n" + firstStringBuilder.toString();
        }
        if (lastStringBuilder != null && lastStringBuilder.length() > 0) {
            msg = msg + "\n" + lastStringBuilder.toString();
        }
        if (currentStringBuilder != null && currentStringBuilder.length() > 0) {
            msg = msg + "\n" + currentStringBuilder.toString();
        }
        return msg;
    }

    /**
     * Rotation: after sequences A, B and C each end with this call, first holds A, last holds C
     * and current is empty, so B is dropped. The earliest and latest finished sequences stay until
     * clearSb.
     */
    public static void onSwitchFinish() {
        if (lastStringBuilder != null) {
            if (firstStringBuilder == null) {
                firstStringBuilder = lastStringBuilder;
            }
            lastStringBuilder = null;
        }
        lastStringBuilder = currentStringBuilder;
        currentStringBuilder = null;
    }

    public static void clearSb() {
        firstStringBuilder = null;
        lastStringBuilder = null;
        currentStringBuilder = null;
    }

}
