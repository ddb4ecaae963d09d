/*
 * Connects a one-key login token to a ShanYanRequest and reacts to its outcome. show starts the
 * request with a progress indicator, and the request reports back through loginSuccess or
 * loginFailed. Failure code 112233 reopens the one-key auth flow with the overlay, while any other
 * failure falls back to the registration/login dialog.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.ShanYanRequest;

public class ShanYanUI implements ILoginUI {

    String token;
    Activity activity;

    public ShanYanUI(Activity activity, String token) {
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
            // Restarts the whole flow, overlay included, passing 1003 as the from argument.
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
        // In guest mode nothing is sent and neither callback fires, so the caller gets no dialog
        // at all.
        if (SdkParams.getInstance().isGusetModeOpened()) {
            // 当前为游客模式，不能进行登录请求
            return;
        }
        ShanYanRequest request = new ShanYanRequest(this);
        request.setToken(token);
        request.showProgress();
        request.login();
    }
}
