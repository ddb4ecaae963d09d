/*
 * Value object for a message's SDK version and platform. It is equal to, and hashes like, another
 * instance only when both fields match, nulls included. Its fields carry Gson's Expose marker,
 * which matters only when Gson is built to require it.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 消息来源的 SDK 信息
 */
public class ChatSDKInfo implements Serializable {
    @Expose
    private String sdkVersion;
    @Expose
    private String platform;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getPlatform() {
        return platform;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Needs an exact class match, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ChatSDKInfo that = (ChatSDKInfo) o;
        return Objects.equals(sdkVersion, that.sdkVersion) && Objects.equals(platform, that.platform);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sdkVersion, platform);
    }
}
