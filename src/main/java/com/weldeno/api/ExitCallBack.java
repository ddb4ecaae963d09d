/*
 * Callback for the back action, with a single exit notification.
 */
package com.weldeno.api;

public interface ExitCallBack extends SdkCallBack {

    void exit();
}
