/*
 * Wraps the enter-game and level-up requests of GameRequestApi for UI callers. When enterGame
 * fails it shows a non-cancelable dialog: its retry button calls enterGame again with retry true,
 * which shows a loading dialog, and its cancel button destroys the SDK lifecycle and reports exit
 * to the callback. Each failure is also posted as a business event, 30001 for entering and 30002
 * for level up.
 */
package com.weldeno.moduel.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.ui.widget.LoadingDialog;

public class GameHelper {
    /**
     * 进入游戏，失败时弹出重试对话框
     * retry 为 true 时显示loading
     */
    public static void enterGame(final Activity activity, final EnterGameCallBack callback, final boolean retry) {
        // Loading is shown only for retries, and the matching stop calls use the same flag so
        // start and stop stay paired.
        if (retry) {
            LoadingDialog.start(activity);
        }
        GameRequestApi.enterGame(new IRequestListener<String>() {
            @Override
            public void success(String isCreateRole) {
                if (retry) {
                    LoadingDialog.stop();
                }
                if (callback != null) {
                    callback.success();
                }
                // The lifecycle is told about the entry after the caller's success callback has
                // run.
                SdkLifeCycle.getInstance().onEnterGameSuccess();
            }

            @Override
            public void failed(int errno, String errmsg) {
                if (retry) {
                    LoadingDialog.stop();
                }
                // The callback gets no failure call; it only ever sees success, or exit when the
                // user cancels the dialog.
                retry(activity, callback, errno, errmsg);
                BizEventReport.getIntance().postBizEvent(30001, "进入游戏失败", errmsg);
            }
        });
    }

    private static void retry(final Activity activity, final EnterGameCallBack callback, int errno, String errmsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setTitle("示例游戏");
        builder.setMessage("获取数据失败: " + errmsg);
        // Null listeners are replaced after show(), because getButton returns null before the
        // dialog is shown; listeners set this way do not dismiss on their own, so each one calls
        // dismiss.
        builder.setPositiveButton("重试", null);
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each further failure opens a new dialog, so retries can repeat any number of
                // times.
                enterGame(activity, callback, true);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //SDK退出清理
                SdkLifeCycle.getInstance().onDestroy();
                if (callback != null) {
                    callback.exit();
                }
                SdkLifeCycle.stopProgress();
            }
        });
    }

    /**
     * 更新角色等级
     */
    public static void updateLevel(final UpdateRoleCallBack callback) {
        // On failure only the message is passed on, and the error number is dropped.
        GameRequestApi.levelUp(new IRequestListener<String>() {
            @Override
            public void success(String str) {
                if (callback != null) {
                    callback.success();
                }
            }

            @Override
            public void failed(int errno, String errmsg) {
                if (callback != null) {
                    callback.failed(errmsg);
                }
                BizEventReport.getIntance().postBizEvent(30002, "角色升级失败", errmsg);
            }
        });
    }
}
