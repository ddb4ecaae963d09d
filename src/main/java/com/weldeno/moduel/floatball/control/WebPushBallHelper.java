/*
 * Shows a separate, non-hideable ball for a web push on the game activity from SdkLifeCycle, and
 * registers its singleton for disposal on logout. Every click logs a push stat and then closes the
 * ball. A click on the view with id img_icon opens a WebPushDialog with the push data; any other
 * clicked view counts as a close. Only one push ball exists at a time, and a failed window add
 * leaves none, so a later show can try again.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.view.View;

import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.view.FloatBallClickListener;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.control.WebPushDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

/**
 * description： 网页推送后的小球
 */

public class WebPushBallHelper implements IDispose {

    private static WebPushBallHelper instance;

    public static WebPushBallHelper getInstance() {
        if (instance == null) {
            instance = new WebPushBallHelper();
        }
        return instance;
    }

    private FloatBall floatView;

    /**
     * Read by the click handler for its logId; it is replaced on each show that gets past the
     * activity and duplicate checks.
     */
    private FloatPushData webPushData;

    private static final String TAG = "WebPushBallHelper";

    private WebPushBallHelper() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * 显示推送小球
     */
    public void show(int index, FloatPushData floatPushData) {
        final Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "activity null");
            return;
        }
        // A second push while a ball is up is dropped along with its data.
        if (floatView != null) {
            LogUtil.e(TAG, "isShown");
            return;
        }
        this.webPushData = floatPushData;
        // Built with notHide true, so this ball has no hide bar and saves no position.
        floatView = new FloatBall(true);
        floatView.setOnFloatBacllClickListener(new FloatBallClickListener() {
            @Override
            public void onFloatBallClick(View view) {
                // The stat code 1.2 marks an icon click that opens the dialog; 1.3 marks any other
                // click.
                if (view.getId() == RR.id.get("img_icon")) {
                    // 点击推送的小球，显示网页弹窗事件
                    Stat.pushStatEvent(webPushData.logId, "1.2");
                    Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                    if (activity != null) {
                        WebPushDialog webPushDialog = new WebPushDialog(activity, webPushData);
                        webPushDialog.show();
                    }
                } else {
                    // 点击悬浮球关闭事件
                    Stat.pushStatEvent(webPushData.logId, "1.3");
                }
                // 点击后关闭小球
                dismissFloatView();
            }
        });
        floatView.show(activity, index, floatPushData);
        if (!floatView.isShown()) {
            floatView = null;
        }
    }

    /**
     * 浮球是不是在左边
     */
    public boolean isLeft() {
        // Reports left as the default when no push ball is shown.
        if (floatView == null) {
            return true;
        }
        return floatView.isLeft();
    }

    @Override
    public void dispose() {
        dismissFloatView();
        instance = null;
    }

    public void dismissFloatView() {
        if (floatView != null) {
            floatView.dismiss();
        }
        floatView = null;
    }

}
