/*
 * Lets a horizontally scrolling list sit inside a vertically scrolling parent. On touch-down it
 * asks the parent not to intercept. On each move it hands the gesture back once the vertical
 * distance from the down point passes the touch slop and is larger than the horizontal distance.
 * The down coordinates are kept in fields so that later moves can be measured against them.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖直列表里的横向列表：横向拖动时不让父容器拦截
 */
public class HorizontalRecyclerView extends RecyclerView {
    /**
     * Scaled touch slop in pixels; vertical movement must pass it before the parent may take the
     * gesture back.
     */
    private final int touchSlop;
    private float downX;
    private float downY;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Blocking on every down keeps the parent from stealing a gesture that starts
                // sideways; within this class the block is lifted only by the vertical check
                // below.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Example: with slop 8, a move of dx 5, dy 12 releases the parent; dx 20, dy 12
                // keeps it blocked.
                if (dy > touchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
