/*
 * Installs itself as the process-wide default uncaught-exception handler and remembers the
 * previous one. On a crash it formats the stack trace and posts it through ErrorLogReport, unless
 * DataStorage reports a post within 15000 ms. It blocks until that post returns or about ten
 * seconds pass, then hands the same thread and throwable to the remembered handler.
 */
package com.weldeno.moduel.crash;

import android.content.Context;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.DataStorage;
import com.ipaynow.plugin.log.LogUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private CrashHandler() {
    }

    private static CrashHandler INSTANCE = new CrashHandler();

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private Throwable ex;
    private Thread thread;

    public void init(Context context) {
        // 记录启动时间
        ErrorLogReport.getIntance().appLauch(context);

        // Saved before replacing it, so defaultHandler can still pass the crash on.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    /**
     * Reinstalls this handler if something replaced it. An already remembered handler is kept;
     * only when none was saved does the current one become it.
     */
    public void checkHandler() {
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            if (mDefaultHandler == null) {
                mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public synchronized void uncaughtException(Thread t, Throwable e) {
        if (e != null) {
            // Stored in fields because defaultHandler takes no arguments.
            thread = t;
            ex = e;
            String result = getErrorMsg(e);
            LogUtils.e(TAG, "uncaughtException:" + result);

            Context context = PluginApplication.getContext();
            if (context != null && DataStorage.isPostErrorInInterval(context, 15000)) {
                // 十五秒内已上报过错误，不再上报
                LogUtils.e(TAG, "uncaughtException in interval");
            } else {
                LogUtils.e(TAG, "uncaughtException post");
                post(result);
                LogUtils.e(TAG, "uncaughtException post result:" + postSuccess);
            }

            // Runs whether or not a post was made, so the previous handler sees every non-null
            // crash; with none saved, nothing more happens.
            defaultHandler();
        } else {
            LogUtils.e(TAG, "uncaughtException ex null");

        }
    }

    public void defaultHandler() {
        if (mDefaultHandler != null) {
            // 将接下来的处理交给系统处理
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }


    private volatile boolean postSuccess;

    private void post(final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 同步上报崩溃信息
                ErrorLogReport.getIntance().postErrorEvent(msg);
                // Set only after postErrorEvent returns; if it throws, the wait loop runs to its
                // limit.
                postSuccess = true;
            }
        }).start();

        // i runs from 0 to 101 with a 100 ms sleep before each check, so without success the
        // thread sleeps 102 times, about 10.2 seconds.
        int i = 0;
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (i > 100 || postSuccess) {
                // 最多休眠 10秒
                break;
            }
            ++i;
        }

    }

    private String getErrorMsg(Throwable e) {
        final Writer writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        e.printStackTrace(printWriter);
        // 循环打印cause
        Throwable cause = e.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        // Closing the PrintWriter flushes all the trace text into the writer before it is read.
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return result;
    }


}
