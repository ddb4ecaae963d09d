/*
 * Receives raw server pushes as maps from the transport, routes them by cmd, and logs anything
 * unmatched or failing without rethrowing. Chat pushes become a MessageInfo via JSON and Gson, get
 * their private-chat channel id normalized, and go to the matching ChannelInfoWrapper from
 * ChannelManager. Messages for unknown channels are dropped. History pulls enter through
 * onHandlerHistoryMessage with a wrapper already chosen.
 */
package com.lanvetor.manager;

import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.handler.ChatMessageHandler;
import com.dalrolio.ecg.chat.core.handler.impl.GroupOperationHandler;
import com.dalrolio.ecg.chat.core.helper.MessageInfoHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.transport.ChatTransportObserver;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 服务器推送的分发：聊天消息（push.chat）进对应频道，群操作结果（group_v2.*）交给 GroupOperationHandler；
 * 历史消息也从这里写入频道
 */
public class ECKServerMessageDispatcher implements ChatTransportObserver {
    private static final String TAG = "ECKServerMessageDispatcher";
    private static final ECKServerMessageDispatcher INSTANCE = new ECKServerMessageDispatcher();
    private final Gson gson = new Gson();
    private final ChatMessageHandler groupHandler = new GroupOperationHandler();

    public static ECKServerMessageDispatcher getInstance() {
        return INSTANCE;
    }

    @Override
    public void onReceiveServerData(Map<String, Object> serverData) {
        // A missing cmd becomes the string "null", which reaches the unhandled branch.
        String cmd = String.valueOf(serverData.get("cmd"));
        // Built before the try, so the catch block can log the full push.
        String raw = new JSONObject(serverData).toString();
        try {
            if ("push.chat".equals(cmd)) {
                Object data = serverData.get("data");
                if (data instanceof Map) {
                    // The data map goes from map to JSON text to MessageInfo; non-map data is
                    // ignored.
                    onChatMessage(gson.fromJson(new JSONObject((Map) data).toString(), MessageInfo.class));
                }
            } else if (cmd.startsWith("group_v2.")) {
                // The group handler gets the whole push, cmd included, both parsed and as raw
                // text.
                JsonObject json = JsonParser.parseString(raw).getAsJsonObject();
                groupHandler.handlerMessage(cmd, json, raw);
            } else {
                SDKLog.d(TAG, "unhandled push " + raw);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "push " + raw, e);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        SDKLog.w(TAG, "error " + errCode + ": " + errMsg);
    }

    /**
     * 私聊的频道 id 是 "a_b"，取不是自己的那个
     */
    public static String resolveChannelId(String channelId, ChannelType channelType) {
        if (channelType == ChannelType.SINGLE && channelId != null) {
            String[] users = channelId.split("_");
            // "u1_u2" with current user u1 gives u2; any other current user gives u1. Ids that do
            // not split into exactly two parts stay as they are.
            if (users.length == 2) {
                return users[0].equals(UserManager.getInstance().getCurrentUserId()) ? users[1] : users[0];
            }
        }
        return channelId;
    }

    private void onChatMessage(MessageInfo messageInfo) {
        if (messageInfo == null || TextUtils.isEmpty(messageInfo.getChannelId())) {
            return;
        }
        ChannelType channelType = messageInfo.getChannelType();
        // Rewritten before the lookup, so a private chat is found under the other user's id.
        messageInfo.setChannelId(resolveChannelId(messageInfo.getChannelId(), channelType));
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(messageInfo.getChannelId(), channelType);
        if (wrapper == null) {
            return;
        }
        MessageInfoHelper.initMessage(messageInfo);
        // The user's own message goes through the list path, and others go through the
        // single-message path.
        if (MessageInfoHelper.isSelfMessage(messageInfo)) {
            wrapper.handleServerPushMessages(Collections.singletonList(messageInfo));
        } else {
            wrapper.handleServerPushMessageInfo(messageInfo);
        }
    }

    /**
     * 一个频道拉到的历史消息：写库、进内存，再处理其中的红包和幸运卡
     */
    public void onHandlerHistoryMessage(ChannelInfoWrapper wrapper, List<MessageInfo> messageInfos) {
        if (wrapper == null || messageInfos == null || messageInfos.isEmpty()) {
            return;
        }
        for (MessageInfo messageInfo : messageInfos) {
            if (messageInfo != null) {
                // Every message is stamped with the wrapper's channel id before storing.
                messageInfo.setChannelId(wrapper.channelInfo.getChannelId());
            }
        }
        // The push-merge step runs before the history step.
        wrapper.handleServerPushMessages(messageInfos);
        wrapper.handlePullFromServerHistoryMessageInfos(wrapper.channelInfo, messageInfos);
    }
}
