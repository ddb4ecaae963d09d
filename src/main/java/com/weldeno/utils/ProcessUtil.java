/*
 * Tells whether the calling process is the app's main process: it finds this process's pid among
 * the running app processes and compares that entry's name with the package name.
 */
package com.weldeno.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * 进程判断
 */
public class ProcessUtil {

    /**
     * 当前进程名与包名相同即为主(UI)进程
     */
    public static boolean isUIProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        // A missing ActivityManager, a null process list, or no entry with this pid all give
        // false.
        if (list != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }
}
