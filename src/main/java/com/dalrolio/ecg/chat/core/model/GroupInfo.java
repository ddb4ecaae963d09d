/*
 * Read-only data holder for a group: ids, founder, name, several user-id lists, rules and
 * permissions. The class has getters only. GroupHelper joins its member list into one string, and
 * GroupPushHandler hands instances on to be saved.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

/**
 * 群信息（服务器 group_v2.* 结果和历史消息里的 groupInfo）
 */
public class GroupInfo {
    private String channelId;
    /**
     * Kept as the raw int; unlike the row classes, the getter does not convert it to ChannelType.
     */
    private int channelType;
    private String founder;
    private String name;
    private List<String> members;
    private List<String> refuseUserIds;
    private List<String> managers;
    private List<String> usersCanSpeak;
    private String rules;
    private String permissions;

    public String getChannelId() {
        return channelId;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getFounder() {
        return founder;
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        return members;
    }

    public List<String> getRefuseUserIds() {
        return refuseUserIds;
    }

    public List<String> getManagers() {
        return managers;
    }

    public List<String> getUsersCanSpeak() {
        return usersCanSpeak;
    }

    public String getRules() {
        return rules;
    }

    public String getPermissions() {
        return permissions;
    }
}
