/*
 * Implements the chat API that the game calls, turning its plain ints and JSON strings into calls
 * on the chat core's singletons and turning stored messages back into JSON text. Session state
 * lives in those singletons: UserManager holds the current user, ChatCommonManager holds the
 * context and the last activity, and ChannelManager holds the channel wrappers. initSDK must run
 * before the query and send methods, because they read the database and channels that it opens,
 * and destroySDK tears that state down again. Query methods resolve a channel first and return
 * "[]" or "" when they find nothing, so the game always gets text back.
 */
package com.cyvalia.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.utils.ToastUtil;
import com.dalrolio.ecg.chat.core.ApkChannelManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.handler.impl.LoginHandler;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.game.GameManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.lanvetor.db.DBManager;
import com.lanvetor.db.ECKDBManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;


/**
 * ChatSDKApi 的实现：登录、存储、历史、发送和查询
 */
public class ChatSDKApiImpl implements ChatSDKApi {
    private static final String TAG = "ChatSDKApiImpl";
    /**
     * Text display type; sendMessage compares contentType to it, and the text-only overload in
     * ChatSDKManager passes it.
     */
    static final int TEXT = MessageShowType.TEXT;

    /**
     * Returns null for null or empty text and for anything that isn't a JSON object: "[1]" makes
     * the JSONObject constructor throw, so the result is null. Callers pass the result on as an
     * optional config.
     */
    static JSONObject toJson(String json) {
        try {
            return TextUtils.isEmpty(json) ? null : new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Null until ChatSDKManager.init has called ChatCommonManager.init, so every method that uses
     * it needs init to have run first.
     */
    private static Context context() {
        return ChatCommonManager.getInstance().getContext();
    }

    /**
     * 设当前用户、打开该用户的数据库，然后登录长连接；登录成功后由 LoginHandler 拉历史、通知游戏
     */
    @Override
    public void initSDK(UserInfo userInfo) {
        // A missing user or an empty id returns without touching the session that is already
        // running.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getUserId())) {
            return;
        }
        // Re-initialising while a user is current disconnects and closes the old database first,
        // with logout false so the saved last history time is kept.
        if (UserManager.getInstance().getCurrentUser() != null) {
            destroySDK(false);
        }
        UserManager.getInstance().setCurrentUser(userInfo);
        ChatApiManager.getInstance().initUser(context(), userInfo.getUserId());
        ECKDBManager.getInstance().initDB(context());
        ChatCommonManager.getInstance().login(userInfo, new LoginHandler());
        // Loading the user settings runs alongside the login. Its result is only logged, and a
        // failure is logged without stopping the login.
        ChatApiManager.getInstance().getUserSettingManager().initUserSetting(context())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) {
                        SDKLog.d(TAG, "initUserSetting " + result);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        SDKLog.e(TAG, "initUserSetting", e);
                    }
                });
    }

    @Override
    public void updateUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        UserManager.getInstance().setCurrentUser(userInfo);
        // The local write is subscribed without waiting for it, so the server update on the next
        // line starts at once.
        ECKDBManager.getInstance().getUserDB().asyncUpdateOrInsertUser(userInfo).subscribe();
        ChatApiManager.getInstance().getUserOpApi().updateUser(userInfo);
    }

    /**
     * 断开长连接、关闭数据库、清掉内存里的频道和用户；logout 时还清掉本地的历史时间，下次登录重新拉取
     */
    @Override
    public void destroySDK(boolean logout) {
        // ChatCommonManager.logout disconnects and also clears its own user, so the current user
        // is gone from both managers by the end of this method.
        ChatCommonManager.getInstance().logout();
        // Persistence can be null if no user was ever initialised. With logout false, as when
        // called from initSDK, the saved history time stays.
        if (logout && ChatApiManager.getInstance().getPersistence() != null) {
            ChatApiManager.getInstance().getPersistence().putLastHistoryTime(0);
        }
        ECKDBManager.getInstance().closeDB();
        ChannelManager.getInstance().clear();
        UserManager.getInstance().destroy();
        LuckyCardManager.getInstance().clearLuckyCardCache();
        LuckyCardManager.getInstance().clearLuckCardMsgIdCache();
    }

    @Override
    public void notifyDynamicEmojiState(String paramStr) {
        SDKLog.d(TAG, "notifyDynamicEmojiState " + paramStr);
    }

    @Override
    public void notifyApkChannel(String channel) {
        ApkChannelManager.getInstance().setChannel(channel);
    }

    @Override
    public void reportAvatar(String imageName) {
        SDKLog.d(TAG, "reportAvatar " + imageName);
    }

    @Override
    public void updateUserSetPushSwitch(String paramStr) {
        SDKLog.d(TAG, "updateUserSetPushSwitch " + paramStr);
    }

    /**
     * 当前用户的联盟变了：{"allianceId","allianceName","allianceRank","allianceTag","allianceTagBgColor"}
     */
    @Override
    public void updateAllianceInfo(String paramStr) {
        // Bad JSON or no logged-in user leaves everything unchanged.
        JSONObject json = toJson(paramStr);
        UserInfo user = UserManager.getInstance().getCurrentUser();
        if (json == null || user == null) {
            return;
        }
        // Each opt call falls back to the current value, so a missing key keeps the old field. For
        // example {"allianceRank":3} changes only the rank.
        user.setAllianceId(json.optString("allianceId", user.getAllianceId()));
        user.setAllianceName(json.optString("allianceName", user.getAllianceName()));
        user.setAllianceRank(json.optInt("allianceRank", user.getAllianceRank()));
        // Extra is created on demand so the two tag fields always have an object to go into.
        if (user.getExtra() == null) {
            user.setExtra(new UserExtraInfo());
        }
        user.getExtra().setAllianceTag(json.optString("allianceTag", user.getExtra().getAllianceTag()));
        user.getExtra().setAllianceTagBgColor(json.optString("allianceTagBgColor", user.getExtra().getAllianceTagBgColor()));
        // The cached tag is refreshed locally first, then the changed user is pushed through the
        // user API.
        UserManager.getInstance().updateCachedUserAllianceTag(user);
        ChatApiManager.getInstance().getUserOpApi().updateUser(user);
    }

    /**
     * 聊天界面已打开且在显示
     */
    @Override
    public boolean isInChat(Activity activity) {
        // False when the frame doesn't exist yet, and also when it is INVISIBLE or GONE.
        View frame = ChatFragmentManager.get().getChatFrameLayout();
        return frame != null && frame.getVisibility() == View.VISIBLE;
    }

    @Override
    public void gameCallChat(String methodName, String parameterStr) {
        GameMethodDispatcher.getInstance().dispatchMethod(methodName, parameterStr);
    }

    @Override
    public void hideChat(boolean flag) {
        ChatFragmentManager.get().hideChatFrameLayout(flag);
    }

    @Override
    public void onGetGiftRecipientsLimit(String paramStr) {
        SDKLog.d(TAG, "onGetGiftRecipientsLimit " + paramStr);
    }

    @Override
    public void selectGiftRecipients(String paramStr) {
        ChatFragmentManager.addGiftRecipientsToChatView(ChatCommonManager.getInstance().getActivity(), paramStr);
    }

    @Override
    public void jumpRedEnvelope(String paramStr) {
        // Defaults to no buzz and an amount of 0.
        jumpRedEnvelope(paramStr, false, 0);
    }

    @Override
    public void jumpRedEnvelope(String paramStr, boolean buzzStatus, float buzzAmount) {
        LuckyCardManager.getInstance().jumpLuckyCard(paramStr, buzzStatus, buzzAmount);
    }

    @Override
    public void updateRedEnvelopeStatus(String paramStr) {
        RedPackageManager.getInstance().updateRedEnvelopeStatus(paramStr);
    }

    @Override
    public void switchRedPackagePosition(boolean onlyChat) {
        ChatFragmentManager.switchRedPackagePosition(onlyChat);
    }

    @Override
    public void updateVoiceBtnStatus(boolean isShow) {
        SDKLog.d(TAG, "updateVoiceBtnStatus " + isShow);
    }

    @Override
    public void updateLuckyCardStatus(String paramStr) {
        LuckyCardManager.getInstance().updateLuckyCardStatus(paramStr);
    }

    /**
     * Special channel types with an empty id get their fixed id from ChannelHelper. Other types
     * keep the id they were given. The result can be null, and every caller checks for that.
     */
    private static ChannelInfo channel(int channelType, String channelId) {
        ChannelType type = ChannelType.fromInt(channelType);
        if (TextUtils.isEmpty(channelId) && ChannelManager.isSpecialChannel(type)) {
            channelId = ChannelHelper.getChannelId(type);
        }
        return ChannelInfoWrapper.getChannelInfo(channelType, channelId);
    }

    /**
     * Keeps list order and converts each message with GameManager.toGameJson. An empty list gives
     * "[]".
     */
    private static String toJsonArray(List<MessageInfo> messageInfos) {
        JSONArray array = new JSONArray();
        for (MessageInfo messageInfo : messageInfos) {
            array.put(GameManager.toGameJson(messageInfo));
        }
        return array.toString();
    }

    /**
     * 本地消息：next 为 true 时取 createTime 之前的 size 条（从新到旧），否则取之后的 size 条（从旧到新）
     */
    @Override
    public String queryHistoryMessage(int channelType, String channelId, long createTime, int size, boolean next) {
        // An unknown channel gives an empty array rather than null.
        ChannelInfo channelInfo = channel(channelType, channelId);
        if (channelInfo == null) {
            return "[]";
        }
        List<MessageInfo> messageInfos;
        if (next) {
            // A createTime of 0 or less means "start from the newest": Long.MAX_VALUE is used as
            // the bound, so createTime 0 with size 20 gives the latest 20.
            messageInfos = DBManager.getInstance().queryMsgByTime(channelInfo, createTime > 0 ? createTime : Long.MAX_VALUE, size, null);
        } else {
            // Copied into an ArrayList because it is sorted in place next. Locale.US keeps the
            // number in ASCII digits whatever the device locale, e.g. "CreateTime > 1000".
            messageInfos = new ArrayList<>(DBManager.getInstance().getChatMsgs(channelInfo, String.format(Locale.US, "CreateTime > %d", createTime)));
            // Sorted by server time, oldest first, so the cut below keeps the messages closest
            // after createTime.
            Collections.sort(messageInfos, (m1, m2) -> Long.compare(m1.getServerTime(), m2.getServerTime()));
            // A size of 0 or less means no limit. For example, 50 matches with size 20 keep the
            // first 20 of the sorted list, as a subList view.
            if (size > 0 && messageInfos.size() > size) {
                messageInfos = messageInfos.subList(0, size);
            }
        }
        return toJsonArray(messageInfos);
    }

    /**
     * 本地有的频道：[{channelType, channelId, unreadCount, lastMessageTime}]
     */
    @Override
    public String queryChannelTypeList() {
        JSONArray array = new JSONArray();
        try {
            // If the DB call or a put throws, the catch keeps whatever entries were added before
            // the failure, so the game may get a partial list.
            for (ChannelInfo channelInfo : DBManager.getInstance().queryAllChannel(UserManager.getInstance().getCurrentUserId())) {
                array.put(new JSONObject().put("channelType", channelInfo.getChannelType().value())
                        .put("channelId", channelInfo.getChannelId())
                        .put("unreadCount", channelInfo.getUnreadMessageCount())
                        .put("lastMessageTime", channelInfo.getLastMessageTime()));
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryChannelTypeList", e);
        }
        return array.toString();
    }

    @Override
    public String queryLastMessage(int channelType) {
        // A null id resolves, through channel(), to the fixed id for special channels.
        return queryLastMessage(channelType, null);
    }

    /**
     * 频道里最新的一条消息，没有时为 ""
     */
    @Override
    public String queryLastMessage(int channelType, String channelId) {
        ChannelInfo channelInfo = channel(channelType, channelId);
        // No channel or no message gives "" instead of null.
        MessageInfo messageInfo = channelInfo == null ? null : DBManager.getInstance().getChatLatestInfo(channelInfo);
        return messageInfo == null ? "" : GameManager.toGameJson(messageInfo).toString();
    }

    @Override
    public void updateLastMessage(MessageInfo content) {
        if (content == null) {
            return;
        }
        // The wrapper is found from the message's own channel id and type, not from a parameter.
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(content.getChannelId(), content.getChannelType());
        ChatApiManager.getInstance().getGameManager().notifyGameLastMessage(wrapper, content);
    }

    @Override
    public void showChatActivity(Activity activity, int showPage, String gameChannelId) {
        // Defaults to full screen with a ratio of 1.0.
        showChatActivity(activity, showPage, gameChannelId, true, 1.0f);
    }

    /**
     * 打开聊天界面并切到 showPage 类型的频道（私聊、群聊时直接进该会话）
     */
    public void showChatActivity(Activity activity, int showPage, String gameChannelId, boolean isFullScreen, float ratio) {
        // The activity is stored first, so later calls that read ChatCommonManager.getActivity(),
        // such as selectGiftRecipients, use this one.
        ChatCommonManager.getInstance().setActivity(activity);
        ChatFragmentManager.addChatView(activity, ChannelType.fromInt(showPage), gameChannelId, isFullScreen, ratio);
    }

    @Override
    public void showChatFragment(Activity contextObj, int channelType, String channelId) {
        ChatCommonManager.getInstance().setActivity(contextObj);
        // The (String) cast picks which addChatView overload is called.
        ChatFragmentManager.addChatView(contextObj, ChannelType.fromInt(channelType), channelId, (String) null);
    }

    /**
     * 频道列表（联系人页）供玩家选一个频道：选中后通知游戏（onPlayerSelectChatChannel）
     */
    @Override
    public void showChatChannelListForSelect() {
        // Uses the red-package show type with an empty mark. Nothing else here sets the mark or
        // gameType.
        ChatFragmentManager.addShareToChatView(ChatCommonManager.getInstance().getActivity(), 0, null, MessageShowType.REDPACKAGE, null, 0, null, false, true, "");
    }

    /**
     * 为幸运卡选频道：选中后带着 mark 和 gameType 通知游戏
     */
    @Override
    public void showChatChannelListForSelectV1(String mark, int gameType) {
        // Same view as above, but with the lucky-card show type, carrying gameType and mark
        // through.
        ChatFragmentManager.addShareToChatView(ChatCommonManager.getInstance().getActivity(), 0, null, MessageShowType.LUCKYCARD, null, gameType, null, false, true, mark);
    }

    /**
     * 游戏分享：messageType 为消息的展示类型（数字），messageStr 为分享内容，打开分享页选发送对象
     */
    @Override
    public void shareMessage(Activity contextObj, String messageType, int targetPage, String messageStr, int chatViewType, String shareFrom, boolean isMine, boolean redPackageBuzz) {
        int showType;
        try {
            // Text that isn't a number falls back to GAMESHARE: "abc" gives GAMESHARE, while "5"
            // gives 5.
            showType = Integer.parseInt(messageType);
        } catch (NumberFormatException e) {
            showType = MessageShowType.GAMESHARE;
        }
        ChatCommonManager.getInstance().setActivity(contextObj);
        // chatViewType becomes a boolean: only 1 gives true.
        ChatFragmentManager.addShareToChatView(contextObj, targetPage, messageStr, showType, null, 0, null, chatViewType == 1, true);
    }

    /**
     * 频道：特殊频道没给 id 时用当前用户的；文字消息走 sendText，其它（游戏分享、红包、幸运卡）走 sendGameMessage
     */
    @Override
    public void sendMessage(int chatType, String receiverId, String content, int contentType, MessageInfoExtra extra, int msgStatus, JSONObject chatGameConfig) {
        ChannelType channelType = ChannelType.fromInt(chatType);
        // Same empty-id rule as channel(), applied to the receiver.
        if (TextUtils.isEmpty(receiverId) && ChannelManager.isSpecialChannel(channelType)) {
            receiverId = ChannelHelper.getChannelId(channelType);
        }
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getChannelInfoWrapper(receiverId, channelType);
        // Without a wrapper the message is only logged and dropped, with no callback to the game.
        if (wrapper == null) {
            SDKLog.w(TAG, "sendMessage: no channel " + chatType + "_" + receiverId);
            return;
        }
        // Only text with msgStatus 0 goes through sendText. Text with msgStatus 1 still takes the
        // game-message path.
        if (contentType == TEXT && msgStatus == 0) {
            wrapper.sendText(content, false, extra, null, null);
        } else {
            wrapper.sendGameMessage(content, msgStatus, extra, 0, chatGameConfig);
        }
    }

    @Override
    public void sendMessage(int chatType, String receiverId, String content, int contentType, String extra, int msgStatus, String jsonStr) {
        // Gson parsing returns null on malformed extra. jsonStr goes through toJson, so bad config
        // text also becomes null.
        MessageInfoExtra messageInfoExtra = TextUtils.isEmpty(extra) ? null : JSONHelper.fromJson(extra, MessageInfoExtra.class);
        sendMessage(chatType, receiverId, content, contentType, messageInfoExtra, msgStatus, toJson(jsonStr));
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showShortToastCenter(msg);
    }
}
