/*
 * Callback for entering a game, with success and exit notifications.
 */
package com.weldeno.api;

public interface EnterGameCallBack extends SdkCallBack {

    void success();

    void exit();
}
