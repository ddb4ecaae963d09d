/*
 * Registers an account from a user name and password. setUserAndPwd must run before login, which
 * posts the password, the user name and a strength value computed from originPwd to the
 * normal-registration endpoint. passwd is what is posted and stored, while originPwd is used only
 * for the strength value and the save-password dialog. handleLoginResult writes the local user
 * record and the registered-user storage, and doRegisterAction shows the save-password dialog, so
 * onLoginSuccess fires only when that dialog is dismissed.
 */
package com.weldeno.moduel.login.request;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.LoginResult;
import com.weldeno.moduel.login.PwdIntensity;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.utils.LogUtil;

/**
 * 正常注册接口
 */
public class NormalRegRequest extends BaseLoginRequest {

    private String userName;
    private String passwd;
    private String originPwd;

    public NormalRegRequest(ILoginUI loginUI) {
        super(loginUI);
    }

    public void setUserAndPwd(String userName, String passwd, String originPwd) {
        this.userName = userName;
        this.passwd = passwd;
        this.originPwd = originPwd;
    }

    @Override
    protected boolean doRegisterAction() {
        // userName must be non-null here. The saved registration name is cleared only when it
        // equals the account just registered.
        if (userName.equals(SdkParams.getInstance().getRegUserName())) {
            SdkParams.getInstance().saveRegUserName(null);
        }

        saveRegPasswd();

        // Returns true unconditionally. Success is reported later, from the dialog's dismiss
        // listener.
        return true;
    }

    private void saveRegPasswd() {
        SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName, originPwd);
        savePwdDialog.show();

        // The listener is attached after show(). Whenever the dialog is dismissed, onLoginSuccess
        // runs.
        savePwdDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface mDialog) {
                onLoginSuccess();
            }
        });
    }

    @Override
    public void login() {
        startProgress();
        Params params = new Params();
        params.setPassportUrl("register/normalReg");
        params.setPlatformId();
        params.setDeviceNo();
        params.setLongLatitude();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setKV("pw", passwd);
        params.setKV("un", userName);
        PwdIntensity pwdIntensity = new PwdIntensity(originPwd);
        params.setKV("pwd_intensity", pwdIntensity.getPostPwdFormat());
        HttpClient.postGetMap(params, this);
    }

    @Override
    public void handleLoginResult(LoginResult loginResult) {
        // The lookup uses the requested userName rather than the server's name, and both branches
        // overwrite the stored password with passwd.
        UserInfo userInfo = getUserInfo(userName);
        if (userInfo == null) {
            userInfo = new UserInfo();
            userInfo.userName = userName;
            userInfo.passwd = passwd;
            userInfo.autoToken = loginResult.autoToken;

            saveUserInfo(userInfo);
        } else {
            userInfo.passwd = passwd;
            userInfo.autoToken = loginResult.autoToken;
            updateUserInfo(userInfo);
        }

        // A missing server user name is filled in with the requested one, so later readers of
        // loginResult.userName get a value.
        if (TextUtils.isEmpty(loginResult.userName)) {
            LogUtil.e("NormalRegRequest result.userName null!!!");
            loginResult.userName = userName;
        }
        // userInfo.passwd equals passwd in both branches above, so the stored pair is the user
        // name and the posted password.
        DataStorage.saveRegisterUser(PluginApplication.getContext(), userName, userInfo.passwd);
    }

}
