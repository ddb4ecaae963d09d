/*
 * Callback pair that receives either a converted result or a failure code and message.
 */
package com.weldeno.http;

/**
 * 异步请求结果，回调在UI线程
 */
public interface IRequestListener<T> {

    void success(T data);

    void failed(int code, String msg);
}
