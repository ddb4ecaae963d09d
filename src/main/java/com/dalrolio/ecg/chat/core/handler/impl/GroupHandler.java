/*
 * Gives group handlers a shared channel-type check and a save step that copies a GroupInfo into a
 * channel obtained from ChannelManager and then writes that channel to the database. Saving
 * returns false and leaves the database untouched when the GroupInfo, its channel id or the found
 * channel is missing.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.text.TextUtils;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.lanvetor.db.ECKDBManager;

/**
 * 群信息写入频道缓存和数据库
 */
public abstract class GroupHandler {

    /**
     * 群频道（以及联盟管理群）才处理
     */
    protected boolean isSupportChannelType(int channelType) {
        return channelType == ChannelType.GROUP.value() || channelType == ChannelType.ALLIANCE_MANAGEMENT_GROUP.value();
    }

    /**
     * 把群信息写进频道（没有就创建），保存到数据库；成功返回 true
     */
    protected boolean updateGroupInfo(String action, GroupInfo groupInfo) {
        // Returns whatever saveGroupInfo returns, whatever the action.
        return saveGroupInfo(groupInfo);
    }

    /**
     * Static and package-visible, so other classes in this package can save group info without a
     * handler instance.
     */
    static boolean saveGroupInfo(GroupInfo groupInfo) {
        if (groupInfo == null || TextUtils.isEmpty(groupInfo.getChannelId())) {
            return false;
        }
        // The channel type is taken from the GroupInfo and converted with ChannelType.fromInt for
        // the lookup.
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(groupInfo.getChannelId(), ChannelType.fromInt(groupInfo.getChannelType()));
        if (wrapper == null || wrapper.channelInfo == null) {
            return false;
        }
        // The in-memory channel is updated first, then that same object is written to the channel
        // table, so cache and database hold the same values.
        wrapper.channelInfo.updateGroupInfo(groupInfo);
        ECKDBManager.getInstance().getChannelDB().updateChannel(wrapper.channelInfo);
        return true;
    }
}
