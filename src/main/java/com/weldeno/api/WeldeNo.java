/*
 * Static entry point for a game using the SDK; nearly every method only forwards to a singleton
 * such as SdkLifeCycle, SdkParams, GameParams or CrashHandler. The Application hooks set the
 * plugin context and register lifecycle tracking, crash capture and WeChat setup. The activity
 * hooks keep SdkLifeCycle informed about the game activity, and they keep SdkParams current on
 * screen orientation.
 */
package com.weldeno.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.AppLifecycle;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.crash.CrashHandler;
import com.weldeno.moduel.login.wx.WXLogin;

/**
 * SDK对外接口，由SdkLifeCycle实现
 */
public class WeldeNo {

    /**
     * 在Application.attachBaseContext中调用
     */
    public static void attachBaseContext(Application application, Context base) {
        PluginApplication.setContext(application);
    }

    /**
     * 在Application.onCreate中调用：前后台统计、崩溃捕获、微信
     */
    public static void onApplicationCreate(Application application) {
        // The context is set here too, so it is in place even when attachBaseContext was not
        // called.
        PluginApplication.setContext(application);
        // Each call registers another AppLifecycle instance with the application.
        application.registerActivityLifecycleCallbacks(new AppLifecycle());
        CrashHandler.getInstance().init(application);
        WXLogin.init(application);
    }

    public static void onApplicationTerminate() {
        SdkLifeCycle.getInstance().onDestroy();
    }

    public static void setConfig(Config config) {
        SdkLifeCycle.getInstance().setConfig(config);
    }

    /**
     * @param orientation Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE
     */
    public static void init(Activity activity, int orientation, InitCallBack callBack) {
        // The orientation is stored in SdkParams before SdkLifeCycle.init runs.
        SdkParams.getInstance().setOrientation(orientation);
        SdkLifeCycle.getInstance().init(activity, callBack);
    }

    public static void login(Activity activity, LoginCallBack callBack, boolean autoLogin) {
        // The fourth argument is fixed at false for calls from this API.
        SdkLifeCycle.getInstance().login(activity, callBack, autoLogin, false);
    }

    public static String getRegType() {
        return GameParams.getInstance().getRegType();
    }

    public static void enterGame(Activity activity, String serverNo, String serverName, String roleId,
                                 String roleName, int roleLevel, EnterGameCallBack callBack) {
        SdkLifeCycle.getInstance().enterGame(activity, serverNo, serverName, roleId, roleName, roleLevel, callBack);
    }

    public static void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack callBack) {
        SdkLifeCycle.getInstance().updateLevel(roleName, roleLevel, callBack);
    }

    public static void onlinePay(Activity activity, String gameOrderNo, float money, int gameMoney, String gameMoneyName,
                                 String gamePayExtra, String notifyUrl, PayCallBack callBack) {
        // All payment fields pass through unchanged to SdkLifeCycle.onlinePay.
        SdkLifeCycle.getInstance().onlinePay(activity, gameOrderNo, money, gameMoney, gameMoneyName, gamePayExtra,
                notifyUrl, callBack);
    }

    public static void switchAccount(Activity activity, SwitchAccountCallBack callBack) {
        SdkLifeCycle.getInstance().onSwitchAccount(activity, callBack);
    }

    public static void handleBackAction(Activity activity, ExitCallBack callBack) {
        SdkLifeCycle.getInstance().handleBackAction(activity, callBack);
    }

    public static void handleCHPayStatus(Activity activity, Intent data, int requestCode, int resultCode) {
        // Same values as onActivityResult, with data moved ahead of requestCode for SdkLifeCycle.
        SdkLifeCycle.getInstance().handleOnActivityResult(activity, data, requestCode, resultCode);
    }

    public static void onResume(Activity activity) {
        // The game activity is registered again on every resume, and the crash handler is
        // rechecked each time.
        SdkLifeCycle.getInstance().addGameActivity(activity);
        CrashHandler.getInstance().checkHandler();
    }

    /**
     * 前后台切换由AppLifecycle统计
     */
    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void orientationChanged(Activity activity) {
        // Reads the orientation from the activity's current configuration, replacing the value
        // given to init.
        SdkParams.getInstance().setOrientation(activity.getResources().getConfiguration().orientation);
    }
}
