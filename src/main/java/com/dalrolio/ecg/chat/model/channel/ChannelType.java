/*
 * Maps each channel type to its numeric code, which is used in room ids and game notifications;
 * battlefield types use codes from 10001 up.
 */
package com.dalrolio.ecg.chat.model.channel;

/**
 * 频道类型。toString() 是类型的数值，作为配置、设置和用户频道表里的 key
 */
public enum ChannelType {
    UNKNOWN(-1),
    COUNTRY(1),
    ALLIANCE(2),
    SINGLE(3),
    GROUP(4),
    GLOBAL(5),
    LOCAL(6),
    DRAGON_MATE(7),
    DRAGON_MATE_COUNTRY(8),
    DRAGON_MATE_ALLIANCE(9),
    ALLIANCE_MANAGEMENT_GROUP(10),
    BATTLEFIELD_KVK(10001),
    BATTLEFIELD_CORPS(10002),
    BATTLEFIELD_TVT(10003),
    BATTLEFIELD_DTC(10004),
    TvTCreateRoom(10005),
    MigrateServer(10006),
    BATTLEFIELD_CAMP(10007),
    PLUNDER_LAND(10008);

    private final int value;

    ChannelType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ChannelType fromInt(int value) {
        // A linear scan over all constants; any code not listed, such as 99, maps to UNKNOWN
        // rather than null.
        for (ChannelType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Concatenating a type into a string therefore yields "1" for COUNTRY, not "COUNTRY".
        return String.valueOf(value);
    }
}
