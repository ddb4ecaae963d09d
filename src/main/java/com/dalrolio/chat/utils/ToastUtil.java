/*
 * Shows short centered toasts from any thread by posting the work to the main looper.
 */
package com.dalrolio.chat.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.dalrolio.chat.common.core.ChatCommonManager;

public class ToastUtil {

    /**
     * 屏幕中间显示短提示，可在任意线程调用
     */
    public static void showShortToastCenter(final String msg) {
        // Returns early, posting nothing, for null or empty text or while the common manager has
        // no context.
        if (TextUtils.isEmpty(msg) || ChatCommonManager.getInstance().getContext() == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The context is read again here, on the main thread, when the posted task runs.
                Toast toast = Toast.makeText(ChatCommonManager.getInstance().getContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
}
