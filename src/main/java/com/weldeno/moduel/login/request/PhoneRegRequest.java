/*
 * Finishes phone-number registration by verifying an SMS code. login needs a user ID stored in
 * GameParams under "phone_register_user_id", and fails with a prompt when it is absent. Otherwise
 * it posts the phone number, the code and that ID. success replaces the inherited response
 * handling: it rejects empty data or a missing userId, opens a bind-user dialog when the server
 * returns bound accounts, and otherwise keeps the result and either starts the auth dialog or
 * calls handleLoginResult directly. handleLoginResult saves the user record and then clears the
 * stored ID, so a later login fails until a new ID is stored.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.login.BindUserLoginDialog;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.utils.LogUtil;

import java.util.Map;

/**
 * 手机号码注册
 */
public class PhoneRegRequest extends BaseLoginRequest {

    private String userName;
    private String authCode;

    public PhoneRegRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setUserAndCode(String userName, String authCode) {
        this.userName = userName;
        this.authCode = authCode;
    }


    /**
     * Optional. It runs only on the bound-accounts path, just before BindUserLoginDialog opens.
     */
    Runnable dismissCallback;
    public void setDismissCallback(Runnable task) {
        dismissCallback = task;
    }

    @Override
    public void login() {
        String userId = (String) GameParams.getInstance().getProperty("phone_register_user_id");
        // The check comes before startProgress, so a missing ID fails without starting progress or
        // a network call.
        if (TextUtils.isEmpty(userId)) {
            failed(0, "请先发送验证码");
            return;
        }

        startProgress();
        Params params = new Params();
        params.setPassportUrl("register/verifyCode");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();

        params.setKV("un", userName);
        params.setKV("ac", authCode);
        params.setKV("ui", userId);

        HttpClient.postGetMap(params, this);
    }

    @Override
    public void success(Map<String, String> data) {
        if (data == null) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }
        LoginResult res = new LoginResult(data);
        // A response without a userId counts as failed, even when the map is non-null.
        if (TextUtils.isEmpty(res.userId)) {
            failed(0, "未知错误,接收参数失败(120)");
            return;
        }

        // When bound accounts are returned, the flow stops here: tmpLoginResult is not set and
        // handleLoginResult is not called.
        if (res.hasBindUser()) {
            if (dismissCallback != null) {
                dismissCallback.run();
            }
            new BindUserLoginDialog(activity, res.userInfoList).show();
            return;
        }
        tmpLoginResult = res;

        boolean authInLogin = res.loginAuthData.authInLoginProgress();
        // For this class the message reads
        // "com.weldeno.moduel.login.request.PhoneRegRequest_authInLogin:true" or ":false".
        String message = getClass().getName() + "_authInLogin:" + authInLogin;
        BuryHelper.setNormalRegState(message);

        // When the server asks for authentication during login, the auth data is saved and the
        // dialog is given this request. Otherwise the result is handled at once.
        if (authInLogin) {
            saveDataForAuth(res);
            AuthDialogUtil.showDialogByLogin(activity, this);
        } else {
            handleLoginResult();
        }
    }

    @Override
    protected void handleLoginResult(LoginResult loginResult) {
        // The record is keyed by the phone number entered, and the password is overwritten even
        // when the server sends an empty one, unlike in WXRequest.
        UserInfo userInfo = getUserInfo(userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = userName;
            userInfo.passwd = loginResult.passwd;
            userInfo.autoToken = loginResult.autoToken;

            saveUserInfo(userInfo);
        } else {
            userInfo.passwd = loginResult.passwd;
            userInfo.autoToken = loginResult.autoToken;
            updateUserInfo(userInfo);
        }

        if (TextUtils.isEmpty(loginResult.userName)) {
            LogUtil.e("PhoneRegRequest result.userName null!!!");
            loginResult.userName = userName;
        }
        // 清除用户ID
        GameParams.getInstance().saveProperty( "phone_register_user_id", null );
    }

}
