package com.weldeno.moduel.auth;

/**
 * 实名认证结果
 */
public interface AuthCallback {

    void authSuccess();

    /**
     * code 112233: the player cancelled the dialog.
     */
    void authFailed(int code, String msg);

    void authExit();
}
