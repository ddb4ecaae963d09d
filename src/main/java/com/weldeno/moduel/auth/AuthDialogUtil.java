package com.weldeno.moduel.auth;

import android.app.Activity;
import android.view.View;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;

/**
 * 实名认证弹窗和防沉迷提示。authType（上报的scene）: 1 登录, 3 支付, 6 游戏中
 */
public class AuthDialogUtil {
    private static final String TAG = "AuthDialogUtil";

    private static final AuthCallback EXIT_CALLBACK = new AuthCallback() {
        @Override
        public void authSuccess() {
        }

        @Override
        public void authFailed(int code, String msg) {
        }

        @Override
        public void authExit() {
            exitGame();
        }
    };

    private static void exitGame() {
        SdkLifeCycle.getInstance().onDestroy();
        SdkLifeCycle.stopProgress();
    }

    private static void show(Activity activity, AuthCtrl ctrl, int authType, AuthCallback callback) {
        AuthSFZDialog dialog = new AuthSFZDialog(activity, ctrl, authType);
        dialog.setCallback(callback);
        dialog.show();
    }

    /**
     * 登录过程中实名，取消回到登录界面
     */
    public static void showDialogByLogin(Activity activity, AuthCallback callback) {
        show(activity, new AuthCtrl("取消", 0, 0), 1, callback);
    }

    /**
     * 登录完成后实名：2 只能实名或退出游戏，3 可关闭
     */
    public static void showDialogAfterLogin(Activity activity, int showAuthTip) {
        if (showAuthTip == 2) {
            show(activity, new AuthCtrl("退出游戏", 1, -1), 1, EXIT_CALLBACK);
        } else {
            show(activity, new AuthCtrl("暂不认证", 2, 0), 1, null);
        }
    }

    public static void showDialogInGameByForce(Activity activity, AuthCallback callback) {
        show(activity, new AuthCtrl("退出游戏", 1, -1), 6, callback);
    }

    public static void showDialogInGameByUnforce(Activity activity, AuthCallback callback) {
        show(activity, new AuthCtrl("取消", 0, 0), 6, callback);
    }

    /**
     * 支付前实名，认证通过后继续支付
     */
    public static void showDialogByPay(Activity activity, final Runnable onPassed) {
        show(activity, new AuthCtrl("取消", 2, 0), 3, new AuthCallback() {
            @Override
            public void authSuccess() {
                if (onPassed != null) {
                    onPassed.run();
                }
            }

            @Override
            public void authFailed(int code, String msg) {
            }

            @Override
            public void authExit() {
            }
        });
    }

    /**
     * 支付限额：提示服务端消息并拉起实名
     */
    public static void showDialogByPayLimit(Activity activity, String msg) {
        CHToast.show(activity, msg);
        showDialogByPay(activity, null);
    }

    public static void showExitDialogByUnderAgeInvalidTime() {
        showExitDialog("根据国家防沉迷规定，当前不在未成年人可游戏时段，请下线休息");
    }

    public static void showExitDialogByUnderAgeLoginTime(String hours) {
        showExitDialog("您今日已累计游戏" + hours + "小时，已达到未成年人游戏时长上限，请下线休息");
    }

    /**
     * 未实名且游客体验时长用完：提示去实名，之后继续监测
     */
    public static void showTipDialogByNoAuth(GameStateManager.CheckAuthStateFrom from, long totalDuration2Ms) {
        final Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        LogUtil.d(TAG, "showTipDialogByNoAuth", from, activity);
        if (activity == null) {
            return;
        }
        final CHAlertDialog dialog = new CHAlertDialog(activity);
        dialog.show();
        dialog.setContent("您尚未实名认证，游客体验时长（" + totalDuration2Ms / 3600000f + "小时）已用完，请尽快完成实名认证");
        dialog.setCancelButton("稍后", null);
        dialog.setOkButton("去认证", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                show(activity, new AuthCtrl("取消", 2, 0), 6, null);
            }
        });
    }

    private static void showExitDialog(String msg) {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        LogUtil.d(TAG, "showExitDialog", msg, activity);
        if (activity == null) {
            return;
        }
        CHAlertDialog dialog = new CHAlertDialog(activity);
        dialog.show();
        dialog.setContent(msg);
        dialog.findViewById(RR.id.ch_dialog_alert_cancel).setVisibility(View.GONE);
        dialog.setOkButton("退出游戏", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitGame();
            }
        });
    }
}
