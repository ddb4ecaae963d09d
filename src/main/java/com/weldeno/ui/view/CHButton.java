/*
 * Button that builds its own text colors and rounded, state-dependent backgrounds in code,
 * choosing one of four looks from an integer style attribute. The attribute constructors call
 * init, which reads the type, sizes the corner and stroke, and then calls exactly one style
 * method. Each style method builds its state lists from the static ColorHelper strings. Colors are
 * parsed at that moment, so later changes to ColorHelper do not restyle a button that already
 * exists.
 */
package com.weldeno.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.weldeno.moduel.floatmain.R;
import com.weldeno.utils.ViewUtil;

public class CHButton extends Button {

    static private int styleableId = -2;
    static private int[] styleableValues;

    int corner = 0;
    int stroke = 0;

    /**
     * A button created from code alone skips init, so no custom style is applied and corner and
     * stroke stay 0.
     */
    public CHButton(Context context) {
        super(context);
    }

    public CHButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CHButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * The type is read before recycle because a TypedArray must not be used after it is recycled.
     * Type 4 gets the pay style, 2 the send-code style and 1 the cancel style; any other value,
     * such as the default 0 or a 3, gets the ok style.
     */
    private void init(Context context, AttributeSet attrs) {

        if (attrs == null) return;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CHButton_sty);
        int type = typedArray.getInteger(R.styleable.CHButton_sty_CHButton_sty_type, 0);
        typedArray.recycle();

        // Both sizes must be set before the style methods run, since those methods read them.
        corner = ViewUtil.dp2px(getContext(), ViewHelper.dialog_btn_corner);
        stroke = ViewUtil.dp2px(getContext(), ViewHelper.dialog_btn_stroke);

        if (type == 4)
            setPayDialogBtn();
        else if (type == 2)
            setSendCodeStyle();
        else if (type == 1) {
            setCancelStyle();
        } else {
            setOkStyle();
        }
    }

    /**
     * 支付弹框按钮
     */
    private void setPayDialogBtn() {
        // Only the bottom-right corner is rounded. setCornerRadii takes x,y pairs for top-left,
        // top-right, bottom-right and bottom-left, and only the fifth and sixth entries are
        // corner.
        setTextColor(Color.parseColor(ColorHelper.btn_text_color_ok));
        StateListDrawable bg = new StateListDrawable();

        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(ColorHelper.btn_bg_color_ok));
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, corner, corner, 0, 0});
            // 204 of 255 is 80% opacity, which dims the fill while the button is pressed.
            drawable.setAlpha(204);
            bg.addState(new int[]{android.R.attr.state_pressed}, drawable);
        }

        {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor(ColorHelper.btn_bg_color_ok));
            drawable.setCornerRadii(new float[]{0, 0, 0, 0, corner, corner, 0, 0});
            // StateListDrawable uses the first entry that matches, and the empty state set matches
            // everything. This fallback therefore has to be added after the pressed entry, or the
            // pressed look would never show.
            bg.addState(new int[]{}, drawable);
        }
        setBackground(bg);
    }


    /**
     * This style has the same text colors and pressed background as setCancelStyle. When disabled,
     * however, it keeps the normal btn_bg_color_cancel fill, so only the gray text marks the
     * disabled state.
     */
    private void setSendCodeStyle() {
        // ColorStateList also takes the first matching spec. Listing disabled first makes it win
        // even while the button is pressed; an enabled pressed button matches the second spec, and
        // every other state matches the third.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed}, //normal
        };
        int[] colors = new int[]{
                Color.parseColor(ColorHelper.btn_text_color_unable_cancel),
                Color.parseColor(ColorHelper.btn_text_color_unable_cancel),
                Color.parseColor(ColorHelper.btn_text_color_cancel),
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);

        StateListDrawable bg = new StateListDrawable();

        GradientDrawable drawable = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_cancel, 1, stroke, ColorHelper.btn_stroke_color_cancel);
        bg.addState(new int[]{-android.R.attr.state_enabled}, drawable);

        GradientDrawable drawable2 = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_press_cancel,1, stroke, ColorHelper.btn_stroke_color_cancel);
        bg.addState(new int[]{android.R.attr.state_pressed}, drawable2);

        GradientDrawable drawable3 = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_cancel, 1,stroke, ColorHelper.btn_stroke_color_cancel);
        bg.addState(new int[]{}, drawable3);
        setBackground(bg);
    }


    //取消样式
    private void setCancelStyle() {
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{android.R.attr.state_pressed}, // pressed
                new int[]{-android.R.attr.state_pressed}, //normal
        };
        int[] colors = new int[]{
                Color.parseColor(ColorHelper.btn_text_color_unable_cancel),
                Color.parseColor(ColorHelper.btn_text_color_unable_cancel),
                Color.parseColor(ColorHelper.btn_text_color_cancel),
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);

        StateListDrawable bg = new StateListDrawable();

        // Every layer is opaque (alpha 1) and outlined with a stroke of width stroke.
        GradientDrawable drawable = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_unable_cancel, 1,stroke, ColorHelper.btn_stroke_color_cancel);
        bg.addState(new int[]{-android.R.attr.state_enabled}, drawable);

        GradientDrawable drawable2 = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_press_cancel,1, stroke, ColorHelper.btn_stroke_color_cancel);
        bg.addState(new int[]{android.R.attr.state_pressed}, drawable2);

        GradientDrawable drawable3 = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_cancel, 1,stroke, ColorHelper.btn_stroke_color_cancel);
        bg.addState(new int[]{}, drawable3);

        setBackground(bg);
    }

    /**
     * 确认样式
     */
    private void setOkStyle() {

        setTextColor(Color.parseColor(ColorHelper.btn_text_color_ok));

        StateListDrawable bg = new StateListDrawable();

        // These layers have no stroke, because the three-argument createGradient passes a width of
        // 0.
        GradientDrawable drawable = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_unable_ok, 1);
        bg.addState(new int[]{-android.R.attr.state_enabled}, drawable);


        ColorHelper.btn_bg_color_ok.replace("#", "#bb");
        // An alpha of 0.8 becomes setAlpha(204) inside createGradient, the same dimming the pay
        // button uses when pressed.
        GradientDrawable drawable2 = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 0.8);
        bg.addState(new int[]{android.R.attr.state_pressed}, drawable2);

        GradientDrawable drawable3 = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 1);
        bg.addState(new int[]{}, drawable3);

        setBackground(bg);
    }
}
