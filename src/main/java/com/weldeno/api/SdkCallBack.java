package com.weldeno.api;

/**
 * 所有回调的公共父接口，SdkLifeCycle按key保存
 */
public interface SdkCallBack {
}
