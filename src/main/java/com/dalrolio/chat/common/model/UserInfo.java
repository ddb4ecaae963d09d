/*
 * Chat user record holding profile fields, alliance data and an optional UserExtraInfo. serverId,
 * cityLevel, lordLevel and allianceRank start at -1 rather than 0 until their setters run.
 * getKvkId reads through extra and returns null when extra is absent. Because the class is
 * Serializable and holds an extra field, that field's type has to stay Serializable for Java
 * serialization to work.
 */
package com.dalrolio.chat.common.model;

import java.io.Serializable;

/**
 * 聊天用户
 */
public class UserInfo implements Serializable {
    private String userId;
    private String userName;
    private String photoUrl;
    /**
     * Stays -1 until setServerId runs, so a 0 here means a value was actually set.
     */
    private int serverId = -1;
    private int cityLevel = -1;
    private int lordLevel = -1;
    private String userLanguage;
    private String allianceId;
    private String allianceName;
    private int allianceRank = -1;
    private UserExtraInfo extra;
    private long lastUpdateTime;
    private int destroyed;

    public UserInfo() {
    }

    public UserInfo(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getCityLevel() {
        return cityLevel;
    }

    public void setCityLevel(int cityLevel) {
        this.cityLevel = cityLevel;
    }

    public int getLordLevel() {
        return lordLevel;
    }

    public void setLordLevel(int lordLevel) {
        this.lordLevel = lordLevel;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }

    public String getAllianceId() {
        return allianceId;
    }

    public void setAllianceId(String allianceId) {
        this.allianceId = allianceId;
    }

    public String getAllianceName() {
        return allianceName;
    }

    public void setAllianceName(String allianceName) {
        this.allianceName = allianceName;
    }

    public int getAllianceRank() {
        return allianceRank;
    }

    public void setAllianceRank(int allianceRank) {
        this.allianceRank = allianceRank;
    }

    public UserExtraInfo getExtra() {
        return extra;
    }

    /**
     * 所在 KVK 赛季频道的 id（扩展信息的 seasonChatId）
     */
    public String getKvkId() {
        // Returns null both when extra is missing and when extra holds no seasonChatId.
        return extra == null ? null : extra.getSeasonChatId();
    }

    public void setExtra(UserExtraInfo extra) {
        this.extra = extra;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getDestroyed() {
        return destroyed;
    }

    public void setDestroyed(int destroyed) {
        this.destroyed = destroyed;
    }

    /**
     * True only when destroyed is exactly 1; getDestroyed exposes the raw int.
     */
    public boolean isDestrayed() {
        return destroyed == 1;
    }

    @Override
    public String toString() {
        // Prints only the id and the name, leaving out the other fields.
        return "UserInfo{" + userId + ", " + userName + "}";
    }
}
