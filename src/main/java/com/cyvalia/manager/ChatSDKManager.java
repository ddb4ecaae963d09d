/*
 * Gives the game a static entry point: each static method fetches the single ChatSDKApiImpl and
 * forwards its arguments unchanged. Extra overloads fill in defaults or convert one argument
 * before forwarding, for example turning JSON text into a JSONObject or marking a message as plain
 * text. The singleton also holds one GameContext and answers build-flavor checks. init must come
 * first, because it gives ChatCommonManager the context that the implementation reads when initSDK
 * opens the user's data.
 */
package com.cyvalia.manager;

import android.app.Activity;

import com.cyvalia.manager.api.ChatSDKApi;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.lanvetor.chatui.sdk.BuildConfig;

import org.json.JSONObject;

/**
 * 游戏（Unity）调用聊天 SDK 的入口：静态方法转给 ChatSDKApi 的实现。
 * 先调 init(activity, appId)，再调 initSDK(用户) 登录聊天
 */
public class ChatSDKManager {
    /**
     * Created eagerly when the class loads, so getInstance and getApi never return null.
     */
    private static final ChatSDKManager INSTANCE = new ChatSDKManager();
    private final GameContext gameContext = new GameContext();
    /**
     * The field is typed as the interface but always holds a ChatSDKApiImpl, which the casts below
     * rely on.
     */
    private final ChatSDKApi api = new ChatSDKApiImpl();

    public static ChatSDKManager getInstance() {
        return INSTANCE;
    }

    public static ChatSDKApi getApi() {
        return INSTANCE.api;
    }

    /**
     * One GameContext for the app's lifetime; it is created with the manager and never replaced.
     */
    public GameContext getGameContext() {
        return gameContext;
    }

    /**
     * 国内版（渠道名以 CN 结尾）
     */
    public boolean isMainlandChina() {
        // Plain suffix test on the build flavor name: a flavor ending in the longer suffix checked
        // below doesn't end with "CN", so this returns false for it.
        return BuildConfig.FLAVOR.endsWith("CN");
    }

    public boolean isMainlandChinaTencent() {
        return BuildConfig.FLAVOR.endsWith("CNTencent");
    }

    public static void init(Activity activity, String appId) {
        // init keeps the application context; the activity is stored as well so views have
        // something to attach to before any show call sets one.
        ChatCommonManager.getInstance().init(activity, appId);
        ChatCommonManager.getInstance().setActivity(activity);
    }

    public static void initSDK(UserInfo userInfo) {
        getApi().initSDK(userInfo);
    }

    public static void updateUser(UserInfo userInfo) {
        getApi().updateUser(userInfo);
    }

    public static void destroySDK(boolean logout) {
        getApi().destroySDK(logout);
    }

    public static void notifyDynamicEmojiState(String paramStr) {
        getApi().notifyDynamicEmojiState(paramStr);
    }

    public static void notifyApkChannel(String channel) {
        getApi().notifyApkChannel(channel);
    }

    public static void reportAvatar(String imageName) {
        getApi().reportAvatar(imageName);
    }

    public static void updateUserSetPushSwitch(String paramStr) {
        getApi().updateUserSetPushSwitch(paramStr);
    }

    public static void updateAllianceInfo(String paramStr) {
        getApi().updateAllianceInfo(paramStr);
    }

    public static boolean isInChat(Activity activity) {
        return getApi().isInChat(activity);
    }

    public static void gameCallChat(String methodName, String parameterStr) {
        getApi().gameCallChat(methodName, parameterStr);
    }

    public static void hideChat(boolean flag) {
        getApi().hideChat(flag);
    }

    public static void onGetGiftRecipientsLimit(String paramStr) {
        getApi().onGetGiftRecipientsLimit(paramStr);
    }

    public static void selectGiftRecipients(String paramStr) {
        getApi().selectGiftRecipients(paramStr);
    }

    public static void jumpRedEnvelope(String paramStr) {
        getApi().jumpRedEnvelope(paramStr);
    }

    public static void jumpRedEnvelope(String paramStr, boolean buzzStatus, float buzzAmount) {
        getApi().jumpRedEnvelope(paramStr, buzzStatus, buzzAmount);
    }

    public static void updateRedEnvelopeStatus(String paramStr) {
        getApi().updateRedEnvelopeStatus(paramStr);
    }

    public static void switchRedPackagePosition(boolean onlyChat) {
        getApi().switchRedPackagePosition(onlyChat);
    }

    public static void updateVoiceBtnStatus(boolean isShow) {
        getApi().updateVoiceBtnStatus(isShow);
    }

    public static void updateLuckyCardStatus(String paramStr) {
        getApi().updateLuckyCardStatus(paramStr);
    }

    public static String queryHistoryMessage(int channelType, String channelId, long createTime, int size, boolean next) {
        return getApi().queryHistoryMessage(channelType, channelId, createTime, size, next);
    }

    public static String queryChannelTypeList() {
        return getApi().queryChannelTypeList();
    }

    public static String queryLastMessage(int channelType) {
        return getApi().queryLastMessage(channelType);
    }

    public static String queryLastMessage(int channelType, String channelId) {
        return getApi().queryLastMessage(channelType, channelId);
    }

    public static void updateLastMessage(MessageInfo content) {
        getApi().updateLastMessage(content);
    }

    public static void showChatActivity(Activity activity, int showPage, String gameChannelId) {
        getApi().showChatActivity(activity, showPage, gameChannelId);
    }

    /**
     * Cast to reach the five-argument overload declared on ChatSDKApiImpl; it can't fail because
     * api is always that class.
     */
    public static void showChatActivity(Activity activity, int showPage, String gameChannelId, boolean isFullScreen, float ratio) {
        ((ChatSDKApiImpl) getApi()).showChatActivity(activity, showPage, gameChannelId, isFullScreen, ratio);
    }

    public static void showChatFragment(Activity activity, int channelType, String channelId) {
        getApi().showChatFragment(activity, channelType, channelId);
    }

    public static void showChatChannelListForSelect() {
        getApi().showChatChannelListForSelect();
    }

    public static void showChatChannelListForSelectV1(String mark, int gameType) {
        getApi().showChatChannelListForSelectV1(mark, gameType);
    }

    public static void shareMessage(Activity activity, String messageType, int targetPage, String messageStr, int chatViewType,
                                    String shareFrom, boolean isMine, boolean redPackageBuzz) {
        getApi().shareMessage(activity, messageType, targetPage, messageStr, chatViewType, shareFrom, isMine, redPackageBuzz);
    }

    public static void sendMessage(int chatType, String receiverId, String content, int contentType, MessageInfoExtra extra, int msgStatus, JSONObject chatGameConfig) {
        getApi().sendMessage(chatType, receiverId, content, contentType, extra, msgStatus, chatGameConfig);
    }

    /**
     * extra and jsonStr arrive as JSON text and are parsed in the implementation; bad text becomes
     * null there.
     */
    public static void sendMessage(int chatType, String receiverId, String content, int contentType, String extra, int msgStatus, String jsonStr) {
        getApi().sendMessage(chatType, receiverId, content, contentType, extra, msgStatus, jsonStr);
    }

    /**
     * 转发的消息：extra 已是对象，游戏参数是 JSON 文本
     */
    public static void sendMessage(int chatType, String receiverId, String content, int contentType, MessageInfoExtra extra, int msgStatus, String gameExtra) {
        // Game extra that is empty or not a JSON object becomes a null config.
        getApi().sendMessage(chatType, receiverId, content, contentType, extra, msgStatus, ChatSDKApiImpl.toJson(gameExtra));
    }

    /**
     * 文字消息
     */
    public static void sendMessage(int chatType, String receiverId, String content, MessageInfoExtra extra) {
        // TEXT with status 0 sends through sendText. The cast chooses the JSONObject overload,
        // since a bare null would match two signatures.
        getApi().sendMessage(chatType, receiverId, content, ChatSDKApiImpl.TEXT, extra, 0, (JSONObject) null);
    }

    public static void showToast(String msg) {
        getApi().showToast(msg);
    }
}
