/*
 * Holds chat settings read from JSON, where each field initializer is the value kept when the JSON
 * lacks that key, because Gson runs the no-arg constructor before filling fields. A key present
 * with JSON null overwrites the default with null, which is why the keyed lookups check their map
 * before using it. Getters return the fields themselves, so any caller that changes a returned
 * list or map changes the shared config.
 */
package com.dalrolio.ecg.chat.core.config.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天配置（服务端下发的 JSON，由 Gson 解析；缺省值即未下发时的取值）
 */
public class ChatConfig {
    /**
     * -1 when the JSON omits these two keys.
     */
    private int clearReserveCountV1 = -1;
    private int clearReserveDayV1 = -1;
    private int contactListLimitCount = 100;
    /**
     * Both history settings default to 20.
     */
    private int historyCount = 20;
    private int historyPartitionConfig = 20;
    private int maxSelectMessageCount = 50;
    private int maxSelectChannelCount = 5;
    private String serverApiSecret = "";
    private List<Integer> newMessageChannel = new ArrayList<>();
    private List<Integer> newMessageGameType = new ArrayList<>();
    private List<Integer> tabTypeArray = new ArrayList<>();
    private List<String> systemUserIds = new ArrayList<>();
    private Map<String, DicConfigInfo> dicConfigInfoMap = new HashMap<>();
    private Map<String, String> userModifyChannelVisibility = new HashMap<>();
    private Map<String, String> userModifyGameTypeVisibility = new HashMap<>();
    private Map<String, List<Integer>> specialChannelListByGameType = new HashMap<>();
    private Map<String, String> colorValueByKey = new HashMap<>();
    private List<String> sendImageChannels = new ArrayList<>();
    private List<String> redEnvelopeChannels = new ArrayList<>();
    private List<String> luckyCardChannels = new ArrayList<>();
    private HashMap<String, String> serverMergeMap = new HashMap<>();
    private HashMap<String, String> kvkIdMap = new HashMap<>();
    /**
     * Neither URL holder has an initializer, so both are null when the JSON omits them, and
     * callers must check before calling getUrl.
     */
    private UrlConfig chengWeiIcon;
    private UrlConfig ninePatchImage;

    public int getClearReserveCountV1() {
        return clearReserveCountV1;
    }

    public int getClearReserveDayV1() {
        return clearReserveDayV1;
    }

    public int getContactListLimitCount() {
        return contactListLimitCount;
    }

    /**
     * 按频道类型名取消息保留配置，没有时返回 null
     */
    public DicConfigInfo getDicConfigInfoMap(String channelTypeName) {
        // Looks up one entry despite the method name. Gives null in two cases: the whole map was
        // set to null, or no entry exists for channelTypeName.
        return dicConfigInfoMap == null ? null : dicConfigInfoMap.get(channelTypeName);
    }

    public int getHistoryCount() {
        return historyCount;
    }

    public int getHistoryPartitionConfig() {
        return historyPartitionConfig;
    }

    public int getMaxSelectMessageCount() {
        return maxSelectMessageCount;
    }

    public int getMaxSelectChannelCount() {
        return maxSelectChannelCount;
    }

    /**
     * Returns the field itself; unlike the keyed lookups below, the list getters do no null check,
     * so a JSON null reaches the caller.
     */
    public List<Integer> getNewMessageChannel() {
        return newMessageChannel;
    }

    public List<Integer> getNewMessageGameType() {
        return newMessageGameType;
    }

    public List<Integer> getTabTypeArray() {
        return tabTypeArray;
    }

    public String getServerApiSecret() {
        return serverApiSecret;
    }

    public List<String> getSystemUserIds() {
        return systemUserIds;
    }

    public Map<String, String> getUserModifyChannelVisibility() {
        return userModifyChannelVisibility;
    }

    public Map<String, String> getUserModifyGameTypeVisibility() {
        return userModifyGameTypeVisibility;
    }

    /**
     * Null when the map is null or gameType has no entry; the key is a string even though the
     * values are integer lists.
     */
    public List<Integer> getSpecialChannelListByGameType(String gameType) {
        return specialChannelListByGameType == null ? null : specialChannelListByGameType.get(gameType);
    }

    /**
     * Null when the map is null or the key has no entry.
     */
    public String getColorValueByKey(String key) {
        return colorValueByKey == null ? null : colorValueByKey.get(key);
    }

    /**
     * 可以发图片、红包、幸运卡的频道类型（ChannelType.toString()）
     */
    public List<String> getSendImageChannels() {
        return sendImageChannels;
    }

    public List<String> getRedEnvelopeChannels() {
        return redEnvelopeChannels;
    }

    public List<String> getLuckyCardChannels() {
        return luckyCardChannels;
    }

    /**
     * 合服表（服务器 id 到合并后的服务器 id）和服务器所在的 KVK 表
     */
    public HashMap<String, String> getServerMergeMap() {
        // Declared as HashMap rather than Map, so callers get the concrete type.
        return serverMergeMap;
    }

    public HashMap<String, String> getKvkIdMap() {
        return kvkIdMap;
    }

    public UrlConfig getChengWeiIcon() {
        return chengWeiIcon;
    }

    public UrlConfig getNinePatchImage() {
        return ninePatchImage;
    }

    /**
     * 资源地址模板
     */
    public static class UrlConfig {
        /**
         * Null when the JSON object has no url key.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * 用户设置（置顶、免打扰）里的一项
     */
    public static class SettingInfo {
        /**
         * No initializers: an item missing these keys parses as 0, null and 0.
         */
        private int channelType;
        private String channelId;
        private long time;

        public int getChannelType() {
            return channelType;
        }

        public String getChannelId() {
            return channelId;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * 某类频道的本地消息保留条数和天数
     */
    public static class DicConfigInfo {
        /**
         * Both are 0 when the JSON entry omits them, since neither field has an initializer.
         */
        private int reserveCount;
        private int reserveDay;

        public int getReserveCount() {
            return reserveCount;
        }

        public int getReserveDay() {
            return reserveDay;
        }
    }
}
