/*
 * Keeps the single main floating ball for the game session in a lazily created singleton that
 * registers itself for disposal on logout. show creates a FloatBall and routes its clicks either
 * to an externally set listener or to opening FloatMainActivity, then reports the show. The other
 * methods forward to the ball when one exists and return defaults when not. dispose removes the
 * ball and drops the singleton, so the next getInstance builds and registers a new helper.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.view.View;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.view.FloatBallClickListener;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatmain.main.FloatMainActivity;
import com.weldeno.moduel.floatmain.main.NewReportData;
import com.weldeno.utils.LogUtil;

public class FloatBallHelper implements IDispose {

    private static FloatBallHelper instance;

    public static FloatBallHelper getInstance() {
        if (instance == null) {
            instance = new FloatBallHelper();
        }
        return instance;
    }

    private FloatBall floatView;


    private static final String TAG = "FloatBallHelper";

    private FloatBallHelper() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * Read at click time rather than when show runs, so setting it later still takes effect for a
     * ball that is already shown.
     */
    FloatBallClickListener floatBallClickListener;


    public void show(Activity activity, int index, FloatPushData floatPushData) {
        // Only one main ball exists at a time; later show calls are dropped until the current one
        // is dismissed.
        if (floatView != null) {
            LogUtil.e(TAG, "isShown");
            return;
        }
        floatView = new FloatBall();
        floatView.setOnFloatBacllClickListener(new FloatBallClickListener() {
            @Override
            public void onFloatBallClick(View view) {
                if (floatBallClickListener != null) {
                    floatBallClickListener.onFloatBallClick(view);
                } else {
                    // With no external listener, a click opens the main panel and reports the
                    // click.
                    callOnClick();
                    NewReportData.floatClick();
                }
            }
        });
        floatView.show(activity, index, floatPushData);
        // A failed window add leaves no ball, so the next show builds a new one.
        if (!floatView.isShown()) {
            floatView = null;
            return;
        }
        // The show is reported only after the window was actually added.
        NewReportData.floatShow();
    }

    /**
     * 拉起sdk面板
     */
    public void fakeUserClick() {
        // Simulates a tap. With a ball up, it wakes the ball after 200 ms and opens the panel
        // after 2000 ms. Without one, it first shows a plain ball (type 0, no push data) on the
        // game activity at 200 ms, then opens the panel at 2000 ms. Nothing is scheduled if there
        // is neither a ball nor a game activity.
        if (floatView != null) {
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    floatView.wakeUp();
                }
            }, 200L);

            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    callOnClick();
                }
            }, 2000L);

        } else {
            final Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        FloatBallHelper.getInstance().show(activity, 0, null);
                    }
                }, 200L);

                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        callOnClick();
                    }
                }, 2000L);
            }
        }
    }

    public void callOnClick() {
        // The red state is set to 2 in GameParams at once; the panel opens 10 ms later, and only
        // if the game activity exists and is not finishing at that moment.
        GameParams.getInstance().setFloatBallRedState(2);
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                if (activity != null && !activity.isFinishing()) {
                    FloatMainActivity.lauch(activity);
                }
            }
        }, 10L);
    }

    /**
     * 设置点击响应事件
     */
    public void setFloatBallClickListener(FloatBallClickListener clickListener) {
        floatBallClickListener = clickListener;
    }

    public void afterClickUpdate() {
        if (floatView != null) {
            floatView.afterClickUpdate();
        }
    }

    /**
     * 浮球是不是在左边
     */
    public boolean isLeft() {
        if (floatView == null) {
            return true;
        }
        return floatView.isLeft();
    }

    /**
     * 显示小红点
     */
    public void setFloatViewRed(int redState) {
        if (floatView == null) {
            return;
        }
        floatView.setRedState(redState);
    }

    public static void setFloatData(Integer type, FloatPushData data) {
        LogUtil.d(TAG, "setFloatData", type);
        // Checks the static field directly so that no helper is created unless a game activity is
        // available to show on. With a ball already up, only its type and data change.
        if (instance == null || instance.floatView == null) {
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                getInstance().show(activity, type, data);
            }
        } else {
            instance.changeFloatType(type, data);
        }
    }

    /**
     * 改变小球的类型
     */
    private void changeFloatType(int index, FloatPushData floatPushData) {
        if (floatView != null) {
            floatView.changeType(index, floatPushData);
        } else {
            LogUtil.e(TAG, "changeFloatType floatView null");
        }
    }

    @Override
    public void dispose() {
        dismissFloatView();
        instance = null;
    }

    /**
     * FloatBall also calls this after hiding itself through the bar; by then its views are already
     * removed, so dismiss only clears its fields before the reference is dropped here.
     */
    public void dismissFloatView() {
        if (floatView != null) {
            floatView.dismiss();
        }
        floatView = null;
    }

}
