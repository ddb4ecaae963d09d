/*
 * Pushes chat events to the game through the Unity bridge, each as a chatNotifyGame call with an
 * event name and a string payload. Messages are sent as JSON built by toGameJson, which looks up
 * the sender's name through UserManager. notifyLastMessage picks the newest message in a batch and
 * hands it to notifyGameLastMessage, which sends it only when the channel has last-message
 * notification enabled.
 */
package com.dalrolio.ecg.chat.game;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import org.json.JSONObject;

import java.util.List;

/**
 * 聊天通知游戏：新消息提示、频道最后一条消息、游戏消息发送成功
 */
public class GameManager {
    private static final String TAG = "GameManager";

    /**
     * 给游戏的消息 JSON
     */
    public static JSONObject toGameJson(MessageInfo messageInfo) {
        JSONObject json = new JSONObject();
        // Any exception during building is logged and the object built so far is returned, so
        // callers always get a JSONObject, though it may be missing fields.
        try {
            // A null sender id skips the lookup. org.json's put with a null value removes the key,
            // so a missing name leaves no senderName field.
            UserInfo sender = messageInfo.getSenderUserId() == null ? null : UserManager.getInstance().getUser(messageInfo.getSenderUserId());
            json.put("channelType", messageInfo.getChannelType().value());
            json.put("channelId", messageInfo.getChannelId());
            json.put("senderId", messageInfo.getSenderUserId());
            json.put("senderName", sender == null ? null : sender.getUserName());
            json.put("content", messageInfo.getContent());
            json.put("showType", messageInfo.getShowType());
            json.put("gameType", messageInfo.getGameType());
            json.put("createTime", messageInfo.getServerTime());
            json.put("uuid", messageInfo.getServerUUID());
            json.put("status", messageInfo.getStatus());
        } catch (Exception e) {
            SDKLog.e(TAG, "toGameJson", e);
        }
        return json;
    }

    public void notifyChatTip(ChannelType channelType) {
        // The payload is the channel type's numeric value as text, for example "2" for ALLIANCE.
        UnityManager.get().getAPI().chatNotifyGame("notifyChatTip", String.valueOf(channelType.value()));
    }

    public void notifyChatTip(boolean show) {
        // Here the payload is "1" to show the tip and "0" to hide it.
        UnityManager.get().getAPI().chatNotifyGame("notifyChatTip", show ? "1" : "0");
    }

    /**
     * 频道支持在游戏里展示最新消息时，把这条消息告诉游戏
     */
    public void notifyGameLastMessage(ChannelInfoWrapper wrapper, MessageInfo messageInfo) {
        if (wrapper != null && messageInfo != null && wrapper.isChannelNotifyLastMsgEnable()) {
            UnityManager.get().getAPI().chatNotifyGame("notifyLastMessage", toGameJson(messageInfo).toString());
        }
    }

    public void notifyLastMessage(ChannelInfoWrapper wrapper, List<MessageInfo> messageInfos) {
        MessageInfo last = null;
        if (messageInfos != null) {
            for (MessageInfo messageInfo : messageInfos) {
                // Keeps the message with the greatest server time and skips nulls. On a tie the
                // earlier message wins, so times 5, 9, 9 pick the first 9. A null or empty list
                // leaves last null, and nothing is sent.
                if (messageInfo != null && (last == null || messageInfo.getServerTime() > last.getServerTime())) {
                    last = messageInfo;
                }
            }
        }
        notifyGameLastMessage(wrapper, last);
    }

    public void notifyGameMessageSendSuccess(Object unused, MessageInfo messageInfo) {
        UnityManager.get().getAPI().chatNotifyGame("notifyMessageSendSuccess", toGameJson(messageInfo).toString());
    }
}
