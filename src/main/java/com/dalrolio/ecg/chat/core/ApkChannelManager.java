/*
 * Stores the install channel name in a volatile field so that other threads see the latest value;
 * null is stored as an empty string.
 */
package com.dalrolio.ecg.chat.core;

/**
 * 游戏安装包的渠道（游戏通过 notifyApkChannel 告知）
 */
public class ApkChannelManager {
    private static final ApkChannelManager INSTANCE = new ApkChannelManager();
    private volatile String channel = "";

    public static ApkChannelManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(String channel) {
        this.channel = channel == null ? "" : channel;
    }

    /**
     * 越南渠道（渠道名为 vietnam 或以 vn 开头）
     */
    public boolean isVietnam() {
        // The check ignores case, so "Vietnam" and "VN_store" both match.
        return channel.equalsIgnoreCase("vietnam") || channel.toLowerCase(java.util.Locale.US).startsWith("vn");
    }
}
