/*
 * Passes group info unchanged to GroupHandler.saveGroupInfo to have it stored.
 */
package com.dalrolio.ecg.chat.core.handler.impl;

import com.dalrolio.ecg.chat.core.model.GroupInfo;

/**
 * 历史消息里带来的群信息
 */
public class GroupPushHandler {

    public static void updateGroupInfo(GroupInfo groupInfo) {
        GroupHandler.saveGroupInfo(groupInfo);
    }
}
