/*
 * Logs in with a name and auto_token through the autoLogin endpoint and relies on BaseLoginRequest
 * to handle the response. setUserAndToken must be called before login. After success it stores any
 * new auto token on the local account and fills in the name when the server leaves it out.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;

/**
 * 本地账号无密码时，使用auto_token自动登录
 */
public class AutoLoginRequest extends BaseLoginRequest {

    private String userName;
    private String autoToken;

    public AutoLoginRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setUserAndToken(String userName, String autoToken) {
        this.userName = userName;
        this.autoToken = autoToken;
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("login/autoLogin");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("un", userName);
        params.setKV("auto_token", autoToken);
        HttpClient.postGetMap(params, this);
    }

    @Override
    protected void handleLoginResult(LoginResult loginResult) {
        UserInfo userInfo = getUserInfo(userName);
        // The local row is updated only if it exists and a new token came back; its password
        // column is written back unchanged from the row just read.
        if (userInfo != null && !TextUtils.isEmpty(loginResult.autoToken)) {
            userInfo.autoToken = loginResult.autoToken;
            updateUserInfo(userInfo);
        }
        if (TextUtils.isEmpty(loginResult.userName)) {
            loginResult.userName = userName;
        }
    }
}
