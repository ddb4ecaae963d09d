/*
 * Callback contract for group operation results. Create, invite and kick each have a success
 * callback and a failure callback that carries the server's ErrorResponse. The remaining events
 * (quit, rename, founder change, manager, rules and can-speak list updates) have a single
 * callback, most with only the channel id.
 */
package com.dalrolio.ecg.chat.core.listener;

import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.List;

/**
 * 群操作结果的监听
 */
public interface GroupListener {
    void onGroupCreate(String channelId, ChannelType channelType, String founder, List<String> refuseUserIds);

    void onGroupCreateFail(ErrorResponse errorResponse);

    void onGroupInvite(String channelId, String memberInfo, List<String> refuseUserIds);

    void onGroupInviteFail(ErrorResponse errorResponse);

    void onGroupKick(String channelId, String memberInfo);

    void onGroupKickFail(ErrorResponse errorResponse);

    void onGroupQuit(String channelId);

    void onGroupRename(String channelId, String name);

    void modifyFounder(String channelId, String founder);

    void onGroupManagersAdd(String channelId);

    void onGroupManagersDel(String channelId);

    void onGroupRulesUpdate(String channelId);

    void onGroupUsersCanSpeakAdd(String channelId);

    void onGroupUsersCanSpeakDel(String channelId);
}
