/*
 * Shared flow for login requests: each subclass builds and sends its request with itself as the
 * listener, and the response arrives in success or failed. A valid response is kept in
 * tmpLoginResult. If real-name auth is required during login, temporary credentials are saved and
 * the auth dialog calls authSuccess, which resumes the same handleLoginResult path. That path lets
 * the subclass save the local account, stores the result in GameParams, and then reports success
 * unless doRegisterAction takes over.
 */
package com.weldeno.moduel.login.request;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthCallback;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.ui.widget.LoadingDialog;

import java.util.Map;

/**
 * 登录请求基类：发送请求，处理登录结果（实名认证、保存账号、保存登录态），再通知登录界面
 */
public abstract class BaseLoginRequest implements IRequestListener<Map<String, String>>, AuthCallback {

    protected ILoginUI loginUI;
    protected Activity activity;
    protected LoginResult tmpLoginResult;
    /**
     * Off unless showProgress() is called before login, so the loading dialog starts and stops
     * only for callers that asked for it.
     */
    private boolean showProgress;

    public BaseLoginRequest(ILoginUI loginUI) {
        this.loginUI = loginUI;
        this.activity = loginUI.getActivity();
    }

    public abstract void login();

    /**
     * 保存本地账号
     */
    protected abstract void handleLoginResult(LoginResult loginResult);

    /**
     * 请求时显示加载框
     */
    public void showProgress() {
        showProgress = true;
    }

    protected void startProgress() {
        if (showProgress) {
            LoadingDialog.start(activity);
        }
    }

    protected void stopProgress() {
        if (showProgress) {
            LoadingDialog.stop();
        }
    }

    @Override
    public void success(Map<String, String> data) {
        // A null map, or a result without a userId, is reported as a failure with code 0.
        if (data == null) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        LoginResult res = new LoginResult(data);
        if (TextUtils.isEmpty(res.userId)) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        // Kept across the auth dialog so that authSuccess can finish with the same result.
        tmpLoginResult = res;
        if (res.loginAuthData.authInLoginProgress()) {
            saveDataForAuth(res);
            AuthDialogUtil.showDialogByLogin(activity, this);
        } else {
            handleLoginResult();
        }
    }

    @Override
    public void failed(int code, String msg) {
        stopProgress();
        loginUI.loginFailed(code, msg);
    }

    /**
     * 登录成功（或实名认证通过）后保存登录结果
     */
    protected void handleLoginResult() {
        stopProgress();
        // The subclass step runs first, so any userName it fills in is part of what
        // saveLoginResult stores.
        handleLoginResult(tmpLoginResult);
        GameParams gameParams = GameParams.getInstance();
        gameParams.saveLoginResult(tmpLoginResult);
        gameParams.saveProperty(GameParams.PROTERTY_SHOW_BOUND_BY_LOGIN, tmpLoginResult.canShowBound);
        gameParams.saveProperty(GameParams.PROTERTY_SHOW_BOUND_BY_LOGIN_COUNT, tmpLoginResult.showBoundMaxCount);
        // If doRegisterAction returns true, the subclass must call onLoginSuccess itself, or the
        // login UI never hears of the success.
        if (!doRegisterAction()) {
            onLoginSuccess();
        }
    }

    /**
     * true: 注册流程自己在稍后调用onLoginSuccess
     */
    protected boolean doRegisterAction() {
        return false;
    }

    protected void onLoginSuccess() {
        loginUI.loginSuccess();
    }

    /**
     * 登录中实名：未登录时实名接口使用这些值
     */
    protected void saveDataForAuth(LoginResult loginResult) {
        // The loading dialog is closed before the auth dialog opens.
        stopProgress();
        GameParams.getInstance().saveProperty("userId_auth", loginResult.userId);
        GameParams.getInstance().saveProperty("userName_auth", loginResult.userName);
        GameParams.getInstance().saveProperty("token_auth", loginResult.token);
    }

    protected UserInfo getUserInfo(String userName) {
        return UserDBHelper.getUser(PluginApplication.getContext(), userName);
    }

    protected void saveUserInfo(UserInfo userInfo) {
        UserDBHelper.saveUser(PluginApplication.getContext(), userInfo);
    }

    protected void updateUserInfo(UserInfo userInfo) {
        UserDBHelper.updateUser(PluginApplication.getContext(), userInfo);
    }

    @Override
    public void authSuccess() {
        handleLoginResult();
    }

    @Override
    public void authFailed(int code, String msg) {
        loginUI.loginFailed(code, msg);
    }

    @Override
    public void authExit() {
        SdkLifeCycle.getInstance().onLoginExit();
    }
}
