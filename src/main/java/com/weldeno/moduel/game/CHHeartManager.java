/*
 * Sends heartbeat posts to "stat/gameHeart" for four triggers (entering the game, returning to the
 * foreground, moving to the background and a timer) and keeps the state that decides whether each
 * trigger may send. serverTime stays empty until a successful reply supplies server_time, and it
 * is then sent as the "st" start time in background and timer beats, while enter and foreground
 * beats empty it and send an empty start. lastSentHeartTime and lastSwitchToBackground gate sends
 * with a 5-second window, and PlayTimeCounter supplies the total and per-segment durations. One
 * instance is created lazily and registered for logout disposal, which drops it so the next
 * getInstance starts fresh.
 */
package com.weldeno.moduel.game;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class CHHeartManager implements IDispose {
    private static final String TAG = "CHHeartManager";
    /**
     * Created on first getInstance call and set back to null by dispose() on logout.
     */
    private static CHHeartManager heartManager;
    /**
     * Only filled when it is empty, so the first server_time after a reset is kept for the whole
     * session.
     */
    String serverTime; //服务器返回的server_time，为空表示尚未获取
    /**
     * Zero means no successful send since the last enter-game reset; otherwise it holds epoch
     * millis for the 5-second gate.
     */
    long lastSentHeartTime; //上次心跳发送成功的时间
    /**
     * Only foreground failures read it; it is reset by any success and by sendHeartByEnterGame.
     */
    int sendHeartFailedCount; //发送心跳失败计数
    long lastSwitchToBackground; //上次切换到后台的时间

    //心跳类型：定时器
    private static final int TYPE_ALARM = 0;
    //心跳类型：进入游戏
    private static final int TYPE_ENTER_GAME = 1;
    //心跳类型：切换到前台
    private static final int TYPE_FOREGROUND = 2;
    //心跳类型：切换到后台
    private static final int TYPE_BACKGROUND = 3;
    //发送心跳间隔限制（同上次发送间隔）
    private static final long LIMIT_INTERVAL = 5 * 1000;

    /**
     * Registering here is what lets dispose() clear the singleton at logout.
     */
    private CHHeartManager() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static CHHeartManager getInstance() {
        if (heartManager == null) {
            heartManager = new CHHeartManager();
        }
        return heartManager;
    }

    //游戏拉起调用
    public void sendHeartByEnterGame() {
        LogUtil.d(TAG, "sendHeartByEnterGame");
        // Every field is cleared, so the reply's server_time will be taken, because serverTime is
        // empty.
        serverTime = ""; //重置为进入时状态
        lastSentHeartTime = 0; //游戏拉起
        sendHeartFailedCount = 0;
        lastSwitchToBackground = 0; //游戏拉起
        sendHeart(TYPE_ENTER_GAME, "", 0); //游戏拉起调用
    }

    //游戏返回前台调用
    public void sendHeartByForeground() {
        // Three cases: no server time or never backgrounded sends a fresh beat; backgrounded more
        // than 5 s ago also sends one; otherwise nothing is sent. Example: backgrounded at 100000
        // ms and resumed at 103000 gives 3000 ≤ 5000, so no beat; resumed at 106000 gives 6000, so
        // a beat.
        if (TextUtils.isEmpty(serverTime) || lastSwitchToBackground == 0) {
            LogUtil.d(TAG, "sendHeartByForeground", serverTime, lastSwitchToBackground);
            //清除在线时长统计
            PlayTimeCounter.getInstance().clearOnlineTime();
            // Emptying serverTime lets this beat's reply set a new start time.
            serverTime = ""; //重置为进入时状态
            sendHeart(TYPE_FOREGROUND, "", 0); //游戏返回前台调用
        } else if (lastSwitchToBackground > 0 && System.currentTimeMillis() - lastSwitchToBackground > LIMIT_INTERVAL) {
            //距离上次切换后台超过5秒，视为新的前台心跳
            LogUtil.d(TAG, "sendHeartByForeground", "距离上次切换到后台超过5秒");
            //清除在线时长统计
            PlayTimeCounter.getInstance().clearOnlineTime();
            serverTime = ""; //重置为进入时状态
            sendHeart(TYPE_FOREGROUND, "", 0);
        } else {
            LogUtil.e(TAG, "sendHeartByForeground", "serverTime > 0并且距离上次切换后台不超过5秒，本次不发送前台心跳");
        }
    }

    //游戏切换到后台时调用
    public void sendHeartByBackground() {
        // Recorded before the gate, so a later foreground call measures from here even when this
        // background beat is skipped.
        lastSwitchToBackground = System.currentTimeMillis();
        // && binds tighter than ||: send when nothing has succeeded yet, or when the last success
        // is more than 5000 ms old.
        if (lastSentHeartTime == 0 || lastSentHeartTime > 0 && (System.currentTimeMillis() - lastSentHeartTime) > LIMIT_INTERVAL) {
            if (!TextUtils.isEmpty(serverTime)) {
                LogUtil.d(TAG, "sendHeartByBackground");
                // Segment duration in seconds, sent as dura_seg; the counter is cleared again on
                // success.
                long time = PlayTimeCounter.getInstance().getLastSendSuccessDurationS();
                sendHeart(TYPE_BACKGROUND, serverTime, time); //游戏切换到后台时调用
            } else {
                LogUtil.e(TAG, "sendHeartByBackground", "serverTime = 0");
            }
        } else {
            LogUtil.e(TAG, "sendHeartByBackground", "距离上次心跳不超过5s");
        }
    }

    //定时器调用
    public void sendHeartByAlarm() {
        // With no start time, the timer beat is turned into a foreground beat, which requests a
        // new server_time.
        if (TextUtils.isEmpty(serverTime)) {
            LogUtil.e(TAG, "sendHeartByAlarm", "serverTime = 0");
            //定时器发现异常直接发送前台心跳，时间戳0
            sendHeartByForeground();
            return;
        }
        boolean canSend = true;
        // With no earlier success there is no gate and the beat is sent.
        if (lastSentHeartTime > 0) {
            canSend = System.currentTimeMillis() - lastSentHeartTime > LIMIT_INTERVAL;
        }
        if (canSend) {
            LogUtil.d(TAG, "sendHeartByAlarm");
            long time = PlayTimeCounter.getInstance().getLastSendSuccessDurationS();
            sendHeart(TYPE_ALARM, serverTime, time); //定时器调用
        } else {
            LogUtil.e(TAG, "sendHeartByAlarm", "距离上次心跳不超过5s");
        }
    }

    //退出游戏
    public void sendHeartByExit() {
        // The exit beat is a timer beat, so it also obeys the 5-second gate; this check keeps it
        // from reaching the foreground fallback in sendHeartByAlarm.
        if (TextUtils.isEmpty(serverTime)) {
            LogUtil.e(TAG, "sendHeartByExit", "serverTime = 0 不进行发送");
        } else {
            LogUtil.d(TAG, "sendHeartByExit");
            sendHeartByAlarm();
        }
    }

    /**
     * type becomes tp, startTime becomes st and duration becomes dura_seg; the total online time
     * is read when the request is built.
     */
    private void sendHeart(final int type, final String startTime, long duration) {
        Params params = new Params();
        params.setPassportUrl("stat/gameHeart");
        params.setTokenID();
        params.setGameInfo();
        params.setDeviceNo();
        params.setOperator();
        params.setNetworkType();
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setKV("mt", Build.MODEL);
        // Total online seconds, sent as "duration", separate from the dura_seg segment.
        long totalTime = PlayTimeCounter.getInstance().getOnlineTimeTotalS();
        params.setKV("duration", String.valueOf(totalTime)); //在线时长
        params.setKV("tp", type);
        params.setKV("dura_seg", String.valueOf(duration)); //本次心跳距离上次时长
        params.setKV("st", startTime);
        LogUtil.d(TAG, "sendHeart post", type, startTime, duration, totalTime);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject data) {
                //发送成功清除在线时长计算数值
                sendHeartFailedCount = 0;
                // This timestamp is what the background and timer gates compare against.
                lastSentHeartTime = System.currentTimeMillis();
                PlayTimeCounter.getInstance().clearLastSendSuccessDuration();
                if (data != null) {
                    String timeStr = data.optString("server_time");
                    // A non-empty reply value replaces serverTime only while it is empty.
                    if (!TextUtils.isEmpty(timeStr) && TextUtils.isEmpty(serverTime)) {
                        serverTime = timeStr;
                        LogUtil.d(TAG, "设置server_time", serverTime);
                    }
                }
            }

            @Override
            public void failed(int errno, String errmsg) {
                LogUtil.e(TAG, "sendHeart", errno, errmsg);
                // Only foreground beats are retried. The count reaches 1 after the retry and goes
                // back to 0 only on success or enter game, so later foreground failures are not
                // retried until a send succeeds.
                if (type == TYPE_FOREGROUND) { //游戏返回前台调用失败，重新发送一次
                    if (sendHeartFailedCount < 1) { //重试一次
                        sendHeartFailedCount++;
                        LogUtil.e(TAG, "TYPE_FOREGROUND sendHeart 重试", sendHeartFailedCount);
                        sendHeart(TYPE_FOREGROUND, "", 0); //游戏返回前台调用
                    } else {
                        LogUtil.e(TAG, "TYPE_FOREGROUND sendHeart 重试次数已超过1");
                    }
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Only the static reference is cleared; the next getInstance builds a new instance with
        // zeroed fields.
        heartManager = null;
    }
}
