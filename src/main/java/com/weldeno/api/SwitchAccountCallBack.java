/*
 * Callback with a single notification that account switching has finished.
 */
package com.weldeno.api;

public interface SwitchAccountCallBack extends SdkCallBack {

    void finish();
}
