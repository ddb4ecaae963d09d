/*
 * Container that watches vertical swipes passing through it and reports their direction without
 * consuming them. On down it records the start point and re-arms. The first move whose vertical
 * distance passes the touch slop and exceeds the horizontal distance runs onSlideShow for a
 * downward finger or onSlideHide for an upward one. Nothing more fires until the next down, and
 * every event is still dispatched to the children as usual.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 网页容器：只观察竖直滑动，不拦截。手指下滑执行onSlideShow（显示标题栏），上滑执行onSlideHide（隐藏标题栏），
 * 每次手势最多触发一次
 */
public class WindowSlideLayout extends FrameLayout {
    private final int touchSlop;
    private Runnable onSlideShow;
    private Runnable onSlideHide;
    private float downX;
    private float downY;
    /**
     * True once this gesture has fired a callback; reset on each down.
     */
    private boolean handled;

    public WindowSlideLayout(Context context) {
        this(context, null);
    }

    public WindowSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSlideAction(Runnable onSlideShow, Runnable onSlideHide) {
        this.onSlideShow = onSlideShow;
        this.onSlideHide = onSlideHide;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                handled = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Example with slop 8: dx 3, dy -15 fires onSlideHide once, and later moves in the
                // same gesture are ignored.
                if (!handled && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    handled = true;
                    // dy is positive when the finger moves down, because view y grows downward.
                    Runnable action = dy > 0 ? onSlideShow : onSlideHide;
                    // Either callback may be null; the swipe is then only marked as handled.
                    if (action != null) {
                        action.run();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
