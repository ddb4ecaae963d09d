/*
 * A text view with a highlight band sweeping across its text. On the first size change it builds a
 * three-stop linear gradient: the text colour at both ends and a fixed highlight colour in the
 * centre. onDraw keeps scheduling redraws and shifts that gradient sideways on each one.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class GradientTextView extends TextView {
    private int mViewWidth;
    private int mViewHeight;
    private int mTranslate;
    private Matrix mGradientMatrix;
    private Paint mPaint;
    private LinearGradient mLinearGradient;
    private boolean gradientStart;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GradientTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is created only once, from the first non-zero measured width; later resizes
        // keep the old gradient.
        if (mViewWidth == 0) {
            mViewHeight = getMeasuredHeight();
            mViewWidth = getMeasuredWidth();
            if (mViewWidth > 0) {
                mPaint = getPaint();

                mLinearGradient = new LinearGradient(0, 0, mViewWidth / 3, mViewHeight / 3,
                        new int[]{getCurrentTextColor(), 0xFFFF7B19, getCurrentTextColor()},
                        new float[]{0.1f, 0.5f, 0.9f},
                        Shader.TileMode.CLAMP);

                mGradientMatrix = new Matrix();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The first draw attaches the shader and waits one second. Each later draw moves the
        // gradient and schedules the next frame 100 ms on, so the view redraws about ten times a
        // second for as long as it is drawn.
        if (!gradientStart) {
            gradientStart = true;
            postInvalidateDelayed(1000);
            mPaint.setShader(mLinearGradient);
        } else {
            perform();
            postInvalidateDelayed(100);
        }
    }

    private void perform() {
        if (mGradientMatrix != null) {
            // The offset grows by a tenth of the width per frame and wraps to minus the width once
            // it passes 1.5 widths. For width 300 it steps 30, 60, up to 480, then resets to -300.
            mTranslate += mViewWidth / 10;
            if (mTranslate > 1.5 * mViewWidth) {
                mTranslate = -mViewWidth;
            }
            mGradientMatrix.setTranslate(mTranslate, 0);
            mLinearGradient.setLocalMatrix(mGradientMatrix);
        }
    }
}
