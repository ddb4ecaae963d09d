/*
 * Login callback: user name, id and token, or a failure message.
 */
package com.weldeno.api;

public interface LoginCallBack extends SdkCallBack {

    void success(String userName, String userId, String token);

    void failed(String msg);

    void exit();
}
