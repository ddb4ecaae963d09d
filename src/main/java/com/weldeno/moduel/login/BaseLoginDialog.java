/*
 * Common base for the login dialogs: it stores the LoginType given at construction and forwards
 * success, failure and exit to SdkLifeCycle. A BuryHelper state marker built from the concrete
 * class name is written on creation, on success (with the user id) and on every dismiss.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.logout.LogoutDialog;

public abstract class BaseLoginDialog extends BaseAlertDialog {

    public static enum LoginType {
        NORMAL,     //正常注册登录dialog
        REGISTER,   //注册界面dialog
        PHONE,      //快速登录dialog
        AUTO,       //自动登录dialog
        PHONE_CHOOSE,  //快速登录选择dialog
        SHANYAN,    //闪验 登录 dialog
        GUEST       // 游客账号登录
    }

    protected LoginType loginType;
    protected SdkParams sdkParams;

    public BaseLoginDialog(Activity activity, LoginType type) {
        super(activity);

        // The marker joins the subclass name and the type, e.g.
        // "...AutoLoginDialog_create_loginType:AUTO".
        BuryHelper.setNormalRegState(getClass().getName() + "_create_loginType:" + type);
        loginType = type;
        sdkParams = SdkParams.getInstance();
    }

    protected void callbackSuccess() {
        BuryHelper.setNormalRegState(getClass().getName() + "_callbackSuccess_userId:"
                + GameParams.getInstance().getUserId());
        // loginType travels with the success event, so the receiver can tell which kind of dialog
        // completed the login.
        SdkLifeCycle.getInstance().onLoginSuccess(activity, loginType);
    }

    protected void callbackFailed(String error) {
        SdkLifeCycle.getInstance().onLoginFailed(error);
    }

    protected void callbackExit() {
        SdkLifeCycle.getInstance().onLoginExit();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        BuryHelper.setNormalRegState(getClass().getName() + "_dismiss");
    }

    @Override
    protected void handleBackAction() {
        // Back does not close the dialog itself; it stays open until the Runnable handed to
        // LogoutDialog runs, which then dismisses it and reports exit.
        LogoutDialog logoutDialog = new LogoutDialog(activity, new Runnable() {
            @Override
            public void run() {
                BaseLoginDialog.this.dismiss();
                BaseLoginDialog.this.callbackExit();
            }
        });
        logoutDialog.show();
    }
}
