/*
 * Response envelope from the chat service. isFailed treats every code other than 1 as a failure,
 * and toString leaves out the data.
 */
package com.dalrolio.chat.common.model;

/**
 * 聊天服务 HTTP 接口的统一返回：code 为 1 表示成功
 */
public class Result<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isFailed() {
        return code != 1;
    }

    @Override
    public String toString() {
        return "Result{code=" + code + ", message=" + message + "}";
    }
}
