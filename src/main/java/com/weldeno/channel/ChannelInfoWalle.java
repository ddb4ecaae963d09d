/*
 * Immutable holder for the channel name read from a channel-packaged APK.
 */
package com.weldeno.channel;

/**
 * walle渠道包写入的渠道信息
 */
public class ChannelInfoWalle {
    private final String channel;

    public ChannelInfoWalle(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
