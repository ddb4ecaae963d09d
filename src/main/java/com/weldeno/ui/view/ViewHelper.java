/*
 * Static factories for rounded-corner drawables, plus the size constants that CHButton and
 * CHLinearLayout pass through ViewUtil.dp2px.
 */
package com.weldeno.ui.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

public class ViewHelper {

    /**
     * @param roundRadius      圆角大小
     * @param bgfillColor
     * @param bgfillColorAlpha
     * @param strokeWidth
     * @param strokeColor
     * @return
     */
    public static GradientDrawable createGradient(int roundRadius, String bgfillColor, double bgfillColorAlpha, int strokeWidth, String strokeColor) {
        // An alpha of 0 skips the fill entirely. Any other alpha sets the color and calls setAlpha
        // with 255 times the fraction, truncated, so 1 gives 255 and 0.8 gives 204.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        GradientDrawable gradientDrawable = new GradientDrawable();
        if (0 != bgfillColorAlpha) {
            gradientDrawable.setColor(Color.parseColor(bgfillColor));
            gradientDrawable.setAlpha((int) (255 * bgfillColorAlpha));
        }
        gradientDrawable.setCornerRadius(roundRadius);
        // The stroke color is parsed only when the width is positive, which lets the
        // three-argument overload pass null.
        if (strokeWidth > 0)
            gradientDrawable.setStroke(strokeWidth, Color.parseColor(strokeColor));
        return gradientDrawable;
    }

    public static GradientDrawable createGradient(int roundRadius, String bgfillColor, double bgfillColorAlpha) {
        return createGradient(roundRadius, bgfillColor, bgfillColorAlpha, 0, null);
    }

    /**
     * 获取一个带选中效果以及圆角的顺序
     *
     * @param nor_bg
     * @param nor_stroke
     * @param sel_bg
     * @param sel_stroke
     * @param topLeft
     * @param bottomLeft
     * @param topRight
     * @param bottomRight
     * @return
     */
    public static Drawable getDrawable(int nor_bg, int nor_stroke, int sel_bg, int sel_stroke, int topLeft, int bottomLeft, int topRight, int bottomRight) {
        // The arguments arrive as topLeft, bottomLeft, topRight, bottomRight, but setCornerRadii
        // expects top-left, top-right, bottom-right, bottom-left pairs, so the arrays reorder
        // them. The checked entry is added before the catch-all empty state so that it wins
        // whenever the view is checked.
        StateListDrawable bg = new StateListDrawable();
        GradientDrawable normal_drawable = new GradientDrawable();//创建drawable
        normal_drawable.setColor(nor_bg);
        normal_drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        normal_drawable.setStroke(0, sel_stroke);

        GradientDrawable checked_drawable = new GradientDrawable();//创建drawable
        checked_drawable.setColor(sel_bg);
        checked_drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
        checked_drawable.setStroke(0, sel_stroke);
        bg.addState(new int[]{android.R.attr.state_checked}, checked_drawable);
        bg.addState(new int[]{}, normal_drawable);
        return bg;
    }

    public static ShapeDrawable getRoundRect(int color, float roundLeftTop, float roundRightTop, float roundRightBottom, float roundLeftBottom) {
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        float[] outRadii = {roundLeftTop, roundLeftTop, roundRightTop, roundRightTop, roundRightBottom, roundRightBottom, roundLeftBottom, roundLeftBottom};
        // Null inset and inner radii produce a solid rounded rectangle filled with the paint
        // color.
        RoundRectShape shape = new RoundRectShape(outRadii, null, null);
        shapeDrawable.setShape(shape);
        shapeDrawable.getPaint().setColor(color);
        return shapeDrawable;
    }

    /**
     * Corner radii and stroke width for dialogs and their buttons, before ViewUtil.dp2px.
     */
    public static final int dialog_corner = 4; //目前界面dialog圆角
    public static final int dialog_btn_corner = 2;//dialog按钮圆角
    public static final int dialog_btn_stroke = 1; //dialog按钮描边宽度

}
