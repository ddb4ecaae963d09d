/*
 * LinearLayout that, from any of its constructors, sets its background to an opaque white
 * rectangle with no stroke, rounded by ViewHelper.dialog_corner after that value passes through
 * ViewUtil.dp2px.
 */
package com.weldeno.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.weldeno.utils.ViewUtil;

public class CHLinearLayout extends LinearLayout {

    public CHLinearLayout(Context context) {
        super(context);
        init();
    }

    public CHLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CHLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * The superclass constructor has already applied any XML background, so this call replaces it.
     */
    private void init() {
        int corner = ViewUtil.dp2px(getContext(), ViewHelper.dialog_corner);
        GradientDrawable drawable1 = ViewHelper.createGradient(corner, "#ffffff", 1);
        setBackground(drawable1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
