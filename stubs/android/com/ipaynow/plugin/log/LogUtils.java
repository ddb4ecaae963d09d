// Stand-in for the ipaynow payment plugin's logger (com.ipaynow.plugin.log.LogUtils), which no registry serves.
// Only the member the SDK calls: e(tag, msg), written to the Android log.
package com.ipaynow.plugin.log;

import android.util.Log;

public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
