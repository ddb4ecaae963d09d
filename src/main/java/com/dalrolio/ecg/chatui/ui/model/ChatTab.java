/*
 * Chat tab types with numeric codes 0 to 13, each constant's code matching its declaration order,
 * plus a reverse lookup from code to tab.
 */
package com.dalrolio.ecg.chatui.ui.model;

/**
 * 聊天主页面的Tab类型，value 为配置 tabTypeArray 中的数值
 */
public enum ChatTab {
    CUSTOM(0),
    ALLIANCE(1),
    COUNTRY(2),
    GLOBAL(3),
    LOCAL(4),
    MATE(5),
    BATTLEFIELD(6),
    BATTLEFIELD_CORPS(7),
    BATTLEFIELD_TVT(8),
    BATTLEFIELD_TVT_CREATE_ROOM(9),
    MIGRATE_SERVER_ROOM(10),
    PLUNDER_LAND(11),
    BATTLEFIELD_CAMP(12),
    BATTLEFIELD_DTC(13);

    private final int value;

    ChatTab(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * null for a value no tab has
     */
    public static ChatTab getChatTabByValue(int value) {
        // Linear scan over the 14 constants; e.g. 4 gives LOCAL, 14 gives null.
        for (ChatTab tab : values()) {
            if (tab.value == value) {
                return tab;
            }
        }
        return null;
    }
}
