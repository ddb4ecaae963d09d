package com.weldeno.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldeno.external.PluginApplication;
import com.weldeno.utils.LogUtil;

public class CHToast {
    public static void show(String msg) {
        show(PluginApplication.getContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * The toast is always built from PluginApplication's context, whatever context is passed. A
     * null or empty message is logged but not shown.
     */
    public static void show(Context context, String msg, int duration) {
        LogUtil.d(CHToast.class.getSimpleName(), msg);
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            Toast.makeText(PluginApplication.getContext(), msg, duration).show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
