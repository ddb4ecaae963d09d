package com.weldeno.moduel.floatball.view;

import android.view.View;

/**
 * Click on the ball (or, for balls that handle clicks themselves, on the view hit inside it).
 */
public abstract class FloatBallClickListener implements View.OnClickListener {

    public abstract void onFloatBallClick(View view);

    @Override
    public void onClick(View v) {
        onFloatBallClick(v);
    }
}
