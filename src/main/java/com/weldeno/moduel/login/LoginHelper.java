/*
 * Decides which login UI appears first and creates every NewLoginDialog. doLogin branches on
 * whether a local account exists, whether auto-login is allowed, on loginType, and on the ShanYan
 * pre-fetch result in SdkParams. The create methods post a show event to LoginBuryHelper and then
 * build NewLoginDialog in phone, normal or register mode. The show methods get the game activity
 * from SdkLifeCycle and do nothing while it is null.
 */
package com.weldeno.moduel.login;

import android.app.Activity;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.crash.BuryHelper;

/**
 * 类描述：登录弹窗使用帮助类
 **/
public class LoginHelper {

    /**
     * dologin
     * 1. 无账号，按loginType选择登录窗口
     * 2. 有账号，进入自动登录或账号登录
     */
    public static void doLogin(Activity activity, boolean allowAutoLogin) {
        // Example: with no account, loginType 1 is treated as 2. If the ShanYan pre-fetch failed
        // with state 3, this opens the phone dialog. With state 2 it opens ShanYan with 1002, and
        // any other state leads to the register dialog. A loginType other than 1, 2 or 3 always
        // leads to the register dialog.
        int loginType = SdkParams.getInstance().getLoginType();
        boolean hasAccount = GameParams.getInstance().isExistAccount();
        // The inputs that steer the choice below are recorded before any branch runs.
        BuryHelper.setNormalRegState("LoginHelper dologin:hasAccount:" + hasAccount+",allowAutoLogin_"+allowAutoLogin+",loginType"+loginType);
        if (hasAccount && allowAutoLogin) {
            new AutoLoginDialog(activity).show();
        } else if (hasAccount) {
            createNormalLoginDialog(activity).show();

        } else {//无本地账号
            if (loginType == 3) {
                createPhoneLoginDialog(activity).show();
            } else {
                //loginType为1时按2处理
                loginType = loginType == 1 ? 2 : loginType;
                if (loginType == 2) {
                    if (SdkParams.getInstance().isShanyanGetInfoSuccess()) {
                        ShanYanHelper.openLoginAuth(activity, 1001);
                    } else {
                        int state = SdkParams.getInstance().getShanyanGetFailState();
                        if (state == 2) {
                            ShanYanHelper.openLoginAuth(activity, 1002);
                        } else if (state == 3) {
                            createPhoneLoginDialog(activity).show();
                        } else {
                            createRegLoginDialog(activity).show();
                        }
                    }
                } else {
                    createRegLoginDialog(activity).show();
                }
            }
        }
    }


    /**
     * The show event is posted when the dialog is built, before show() is called.
     */
    public static BaseLoginDialog createPhoneLoginDialog(Activity activity) {
        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_PHONE, LoginBuryHelper.TYPE_PHONE_SHOW);
        return new NewLoginDialog(activity, BaseLoginDialog.LoginType.PHONE);
    }

    public static BaseLoginDialog createNormalLoginDialog(Activity activity) {
        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_NORMAL, LoginBuryHelper.TYPE_NORMAL_SHOW);
        return new NewLoginDialog(activity, BaseLoginDialog.LoginType.NORMAL);
    }

    public static BaseLoginDialog createRegLoginDialog(Activity activity) {
        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_REG, LoginBuryHelper.TYPE_REG_SHOW);
        return new NewLoginDialog(activity, BaseLoginDialog.LoginType.REGISTER);
    }

    public static void showRegLoginDialog() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            createRegLoginDialog(activity).show();
        }
    }

    public static void showPhoneLoginDialog() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            createPhoneLoginDialog(activity).show();
        }
    }

    public static void showNormalLoginDialog() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity != null) {
            createNormalLoginDialog(activity).show();
        }
    }


}
