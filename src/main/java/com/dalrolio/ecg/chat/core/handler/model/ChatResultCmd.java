/*
 * Generic holder for a pushed command result; callers read the typed data, while cmd is shown only
 * by toString.
 */
package com.dalrolio.ecg.chat.core.handler.model;

/**
 * 服务器推送的命令结果：{"cmd":..,"data":..}
 */
public class ChatResultCmd<T> {
    private String cmd;
    private T data;

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ChatResultCmd{" + cmd + ", " + data + "}";
    }
}
