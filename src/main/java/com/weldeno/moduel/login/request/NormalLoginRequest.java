/*
 * Logs in with a name and an md5 password through the normalLogin endpoint; setUserAndPwd must be
 * called before login. On success the account row is created or updated with the password sent and
 * the new auto token. The name is filled in if missing, and the password is recorded in GameParams
 * as the last normal-login password.
 */
package com.weldeno.moduel.login.request;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;

/**
 * 账号密码登录（密码为md5）
 */
public class NormalLoginRequest extends BaseLoginRequest {

    /**
     * 手动登录连续失败次数，登录成功时清零
     */
    public static int pwdFailedCount;

    private boolean isAuto;
    private String userName;
    private String passwd;

    public NormalLoginRequest(boolean isAuto, ILoginUI loginUI) {
        super(loginUI);
        this.isAuto = isAuto;
    }

    public void setUserAndPwd(String userName, String passwd) {
        this.userName = userName;
        this.passwd = passwd;
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("login/normalLogin");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("un", userName);
        params.setKV("pw", passwd);
        HttpClient.postGetMap(params, this);
    }

    @Override
    public void failed(int code, String msg) {
        // A stored password replayed by auto login is not the player's typing error.
        if (!isAuto) {
            pwdFailedCount++;
        }
        super.failed(code, msg);
    }

    @Override
    protected void handleLoginResult(LoginResult loginResult) {
        // An existing row gets the new password and token, and a missing one is inserted, so an
        // account logged in for the first time joins the remembered list.
        UserInfo userInfo = getUserInfo(userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = userName;
            userInfo.passwd = passwd;
            userInfo.autoToken = loginResult.autoToken;
            saveUserInfo(userInfo);
        } else {
            userInfo.passwd = passwd;
            // The returned token is stored even when it is empty, replacing any previous one.
            userInfo.autoToken = loginResult.autoToken;
            updateUserInfo(userInfo);
        }
        if (TextUtils.isEmpty(loginResult.userName)) {
            loginResult.userName = userName;
        }
        GameParams.getInstance().setLastNormalLoginPwd(passwd);
    }
}
