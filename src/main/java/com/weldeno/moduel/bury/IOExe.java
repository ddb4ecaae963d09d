package com.weldeno.moduel.bury;

import com.weldeno.base.ExeOperator;
import com.weldeno.internal.UIHandler;

/**
 * 文件读写在工作线程，回调在UI线程
 */
public class IOExe {

    public static void runOnThread(Runnable runnable) {
        ExeOperator.runOnThread(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        UIHandler.post(runnable);
    }
}
