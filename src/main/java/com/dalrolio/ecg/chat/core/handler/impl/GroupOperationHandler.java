/*
 * Handles group-operation notifications keyed by an action name such as "group_v2.kick".
 * handlerMessage may first parse the JSON as an error result, when either switch is on, and let
 * handleErrorResponse report kick, invite or create failures to the group API when it is a
 * GroupListener. Otherwise the same JSON is parsed as a GroupInfo result, and onHandlerGroupResult
 * either updates or deletes the cached group channel depending on the action. Only when that step
 * reports success does notifyGroupEvent call the listener callback for the action. Any exception
 * along the way is caught and logged only when debug logging is on.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import android.text.TextUtils;

import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.model.ChatResultCmd;
import com.dalrolio.ecg.chat.core.helper.GroupHelper;
import com.dalrolio.ecg.chat.core.listener.GroupListener;
import com.dalrolio.ecg.chat.core.model.ErrorResponse;
import com.dalrolio.ecg.chat.core.model.GroupInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

/**
 * 处理所有群操作的消息通知
 */
public class GroupOperationHandler extends GroupHandler implements ChatMessageHandler {
    private static final String TAG = "GroupOperationHandler";

    @Override
    public void handlerMessage(String action, JsonObject jsonObject, String response) {
        try {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage: " + response + ", \nhandler: " + this);
            }

            // With both switches off, failures are not pre-parsed, and the message goes straight
            // to the GroupInfo path below.
            if (SwitchManager.get().isAdminPermissionBuryingPointEnable() || SwitchManager.get().isBeInvitedEnable()) {
                //预先解析是否是失败的消息
                ChatResultCmd<ErrorResponse> chatResultCmd = JSONHelper.fromJson(jsonObject, new TypeToken<ChatResultCmd<ErrorResponse>>() {
                }.getType());
                // True ends handling; false falls through to a second parse of the same JSON as
                // GroupInfo.
                if (handleErrorResponse(action, chatResultCmd)) return;
            }
            ChatResultCmd<GroupInfo> chatResultCmd = JSONHelper.fromJson(jsonObject, new TypeToken<ChatResultCmd<GroupInfo>>() {
            }.getType());
            if (chatResultCmd == null) {
                return;
            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handlerMessage chatResultCmd: " + chatResultCmd);
            }

            onHandlerGroupResult(action, chatResultCmd);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "handlerMessage err:", e);
            }
        }
    }

    /**
     * 返回 true 表示该失败消息已处理
     */
    private boolean handleErrorResponse(final String action, ChatResultCmd<ErrorResponse> chatResultCmd) {
        // Stays false when the data or its error message is missing, when the group API is not a
        // GroupListener, or when the action is not kick, invite or create.
        boolean dealException = false;
        if (chatResultCmd != null && chatResultCmd.getData() != null) {
            if (TextUtils.isEmpty(chatResultCmd.getData().getErrorMessage())) {
                return dealException;
            }
            GroupApi groupApi = ChatApiManager.getInstance().getGroupManager().getApi();
            if (!(groupApi instanceof GroupListener)) {
                return dealException;
            }
            GroupListener groupListener = (GroupListener) groupApi;
            switch (action) {
                case "group_v2.kick":
                    groupListener.onGroupKickFail(chatResultCmd.getData());
                    dealException = true;
                    break;
                case "group_v2.invite":
                    groupListener.onGroupInviteFail(chatResultCmd.getData());
                    dealException = true;
                    break;
                case "group_v2.create":
                    // A create failure is marked handled either way, so with isBeInvitedEnable off
                    // it is dropped without a callback and not parsed as GroupInfo.
                    if (SwitchManager.get().isBeInvitedEnable()) {
                        groupListener.onGroupCreateFail(chatResultCmd.getData());
                    }
                    dealException = true;
                    break;
            }
        }
        return dealException;
    }

    /**
     * 处理群操作相关的事件
     */
    private void onHandlerGroupResult(final String action, ChatResultCmd<GroupInfo> chatResultCmd) {
        GroupInfo groupInfo = chatResultCmd.getData();
        if (groupInfo == null) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo is null");
            }
            return;
        }
        String channelId = groupInfo.getChannelId();
        int channelType = groupInfo.getChannelType();
        // Requires a channel id and a type that isSupportChannelType accepts; anything else is
        // logged and ignored.
        if (TextUtils.isEmpty(channelId) || !isSupportChannelType(channelType)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "GroupInfo channelId(" + channelId + ") is null or channelType(" + channelType + ") is not support. ");
            }
            return;
        }
        // Actions not listed in the switch leave this false, so they are neither cached nor
        // notified.
        boolean isHandlerSuccess = false;
        //data中存在正常的数据，需要刷新缓存
        switch (action) {
            case "group_v2.invite":
            case "group_v2.create":
            case "group_v2.modifyname":
            case "group_v2.kick":
            case "group_v2.modifyFounder":
            case "group_v2.updateRules":
            case "group_v2.managersAdd":
            case "group_v2.managersDel":
            case "group_v2.selectedUsersCanSendMessageAdd":
            case "group_v2.selectedUsersCanSendMessageDel":
                // The boolean returned by updateGroupInfo decides whether listeners hear about the
                // change.
                isHandlerSuccess = updateGroupInfo(action, groupInfo);
                break;
            case "group_v2.quit":
            case "group_v2.disband":
                // Deletion always reports success, so quit and disband are always notified once
                // the channel id and type pass the checks.
                isHandlerSuccess = deleteChannelInfoFromGroupInfo(groupInfo);
                break;
        }
        if (isHandlerSuccess) {
            notifyGroupEvent(action, groupInfo);
        }
    }


    /**
     * Does nothing when the group API is not a GroupListener, the same check as on the error path.
     */
    private void notifyGroupEvent(String action, GroupInfo groupInfo) {
        GroupApi groupApi = ChatApiManager.getInstance().getGroupManager().getApi();
        if (!(groupApi instanceof GroupListener)) {
            return;
        }
        GroupListener groupListener = (GroupListener) groupApi;
        // For invite and kick this stays "" when the group info has no members.
        String memberInfo = "";
        switch (action) {
            case "group_v2.create":
                // Creation is always reported as ChannelType.GROUP, whatever type the group info
                // carried.
                groupListener.onGroupCreate(groupInfo.getChannelId(), ChannelType.GROUP, groupInfo.getFounder(), groupInfo.getRefuseUserIds());
                break;
            case "group_v2.modifyFounder":
                groupListener.modifyFounder(groupInfo.getChannelId(), groupInfo.getFounder());
                break;
            case "group_v2.invite": {
                if (groupInfo.getMembers() != null) {
                    memberInfo = GroupHelper.generateGroupMember(groupInfo);
                }
                groupListener.onGroupInvite(groupInfo.getChannelId(), memberInfo, groupInfo.getRefuseUserIds());
            }
            break;
            case "group_v2.quit":
            case "group_v2.disband":
                // Quit and disband both reach the listener through onGroupQuit.
                groupListener.onGroupQuit(groupInfo.getChannelId());
                break;
            case "group_v2.kick": {
                if (groupInfo.getMembers() != null) {
                    memberInfo = GroupHelper.generateGroupMember(groupInfo);
                }
                groupListener.onGroupKick(groupInfo.getChannelId(), memberInfo);
            }
            break;
            case "group_v2.modifyname":
                groupListener.onGroupRename(groupInfo.getChannelId(), groupInfo.getName());
                break;
            case "group_v2.managersAdd":
                groupListener.onGroupManagersAdd(groupInfo.getChannelId());
                break;
            case "group_v2.managersDel":
                groupListener.onGroupManagersDel(groupInfo.getChannelId());
                break;
            case "group_v2.updateRules":
                groupListener.onGroupRulesUpdate(groupInfo.getChannelId());
                break;
            case "group_v2.selectedUsersCanSendMessageAdd":
                groupListener.onGroupUsersCanSpeakAdd(groupInfo.getChannelId());
                break;
            case "group_v2.selectedUsersCanSendMessageDel":
                groupListener.onGroupUsersCanSpeakDel(groupInfo.getChannelId());
                break;
            default:
                break;
        }
    }

    /**
     * Deletes only by channel id and returns true unconditionally, so it never blocks the
     * notification.
     */
    private boolean deleteChannelInfoFromGroupInfo(GroupInfo groupInfo) {
        ChannelManager.getInstance().deleteNormalGroupChannel(groupInfo.getChannelId());
        return true;
    }
}
