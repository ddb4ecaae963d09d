/*
 * Click listener that drops any click arriving less than 500 ms after the last accepted one and
 * passes the rest to duplicateClick; create wraps a plain listener in it. The last click time is
 * kept per instance, so separate instances throttle separately.
 */
package com.weldeno.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：两次点击间隔小于500ms时忽略后一次
 */
public abstract class DuplicateClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 500;
    private long lastClickTime;

    public abstract void duplicateClick(View view);

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        // Zero means no click has been accepted yet, and uptime is not affected by wall-clock
        // changes. Example: clicks at 1000, 1300 and 1600 ms; 1300 is dropped and 1600 is
        // accepted, because dropped clicks do not move the reference time.
        if (lastClickTime != 0 && now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        duplicateClick(v);
    }

    public static View.OnClickListener create(final View.OnClickListener listener) {
        return new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                listener.onClick(view);
            }
        };
    }
}
