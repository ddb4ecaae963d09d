/*
 * Logs in with a WeChat authorization code. setCode must run before login, which posts the code
 * and a fixed "ut" value to the WeChat login endpoint. success handles the response the same way
 * as phone registration: it rejects empty data or a missing userId, shows a bind-user dialog for
 * bound accounts, and otherwise stores tmpLoginResult and goes through the auth dialog or straight
 * to handleLoginResult. handleLoginResult keys the local record on the server's user name.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.login.BindUserLoginDialog;
import com.weldeno.moduel.login.LoginResult;

import java.util.Map;

/**
 * 微信登录请求
 */
public class WXRequest extends BaseLoginRequest {

    private String code;

    public WXRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setCode(String code) {
        this.code = code;
    }


    /**
     * Optional. It runs only before BindUserLoginDialog is shown.
     */
    Runnable dismissCallback;
    public void setDismissCallback(Runnable task) {
        dismissCallback = task;
    }

    @Override
    public void login() {

        startProgress();
        Params params = new Params();
        params.setPassportUrl("login/wechat");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);

        params.setKV("code", code);
        // ut is always sent as the integer 1.
        params.setKV("ut", 1);

        HttpClient.postGetMap(params, this);
    }

    @Override
    public void handleLoginResult(LoginResult loginResult) {
        // The user is looked up by the server's user name, because no user name is entered on this
        // path.
        UserInfo userInfo = getUserInfo(loginResult.userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = loginResult.userName;
            userInfo.passwd = loginResult.passwd;
            userInfo.autoToken = loginResult.autoToken;

            saveUserInfo(userInfo);
        } else {
            // An empty password from the server leaves the stored one unchanged, while the token
            // is always replaced.
            if (!TextUtils.isEmpty(loginResult.passwd)) {
                userInfo.passwd = loginResult.passwd;
            }
            userInfo.autoToken = loginResult.autoToken;
            updateUserInfo(userInfo);
        }
    }

    @Override
    public void success(Map<String, String> data) {
        if (data == null) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        LoginResult res = new LoginResult(data);
        if (TextUtils.isEmpty(res.userId)) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }

        // Bound accounts end the flow with the bind dialog. The dismiss callback runs first, and
        // no result is saved.
        if (res.hasBindUser()) {
            if (dismissCallback != null) {
                dismissCallback.run();
            }
            new BindUserLoginDialog(activity, res.userInfoList).show();
            return;
        }
        tmpLoginResult = res;

        // The auth branch saves the result's data for the auth dialog. The other branch hands it
        // straight to handleLoginResult.
        boolean authInLogin = res.loginAuthData.authInLoginProgress();
        if (authInLogin) {
            saveDataForAuth(res);
            AuthDialogUtil.showDialogByLogin(activity,this);
        } else {
            handleLoginResult();
        }
    }
}
