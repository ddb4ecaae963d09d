/*
 * Throttles token refresh requests to GameRequestApi. check lets at most one call through per 10 s
 * window, using the static lastRefreshTime. onHeartReceive asks for a refresh when the stored
 * "token_refresh_time" is over 29 minutes old or lies in the future.
 */
package com.weldeno.moduel.game;

import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.utils.LogUtil;

public class TokenRefresh {
    private static final String TAG = "TokenRefresh";
    private static long lastRefreshTime = 0;

    public static boolean tokenRefreshSync() {
        if (check()) {
            return GameRequestApi.tokenRefreshSync();
        }
        return false;
    }

    /**
     * When throttled, the listener gets failed(0, errTip) instead of a request, if a listener was
     * given.
     */
    public synchronized static void refresh(final IRequestListener<String> listener, String errTip) {
        if (check()) {
            GameRequestApi.tokenRefresh(listener);
        } else {
            if (listener != null) {
                listener.failed(0, errTip);
            }
        }
    }

    /**
     * If the clock went back, the time is reset and the call is allowed; a gap over 10,000 ms is
     * recorded and allowed. For example, a last time of 100,000 and now 105,000 gives a 5,000 gap,
     * so the call is refused.
     */
    private static boolean check() {
        // 短时间多次请求, 则拦截
        LogUtil.e(TAG, "check");
        if (System.currentTimeMillis() - lastRefreshTime < 0) {
            lastRefreshTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRefreshTime > 10000) {
            lastRefreshTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - lastRefreshTime < 10000) {
            LogUtil.e(TAG, "refresh token 10s interval");
            return false;
        }
        return true;
    }

    public static void onHeartReceive() {
        // 刷新间隔时长
        long REFRESH_INTERVAL_TIME = 29 * 60 * 1000;
        // This local value is read from the stored property; it is separate from the static
        // throttle field.
        long lastRefreshTime = GameParams.getInstance().getLongProperty("token_refresh_time");
        long currentTimeMillis = System.currentTimeMillis();
        boolean isRefresh = false;
        // 若当前的时间小于上一次刷新的时间（异常情况），则强制刷新
        if (currentTimeMillis < lastRefreshTime) {
            isRefresh = true;
        } else if (currentTimeMillis - lastRefreshTime > REFRESH_INTERVAL_TIME) {
            isRefresh = true;
        }
        if (isRefresh) {
            LogUtil.d(TAG, "tokenRefresh");
            // With a null listener, a throttled refresh ends quietly.
            refresh(null, null);
        }
    }
}
