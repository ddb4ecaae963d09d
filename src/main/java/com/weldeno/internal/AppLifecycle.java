/*
 * Tracks the app's activities through Application lifecycle callbacks, and does so only once an
 * instance is registered with the Application. Every created activity joins a list until it is
 * destroyed. A started/stopped counter detects when the app as a whole moves to the foreground or
 * background, and it notifies GameStateManager and OfflineManager. A static weak reference holds
 * the current instance of three third-party login activities, matched by class name.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.login.OfflineManager;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * 注册到Application的生命周期回调<br>
 * 
 * <p>
 * 作用：
 * <p>
 * 1、在onActivityCreated中保存Activity实例，并统计前后台切换
 */
public class AppLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities between onActivityStarted and onActivityStopped; 0 means no activity of
     * the app is visible.
     */
    private int activityRef = 0;

    /**
     * Static so that getWeakRef works without the lifecycle instance, and weak so that a held
     * login activity can still be garbage collected.
     */
    private static WeakReference<Activity> weakReference;

    /**
     * Set on each stop and read on the next start, so a configuration change counts neither as
     * leaving nor as returning.
     */
    private boolean isActivityChangingConfigurations = false;

    private static final String TAG = "AppLifecycle";

    private List<Activity> activities = new LinkedList<>();

    public static Activity getWeakRef() {
        if (weakReference != null) {
            Activity activity = weakReference.get();
            // A finishing activity counts as absent, so callers get null rather than a screen that
            // is about to close.
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    private static void clearWeakRef() {
        if (weakReference != null) {
            weakReference.clear();
        }
    }

    private static void setWeakReference(Activity activity) {
        if (weakReference != null) {
            weakReference.clear();
        }

        if (activity != null && !activity.isFinishing()) {
            weakReference = new WeakReference<>(activity);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtil.d(TAG, "onActivityCreated", activity);

        addActivity(activity);

        //闪验的登录界面
        if ("com.chuanglan.shanyan_sdk.view.CmccLoginActivity".equals(activity.getClass().getName())) {
            setWeakReference(activity);
        }
        //移动登录界面
        if ("com.cmic.gen.sdk.view.GenLoginAuthActivity".equals(activity.getClass().getName())) {
            setWeakReference(activity);
        }
        //闪验plugin
        if ("com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity".equals(activity.getClass().getName())) {
            setWeakReference(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtil.d(TAG, "onActivityStarted", activity);
        activityRef++;
        // Example with one activity rotating: its stop sets the flag to true and drops the counter
        // to 0 without a background event. The recreated instance then starts, the counter returns
        // to 1 and the flag is still true, so no foreground event fires either.
        if (activityRef == 1 && !isActivityChangingConfigurations) {
            // 切换到前台...
            LogUtil.d(TAG, "切换到前台");
            GameStateManager.onForeground();
            OfflineManager.getInstance().onForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtil.d(TAG, "onActivityResumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LogUtil.d(TAG, "onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtil.d(TAG, "onActivityStopped", activity);
        isActivityChangingConfigurations = activity.isChangingConfigurations();
        activityRef--;
        if (activityRef == 0 && !isActivityChangingConfigurations) {
            // 切换到后台...
            LogUtil.d(TAG, "切换到后台");
            GameStateManager.onBackground();
            OfflineManager.getInstance().onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtil.d(TAG, "onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtil.d(TAG, "onActivityDestroyed", activity);

        removeActivity(activity);

        //闪验的登录界面
        if ("com.chuanglan.shanyan_sdk.view.CmccLoginActivity".equals(activity.getClass().getName())) {
            clearWeakRef();
        }

        //移动登录界面
        if ("com.cmic.gen.sdk.view.GenLoginAuthActivity".equals(activity.getClass().getName())) {
            clearWeakRef();
        }

        //闪验plugin
        if ("com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity".equals(activity
                                                                                  .getClass().getName())) {
            clearWeakRef();
        }
    }

    /**
     * 新增一个Activity
     */
    private void addActivity(Activity act) {
        if (!activities.contains(act)) {
            activities.add(act);
        }
    }

    /**
     * 销毁一个Activity
     *
     * @param act Activity
     */
    private void removeActivity(Activity act) {
        if (activities.contains(act)) {
            activities.remove(act);
        }
    }

    /**
     * 结束所用Activity
     */
    public void removeAllActivities() {
        if (activities == null) {
            return;
        }
        // Entries are not removed here; each one leaves the list in onActivityDestroyed.
        // overridePendingTransition(0, 0) suppresses the exit animation.
        for (Activity act : activities) {
            if (act != null) {
                act.finish();
                act.overridePendingTransition(0, 0);
            }
        }
    }
}
