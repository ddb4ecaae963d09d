/*
 * Watches every touch gesture passing to its children without consuming it, and runs one of two
 * registered callbacks when a gesture ends as a long, mostly vertical swipe. onFinishInflate
 * caches the system touch slop. ACTION_DOWN records the start point in raw screen coordinates, and
 * ACTION_UP or ACTION_CANCEL measures the end point against that start. onInterceptTouchEvent
 * always returns false, so children still get each event it sees.
 */
package com.weldeno.moduel.floatmain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class CHCoordinator extends CoordinatorLayout {
    public CHCoordinator(Context context) {
        super(context);
    }

    public CHCoordinator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CHCoordinator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set only in onFinishInflate and 0 until then, which would make the distance threshold below
     * 0.
     */
    int touchSlop;
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * The "top" action runs for a positive ydist, that is, the finger moved down the screen, since
     * screen y grows downward; the "bottom" action runs for an upward move.
     */
    Runnable slideActionToTop;
    Runnable slideActionToBottom;

    public void setSlideAction(Runnable actionToTop, Runnable actionToBottom) {
        this.slideActionToTop = actionToTop;
        this.slideActionToBottom = actionToBottom;
    }

    /**
     * Raw start coordinates of the last ACTION_DOWN; raw values stay comparable even if a child
     * scrolls or moves between down and up.
     */
    float x, y;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float rawX = ev.getRawX();
        float rawY = ev.getRawY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.x = rawX;
                this.y = rawY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Example: touchSlop 8 gives a threshold of 24; down at (100,500) and up at
                // (110,560) give xdist 10 and ydist 60, which is vertical, 60 > 24 and positive,
                // so slideActionToTop runs.
                float xdist = rawX - x;
                float ydist = rawY - y;
                // Only a mostly vertical swipe longer than three touch slops triggers an action
                if (Math.abs(xdist) < Math.abs(ydist) && touchSlop * 3 < Math.abs(ydist)) {
                    if (ydist > 0.0F) {
                        if (slideActionToTop != null) {
                            slideActionToTop.run();
                        }
                    } else {
                        if (slideActionToBottom != null) {
                            slideActionToBottom.run();
                        }
                    }
                }
        }
        // Never intercepts, so the swipe detection is purely observational.
        return false;
    }
}
