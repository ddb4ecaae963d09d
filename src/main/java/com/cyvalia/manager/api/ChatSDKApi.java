/*
 * Declares the chat SDK surface the game host calls. It covers lifecycle (initSDK, updateUser,
 * destroySDK), pushing game-side state such as alliance, red-envelope, voice-button and lucky-card
 * info, opening chat screens, querying stored messages, and sending or sharing messages. Most
 * inputs arrive as plain or JSON strings, so parsing is left to the implementation. gameCallChat
 * takes a method name plus a parameter string, the same shape GameMethodDispatcher.dispatchMethod
 * consumes.
 */
package com.cyvalia.manager.api;

import android.app.Activity;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;

import org.json.JSONObject;

/**
 * SDK 集成对外开放的 Api
 */
public interface ChatSDKApi {

    /**
     * SDK 初始化
     */
    void initSDK(UserInfo userInfo);

    /**
     *  用户信息更新
     */
    void updateUser(UserInfo userInfo);

    /**
     * 销毁 Chat 相关数据
     */
    void destroySDK(boolean logout);

    void notifyDynamicEmojiState(String paramStr);
    void notifyApkChannel(String channel);
    void reportAvatar(String imageName);
    
    void updateUserSetPushSwitch(String paramStr);
    
    /**
     *  更新联盟信息
     */
    void updateAllianceInfo(String paramStr);

    /**
     * 是否在聊天界面
     */
    boolean isInChat(Activity activity);

    /**
     * Game 调用 Chat
     */
    void gameCallChat(String methodName, String parameterStr);

    void hideChat(boolean flag);

    void onGetGiftRecipientsLimit(String paramStr);

    void selectGiftRecipients(String paramStr);

    void jumpRedEnvelope(String paramStr);
    /**
     * Overload that adds a buzz flag and amount to the single-argument form.
     */
    void jumpRedEnvelope(String paramStr, boolean buzzStatus, float buzzAmount);
    void updateRedEnvelopeStatus(String paramStr);
    void switchRedPackagePosition(boolean onlyChat);
    void updateVoiceBtnStatus(boolean isShow);

    void updateLuckyCardStatus(String paramStr);


    /**
     * Query methods return String rather than model objects, so callers parse the result
     * themselves.
     */
    String queryHistoryMessage(int channelType, String channelId, long createTime, int size, boolean next);

    String queryChannelTypeList();

    String queryLastMessage(int channelType);

    /**
     * 查询频道最后一条消息
     */
    String queryLastMessage(int channelType, String channelId);

    void updateLastMessage(MessageInfo content);

    /**
     * 跳转 Chat 页面
     */
    void showChatActivity(Activity activity, int showPage, String gameChannelId);
    void showChatFragment(Activity contextObj, int channelType, String channelId);
    void showChatChannelListForSelect();
    void showChatChannelListForSelectV1(String mark, int gameType);


    /**
     * 分享消息
     */
    void shareMessage(Activity contextObj, String messageType, int targetPage, String messageStr, int chatViewType, String shareFrom, boolean isMine, boolean redPackageBuzz);

    /**
     * 发送消息
     */
    void sendMessage(int chatType, String receiverId, String content, int contentType, MessageInfoExtra extra, int msgStatus,  JSONObject chatGameConfig);
    /**
     * String-typed twin of the sendMessage above: extra and the config arrive as strings instead
     * of a MessageInfoExtra and a JSONObject.
     */
    void sendMessage(int chatType, String receiverId, String content, int contentType, String extra, int msgStatus,  String jsonStr);

    void showToast(String msg);
}
