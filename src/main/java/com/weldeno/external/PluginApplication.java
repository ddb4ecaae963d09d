/*
 * Process-wide static slot for the host Context; getContext returns null until setContext has run.
 */
package com.weldeno.external;

import android.content.Context;

/**
 * 持有宿主Application的Context，由WeldeNo.attachBaseContext设置
 */
public class PluginApplication {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
