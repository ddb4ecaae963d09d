/*
 * TextView that draws an outline around its text. When the outline width is positive, onDraw first
 * draws the text in stroke style with the outline color. It then restores fill style and the saved
 * text color and draws the text normally on top. invalidate is suppressed while these temporary
 * changes are made.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带描边的文字：先用描边色画一遍加粗轮廓，再画正常文字
 */
public class OuterStrokeTextView extends TextView {
    private int outlineWidth;
    private int outlineColor;
    /**
     * True only during the outline pass. setTextColor calls invalidate, and suppressing those
     * calls stops the color swaps inside onDraw from scheduling another draw.
     */
    private boolean drawingOutline;

    public OuterStrokeTextView(Context context) {
        super(context);
    }

    public OuterStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutlineWidth(int width) {
        outlineWidth = width;
        invalidate();
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
        invalidate();
    }

    @Override
    public void invalidate() {
        if (!drawingOutline) {
            super.invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 0 or less skips the outline pass, and only the normal draw runs.
        if (outlineWidth > 0) {
            // The color is saved before it is swapped, so the fill pass can restore the exact
            // current text color.
            int textColor = getCurrentTextColor();
            drawingOutline = true;
            Paint paint = getPaint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(outlineWidth);
            setTextColor(outlineColor);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColor);
            drawingOutline = false;
        }
        super.onDraw(canvas);
    }
}
