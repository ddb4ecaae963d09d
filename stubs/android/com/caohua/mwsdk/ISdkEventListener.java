package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's event listener: the answers of init, login, logout, pay and exit. */
public interface ISdkEventListener {
    void onResult(int flag, int code, String msg);

    void onInitResult(InitResult result);

    void onLoginResult(LoginResult result);

    void onSwitchLogin(LoginResult result);

    void onLogout();

    void onPayResult(PayResult result);

    void onExit();
}
