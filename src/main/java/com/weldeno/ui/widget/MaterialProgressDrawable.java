/*
 * Circular progress spinner drawable that redraws through the given parent view and reports a
 * fixed size set by the caller. setSizeParameters stores the intrinsic width and height, sets the
 * stroke, and turns the outer radius into the centre radius passed to the base class.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Material风格的转圈loading，基于androidx的CircularProgressDrawable
 */
public class MaterialProgressDrawable extends CircularProgressDrawable {
    /**
     * -1 until setSizeParameters runs; to layouts, -1 means the drawable has no intrinsic size.
     */
    private int width = -1;
    private int height = -1;

    public MaterialProgressDrawable(Context context, View parent) {
        super(context);
        setCallback(parent);
    }

    /**
     * @param width        宽(px)
     * @param height       高(px)
     * @param centerRadius 圆环外半径(px)
     * @param strokeWidth  圆环宽度(px)
     */
    public void setSizeParameters(int width, int height, int centerRadius, int strokeWidth) {
        this.width = width;
        this.height = height;
        setStrokeWidth(strokeWidth);
        // The caller passes the outer radius; subtracting the stroke width, e.g. 20 - 4 = 16,
        // gives the value used as the ring's centre radius.
        setCenterRadius(centerRadius - strokeWidth);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
