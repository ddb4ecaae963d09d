/*
 * Measures foreground play time in milliseconds with a singleton. onlineTimeTotal covers the whole
 * session; onlineTime can be reset separately by clearOnlineTime. While not stopped, an open
 * interval from lastStartPlayTime is added on top. Calls are expected in the order onEnterGame,
 * then onStop and onResume in turn. The getters add the open interval only while running. Elapsed
 * time since lastSendSuccessTime is tracked alongside. dispose, registered for logout, drops the
 * singleton so the next getInstance starts fresh.
 */
package com.weldeno.moduel.game;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

public class PlayTimeCounter implements IDispose {
    private static final String TAG = "PlayTimeCounter";

    private static PlayTimeCounter sInstance;
    long lastStartPlayTime;
    boolean onStopped;
    long onlineTime;
    long onlineTimeTotal;

    long lastSendSuccessTime;

    private PlayTimeCounter() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static PlayTimeCounter getInstance() {
        if (sInstance == null) {
            synchronized (PlayTimeCounter.class) {
                if (sInstance == null) {
                    sInstance = new PlayTimeCounter();
                }
            }
        }
        return sInstance;
    }

    public void onEnterGame() {
        LogUtil.d(TAG, "onEnterGame");
        onStopped = false;
        // Entry resets both accumulators; resume does not.
        onlineTimeTotal = 0;
        onlineTime = 0;
        lastSendSuccessTime = System.currentTimeMillis();
        lastStartPlayTime = System.currentTimeMillis();
        LogUtil.d(TAG, "开始计时", lastStartPlayTime);
    }

    public void onResume() {
        LogUtil.d(TAG, "onResume");
        onStopped = false;
        lastSendSuccessTime = System.currentTimeMillis();
        lastStartPlayTime = System.currentTimeMillis();
        LogUtil.d(TAG, "切换到前台开始计时", lastStartPlayTime);
    }

    public void onStop() {
        LogUtil.d(TAG, "onStop");
        onStopped = true;
        long tmpOlineTime = getTmpOlineTime();
        onlineTime += tmpOlineTime;
        onlineTimeTotal += tmpOlineTime;
        // A zero start time marks the interval as closed, so getTmpOlineTime returns 0 until the
        // next resume.
        lastStartPlayTime = 0;
        LogUtil.d(TAG, "累计时间", onlineTimeTotal);
    }

    /**
     * While running, the open interval is moved into the total and the start advances by the same
     * amount, so it is not counted twice. For example, with start 10,000 and now 70,000, the total
     * gains 60,000 and the start becomes 70,000. onlineTime restarts at 0.
     */
    public void clearOnlineTime() {
        LogUtil.d(TAG, "clearOnlineTime");
        if (!onStopped) {
            long tmpOlineTime = getTmpOlineTime();
            onlineTimeTotal += tmpOlineTime;
            lastStartPlayTime += tmpOlineTime;
        }
        onlineTime = 0;
    }

    /**
     * Only spans over 1000 ms count, so an 800 ms span returns 0 and is lost if onStop then runs.
     * If the clock has gone back, the start is reset to now and 0 is returned.
     */
    private long getTmpOlineTime() {
        if (lastStartPlayTime == 0) {
            LogUtil.e(TAG, "getTmpOlineTime lastPlayTime 0");
            return 0;
        }

        long current = System.currentTimeMillis();
        if (current - lastStartPlayTime > 1000) {
            return current - lastStartPlayTime;
        } else if (current < lastStartPlayTime) {
            LogUtil.e(TAG, "getTmpOlineTime current < lastPlayTime");
            lastStartPlayTime = current;
        }
        return 0;
    }

    private long getLastSendSuccessDuration() {
        if (lastSendSuccessTime == 0) {
            LogUtil.e(TAG, "getLastSendSuccessDuration lastSendSuccessTime 0");
            return 0;
        }

        long current = System.currentTimeMillis();
        if (current - lastSendSuccessTime > 1000) {
            return current - lastSendSuccessTime;
        } else if (current < lastSendSuccessTime) {
            LogUtil.e(TAG, "getLastSendSuccessDuration current < lastSendSuccessTime");
            lastSendSuccessTime = current;
        }
        return 0;
    }

    /**
     * Truncates to whole seconds, so 2,999 ms gives 2.
     */
    public long getLastSendSuccessDurationS() {
        long duration = getLastSendSuccessDuration();
        if (duration <= 0) {
            return 0;
        }
        return duration / 1000;
    }

    /**
     * 清除本次请求 记录的本次请求耗时
     */
    public void clearLastSendSuccessDuration() {
        LogUtil.d(TAG, "clearLastSendSuccessDuration");
        lastSendSuccessTime = System.currentTimeMillis();
    }

    public long getOnlineTimeTotal() {
        LogUtil.d(TAG, "getOnlineTimeTotal", "onStopped", onStopped, onlineTimeTotal);
        // While stopped there is no open interval, so only the stored sum is returned.
        if (onStopped) {
            return onlineTimeTotal;
        }
        return onlineTimeTotal + getTmpOlineTime();
    }

    public long getOnlineTimeTotalS() {
        long t = getOnlineTimeTotal();
        if (t <= 0) {
            return 0;
        }
        return t / 1000;
    }

    private long getOnlinTime() {
        if (onStopped) {
            return onlineTime;
        }
        return onlineTime + getTmpOlineTime();
    }

    public long getOnlinTimeS() {
        long t = getOnlinTime();
        if (t <= 0) {
            return 0;
        }
        return t / 1000;
    }


    @Override
    public void dispose() {
        sInstance = null;
    }
}
