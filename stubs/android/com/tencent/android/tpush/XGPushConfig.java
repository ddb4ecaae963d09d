package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for Tencent push (TPNS) settings: only the debug switch, which turns on logging. */
public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
