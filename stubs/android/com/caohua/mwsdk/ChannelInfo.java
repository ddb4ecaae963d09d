package com.caohua.mwsdk;

/** Stand-in for the Caohua mw SDK's channel fields, read by CHPlatform.init from the app's meta-data. */
public class ChannelInfo {
    private final String channelId;
    private final String channelApplyId;
    private final String appId;

    public ChannelInfo(String channelId, String channelApplyId, String appId) {
        this.channelId = channelId;
        this.channelApplyId = channelApplyId;
        this.appId = appId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelApplyId() {
        return channelApplyId;
    }

    public String getAppId() {
        return appId;
    }
}
