/*
 * Root layout of a left-docked dialog that can be dismissed by swiping left. Intercept compares
 * raw screen coordinates against the down point and claims the gesture once it moves left past the
 * touch slop and at least twice as far sideways as vertically. From then on onTouchEvent drags the
 * layout with translationX, never to the right. On up or cancel it snaps back and runs the slide
 * action if the leftward distance passed a quarter of the width. Vertical drags stay with the
 * children.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 靠左弹框的根布局：向左横向滑动超过宽度的1/4时执行slideAction（关闭弹框）。竖直滑动交给子view
 */
public class LeftSlideLayout extends LinearLayout {
    private final int touchSlop;
    /**
     * Runs when a swipe ends far enough left; when null, the swipe only snaps back.
     */
    private Runnable slideAction;
    private float downX;
    private float downY;
    /**
     * Set once intercept claims the gesture; cleared on each down and when the gesture ends.
     */
    private boolean sliding;

    public LeftSlideLayout(Context context) {
        this(context, null);
    }

    public LeftSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideAction(Runnable slideAction) {
        this.slideAction = slideAction;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because this layout moves itself with
                // translationX, which would shift view-local coordinates during the drag.
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                // Example with slop 8: dx -20, dy 8 starts sliding (20 > 8 and 20 > 16); dx -20,
                // dy 12 does not (20 < 24).
                if (-dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    sliding = true;
                }
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down keeps the rest of the gesture coming here when no child takes
                // it.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamped to 0 so the layout follows only leftward drags.
                setTranslationX(Math.min(0, ev.getRawX() - downX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getRawX() - downX;
                setTranslationX(0);
                sliding = false;
                // Example: a width of 400 needs more than 100 px leftward; an up at dx -120 runs
                // the action, while dx -80 only snaps back.
                if (-dx > getWidth() / 4f && slideAction != null) {
                    slideAction.run();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
