/*
 * Schedules two one-shot wake-up alarms through AlarmManager: a game heartbeat five minutes out
 * and an auth check one minute out. Each is a broadcast identified by its own action and request
 * code. A receiver registered on the plugin context routes each broadcast back to the singleton,
 * which runs the Runnable set for that action. Broadcasts reach the listeners only after
 * registerReceiver, and each set call schedules a single firing, so repeats need another set call.
 * On logout, dispose cancels both alarms, drops the listeners, unregisters the receiver and resets
 * the singleton.
 */
package com.weldeno.moduel.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.utils.LogUtil;

/**
 * 调度管理
 * 包括：
 * 1.游戏心跳定时
 * 2.认证定时
 */
public class CHAlarmManager implements IDispose {

    private static final String TAG = "CHAlarmManager";

    /**
     * Lazily created singleton; dispose nulls it so the next getInstance builds and registers a
     * new one.
     */
    private static CHAlarmManager chAlarmManager;

    private CHAlarmManager() {
        // Registering in the constructor ties every instance, including one rebuilt after dispose,
        // to logout cleanup.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static CHAlarmManager getInstance() {
        if (chAlarmManager == null) {
            chAlarmManager = new CHAlarmManager();
        }
        return chAlarmManager;
    }

    //----------------------

    private static final String ACTION_GAME_HEART = "action_ch_game_heart";

    /**
     * Each action pairs with its own request code; createPendingIntent uses both, so set and
     * cancel for one action build matching PendingIntents.
     */
    private static final String ACTION_GAME_AUTH = "action_ch_game_auth";

    /**
     * game heart^_^
     */
    private static final int REQUEST_CODE_GAME_HEART = 20;
    /**
     * auth works~
     */
    private static final int REQUEST_CODE_AUTH = 21;

    /**
     * 5分钟
     */
    private static final long INTERVAL_GAME_HEART = 5 * 60 * 1000L;
    /**
     * 60s
     */
    private static final long INTERVAL_GAME_AUTH = 1 * 60 * 1000L;

    /**
     * Current receiver, or null when none is registered.
     */
    AlarmListener alarmListener;

    public void registerReceiver() {
        // Unregistering first means repeated calls leave one receiver, not duplicates that would
        // run listeners twice per broadcast.
        unRegisterReceiver();
        alarmListener = new AlarmListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_GAME_HEART);
        filter.addAction(ACTION_GAME_AUTH);
        try {
            // A failure is only logged and alarmListener stays set, so a later unRegisterReceiver
            // still tries to remove it.
            PluginApplication.getContext().registerReceiver(alarmListener, filter);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "registerReceiver");
        }
    }

    private void unRegisterReceiver() {
        if (alarmListener != null) {
            try {
                PluginApplication.getContext().unregisterReceiver(alarmListener);
            } catch (Exception e) {
                LogUtil.e(e, TAG, "unRegisterReceiver");
            }
            // Cleared even if unregistering threw, so the same object is not retried.
            alarmListener = null;
        }

    }

    /**
     * 定时心跳上报
     */
    public void setGameHeartAlarm() {
        LogUtil.d(TAG, "setGameHeartAlarm");
        // Wall-clock trigger: called at time T, the alarm fires at T + 300000 ms.
        long time = System.currentTimeMillis() + INTERVAL_GAME_HEART;
        String action = ACTION_GAME_HEART;
        int requestCode = REQUEST_CODE_GAME_HEART;
        setAlarm(action, requestCode, time);
    }

    public void cancelAllAlarm() {
        cancelGameHeartAlarm();
        cancelAuthAlarm();
    }

    public void cancelGameHeartAlarm() {
        LogUtil.d(TAG, "cancelGameHeartAlarm");
        String action = ACTION_GAME_HEART;
        int requestCode = REQUEST_CODE_GAME_HEART;

        Context ctx = PluginApplication.getContext();
        // A PendingIntent rebuilt from the same action and request code matches the scheduled one,
        // which is what lets AlarmManager.cancel find it.
        PendingIntent sender = createPendingIntent(ctx, action, requestCode);
        cancelAlarm(ctx, sender);
    }

    /**
     * 定时认证
     */
    public void setAuthAlarm() {
        LogUtil.d(TAG, "setAuthAlarm");
        // Fires 60000 ms after the call; like the heartbeat, it fires once.
        long time = System.currentTimeMillis() + INTERVAL_GAME_AUTH;
        String action = ACTION_GAME_AUTH;
        int requestCode = REQUEST_CODE_AUTH;
        setAlarm(action, requestCode, time);
    }

    public void cancelAuthAlarm() {
        LogUtil.d(TAG, "cancelAuthAlarm");
        String action = ACTION_GAME_AUTH;
        int requestCode = REQUEST_CODE_AUTH;

        Context ctx = PluginApplication.getContext();
        PendingIntent sender = createPendingIntent(ctx, action, requestCode);
        cancelAlarm(ctx, sender);
    }

    /**
     * 取消定时动作
     *
     * @param ctx
     * @param sender
     */
    private void cancelAlarm(Context ctx, PendingIntent sender) {
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        try {
            alarmMgr.cancel(sender);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "cancelAlarm");
        }
    }

    private PendingIntent createPendingIntent(Context ctx, String action, int requestCode) {
        /* 建立Intent和广播PendingIntent */
        Intent intent = new Intent(action);
        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_CANCEL_CURRENT replaces an existing PendingIntent with the same action and
            // request code, so setting an alarm again reschedules it instead of adding a second
            // one. FLAG_IMMUTABLE is added only from API 23, where the constant exists.
            sender = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender = PendingIntent.getBroadcast(ctx, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return sender;
    }

    /**
     * 设置定时任务
     *
     * @param action
     * @param requestCode
     * @param trigger
     */
    private void setAlarm(String action, int requestCode, long trigger) {
        Context ctx = PluginApplication.getContext();
        AlarmManager alarmMgr = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        try {
            PendingIntent sender = createPendingIntent(ctx, action, requestCode);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the exact, idle-allowed call lets the alarm fire during Doze; older
                // versions use set, which the system may deliver inexactly from API 19 on.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, trigger, sender);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, trigger, sender);
            }
        } catch (Exception e) {
            // Any failure is only logged; the caller is not told that no alarm was set.
            LogUtil.e(e, TAG, "setAlarm");
        }
    }

    /**
     * 广播监听，接收后分发给对应回调
     */
    static class AlarmListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or an empty action is logged and ignored.
            if (intent == null) {
                LogUtil.e(TAG, "onReceive intent null!!!");
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                LogUtil.e(TAG, "onReceive action null!!!");
                return;
            }
            LogUtil.d(TAG, "onReceive", action);
            // As a static class, the receiver reaches the manager through getInstance rather than
            // an outer-instance reference.
            CHAlarmManager.getInstance().onReceive(action);
        }
    }

    //接受
    private void onReceive(String action) {
        // Unknown actions and unset listeners are ignored; listeners run on the thread that
        // delivers the broadcast, which is the main thread for a receiver registered without a
        // handler.
        if (ACTION_GAME_HEART.equals(action)) {
            if (gameHeartReceiveListener != null) {
                gameHeartReceiveListener.run();
            }
        } else if (ACTION_GAME_AUTH.equals(action)) {
            if (authReceiveListener != null) {
                authReceiveListener.run();
            }
        }
    }

    public void setGameHeartReceiveListener(Runnable listener) {
        // Replaces any earlier listener; null turns off delivery for that alarm.
        gameHeartReceiveListener = listener;
    }

    public void setAuthReceiveListener(Runnable listener) {
        authReceiveListener = listener;
    }

    Runnable gameHeartReceiveListener;
    Runnable authReceiveListener;

    @Override
    public void dispose() {
        // Alarms are cancelled before the receiver is removed, and listeners are nulled first so a
        // broadcast arriving before unregistering runs nothing.
        cancelAllAlarm();
        gameHeartReceiveListener = null;
        authReceiveListener = null;
        unRegisterReceiver();
        chAlarmManager = null;
    }

}
