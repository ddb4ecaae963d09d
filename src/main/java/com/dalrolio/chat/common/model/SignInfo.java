/*
 * Builds a request signature once, at construction. time is the current epoch in seconds, and sign
 * is the md5 of appId, time and secret joined as text.
 */
package com.dalrolio.chat.common.model;

import com.dalrolio.chat.common.helper.EncryptHelper;

/**
 * 接口签名：sign = md5(appId + time + secret)，time 为秒
 */
public class SignInfo {
    private final String appId;
    private final long time;
    private final String sign;

    public SignInfo(String appId, String secret) {
        this.appId = appId;
        // Captured once, so a reused instance keeps its first timestamp. For example, appId "a"
        // with time 100 hashes the string "a100" followed by the secret.
        this.time = System.currentTimeMillis() / 1000;
        this.sign = EncryptHelper.md5(appId + time + secret);
    }

    public String getAppId() {
        return appId;
    }

    public long getTime() {
        return time;
    }

    public String getSign() {
        return sign;
    }
}
