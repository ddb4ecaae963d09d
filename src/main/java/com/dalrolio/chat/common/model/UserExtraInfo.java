/*
 * Holds a user's extra JSON data, with most fields exposed through getters only. Several flags are
 * stored as ints and exposed as booleans that are true only for the value 1. A few values, such as
 * the title GIF flag and the tag position, are returned as raw ints instead.
 */
package com.dalrolio.chat.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 用户的扩展信息（User 表 extra 列里的 JSON）
 */
public class UserExtraInfo implements Serializable {
    private String seasonChatId;
    private int crossServerId;
    /**
     * Raw map of channel data, returned by its getter as the same instance.
     */
    private HashMap<String, Object> channelList;
    private List<String> topMsgChannelTypes;
    private String allianceTag;
    private String allianceTagBgColor;
    private int showAllianceTag;
    private int allianceTagPosition;
    private int commander;
    private int needCommanderColor;
    private String battleCommanderNameColor;
    private int isTitleIconGif;
    private String jobTitle;
    private String jobTitleBgName;

    public String getSeasonChatId() {
        return seasonChatId;
    }

    public int getCrossServerId() {
        return crossServerId;
    }

    public HashMap<String, Object> getChannelList() {
        return channelList;
    }

    /**
     * 该频道类型是否允许置顶消息
     */
    public boolean isTopMsgEnable(String channelType) {
        // Null-safe: with no type list, every channel type reports that pinned messages are not
        // allowed. Matching is exact string equality through contains.
        return topMsgChannelTypes != null && topMsgChannelTypes.contains(channelType);
    }

    public String getAllianceTag() {
        return allianceTag;
    }

    public void setAllianceTag(String allianceTag) {
        this.allianceTag = allianceTag;
    }

    public String getAllianceTagBgColor() {
        return allianceTagBgColor;
    }

    public void setAllianceTagBgColor(String allianceTagBgColor) {
        this.allianceTagBgColor = allianceTagBgColor;
    }

    public boolean isShowAllianceTag() {
        // Any value other than 1, including 0 or 2, reads as false.
        return showAllianceTag == 1;
    }

    /**
     * 联盟标签的位置：0 在名字前，其它在名字后
     */
    public int getAllianceTagPosition() {
        return allianceTagPosition;
    }

    public boolean isCommander() {
        return commander == 1;
    }

    public boolean isNeedCommanderColor() {
        return needCommanderColor == 1;
    }

    public String getBattleCommanderNameColor() {
        return battleCommanderNameColor;
    }

    /**
     * Returned as the raw int, unlike the boolean flags, so callers compare the value themselves.
     */
    public int getIsTitleIconGif() {
        return isTitleIconGif;
    }

    /**
     * 称号文字（语言 key）
     */
    public String getJobTitle() {
        return jobTitle;
    }

    /**
     * 称号底框的名字，如 ui_com_chengwei03
     */
    public String getJobTitleBgName() {
        return jobTitleBgName;
    }
}
