/*
 * Routes string-named calls from the game to chat-side handlers, each taking a raw JSON parameter
 * string. dispatchMethod switches on the name. Gift, lucky-card and channel-list calls are
 * forwarded to ChatSDKManager, and the group-chat permission is written into the current
 * GameContext config. Game config and city-level data are parsed and cached on the singleton, then
 * read back through getChatGameConfig, getCityLevel and isReachCityLevel, which return defaults
 * until a matching call has arrived. Bad or empty parameters are reported only when debug logging
 * is enabled and are otherwise dropped quietly.
 */
package com.cyvalia.manager;

import android.text.TextUtils;

import com.lanvetor.util.ECKMapJsonUtil;
import com.cyvalia.manager.model.ChatGameConfig;
import com.cyvalia.manager.model.CityLevel;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.game.model.GameContext;

import java.util.Map;

import org.json.JSONObject;

public class GameMethodDispatcher {

    private static final String TAG = "GameMethodDispatcher";

    /**
     * Matching in dispatchMethod is exact and case-sensitive, so UpdateChatGroupAllowStatus keeps
     * its capital U and showChatChannelListForSelectV1 its V1 suffix.
     */
    private static final String SET_GAME_CONFIG = "setGameConfig";
    private static final String UPDATE_CITY_LEVEL_LIMIT_INFO = "updateCityLevelLimitInfo";
    private static final String UPDATE_CHAT_GROUP_ALLOW_STATUS = "UpdateChatGroupAllowStatus";
    private static final String SHOW_CHAT_CHANNEL_LIST_FOR_SELECT = "showChatChannelListForSelectV1";

    private static final String SELECT_GIFT_RECIPIENTS = "selectGiftRecipients";
    private static final String ON_GET_GIFT_RECIPIENTS_LIMIT = "onGetGiftRecipientsLimit";

    private static final String UPDATE_LUCKY_CARD_STATUS = "updateLuckyCardStatus";
    
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GameMethodDispatcher dispatcher;

    /**
     * Caches for setGameConfig and updateCityLevelLimitInfo: null until a payload parses, replaced
     * wholesale by each later one, and left as they were when parsing throws.
     */
    private ChatGameConfig chatGameConfig;
    private CityLevel cityLevel;

    private GameMethodDispatcher() {

    }

    /**
     * Lazy singleton: the outer null check skips locking once the instance exists, and the check
     * inside the lock stops two racing threads from both constructing one.
     */
    public static GameMethodDispatcher getInstance() {
        if (dispatcher == null) {
            synchronized (GameMethodDispatcher.class) {
                if (dispatcher == null) {
                    dispatcher = new GameMethodDispatcher();
                }
            }
        }
        return dispatcher;
    }

    /**
     * A null or empty name returns before the switch, which also avoids the NullPointerException a
     * switch on a null String throws; unknown names fall to default and only log.
     */
    public void dispatchMethod(String methodName, String paramStr){

        if (TextUtils.isEmpty(methodName)) {
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "dispatchMethod methodName 为null");
            }
            return;
        }

        switch (methodName){
            case SET_GAME_CONFIG:
                handleSetGameConfig(paramStr);
                break;
            case UPDATE_CHAT_GROUP_ALLOW_STATUS:
                handleUpdateChatGroupAllowStatus(paramStr);
                break;
            case UPDATE_CITY_LEVEL_LIMIT_INFO:
                handleUpdateCityLevelLimitInfo(paramStr);
                break;
            case SHOW_CHAT_CHANNEL_LIST_FOR_SELECT:
                handleShowChatChannelListForSelectV1(paramStr);
                break;
            case UPDATE_LUCKY_CARD_STATUS:
                handleUpdateLuckyCardStatus(paramStr);
                break;
            case ON_GET_GIFT_RECIPIENTS_LIMIT:
                handleOnGetGiftRecipientsLimit(paramStr);
                break;
            case SELECT_GIFT_RECIPIENTS:
                handleSelectGiftRecipients(paramStr);
                break;

            default:
                if (SDKLog.isDebugLoggable()){
                    SDKLog.d(TAG, "不支持的方法：methodName = " + methodName + "，paramStr = " + paramStr);
                }
                break;

        }
    }

    /**
     * Only emptiness is checked here; the raw string is passed on unparsed.
     */
    private void handleOnGetGiftRecipientsLimit(String paramStr){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleOnGetGiftRecipientsLimit:" + paramStr);
        }

        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleOnGetGiftRecipientsLimit paramStr 为null");
            }
            return;
        }

        ChatSDKManager.onGetGiftRecipientsLimit(paramStr);
    }

    private void handleSelectGiftRecipients(String paramStr){
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleSelectGiftRecipients:" + paramStr);
        }

        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleSelectGiftRecipients paramStr 为null");
            }
            return;
        }

        ChatSDKManager.selectGiftRecipients(paramStr);
    }

    /**
     * 活动卡状态
     */
    private void handleUpdateLuckyCardStatus(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleShowChatChannelListForSelectV1:" + paramStr);
        }

        // As with the gift handlers, the string is forwarded unparsed once it is known to be
        // non-empty.
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateLuckyCardStatus paramStr 为null");
            }
            return;
        }

        ChatSDKManager.updateLuckyCardStatus(paramStr);
    }

    /**
     * 显示频道列表，用于选择
     */
    private void handleShowChatChannelListForSelectV1(String paramStr) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "handleShowChatChannelListForSelectV1:" + paramStr);
        }

        // Defaults used when paramStr is null, not JSON or lacks a key, and the list is still
        // shown with them; e.g. {"mark":"a"} yields mark "a" and gameType 0.
        String mark = "";
        int gameType = 0;
        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            mark = jsonObject.optString("mark");
            gameType = jsonObject.optInt("gameType");
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()){
                SDKLog.d(TAG, "handleShowChatChannelListForSelectV1:" + e.getMessage());
            }
        }

        ChatSDKManager.showChatChannelListForSelectV1(mark, gameType);
    }

    private void handleUpdateCityLevelLimitInfo(String paramStr) {

        // With the city-level switch off the payload is ignored, consistent with isReachCityLevel,
        // which then always returns true.
        if (!SwitchManager.get().isCityLevelEnable()){
            return;
        }

        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateCityLevelLimitInfo paramStr 为null");
            }
            return;
        }

        try {
            cityLevel = JSONHelper.fromJson(paramStr, CityLevel.class);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }


    /**
     * Static because it writes only into the shared GameContext, never into this dispatcher's
     * fields.
     */
    private static void handleUpdateChatGroupAllowStatus(String paramStr) {
        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleUpdateChatGroupAllowStatus paramStr 为null");
            }
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(paramStr);
            //allowcreate true可以建群，false不能建群
            Map<String, Object> dataMap = ECKMapJsonUtil.mapForJsonObject(jsonObject);
            if (dataMap != null) {
                // Expects "allowcreate" to hold a JSON boolean. Without it, or with another
                // type, the catch below drops the call.
                boolean userCanGroupChat = (boolean) dataMap.get("allowcreate");
                // If no GameContext exists yet the flag is discarded, not kept for a later
                // context.
                GameContext gameContext = ChatSDKManager.getInstance().getGameContext();
                if (gameContext != null) {
                    gameContext.getConfig().setCanGroupChat(userCanGroupChat);
                }
            }
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    private void handleSetGameConfig(String paramStr) {

        if (TextUtils.isEmpty(paramStr)) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "handleSetGameConfig paramStr 为null");
            }
            return;
        }

        try {
            chatGameConfig = JSONHelper.fromJson(paramStr, ChatGameConfig.class);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Never returns null: with no config set it creates and caches a default ChatGameConfig, which
     * a later setGameConfig replaces.
     */
    public ChatGameConfig getChatGameConfig() {
        if (chatGameConfig == null) {
            chatGameConfig = new ChatGameConfig();
        }
        return chatGameConfig;
    }

    /**
     * 等级是否达标
     *
     * @return true 操作，false，等级不达标不能操作
     */
    public boolean isReachCityLevel() {

        // A disabled switch and absent limit data both mean no restriction, so the check passes.
        if (!SwitchManager.get().isCityLevelEnable()){
            return true;
        }

        if (cityLevel == null) {
            return true;
        }

        // Inclusive: cityLevel 5 with minCityLevel 5 passes, 4 with 5 fails.
        return cityLevel.getCityLevel() >= cityLevel.getMinCityLevel();
    }

    /**
     * Unlike isReachCityLevel, which treats null as no limit, this creates and caches an empty
     * CityLevel; after that, isReachCityLevel compares its default field values instead of
     * returning true early.
     */
    public CityLevel getCityLevel() {
        if (cityLevel == null) {
            cityLevel = new CityLevel();
        }
        return cityLevel;
    }
}
