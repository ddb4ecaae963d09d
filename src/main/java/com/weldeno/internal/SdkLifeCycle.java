/*
 * Entry point of the SDK: one lazily created instance takes each call from the game (init, login,
 * account switch, role reporting, payment, exit) and passes it on to the login, pay, game and
 * report modules. It holds the state those calls share: a weak reference to the game Activity,
 * one-shot callbacks keyed by action name, the pending login callback, listeners for the next
 * activity result, and two lists of disposables. The logout list runs when an account switch
 * starts; both lists run in onDestroy. Login calls are throttled and, while a switch is in
 * progress, deferred until it finishes. Both exit paths call onDestroy and then stopProgress,
 * which ends the process.
 */
package com.weldeno.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldeno.api.WeldeNoException;
import com.weldeno.api.Config;
import com.weldeno.api.EnterGameCallBack;
import com.weldeno.api.ExitCallBack;
import com.weldeno.api.InitCallBack;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.PayCallBack;
import com.weldeno.api.SdkCallBack;
import com.weldeno.api.SwitchAccountCallBack;
import com.weldeno.api.UpdateRoleCallBack;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.bury.BuryManager;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.game.GameHelper;
import com.weldeno.moduel.game.GameInfo;
import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.game.SwitchAccountMgr;
import com.weldeno.moduel.init.DoInitJob;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginHelper;
import com.weldeno.moduel.login.LoginRequestApi;
import com.weldeno.moduel.login.OfflineManager;
import com.weldeno.moduel.login.RegisterAlertDialog;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.moduel.logout.LogoutDialog;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.OrderNoPay;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.push.gift.GiftPush;
import com.weldeno.moduel.update.GameUpdateManager;
import com.weldeno.ui.act.PayActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Desc: SDK所有方法的入口，均先从此处分发
 */
public class SdkLifeCycle {
    private final static String TAG = "SdkLifeCycle";

    /**
     * Created on first getInstance call and also used as the lock object in getSwitchAccountState
     * and checkAfterSwitchAccount.
     */
    private static SdkLifeCycle instance;

    /**
     * Held weakly so the SDK does not keep a finished game Activity reachable; addGameActivity
     * replaces it and getGameActivity hands out only a live one.
     */
    private WeakReference<Activity> gameActivityInstance;
    private Config config;//SDK配置信息

    /**
     * Callback of the login in progress; onLoginSuccess and onLoginExit null it after use, so each
     * login reports success or exit at most once.
     */
    private LoginCallBack lastLoginCallback;//登录回调
    /**
     * Callbacks keyed by action name ("Init", "Pay"); getCallBack removes the entry it returns, so
     * each stored callback can be fetched only once.
     */
    private Map<String, SdkCallBack> callBackMap;
    /**
     * Listeners for the next onActivityResult; each is called once and then dropped.
     */
    private List<IActivityResult> activityResults;//Activit回调接口
    private List<IDispose> exitDisposeList;//退出销毁列表
    private List<IDispose> logoutDisposeList;//注销账号销毁列表

    /**
     * Wall-clock time of the last login call that was let through; 0 means login has not been
     * called yet.
     */
    private long lastCallLoginTime;
    /**
     * True from onSwitchAccount until the switch's finish callback; logins in that window are
     * deferred into afterSwitchAccount.
     */
    private boolean switchAccounting;
    /**
     * Only the latest deferred login is kept, since each deferral overwrites it.
     */
    private Runnable afterSwitchAccount;

    private SdkLifeCycle() {
    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static SdkLifeCycle getInstance() {
        if (instance == null) {
            synchronized (SdkLifeCycle.class) {
                if (instance == null) {
                    instance = new SdkLifeCycle();
                }
            }
        }
        return instance;
    }

    /**
     * Config may stay null; showFloatBall treats a null config as not forcing the ball hidden.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    /**
     * 是否展示浮标
     */
    public boolean showFloatBall() {
        //SDK方设置了强制隐藏浮标
        //浮标开关关闭
        return (config == null || !config.hideFloatBall) && SdkParams.getInstance().isShowFloat();
    }

    /**
     * Remembers the activity and wraps the game's callback so report events are recorded around
     * it. The wrapper is stored under "Init" before DoInitJob starts, and any later
     * getCallBack("Init") removes it.
     */
    public void init(Activity activity, final InitCallBack callback) {
        addGameActivity(activity);
        BuryManager.callInit();
        InitCallBack tmpCallback = new InitCallBack() {
            @Override
            public void initFinished(boolean needUpdate) {
                LogUtil.debug(TAG, "init:needUpdate", needUpdate);
                BuryManager.initEnd();
                // The game hears the result before any update dialog shows. When an update is
                // needed, the wrapper itself goes to the dialog, so its close and exit come back
                // through updateDialogClosed and exit below.
                callback.initFinished(needUpdate);
                if (needUpdate) {
                    //显示版本更新对话框
                    GameUpdateManager.getInstance().showUpdateTipDialog(this);
                } else {
                    BuryHelper.getInstance().setSdkEvent(2);
                }
            }

            @Override
            public void updateDialogClosed() {
                BuryHelper.getInstance().setSdkEvent(4);
                LogUtil.debug(TAG, "init updateDialogClosed");
                callback.updateDialogClosed();
            }

            @Override
            public void exit() {
                LogUtil.debug(TAG, "init exit");
                callback.exit();
            }
        };
        setCallBack("Init", tmpCallback);
        LogUtil.debug(TAG, "Splash lauch",
                SdkParams.getInstance().getPluginVersion());
        DoInitJob job = new DoInitJob(activity);
        job.prepare();
    }

    /**
     * 结束游戏
     */
    public void handleBackAction(Activity activity, final ExitCallBack callback) {
        // A finishing activity cannot host the dialog, so nothing is shown and the callback never
        // runs.
        if (activity.isFinishing()) {
            return;
        }
        // Runs when the dialog confirms exit: SDK state is torn down, the game's callback runs,
        // and then stopProgress ends the process.
        LogoutDialog dialog = new LogoutDialog(activity, new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "handleBackAction exit");
                BuryManager.callExit();
                SdkLifeCycle.getInstance().onDestroy();
                if (callback != null) {
                    callback.exit();
                }
                stopProgress();
            }
        });
        dialog.show();
    }

    /**
     * Returns true (throttle) when the last allowed call was under 3000 ms ago. Example: calls at
     * 10000 and 11500 ms give false, then true, and the base stays 10000; a call at 13200 ms (3200
     * ms later) is allowed and becomes the new base. If the clock moved backwards, now >
     * lastCallLoginTime fails, so the call is allowed and resets the base.
     */
    private boolean checkLastLogin() {
        final long LOGIN_THROTTLE_TIME = 3000;
        long now = System.currentTimeMillis();
        //除去第一次
        if (lastCallLoginTime != 0
                //正常的时间
                && now > lastCallLoginTime
                //时间小于限制时间
                && (now - lastCallLoginTime) < LOGIN_THROTTLE_TIME) {
            return true;
        }
        // Only an allowed call moves the base, so repeated taps inside the window do not extend
        // it.
        lastCallLoginTime = now;
        return false;
    }

    public void login(Activity activity, LoginCallBack callBack,
                      boolean allowAutoLogin, boolean allowLoginShowAct) {
        addGameActivity(activity);
        // A throttled call returns silently; its callback gets neither success nor failure.
        if (checkLastLogin()) {
            return;
        }
        String userId = GameParams.getInstance().getUserId();
        // A stored user id means a session is already active, so the game gets the stored name, id
        // and token at once and no login flow starts.
        if (!TextUtils.isEmpty(userId)) {
            BuryHelper.setNormalRegState("Already logged in");
            LogUtil.error(TAG, "Already logged in!!! Or you should call <SwitchAccount>!");
            String token = (String) GameParams.getInstance().getProperty("token");
            String userName = GameParams.getInstance().getUserName();
            callBack.success(userName, userId, token);
            return;
        }
        if (callBack == null) {
            throw new WeldeNoException("LoginCallBack null!!!");
        }
        // Stored before dispatch so onLoginSuccess, onLoginFailed and onLoginExit can answer this
        // call, including a login deferred until a switch ends.
        lastLoginCallback = callBack;
        boolean isSwitchAccount = getSwitchAccountState(allowAutoLogin);
        if (!isSwitchAccount) {
            BuryHelper.setNormalRegState("SdkLifeCycle login");
            LoginHelper.doLogin(activity, allowAutoLogin);
        } else {
            BuryHelper.setNormalRegState("SdkLifeCycle login - isSwitchAccount");
        }
    }

    /**
     * The flag test and the deferral happen under the same lock as checkAfterSwitchAccount. Either
     * the finishing switch runs the deferred login, or the flag is already false and the caller
     * logs in directly. The activity is looked up when the runnable runs, so the login is skipped
     * if the game activity has finished by then.
     */
    private boolean getSwitchAccountState(final boolean allowAutoLogin) {
        synchronized (instance) {
            if (switchAccounting) {
                //正在切换账号,延迟执行登录动作
                LogUtil.e(TAG, "Switch account now!!! login action will delay");
                afterSwitchAccount = new Runnable() {
                    @Override
                    public void run() {
                        Activity activity = getGameActivity();
                        if (activity != null) {
                            BuryHelper.setNormalRegState("SdkLifeCycle getSwitchAccountState login");
                            LoginHelper.doLogin(activity, allowAutoLogin);
                        }
                    }
                };
            }
            return switchAccounting;
        }
    }

    /**
     * onDestroy runs first, clearing disposables, callbacks and the activity reference; the game
     * is then told of the exit, and stopProgress ends the process.
     */
    public void onLoginExit() {
        LogUtil.debug(TAG, "onLoginExit");
        onDestroy();//销毁SDK
        if (lastLoginCallback != null) {
            //登录界面关闭
            lastLoginCallback.exit();
            lastLoginCallback = null;
        } else {
            LogUtil.error(TAG, "onLoginExit callback null!!!");
        }
        stopProgress();
    }

    /**
     * lastLoginCallback is kept, so a later success or exit for the same login still reaches the
     * game.
     */
    public void onLoginFailed(String msg) {
        if (lastLoginCallback != null) {
            lastLoginCallback.failed(msg);
        }
    }

    /**
     * 登录成功
     */
    public void onLoginSuccess(final Activity activity, BaseLoginDialog.LoginType loginType) {
        Context context = PluginApplication.getContext();
        NormalLoginRequest.pwdFailedCount = 0;//登录成功 重置密码错误次数

        LoginRequestApi.inviteRegister();
        LoginRequestApi.inviteRegister2();

        String userId = GameParams.getInstance().getUserId();
        String token = (String) GameParams.getInstance().getProperty("token");
        String userName = GameParams.getInstance().getUserName();
        LogUtil.debug(TAG, "onLoginSuccess:", loginType, "userId", userId, "userName",
                userName);
        //记录首次登录时间
        if (DataStorage.getFirstLoginTime(context, userName) == 0) {
            DataStorage.saveFirstLoginTime(context, userName);
        }
        BuryHelper.getInstance().setSdkEvent(16);
        BuryManager.callLoginSuccess();
        // The follow-up steps below run only while a login call is waiting; a repeated success
        // after the callback is cleared only does the bookkeeping above.
        if (lastLoginCallback != null) {
            lastLoginCallback.success(userName, userId, token);
            lastLoginCallback = null;

            //显示悬浮按钮
            if (showFloatBall()) {
                // A stored 0 means the ball has not been shown before. With the guide switch on,
                // animation type 1111 is used and the flag stays 0 in this method; with it off,
                // the flag becomes 1 at once and type 0 is used. Later logins find 1 and use type
                // 0.
                int isFirstShow = SpUtil.getInt(context, "first_show_float_ball", 0);
                int animateType = 0;
                boolean showFloatGuide = SdkParams.getInstance().isFloatGuideOpen();
                if (isFirstShow == 0) {
                    if (showFloatGuide) {
                        animateType = 1111;
                    } else {
                        SpUtil.putInt(context, "first_show_float_ball", 1);
                    }
                }
                FloatBallHelper.getInstance().show(activity, animateType, null);
            }

            //后登录业务
            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            // The post-login auth dialog takes precedence. Otherwise NORMAL and AUTO logins try
            // the register alert, then phone binding, and check gifts only if neither was shown.
            if (loginAuthData.authAfterLogin()) {
                AuthDialogUtil.showDialogAfterLogin(activity, loginAuthData.showAuthTip);
            } else {
                if (loginType == BaseLoginDialog.LoginType.NORMAL || loginType == BaseLoginDialog.LoginType.AUTO) {
                    boolean showRegAlert = RegisterAlertDialog.showAlert(activity);
                    if (!showRegAlert && !PhoneBoundMgr.checkShowBoundByLogin(activity)) {
                        GiftPush.getData();//检查礼包
                    }
                }
            }
            // Runs on every successful login that had a waiting callback, whichever branch ran
            // above.
            OfflineManager.getInstance().startByLogin();
        }
    }

    /**
     * 切换账号
     */
    public void onSwitchAccount(Activity activity, final SwitchAccountCallBack callback) {
        // The flag is set before disposal and before SwitchAccountMgr starts, so any login
        // arriving meanwhile is deferred rather than started.
        switchAccounting = true;//开始账号切换
        // Runs the logout disposables and drops pending activity-result listeners, so the old
        // account's state is gone before the switch.
        logoutDispose();
        BuryHelper.setNormalRegState("SdkLifeCycle onSwitchAccount");
        BuryManager.switchAccount();
        SwitchAccountMgr mgr = new SwitchAccountMgr(activity, new SwitchAccountCallBack() {
            @Override
            public void finish() {
                BuryHelper.setNormalRegState("SdkLifeCycle onSwitchAccount finish");
                BuryHelper.onSwitchFinish();
                // A deferred login runs before the game's finish callback.
                checkAfterSwitchAccount();
                if (callback != null) {
                    callback.finish();
                }
            }
        });
        mgr.execute();
    }

    /**
     * Clears the flag, then runs any deferred login on the calling thread while still holding the
     * lock.
     */
    private void checkAfterSwitchAccount() {
        synchronized (instance) {
            switchAccounting = false;
            if (afterSwitchAccount != null) {
                LogUtil.e(TAG, "Switch account finished!!! Now do login action");
                afterSwitchAccount.run();
                afterSwitchAccount = null;
            }
        }
    }

    /**
     * 上报角色进入游戏
     */
    public void enterGame(Activity activity, String serverNo, String serverName,
                          String roleId, String roleName, int roleLevel, EnterGameCallBack callback) {
        addGameActivity(activity);
        // The stored GameInfo is reused so fields not set here are kept; a new one is made only
        // when none is stored.
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info == null) {
            info = new GameInfo();
        }
        info.serverNo = serverNo;
        info.serverName = serverName;
        info.roleId = roleId;
        info.roleName = roleName;
        // The level is stored as text, e.g. 35 becomes "35".
        info.roleLevel = String.valueOf(roleLevel);
        GameParams.getInstance().setGameInfo(info);
        GameHelper.enterGame(activity, callback, false);
    }

    public void onEnterGameSuccess() {
        LogUtil.debug(TAG, "onEnterGameSuccess");
        BuryHelper.getInstance().setSdkEvent(64);
        GameStateManager.onEnterGameStart();
    }

    /**
     * Only the role name and level change; server and role id stay as the last enterGame set them.
     */
    public void updateLevel(String roleName, int roleLevel, UpdateRoleCallBack callback) {
        GameInfo info = GameParams.getInstance().getGameInfo();
        if (info == null) {
            info = new GameInfo();
        }
        info.roleName = roleName;
        info.roleLevel = String.valueOf(roleLevel);
        GameParams.getInstance().setGameInfo(info);
        GameHelper.updateLevel(callback);
    }

    /**
     * Each listener gets the result once and is removed whether or not it handled it; its boolean
     * is only logged. The list ends empty but stays allocated.
     */
    public void handleOnActivityResult(Activity activity, Intent data,
                                       int requestCode, int resultCode) {
        if (activityResults != null) {
            Iterator<IActivityResult> iterator = activityResults.iterator();
            while (iterator.hasNext()) {
                IActivityResult activityResult = iterator.next();
                boolean isInvocation = activityResult.activityResult(activity, data, requestCode, resultCode);
                LogUtil.d(TAG, "onActivityResult", isInvocation, activityResult.getClass().getName());
                iterator.remove();
            }
            if (activityResults.size() > 0) {
                activityResults.clear();
            }
        }
    }

    /**
     * 在线充值
     */
    public void onlinePay(Activity activity, String gameOrderNo, float money, int gameMoney, String gameMoneyName,
                          String gamePayExtra, String notifyUrl, PayCallBack cb) {
        // Stored under "Pay"; the pay-layer callbacks below look up their actionType, so they
        // reach this callback when that type is "Pay".
        addGameActivity(activity);
        setCallBack("Pay", cb);
        BuryManager.callPay();
        GameMoneyInfo info = new GameMoneyInfo();
        info.gameOrderNo = gameOrderNo;
        info.money = money;
        info.gameMoney = gameMoney;
        info.gameMoneyName = gameMoneyName;
        info.gamePayExtra = gamePayExtra;
        info.notifyUrl = notifyUrl;
        PayActivity.lauchFromPayCenter(activity, info);
    }

    /**
     * 供支付层回调
     */
    public void onPaySuccess(Context context, String actionType, String output) {
        // The order is marked paid before the game is told. Fetching the callback removes it, so a
        // second report for the same action finds null and only logs.
        BuryHelper.getInstance().setSdkEvent(256);
        BuryManager.callPaySuccess();
        OrderNoPay.getInstance().orderSuccess(output);
        //SDK回调
        PayCallBack callBack = (PayCallBack) getCallBack(actionType);
        if (callBack != null) {
            LogUtil.debug(TAG, actionType, "onPaySuccess", output);
            callBack.success(output);
        } else {
            LogUtil.error(TAG, actionType, "onPaySuccess callback null!!!");
        }
    }

    /**
     * 供支付层回调
     */
    public void onPayException(Context context, String actionType) {
        // The report, toast and game failure happen only when a callback was waiting. Pending
        // activity-result listeners are also dropped.
        BuryHelper.getInstance().setSdkEvent(1024);
        PayCallBack callBack = (PayCallBack) getCallBack(actionType);
        if (callBack != null) {
            String errorStr = "支付界面异常关闭,若已付款请及时联系客服";
            BizEventReport.getIntance().postBizEvent(40014,
                    "支付界面异常关闭", actionType);
            CHToast.show(PluginApplication.getContext(), errorStr, Toast.LENGTH_LONG);
            callBack.failed(errorStr);
            LogUtil.error(TAG, actionType, "onPayException");
            clearOnActivityResults();
        } else {
            LogUtil.error(TAG, actionType, "onPayException callback null!!!");
        }
    }

    /**
     * 供支付层回调
     */
    public void onPayFailed(String actionType, String msg) {
        BuryHelper.getInstance().setSdkEvent(512);
        PayCallBack callBack = (PayCallBack) getCallBack(actionType);
        if (callBack != null) {
            LogUtil.error(TAG, actionType, "onPayFailed:" + msg);
            callBack.failed(msg);
        } else {
            LogUtil.error(TAG, actionType, "onPayFailed callback null!!!");
        }
    }

    /**
     * The map is created on first use; a later registration under the same key replaces the
     * earlier one.
     */
    public void setCallBack(String actionOprType, SdkCallBack sdkCallBack) {
        if (callBackMap == null) {
            callBackMap = new HashMap<>();
        }
        callBackMap.put(actionOprType, sdkCallBack);
    }

    /**
     * One-shot fetch: the entry is removed as it is returned. A callback of another type stored
     * under the key fails with ClassCastException at the caller's cast.
     */
    @SuppressWarnings("unchecked")
    public <T extends SdkCallBack> T getCallBack(String actionOprType) {
        if (callBackMap != null && callBackMap.containsKey(actionOprType)) {
            SdkCallBack callBack = callBackMap.get(actionOprType);
            callBackMap.remove(actionOprType);
            return (T) callBack;
        }
        return null;
    }

    /**
     * 将游戏方Activity保存下来
     */
    public void addGameActivity(Activity activity) {
        // The reference is replaced when the old activity is gone or finishing, or when a
        // different live activity is passed; the same live activity keeps its reference.
        if (gameActivityInstance == null) {
            gameActivityInstance = new WeakReference<>(activity);
        } else {
            Activity lastActivity = gameActivityInstance.get();
            if (lastActivity != null && !lastActivity.isFinishing()) {
                if (lastActivity != activity) {
                    gameActivityInstance.clear();
                    gameActivityInstance = new WeakReference<>(activity);
                }
            } else {
                gameActivityInstance.clear();
                gameActivityInstance = new WeakReference<>(activity);
            }
        }
    }

    /**
     * 取到游戏方Activity
     */
    public Activity getGameActivity() {
        // Returns only a live, non-finishing activity; otherwise the reference is cleared, and
        // calls return null until addGameActivity runs again.
        if (gameActivityInstance != null) {
            Activity activity = gameActivityInstance.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            } else {
                gameActivityInstance.clear();
            }
        }
        return null;
    }

    /**
     * Logout disposables run before exit disposables, then callbacks and the activity reference
     * are dropped. getCallBack returns null until setCallBack recreates the map.
     */
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy!!");
        logoutDispose();
        exitDispose();
        //清理埋点数据
        BuryHelper.clearSb();

        if (callBackMap != null) {
            callBackMap.clear();
            callBackMap = null;
        }
        if (gameActivityInstance != null) {
            gameActivityInstance.clear();
            gameActivityInstance = null;
        }
    }

    /**
     * The list is created on first use; the same listener added twice is called twice.
     */
    public void addOnActivityResult(IActivityResult activityResult) {
        if (activityResults == null) {
            activityResults = new ArrayList<>(5);
        }
        activityResults.add(activityResult);
    }

    public void clearOnActivityResults() {
        if (activityResults != null && !activityResults.isEmpty()) {
            LogUtil.error(TAG, "clearOnActivityResults");
            activityResults.clear();
            activityResults = null;
        }
    }

    /**
     * 添加退出销毁对象
     */
    public void addExitDispose(IDispose dispose) {
        checkExitDisposeList();
        addDispose(dispose, exitDisposeList);
    }

    /**
     * 添加注销账号销毁对象
     */
    public void addLogoutDispose(IDispose dispose) {
        checkLogoutDisposeList();
        addDispose(dispose, logoutDisposeList);
    }

    private void checkExitDisposeList() {
        if (exitDisposeList == null) {
            exitDisposeList = new ArrayList<>(10);
        }
    }

    private void checkLogoutDisposeList() {
        if (logoutDisposeList == null) {
            logoutDisposeList = new ArrayList<>(10);
        }
    }

    /**
     * Null disposables are ignored. Adding locks the list object, the same lock dispose holds
     * while it runs and clears.
     */
    private void addDispose(IDispose dispose, List<IDispose> disposeList) {
        if (dispose == null) {
            return;
        }
        synchronized (disposeList) {
            disposeList.add(dispose);
            LogUtil.d(TAG, "addDispose_" + dispose.getClass().getSimpleName());
        }
    }

    private void logoutDispose() {
        dispose(logoutDisposeList);
        clearOnActivityResults();
    }

    private void exitDispose() {
        dispose(exitDisposeList);
        clearOnActivityResults();
    }

    /**
     * Disposables run in the order they were added, then the list is cleared. If one throws, the
     * exception is logged and the remaining entries neither run nor get cleared.
     */
    private void dispose(List<IDispose> disposeList) {
        if (disposeList != null) {
            synchronized (disposeList) {
                try {
                    Iterator<IDispose> iterator = disposeList.iterator();
                    while (iterator.hasNext()) {
                        IDispose dispose = iterator.next();
                        LogUtil.d(TAG, "dispose_" + dispose.getClass().getSimpleName());
                        dispose.dispose();
                    }
                    disposeList.clear();
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * System.exit(0) ends the whole process, so this call never returns to its caller.
     */
    public static void stopProgress() {
        LogUtil.debug(TAG, "stopProgress!!");
        System.exit(0);
    }
}
