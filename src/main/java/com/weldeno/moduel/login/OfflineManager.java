/*
 * Measures how long the game stays in the background after login and, on return, shows an
 * OfflineDialog if that time reaches the configured offline seconds. startByLogin arms the
 * tracking and registers for disposal on logout. onBackground records the time, onForeground
 * checks it and clears it, and dispose disarms the tracking.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.utils.LogUtil;

/**
 * 登录后切到后台超过singleLoginConf秒，回到前台时显示掉线弹窗（只能重启游戏）
 */
public class OfflineManager implements IDispose {
    private static final String TAG = "OfflineManager";
    private static OfflineManager instance;

    private boolean started;
    private long backgroundTime;

    public static synchronized OfflineManager getInstance() {
        if (instance == null) {
            instance = new OfflineManager();
        }
        return instance;
    }

    public void startByLogin() {
        started = true;
        backgroundTime = 0;
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public void onBackground() {
        if (started) {
            backgroundTime = System.currentTimeMillis();
        }
    }

    public void onForeground() {
        int offlineSecond = SdkParams.getInstance().getOfflineSecond();
        // Returns early when tracking is not armed, when no background time was recorded, or when
        // the threshold is 0 or less.
        if (!started || backgroundTime == 0 || offlineSecond <= 0) {
            return;
        }
        long away = System.currentTimeMillis() - backgroundTime;
        backgroundTime = 0;
        LogUtil.d(TAG, "onForeground away ms", away, offlineSecond);
        // For example, offlineSecond 300 needs away of at least 300000 ms; started is cleared only
        // when an activity exists, so without one the tracking stays armed for the next
        // background.
        if (away >= offlineSecond * 1000L) {
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                started = false;
                new OfflineDialog(activity).show();
            }
        }
    }

    @Override
    public void dispose() {
        started = false;
        backgroundTime = 0;
    }
}
