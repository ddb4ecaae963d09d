/*
 * Payment callback: the SDK order number, or a failure message.
 */
package com.weldeno.api;

public interface PayCallBack extends SdkCallBack {

    void success(String sdkOrderNo);

    void failed(String msg);
}
