/*
 * A SwipeRefreshLayout that passes horizontal drags, and touches that start low in the view, to
 * its child instead of starting a pull-to-refresh. create wraps a view in one, colours the
 * indicator and runs the given action on refresh. It then hides the spinner through a task posted
 * after the action returns.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldeno.ui.view.ColorHelper;

public class RefreshLayout extends SwipeRefreshLayout {
    boolean horizontalScroll;
    float downX;
    float downY;
    int touchSlop;

    public RefreshLayout(Context context) {
        super(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        return super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                horizontalScroll = false;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = ev.getX();
                float y = ev.getY();
                float dx = x - downX;
                float dy = y - downY;
                // A move counts as horizontal once its x distance exceeds the touch slop and is at
                // least its y distance. The flag then stays set until the next down. Example: with
                // a slop of 8, dx 12 and dy 5 mark the move horizontal; dx 12 and dy 20 do not.
                if (Math.abs(dx) >= Math.abs(dy) && touchSlop < Math.abs(dx)) {
                    horizontalScroll = true;
                }
                break;
        }
        // 横向滑动时不拦截，只在顶部区域按下时交给下拉刷新处理
        return !horizontalScroll && downY < 240 && super.onInterceptTouchEvent(ev);
    }

    public static RefreshLayout create(View child, final Runnable action) {
        Context context = child.getContext();
        final RefreshLayout swipeRefreshLayout = new RefreshLayout(context);
        swipeRefreshLayout.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor(ColorHelper.text_highlight_color));
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (action != null) {
                    action.run();
                }
                // Posting the reset lets a synchronous action finish first, so the spinner is
                // hidden afterwards. An action that only starts background work shows the spinner
                // just briefly.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        return swipeRefreshLayout;
    }

}
