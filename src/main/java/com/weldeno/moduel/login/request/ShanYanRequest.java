/*
 * One-tap login that exchanges a token through the flash/login endpoint; setToken must be called
 * before login. The local account is keyed by the name the server returns, and a row is created
 * when none exists.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;

/**
 * 闪验一键登录：用闪验token换取登录
 */
public class ShanYanRequest extends BaseLoginRequest {

    private String token;

    public ShanYanRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("flash/login");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("token", token);
        HttpClient.postGetMap(params, this);
    }

    @Override
    protected void handleLoginResult(LoginResult loginResult) {
        // This request has no local name to fall back on, so the row key comes only from the
        // server result.
        UserInfo userInfo = getUserInfo(loginResult.userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = loginResult.userName;
            userInfo.passwd = loginResult.passwd;
            userInfo.autoToken = loginResult.autoToken;
            saveUserInfo(userInfo);
        } else {
            // A stored password is kept when the server sends none, while the auto token is
            // replaced every time.
            if (!TextUtils.isEmpty(loginResult.passwd)) {
                userInfo.passwd = loginResult.passwd;
            }
            userInfo.autoToken = loginResult.autoToken;
            updateUserInfo(userInfo);
        }
    }
}
