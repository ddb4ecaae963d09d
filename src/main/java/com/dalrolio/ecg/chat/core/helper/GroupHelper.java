/*
 * Small group utilities: one flattens a group's member ids into a single string, and the other
 * checks whether the current user owns a group channel by comparing ids.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

public class GroupHelper {

    /**
     * 群成员 id 用逗号连接
     */
    public static String generateGroupMember(GroupInfo groupInfo) {
        // A null member list gives an empty string, and members [a, b] give "a,b".
        return groupInfo.getMembers() == null ? "" : TextUtils.join(",", groupInfo.getMembers());
    }

    public static boolean isGroupOwner(String channelId) {
        ChannelInfo channelInfo = ChannelInfoWrapper.getChannelInfo(ChannelType.GROUP.value(), channelId);
        String userId = UserManager.getInstance().getCurrentUserId();
        // False when the group channel is unknown or the current user id is null, so an unknown
        // user never counts as owner.
        return channelInfo != null && userId != null && userId.equals(channelInfo.getChatRoomOwner());
    }
}
