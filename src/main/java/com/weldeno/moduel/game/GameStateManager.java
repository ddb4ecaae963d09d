/*
 * Runs the game session's life cycle from entry to exit. onEnterGameStart may first show a
 * real-name auth dialog, chosen by showAuthTip2, and then calls onEnterGame. onEnterGame,
 * onForeground and onBackground start and stop the play-time counter, heartbeats, alarms and push.
 * checkAuthState decides after each step whether play continues, ends, or is checked again by the
 * auth alarm. The methods share state through two GameParams properties: "enter_game_begin_time"
 * must be set by onEnterGame before the other handlers act, and "fore_back_state" must be set true
 * by onBackground before onForeground acts.
 */
package com.weldeno.moduel.game;

import android.app.Activity;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.auth.AuthCallback;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.utils.LogUtil;

public class GameStateManager {
    private static final String TAG = "GameStateManager";

    /**
     * The showAuthTip2 value picks the path. With 1, a forced dialog appears: success enters the
     * game, failure stays put, and exit tears the SDK down. With 2 or 3, a non-forced dialog
     * appears and both success and failure enter the game. Any other value enters at once, and so
     * does a missing game activity. For example, with 1 and a null activity, the second check is
     * false for 1, so control reaches the direct onEnterGame call.
     */
    public static void onEnterGameStart() {
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        int gameAuth = loginAuthData.showAuthTip2;
        LogUtil.d(TAG, "onEnterGameStart gameAuth", gameAuth);
        if (gameAuth == 1) {
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                AuthDialogUtil.showDialogInGameByForce(activity, new AuthCallback() {
                    @Override
                    public void authSuccess() {
                        LogUtil.d(TAG, "authSuccess");
                        onEnterGame();
                    }

                    @Override
                    public void authFailed(int err, String msg) {
                        LogUtil.d(TAG, "authFailed", err, msg);
                    }

                    @Override
                    public void authExit() {
                        LogUtil.d(TAG, "authExit");
                        // Leaving the forced dialog destroys the SDK life cycle and stops
                        // progress, and the game is never entered.
                        SdkLifeCycle.getInstance().onDestroy();
                        SdkLifeCycle.stopProgress();
                    }
                });
                // Returning here leaves entry to the dialog callbacks; without it onEnterGame
                // would also run at once.
                return;
            } else {
                LogUtil.e(TAG, "activity null1");
            }
        }
        if (gameAuth == 2 || gameAuth == 3) {
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                AuthDialogUtil.showDialogInGameByUnforce(activity, new AuthCallback() {
                    @Override
                    public void authSuccess() {
                        LogUtil.d(TAG, "authSuccess");
                        onEnterGame();
                    }

                    @Override
                    public void authFailed(int err, String msg) {
                        LogUtil.d(TAG, "authFailed", err, msg);
                        // With a non-forced dialog, a failed auth does not block entry.
                        onEnterGame();
                    }

                    @Override
                    public void authExit() {
                        LogUtil.d(TAG, "authExit");
                    }
                });
                return;
            } else {
                LogUtil.e(TAG, "activity null2");
            }
        }
        onEnterGame();
    }

    public static void onEnterGame() {
        // The auth check runs before the begin time is saved or any timer starts, so an EXIT
        // result leaves counters and alarms untouched.
        CheckAuthStateResult checkAuthResult = checkAuthState(CheckAuthStateFrom.FROM_ENTER_GAME);
        if (checkAuthResult == CheckAuthStateResult.EXIT) {
            LogUtil.d(TAG, "onEnterGame CheckAuthStateResult 退出游戏");
            return;
        }

        LogUtil.d(TAG, "onEnterGame");

        // A positive begin time is what makes noneEnterGame false, which lets onForeground and
        // onBackground act.
        saveEnterGameTime();
        // 标记未切换至后台
        GameParams.getInstance().saveProperty("fore_back_state", false);

        CHHeartManager.getInstance().sendHeartByEnterGame();
        PlayTimeCounter.getInstance().onEnterGame();

        // Earlier alarms are cleared first, then the receiver and both listeners are wired before
        // the heart alarm is armed.
        CHAlarmManager.getInstance().cancelAllAlarm();
        CHAlarmManager.getInstance().registerReceiver();
        CHAlarmManager.getInstance().setGameHeartReceiveListener(new Runnable() {
            @Override
            public void run() {
                onHeartReceive();
            }
        });
        CHAlarmManager.getInstance().setAuthReceiveListener(new Runnable() {
            @Override
            public void run() {
                onAuthReceive();
            }
        });
        CHAlarmManager.getInstance().setGameHeartAlarm();
        // The auth alarm is armed only on CHECK_AGAIN; a NORMAL result means no periodic auth
        // check runs.
        if (checkAuthResult == CheckAuthStateResult.CHECK_AGAIN) {
            CHAlarmManager.getInstance().setAuthAlarm();
        }

        // 推送
        PushHelper.getInstance().onEnterGame();
    }

    public static void onForeground() {
        // Nothing is done before the game has been entered.
        if (noneEnterGame()) {
            return;
        }
        LogUtil.d(TAG, "onForeground");

        boolean state = GameParams.getInstance().getBooleanProperty("fore_back_state");
        // Proceeds only if onBackground ran before, so repeated foreground calls are ignored.
        if (!state) {
            LogUtil.e(TAG, "onForeground 异常， 在此前未执行过切换到后台");
            return;
        }

        CheckAuthStateResult checkAuthResult = checkAuthState(CheckAuthStateFrom.FROM_FOREGROUND);
        if (checkAuthResult == CheckAuthStateResult.EXIT) {
            LogUtil.d(TAG, "onForeground CheckAuthStateResult 退出游戏");
            return;
        }

        // The flag is cleared only after the check passes, so after an EXIT the state stays marked
        // as background and the counter is not resumed.
        GameParams.getInstance().saveProperty("fore_back_state", false);

        PlayTimeCounter.getInstance().onResume();
        CHHeartManager.getInstance().sendHeartByForeground();
        CHAlarmManager.getInstance().setGameHeartAlarm();
        if (checkAuthResult == CheckAuthStateResult.CHECK_AGAIN) {
            CHAlarmManager.getInstance().setAuthAlarm();
        }

        // 推送
        PushHelper.getInstance().onForeground();
    }

    /**
     * Cancelling all alarms also stops the auth check loop while in background; onForeground
     * re-arms both alarms. onStop folds the open interval into the play-time totals before the
     * background heartbeat goes out.
     */
    public static void onBackground() {
        if (noneEnterGame()) {
            return;
        }
        LogUtil.d(TAG, "onBackground");

        GameParams.getInstance().saveProperty("fore_back_state", true);

        CHAlarmManager.getInstance().cancelAllAlarm();
        PlayTimeCounter.getInstance().onStop();
        CHHeartManager.getInstance().sendHeartByBackground();
    }

    /**
     * Runs from the listener that onEnterGame installs on the auth alarm.
     */
    private static void onAuthReceive() {
        LogUtil.d(TAG, "onAuthReceive");
        // The auth alarm re-arms itself only on CHECK_AGAIN. The loop ends when the check
        // returns EXIT or NORMAL.
        CheckAuthStateResult checkAuthResult = checkAuthState(CheckAuthStateFrom.FROM_ALARM);
        if (checkAuthResult == CheckAuthStateResult.EXIT) {
            LogUtil.d(TAG, "onAuthReceive CheckAuthStateResult 退出游戏");
            // 被踢下线，要发退出心跳
            CHHeartManager.getInstance().sendHeartByExit();
            return;
        }
        if (checkAuthResult == CheckAuthStateResult.CHECK_AGAIN) {
            CHAlarmManager.getInstance().setAuthAlarm();
        }
    }

    private static void onHeartReceive() {
        LogUtil.d(TAG, "onHeartReceive");
        // The heart alarm is re-armed first, so each firing schedules the next one. The token
        // refresh step then refreshes only when the stored refresh time is over 29 minutes old.
        CHAlarmManager.getInstance().setGameHeartAlarm();
        CHHeartManager.getInstance().sendHeartByAlarm();
        TokenRefresh.onHeartReceive();

        PushHelper.getInstance().onHeartReceive();
    }

    /**
     * Only logged and passed to the no-auth tip dialog; it does not change the decision.
     */
    public enum CheckAuthStateFrom {
        FROM_ENTER_GAME,
        FROM_ALARM,
        FROM_FOREGROUND,
    }

    public enum CheckAuthStateResult {
        // 退出游戏
        EXIT,
        // 正常状态
        NORMAL,
        // 游戏结束后继续进入定时监测循环
        CHECK_AGAIN,
    }

    /**
     * Checks run in order and the first match wins. authSwitch 0 or 2 gives NORMAL, and so does
     * loginDurationSwitch off. An authed adult (isUnderAge 2) gives NORMAL. An authed minor gets
     * EXIT outside valid time, NORMAL when either limit is below 1, EXIT when time has run out,
     * and otherwise falls through. An unauthed user may get a tip dialog. Every other case,
     * including an authed user whose isUnderAge is neither 1 nor 2, ends in CHECK_AGAIN.
     */
    private static CheckAuthStateResult checkAuthState(CheckAuthStateFrom from) {
        LogUtil.d(TAG, "checkAuthState", "from", from);
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        if (loginAuthData.authSwitch == 0 || loginAuthData.authSwitch == 2) {
            LogUtil.d(TAG, "checkAuthState", "authSwitch 未开启", loginAuthData.authSwitch);
            return CheckAuthStateResult.NORMAL;
        }
        if (!loginAuthData.loginDurationSwitch) {
            LogUtil.d(TAG, "checkAuthState", "loginDurationSwitch 未开启", loginAuthData.loginDurationSwitch);
            return CheckAuthStateResult.NORMAL;
        }

        // 是否已经实名认证
        if (loginAuthData.authState && loginAuthData.isUnderAge == 2) {
            // 实名认证成年人
            LogUtil.d(TAG, "checkAuthState", "成年人");
            return CheckAuthStateResult.NORMAL;
        }

        // 实名认证未成年人
        if (loginAuthData.authState && loginAuthData.isUnderAge == 1) {

            // 不在合法时间段，则退出游戏
            if (!loginAuthData.isInValidTime()) {
                LogUtil.e(TAG, "checkAuthState", "未成年人不合法时间段,退出游戏");
                AuthDialogUtil.showExitDialogByUnderAgeInvalidTime();
                return CheckAuthStateResult.EXIT;
            }

            // A limit below 1 in either field turns the duration check off, and NORMAL also stops
            // the auth alarm loop.
            if (loginAuthData.totalDuration < 1 || loginAuthData.totalDuration2 < 1) {
                LogUtil.d(TAG, "checkAuthState", "totalDuration || totalDuration2 < 1");
                return CheckAuthStateResult.NORMAL;
            }
            long currentAlreadyPlayDuration = PlayTimeCounter.getInstance().getOnlineTimeTotal();
            // All values are in milliseconds. For example, totalDuration 5,400,000 minus
            // lastLoginDuration 3,000,000 minus 2,400,000 played gives 0, which means EXIT.
            long remainingDuration = loginAuthData.totalDuration - loginAuthData.lastLoginDuration - currentAlreadyPlayDuration;
            if (remainingDuration <= 0) {
                LogUtil.e(TAG, "checkAuthState", "未成年人体验时长达上限,退出游戏");
                // Converts milliseconds to hours for the dialog: 5,400,000 becomes "1.5" and
                // 7,200,000 becomes "2.0".
                String appTotalDuration = String.valueOf(loginAuthData.totalDuration / 3600000f);
                AuthDialogUtil.showExitDialogByUnderAgeLoginTime(appTotalDuration);
                return CheckAuthStateResult.EXIT;
            }

            LogUtil.d(TAG, "checkAuthState", "未成年人体验时长达未达上限", remainingDuration);
        }

        // 未实名
        if (!loginAuthData.authState) {
            if (loginAuthData.totalDuration < 1 || loginAuthData.totalDuration2 < 1) {
                LogUtil.d(TAG, "checkAuthState", "totalDuration || totalDuration2 < 1");
                return CheckAuthStateResult.NORMAL;
            }
            long currentAlreadyPlayDuration = PlayTimeCounter.getInstance().getOnlineTimeTotal();
            // Unauthed users are measured against totalDuration2 rather than totalDuration.
            long remainingDuration = loginAuthData.totalDuration2 - loginAuthData.lastLoginDuration - currentAlreadyPlayDuration;
            if (remainingDuration <= 0) {
                // 显示提示弹窗，但要继续监测
                AuthDialogUtil.showTipDialogByNoAuth(from, loginAuthData.totalDuration2);
            }
        }

        // 继续进入定时监测循环
        return CheckAuthStateResult.CHECK_AGAIN;
    }

    /**
     * True while the stored begin time is zero or negative, meaning saveEnterGameTime has not run.
     */
    public static boolean noneEnterGame() {
        return GameParams.getInstance().getLongProperty("enter_game_begin_time") <= 0;
    }

    private static void saveEnterGameTime() {
        GameParams.getInstance().saveProperty("enter_game_begin_time", System.currentTimeMillis());
    }
}
