/*
 * Merges a pushed message batch into the local database with one lookup per message, then a single
 * batch insert of the unknown ones.
 */
package com.lanvetor.db.api;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.lanvetor.db.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器推送的一批消息写库：库里没有的插入；已有的（自己发的按本地 id，别人的按服务器 id）
 * 只有推送的 updatedTime 更新时才覆盖
 */
public class DBUpdate {

    public static void insertOrUpdateMessages(ChannelInfo channelInfo, List<MessageInfo> messageInfos, String userId) {
        // A null channel or list does nothing; null entries are skipped below.
        if (channelInfo == null || messageInfos == null) {
            return;
        }
        List<MessageInfo> newMessages = new ArrayList<>();
        for (MessageInfo messageInfo : messageInfos) {
            if (messageInfo == null) {
                continue;
            }
            // Own messages count as self only when they carry a local UUID, which the lookup then
            // keys on with status 3.
            boolean self = userId != null && userId.equals(messageInfo.getSenderUserId()) && messageInfo.getLocalUUID() != null;
            String serverUuid = messageInfo.getServerUUID() == null ? "" : messageInfo.getServerUUID();
            MessageInfo local = DBManager.getInstance().getMessage(channelInfo, serverUuid, messageInfo.getLocalUUID(), self ? 3 : 0);
            if (local == null) {
                newMessages.add(messageInfo);
            } else if (local.getUpdatedTime() < messageInfo.getUpdatedTime() || (self && local.getStatus() != 3)) {
                if (self) {
                    messageInfo.setStatus(3);
                }
                DBManager.getInstance().updateMessage(messageInfo, channelInfo);
            }
        }
        if (!newMessages.isEmpty()) {
            DBManager.getInstance().insertMessages(newMessages.toArray(new MessageInfo[0]), channelInfo);
        }
    }
}
