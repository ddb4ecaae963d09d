/*
 * Plain holder for the outcome of a blocking request; success means code 200.
 */
package com.weldeno.http;

/**
 * 同步请求结果
 */
public class RequestSyncResult<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return code == HttpConsts.CODE_SUCCESS;
    }
}
