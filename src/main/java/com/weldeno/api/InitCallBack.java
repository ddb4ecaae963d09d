/*
 * Init callback: update-needed flag, update-dialog closed, and exit notifications.
 */
package com.weldeno.api;

public interface InitCallBack extends SdkCallBack {

    void initFinished(boolean needUpdate);

    void updateDialogClosed();

    void exit();
}
