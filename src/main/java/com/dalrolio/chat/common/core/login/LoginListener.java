/*
 * Login outcome callback; ChatCommonManager.login hands it to the transport's connect.
 */
package com.dalrolio.chat.common.core.login;

public interface LoginListener {
    void onLoginSuccess();

    void onLoginFailed();
}
