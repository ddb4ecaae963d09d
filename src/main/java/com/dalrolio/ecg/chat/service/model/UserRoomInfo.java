/*
 * Gson target for one channel type and id pair.
 */
package com.dalrolio.ecg.chat.service.model;

/**
 * 用户所在的一个房间
 */
public class UserRoomInfo {
    private String channelId;
    private int channelType;

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }
}
