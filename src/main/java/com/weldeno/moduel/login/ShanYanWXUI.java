/*
 * Connects a WeChat authorization code to a WXRequest and reacts to its outcome. The code is held
 * in the token field and passed via setCode. Success is reported with the SHANYAN login type,
 * failure code 112233 reopens the one-key auth flow, and other failures show the
 * registration/login dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.WXRequest;

public class ShanYanWXUI implements ILoginUI {

    String token;
    Activity activity;

    public ShanYanWXUI(Activity activity, String token) {
        this.token = token;
        this.activity = activity;
    }

    @Override
    public void loginSuccess() {
        SdkLifeCycle.getInstance().onLoginSuccess(activity, BaseLoginDialog.LoginType.SHANYAN);
    }

    @Override
    public void loginFailed(int code, String errorDesc) {
        if (112233 == code) {
            ShanYanHelper.openLoginAuth(activity, 1003);
        } else {
            LoginHelper.showRegLoginDialog();
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    public void show() {
        WXRequest request = new WXRequest(this);
        // When the request's progress is dismissed, the registration/login dialog is shown again.
        request.setDismissCallback(new Runnable() {
            @Override
            public void run() {
                LoginHelper.showRegLoginDialog();
            }
        });
        request.showProgress();
        request.setCode(token);
        request.login();
    }
}
