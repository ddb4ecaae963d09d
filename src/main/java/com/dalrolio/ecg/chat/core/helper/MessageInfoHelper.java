/*
 * Builds outgoing MessageInfo objects and post-processes received ones. Each create* method goes
 * through the private create, which fills in the channel, the sender fields from UserManager, a
 * local uuid and send time, status 1 and the sender's server id in the app extra. The public
 * factories then add fields for their own type. initMessage derives the mention flag of a received
 * message. isSelfMessage compares the sender with the current user. isMessageGameTypeBlockedByUser
 * reads the per-user game-type visibility config, but only while the feature switch is on.
 */
package com.dalrolio.ecg.chat.core.helper;

import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageAtUserInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 创建各类待发送的消息，以及对收到的消息做统一处理
 */
public class MessageInfoHelper {

    /**
     * Shared base of the factories. setAppExtra must run before setMessageExtraInfo, because that
     * method writes the server id into whatever extra is set, or creates one when it is null. A
     * caller-supplied extra is therefore changed in place, not replaced.
     */
    private static MessageInfo create(String channelId, String roomId, ChannelType channelType, String content, int showType, MessageInfoExtra extra) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setChannelId(channelId);
        messageInfo.setRoomId(roomId);
        messageInfo.setChannelType(channelType);
        messageInfo.content = content;
        messageInfo.setShowType(showType);
        messageInfo.setAppExtra(extra);
        messageInfo.setSenderUserId(UserManager.getInstance().getCurrentUserId());
        messageInfo.senderInfo = UserManager.getInstance().getCurrentUser();
        messageInfo.setSenderServerId(UserManager.getInstance().getCurrentUserServerId());
        // A new object has no local uuid, so one is generated here, and sendLocalTime is stamped
        // with the current time.
        messageInfo.addLocalMessageUuid();
        // Status 1 means sending, per the codes documented on MessageInfo.
        messageInfo.setStatus(1);
        setMessageExtraInfo(messageInfo);
        return messageInfo;
    }

    public static MessageInfo createTextMessage(String channelId, String roomId, ChannelType channelType, String content, boolean sendToAll,
                                                MessageInfoExtra extra, ArrayList<String> uids, MessageInfo replyMessage) {
        // sendToAll and the at-user ids are stored as given. initMessage later reads sendToAll and
        // the at users kept in the app extra.
        MessageInfo messageInfo = create(channelId, roomId, channelType, content, MessageShowType.TEXT, extra);
        messageInfo.setSendToAll(sendToAll);
        messageInfo.setAtUserIds(uids);
        messageInfo.setReplyMessage(replyMessage);
        return messageInfo;
    }

    /**
     * 游戏发来的消息：红包（有 redEnvelopeId）、幸运卡（有 gameEventId）或分享卡片
     */
    public static MessageInfo createGameMessage(String channelId, String roomId, ChannelType channelType, String content, int gameType,
                                                MessageInfoExtra extra, int needTranslate, JSONObject randomUserInfo) {
        // The show type is chosen by priority. A non-empty red envelope id wins over a non-empty
        // game event id, and with neither, or with a null extra, the message is a game share card.
        // For example, an extra with both ids set gives REDPACKAGE.
        int showType = MessageShowType.GAMESHARE;
        if (extra != null && !TextUtils.isEmpty(extra.getRedEnvelopeId())) {
            showType = MessageShowType.REDPACKAGE;
        } else if (extra != null && !TextUtils.isEmpty(extra.getGameEventId())) {
            showType = MessageShowType.LUCKYCARD;
        }
        MessageInfo messageInfo = create(channelId, roomId, channelType, content, showType, extra);
        messageInfo.gameType = gameType;
        messageInfo.setNeedTranslate(needTranslate);
        // The random user info is kept as its JSON string in gameExtra, and null stays null.
        messageInfo.setGameExtra(randomUserInfo == null ? null : randomUserInfo.toString());
        return messageInfo;
    }

    public static MessageInfo createVoiceMessage(String channelId, String roomId, ChannelType channelType, String content, String path, String md5, int duration) {
        // Voice messages pass no extra, so setMessageExtraInfo creates one just to hold the sender
        // server id.
        MessageInfo messageInfo = create(channelId, roomId, channelType, content, MessageShowType.VOICE, null);
        messageInfo.setLocalFilePath(path);
        messageInfo.setFileMd5(md5);
        messageInfo.setDuration(duration);
        return messageInfo;
    }

    public static MessageInfo createImageMessage(String channelId, String roomId, ChannelType channelType, String content, Uri photoUri, int width, int height) {
        // Image messages always get a new extra carrying the photo size; create then adds the
        // sender server id to this same extra.
        MessageInfoExtra extra = new MessageInfoExtra();
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoWidth(width);
        photoInfo.setPhotoHeight(height);
        extra.setPhotoInfo(photoInfo);
        MessageInfo messageInfo = create(channelId, roomId, channelType, content, MessageShowType.IMAGE, extra);
        // photoUri must be non-null. The stored path is the Uri's string form.
        messageInfo.setLocalFilePath(photoUri.toString());
        return messageInfo;
    }

    /**
     * 服务器来的消息：算出 @ 标记（1 为 @所有人，2 为 @自己）
     */
    public static void initMessage(MessageInfo messageInfo) {
        // Skips null input, messages whose mention flag is already set (so a second call changes
        // nothing) and the current user's own messages, which never get a flag here.
        if (messageInfo == null || messageInfo.mentioned > 0 || isSelfMessage(messageInfo)) {
            return;
        }
        MessageInfoExtra extra = messageInfo.getAppExtra();
        String userId = UserManager.getInstance().getCurrentUserId();
        // A personal @ wins. If the current user is among the at users, mentioned becomes 2 and
        // the send-to-all check is skipped, so a message that @s everyone and also this user gives
        // 2.
        if (extra != null && extra.getAtUsers() != null && userId != null) {
            for (MessageAtUserInfo atUser : extra.getAtUsers()) {
                if (userId.equals(atUser.getUserId())) {
                    messageInfo.mentioned = 2;
                    return;
                }
            }
        }
        // Otherwise an @everyone message gets 1; with neither, mentioned stays 0.
        if (messageInfo.isSendToAll()) {
            messageInfo.mentioned = 1;
        }
    }

    /**
     * 用户在本地设置里隐藏了这种游戏消息
     */
    public static boolean isMessageGameTypeBlockedByUser(MessageInfo messageInfo, String userId) {
        // Nothing is blocked while the visibility switch is off or there is no context to read the
        // local config with.
        if (!SwitchManager.get().isUserConfigChannelVisibilityEnable() || ChatCommonManager.getInstance().getContext() == null) {
            return false;
        }
        Map<String, String> config = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
        // The config is keyed by the game type as a decimal string, so gameType 5 is looked up
        // under "5". Only the exact value "1" blocks; a missing key or any other value means the
        // message is shown.
        return "1".equals(config.get(String.valueOf(messageInfo.gameType)));
    }

    public static boolean isSelfMessage(MessageInfo messageInfo) {
        String userId = UserManager.getInstance().getCurrentUserId();
        // False when the message or the current user id is null.
        return messageInfo != null && userId != null && userId.equals(messageInfo.getSenderUserId());
    }

    /**
     * 发出的消息带上发送者的服务器 id
     */
    public static void setMessageExtraInfo(MessageInfo messageInfo) {
        // After this call getAppExtra is never null, and each call overwrites the server id with
        // the current user's.
        MessageInfoExtra extra = messageInfo.getAppExtra();
        if (extra == null) {
            extra = new MessageInfoExtra();
            messageInfo.setAppExtra(extra);
        }
        extra.setFromServerId(UserManager.getInstance().getCurrentUserServerId());
    }
}
