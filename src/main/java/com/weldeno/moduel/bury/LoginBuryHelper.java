/*
 * Reports login-window and real-name-verification tracking to the passport server. The int
 * constants are event codes grouped by window. Each static method builds a Params with device
 * number, token and the session id as rc, then posts it through HttpClient.postGetJson with no
 * callback. newLoginPost targets stat/beforeCreateRole, while closeWindow and windowBtnClick share
 * stat/eventLog and are told apart by et: "e" for a hidden window with its show time, "f" for a
 * click with its code.
 */
package com.weldeno.moduel.bury;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkParams;

public class LoginBuryHelper {

    public static final String TAG = "LoginBuryHelper";

    /**
     * Within each family the round value marks the window popping up, plus one marks it being
     * shown, and higher offsets mark clicks; for example 10000 pop-up, 10001 shown, 10002 to 10004
     * clicks.
     */
    public static final int TYPE_LOGIN_FORCE_AUTH = 10000;//强制实名认证窗口弹出
    public static final int TYPE_LOGIN_FORCE_AUTH_SHOW = 10001;//强制实名认证窗口展示
    public static final int TYPE_LOGIN_FORCE_AUTH_CLICK_CANCEL = 10002;//强制实名认证窗口点击取消
    public static final int TYPE_LOGIN_FORCE_AUTH_CLICK_OK = 10003;//强制实名认证窗口点击确认
    public static final int TYPE_LOGIN_FORCE_AUTH_CLICK_SEA = 10004;//强制实名认证窗口点击访客

    /**
     * This family is declared out of numeric order: CANCEL is 20002, EXIT 20004 and SEA 20005, so
     * check values, not positions, before adding a code.
     */
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH = 20000;//选区创角强制实名认证窗口弹出
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_SHOW = 20001;//选区创角强制实名认证窗口展示
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_OK = 20003;//选区创角强制实名认证窗口点击确认
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_SEA = 20005;//选区创角强制实名认证窗口点击访客
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_EXIT = 20004;//选区创角强制实名认证窗口点击退出游戏
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_CANCEL = 20002;//选区创角强制实名认证窗口点击取消
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_TIP_OK = 20006;//选区创角防全屏实名认证提示点击确认
    public static final int TYPE_CREATE_ROLE_FORCE_AUTH_TIP_CANCEL = 20007;//选区创角防全屏实名认证提示点击取消

    /**
     * Families start at 1000 AUTO, 2000 REG, 3000 PHONE, 4000 SHANYAN, 5000 NORMAL and 6000 SMS,
     * and codes must stay distinct across all of them.
     */
    public static final int TYPE_AUTO = 1000;//自动登录窗口弹出
    public static final int TYPE_AUTO_SHOW = 1001;//自动登录窗口展示
    public static final int TYPE_AUTO_CLICK_SWITCH = 1002;//自动登录窗口点击切换账户

    public static final int TYPE_NORMAL = 5000;//通用登录窗口弹出
    public static final int TYPE_NORMAL_SHOW = 5001;//通用登录窗口展示
    public static final int TYPE_NORMAL_CLICK_NEXT = 5002;//通用登录窗口点击下一步
    public static final int TYPE_NORMAL_CLICK_REG = 5003;//通用登录窗口点击快速注册
    public static final int TYPE_NORMAL_CLICK_PHONE = 5004;//通用登录窗口点击手机登录

    public static final int TYPE_REG = 2000;//快速注册弹出
    public static final int TYPE_REG_SHOW = 2001;//快速注册展示
    public static final int TYPE_REG_CLICK_NEXT = 2002;//快速注册点击下一步
    public static final int TYPE_REG_CLICK_PHONE = 2003;//快速注册点击手机登录
    public static final int TYPE_REG_CLICK_NORMAL = 2004;//快速注册点击账户密码登录

    public static final int TYPE_PHONE = 3000;//手机登录弹出
    public static final int TYPE_PHONE_SHOW = 3001;//手机登录展示
    public static final int TYPE_PHONE_CLICK_NEXT = 3002;//手机登录段点击下一步
    public static final int TYPE_PHONE_CLICK_SHANYAN = 3003;//手机登录点击秒验
    public static final int TYPE_PHONE_CLICK_NORMAL = 3004;//手机登录点击账户密码登录

    public static final int TYPE_SHANYAN = 4000;//秒验登录窗口弹出
    public static final int TYPE_SHANYAN_SHOW = 4001;//秒验登录窗口展示
    public static final int TYPE_SHANYAN_CLICK_NEXT = 4002;//秒验登录窗口点击下一步
    public static final int TYPE_SHANYAN_CLICK_NORMAL = 4003;//秒验登录窗口点击账户密码登录
    public static final int TYPE_SHANYAN_CLICK_REG = 4004;//秒验登录窗口点击快速注册

    public static final int TYPE_SMS = 6000;//短信登录窗口弹出
    public static final int TYPE_SMS_SHOW = 6001;//短信登录窗口展示
    public static final int TYPE_SMS_CLICK_NEXT = 6002;//短信登录窗口点击下一步
    public static final int TYPE_SMS_CLICK_REG = 6003;//短信登录窗口点击注册登录


    /**
     * et and en go in as given, and rc carries the session id. The request is sent to
     * stat/beforeCreateRole.
     */
    public static void newLoginPost(int et, int en) {
        Params params = new Params();
        params.setPassportUrl("stat/beforeCreateRole");
        params.setDeviceNo();
        params.setTokenID();
        params.setKV("et", et);
        params.setKV("en", en);
        // Concatenating with an empty string turns the session id into text whatever its type.
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }

    /**
     * 全屏登录窗口隐藏上报
     */
    public static void closeWindow(long showTime) {
        Params params = new Params();
        params.setPassportUrl("stat/eventLog");
        params.setDeviceNo();
        params.setTokenID();
        params.setKV("et", "e");
        // ev carries showTime as decimal text, for example 3500 becomes "3500"; its unit is
        // whatever the caller passes.
        params.setKV("ev", String.valueOf(showTime));
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }

    /**
     * 登录页面点击登录按钮和关闭按钮
     */
    public static void windowBtnClick(int eventCode) {
        Params params = new Params();
        params.setPassportUrl("stat/eventLog");
        params.setTokenID();
        params.setDeviceNo();
        // On the same endpoint, et "f" separates a click from the "e" hide report, and ev holds
        // the click code as text.
        params.setKV("et", "f");
        params.setKV("ev", String.valueOf(eventCode));
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }

}
