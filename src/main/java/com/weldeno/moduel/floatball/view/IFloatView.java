package com.weldeno.moduel.floatball.view;

import android.app.Activity;

/**
 * An overlay ball shown over an activity.
 */
public interface IFloatView {
    void show(Activity activity, int index, FloatPushData floatPushData);

    void changeType(int index, FloatPushData floatPushData);

    void dismiss();

    void wakeUp();

    void setOnFloatBacllClickListener(FloatBallClickListener clickListener);
}
