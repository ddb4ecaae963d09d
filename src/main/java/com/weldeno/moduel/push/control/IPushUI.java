/*
 * A push display that is given PushData and shown over an activity; OnDismissListener reports the
 * UI and a state when it goes away.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;

import com.weldeno.moduel.push.data.PushData;

/**
 * 推送的显示界面
 */
public interface IPushUI {

    void setData(PushData data);

    void show(Activity activity);

    void dismiss();

    boolean isShown();

    void setOnDismissListener(OnDismissListener listener);

    int getType();

    interface OnDismissListener {
        void onDismiss(IPushUI ui, int state);
    }
}
