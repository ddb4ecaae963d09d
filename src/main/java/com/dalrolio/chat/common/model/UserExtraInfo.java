package com.dalrolio.chat.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 用户的扩展信息（User 表 extra 列里的 JSON）
 */
public class UserExtraInfo implements Serializable {
    private String seasonChatId;
    private String crossServerId;
    private HashMap<String, Object> channelList;
    private List<String> topMsgChannelTypes;
    private String allianceTag;
    private String allianceTagBgColor;

    public String getSeasonChatId() {
        return seasonChatId;
    }

    public String getCrossServerId() {
        return crossServerId;
    }

    public HashMap<String, Object> getChannelList() {
        return channelList;
    }

    /**
     * 该频道类型是否允许置顶消息
     */
    public boolean isTopMsgEnable(String channelType) {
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
}
