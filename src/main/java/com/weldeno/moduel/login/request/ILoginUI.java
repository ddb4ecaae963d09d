package com.weldeno.moduel.login.request;

import android.app.Activity;

/**
 * 登录界面：接收登录请求的结果
 */
public interface ILoginUI {

    void loginSuccess();

    /**
     * code 112233 means the real-name dialog was cancelled.
     */
    void loginFailed(int code, String msg);

    Activity getActivity();
}
