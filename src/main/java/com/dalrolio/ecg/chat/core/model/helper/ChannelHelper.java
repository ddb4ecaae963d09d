/*
 * Builds room ids from a channel type and id, and finds which channel id the current user from
 * UserManager belongs to for each shared channel type. Both return plain strings, with an empty
 * string when no id applies.
 */
package com.dalrolio.ecg.chat.core.model.helper;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

public class ChannelHelper {

    /**
     * 房间 id：频道类型数值_频道 id，例如国家频道 1 的 "1_1"
     */
    public static String getRoomId(ChannelType channelType, String channelId) {
        return channelType.value() + "_" + channelId;
    }

    /**
     * An unrecognized number becomes UNKNOWN, so 99 with id "a" gives "-1_a".
     */
    public static String getRoomId(int channelType, String channelId) {
        return getRoomId(ChannelType.fromInt(channelType), channelId);
    }

    /**
     * 当前用户所在的特殊频道的 id：国家为服务器 id，联盟为联盟 id，战场类频道来自用户的频道表
     */
    public static String getChannelId(ChannelType channelType) {
        UserManager userManager = UserManager.getInstance();
        UserInfo user = userManager.getCurrentUser();
        // Without a current user there is no channel to be in, so every type yields an empty
        // string.
        if (user == null) {
            return "";
        }
        switch (channelType) {
            case COUNTRY:
            case DRAGON_MATE_COUNTRY:
                // A negative server id counts as unset, so -1 gives "" while 3 gives "3".
                return user.getServerId() < 0 ? "" : String.valueOf(user.getServerId());
            case ALLIANCE:
            case DRAGON_MATE_ALLIANCE:
                return user.getAllianceId() == null ? "" : user.getAllianceId();
            case GLOBAL:
                return "global";
            case LOCAL:
                return user.getUserLanguage() == null ? "" : user.getUserLanguage();
            case BATTLEFIELD_KVK:
                return userManager.getKvkId();
            case BATTLEFIELD_CORPS:
                return userManager.getCorpsChatId();
            case BATTLEFIELD_TVT:
                return userManager.getTvtChatId();
            case BATTLEFIELD_DTC:
                return userManager.getDtcChatId();
            case TvTCreateRoom:
                return userManager.getTvtCreateRoomChatId();
            case MigrateServer:
                return userManager.getMigrateServerRoomChatId();
            case BATTLEFIELD_CAMP:
                return userManager.getCampChatId();
            case PLUNDER_LAND:
                return userManager.getPlunderLandChatId();
            // Types with no single shared channel for the user, such as SINGLE, GROUP and UNKNOWN,
            // fall here and get an empty string.
            default:
                return "";
        }
    }
}
