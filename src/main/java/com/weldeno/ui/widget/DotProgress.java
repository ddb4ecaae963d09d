/*
 * A three-dot bouncing loading indicator. After inflation each dot gets its own looping
 * height-and-lift animation, offset by a start delay, and the three play together as one set.
 * Visibility changes and window attach and detach start and end that set, and the view's height is
 * forced to a fixed exact size. The animations are built only in onFinishInflate.
 */
package com.weldeno.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

public class DotProgress extends LinearLayout {
    private View viewI, viewII, viewIII;
    /**
     * heightSpec caches the forced measure spec; viewHeight is the dots' resting height in pixels,
     * taken from 16dp.
     */
    int heightSpec, viewHeight;
    private AnimatorSet dotAnimSet;

    public DotProgress(Context context) {
        this(context, null);
    }

    public DotProgress(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        loadXml();
    }

    private void loadXml() {
        setGravity(Gravity.BOTTOM);
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(getContext(), RR.layout.ch_layout_dot_progress, this);
        viewI = findViewById(RR.id.ch_img_dotI);
        viewII = findViewById(RR.id.ch_img_dotII);
        viewIII = findViewById(RR.id.ch_img_dotIII);
        // viewHeight has to be set before initAnim, because getAnimSet reads it to build its
        // keyframes.
        viewHeight = ViewUtil.dp2px(getContext(), 16);
        initAnim();
    }

    private void initAnim() {
        AnimatorSet dotIAnimSet = getAnimSet(viewI, 0);
        // Start delays of 0, 70 and 140 ms stagger the dots, so the bounce passes from the first
        // dot to the third.
        AnimatorSet dotIIAnimSet = getAnimSet(viewII, 70);
        AnimatorSet dotIIIAnimSet = getAnimSet(viewIII, 140);

        dotAnimSet = new AnimatorSet();
        dotAnimSet.playTogether(dotIAnimSet, dotIIAnimSet, dotIIIAnimSet);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec is built once and reused, so every measure pass gets an exact 30dp height
        // whatever the parent asks for.
        if (heightSpec == 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(ViewUtil.dp2px(getContext(), 30), View.MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    @Override
    public void setVisibility(int visibility) {
        // Only a real change acts, so repeated setVisibility(VISIBLE) calls do not restart the
        // animation, and any value other than VISIBLE ends it.
        if (getVisibility() != visibility) {
            super.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                startAnim();
            } else {
                stopAnim();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnim();
    }

    private void startAnim() {
        dotAnimSet.start();
    }

    /**
     * The height keyframes rise from viewHeight to 1.4 times it and back, then hold for the last
     * five frames, so each 800 ms cycle is a bounce followed by a rest. Example: 16dp at density 2
     * is 32 px. The height peaks at 44 px while translationY dips to -6 px, because 32/5 uses
     * integer division.
     */
    private AnimatorSet getAnimSet(final View view, int start) {
        float hSrc = viewHeight;
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) hSrc, (int) (hSrc * 1.4), (int) hSrc, (int) hSrc,
                (int) hSrc, (int) hSrc, (int) hSrc, (int) hSrc);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = (int) animator.getAnimatedValue();
                view.setLayoutParams(params);
            }
        });
        ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY", 0F, -(viewHeight / 5),
                0F, 0F, 0F, 0F, 0F, 0F);
        moveAnim.setRepeatCount(ValueAnimator.INFINITE);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.setStartDelay(start);
        animatorSet.playTogether(moveAnim, valueAnimator);

        return animatorSet;
    }

    private void stopAnim() {
        dotAnimSet.end();
    }
}
