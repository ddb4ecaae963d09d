/*
 * Holds feature switches as name-to-boolean entries in one shared map: reset seeds it with the
 * DEFAULT_ON names set to true, setEnable writes any name, and each is... getter asks isEnable
 * with a fixed key. A name absent from the map reads as false, so any switch not in DEFAULT_ON
 * stays off until setEnable turns it on. Overrides last only until the next reset, which clears
 * the map before reseeding it.
 */
package com.dalrolio.ecg.chat.core.config;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 功能开关。每个开关的名字是方法名去掉 is 后首字母小写（例如 replyMessageEnable），
 * 默认值见 DEFAULT_ON，服务端或游戏下发的配置通过 setEnable 覆盖
 */
public class SwitchManager {
    /**
     * Thirty names that start as true. This must stay declared above INSTANCE: static fields
     * initialize in order, and building INSTANCE calls reset, which reads this array.
     */
    private static final String[] DEFAULT_ON = {"androidLuckyCardStatusOptEnable", "androidLuckyCardUpdateOptEnable", "chatAllianceTagEnable", "cityLevelEnable", "conversationRecallEnable", "databaseInitErrorBugFixEnable", "fixRedPackageStuckEnable", "fixSwitchCountMixHistoryEnable", "gsonAdapterEnable", "loadHistoryMsgOptEnable", "loadingSlowlyBugFixEnable", "luckyCardEnable", "mentionFunctionOptimizeEnable", "notifyGameChatUIStatus", "notifyGameMsgSendSuccessEnable", "offlineKickMessageEnable", "preDeleteMsgLogicFixEnable", "redPackageEnable", "replyMessageEnable", "showToastDelayDisable", "showToastDisable", "splitUserSettingApiEnable", "subsequentOptimizeEnable", "supportTapUpdateLuckyCardMessageDB", "supportTapUpdateRedPackageMessageDB", "switchRedPackagePosition", "topMsgEnable", "updateMessageOpEnable", "userDestroyEnable", "witchCardEnable"};
    private static final SwitchManager INSTANCE = new SwitchManager();
    /**
     * ConcurrentHashMap lets config threads write while UI threads read; it rejects null names, so
     * setEnable(null, ...) and isEnable(null) throw.
     */
    private final Map<String, Boolean> switches = new ConcurrentHashMap<>();

    public static SwitchManager get() {
        return INSTANCE;
    }

    /**
     * Private so the only instance is INSTANCE; it starts already holding the defaults because the
     * constructor calls reset.
     */
    private SwitchManager() {
        reset();
    }

    /**
     * 恢复默认开关
     */
    public void reset() {
        // Clearing first drops every setEnable override. While the loop refills the map, a
        // concurrent reader can briefly see a default-on switch as false.
        switches.clear();
        for (String name : Arrays.asList(DEFAULT_ON)) {
            switches.put(name, true);
        }
    }

    /**
     * Accepts any name, including ones no getter reads; a stored false and a missing name both
     * read as false.
     */
    public void setEnable(String name, boolean enable) {
        switches.put(name, enable);
    }

    public boolean isEnable(String name) {
        Boolean value = switches.get(name);
        // Null and false both give false; for example an unknown name returns false, and a default
        // name after setEnable(name, false) also returns false.
        return value != null && value;
    }

    /**
     * Each getter below is a one-line isEnable lookup whose key is the method name minus is with
     * the first letter lowercased; unless noted, it is off by default.
     */
    public boolean isAdminPermissionBuryingPointEnable() {
        return isEnable("adminPermissionBuryingPointEnable");
    }

    public boolean isAndroidAllianceTagHotfixSupportEnable() {
        return isEnable("androidAllianceTagHotfixSupportEnable");
    }

    public boolean isAndroidAnimationDrawableOptEnable() {
        return isEnable("androidAnimationDrawableOptEnable");
    }

    public boolean isAndroidBatchInsertDbOptEnable() {
        return isEnable("androidBatchInsertDbOptEnable");
    }

    public boolean isAndroidChatDbWalModuleEnable() {
        return isEnable("androidChatDbWalModuleEnable");
    }

    public boolean isAndroidChatGlideContextOptEnable() {
        return isEnable("androidChatGlideContextOptEnable");
    }

    public boolean isAndroidChatThreadOptEnable() {
        return isEnable("androidChatThreadOptEnable");
    }

    public boolean isAndroidConvertMsToSEnable() {
        return isEnable("androidConvertMsToSEnable");
    }

    public boolean isAndroidDatabaseOldChatTableBackupEnable() {
        return isEnable("androidDatabaseOldChatTableBackupEnable");
    }

    public boolean isAndroidDynamicGenerateBgEnable() {
        return isEnable("androidDynamicGenerateBgEnable");
    }

    public boolean isAndroidGetHistoryOptEnable() {
        return isEnable("androidGetHistoryOptEnable");
    }

    public boolean isAndroidGetNetUserOptEnable() {
        return isEnable("androidGetNetUserOptEnable");
    }

    public boolean isAndroidHideShieldWhenSelectLuckyChannelEnable() {
        return isEnable("androidHideShieldWhenSelectLuckyChannelEnable");
    }

    public boolean isAndroidHideShieldWhenSelectWitchChannelEnable() {
        return isEnable("androidHideShieldWhenSelectWitchChannelEnable");
    }

    public boolean isAndroidHistoryAutoTranslateEnable() {
        return isEnable("androidHistoryAutoTranslateEnable");
    }

    public boolean isAndroidHistoryBatchOptEnable() {
        return isEnable("androidHistoryBatchOptEnable");
    }

    public boolean isAndroidHistoryClientOptEnable() {
        return isEnable("androidHistoryClientOptEnable");
    }

    public boolean isAndroidHistoryMsgFinishOptEnable() {
        return isEnable("androidHistoryMsgFinishOptEnable");
    }

    public boolean isAndroidHistoryRoomsDescEnable() {
        return isEnable("androidHistoryRoomsDescEnable");
    }

    public boolean isAndroidImgForwardOptEnable() {
        return isEnable("androidImgForwardOptEnable");
    }

    public boolean isAndroidImgItemOptEnable() {
        return isEnable("androidImgItemOptEnable");
    }

    public boolean isAndroidJobIconOptEnable() {
        return isEnable("androidJobIconOptEnable");
    }

    public boolean isAndroidLayoutUiOptEnable() {
        return isEnable("androidLayoutUiOptEnable");
    }

    /**
     * On by default: listed in DEFAULT_ON.
     */
    public boolean isAndroidLuckyCardStatusOptEnable() {
        return isEnable("androidLuckyCardStatusOptEnable");
    }

    /**
     * On by default as well.
     */
    public boolean isAndroidLuckyCardUpdateOptEnable() {
        return isEnable("androidLuckyCardUpdateOptEnable");
    }

    public boolean isAndroidLuckyContentDisappearFixEnable() {
        return isEnable("androidLuckyContentDisappearFixEnable");
    }

    /**
     * The key keeps RM upper case (androidRMKvkShareLimitEnable), so a config sending another
     * casing sets a different entry that this getter never reads.
     */
    public boolean isAndroidRMKvkShareLimitEnable() {
        return isEnable("androidRMKvkShareLimitEnable");
    }

    public boolean isAndroidSelectChannelV1FixEnable() {
        return isEnable("androidSelectChannelV1FixEnable");
    }

    public boolean isAndroidStaticJobTitleOptEnable() {
        return isEnable("androidStaticJobTitleOptEnable");
    }

    public boolean isAndroidSysUserInfoOptEnable() {
        return isEnable("androidSysUserInfoOptEnable");
    }

    public boolean isAndroidTitleIconGifOptEnable() {
        return isEnable("androidTitleIconGifOptEnable");
    }

    public boolean isAndroidTypeFaceUtilOptEnable() {
        return isEnable("androidTypeFaceUtilOptEnable");
    }

    public boolean isAndroidUserInfoUpdateFixEnable() {
        return isEnable("androidUserInfoUpdateFixEnable");
    }

    public boolean isAndroidUserManagerInitOptEnable() {
        return isEnable("androidUserManagerInitOptEnable");
    }

    public boolean isAndroidUserManagerOptEnable() {
        return isEnable("androidUserManagerOptEnable");
    }

    public boolean isAutoTranslateEnable() {
        return isEnable("autoTranslateEnable");
    }

    public boolean isBattleCommanderEnable() {
        return isEnable("battleCommanderEnable");
    }

    public boolean isBattleTitleTipsOptEnable() {
        return isEnable("battleTitleTipsOptEnable");
    }

    public boolean isBattleTypeTitleIconOptEnable() {
        return isEnable("battleTypeTitleIconOptEnable");
    }

    public boolean isBeInvitedEnable() {
        return isEnable("beInvitedEnable");
    }

    public boolean isCanGroupChatNewEnable() {
        return isEnable("canGroupChatNewEnable");
    }

    public boolean isCanSendGiftEnable() {
        return isEnable("canSendGiftEnable");
    }

    public boolean isCdnResourceEnable() {
        return isEnable("cdnResourceEnable");
    }

    /**
     * On by default.
     */
    public boolean isChatAllianceTagEnable() {
        return isEnable("chatAllianceTagEnable");
    }

    public boolean isChengWeiGifEnable() {
        return isEnable("chengWeiGifEnable");
    }

    public boolean isChengWeiGifFixEnable() {
        return isEnable("chengWeiGifFixEnable");
    }

    /**
     * On by default.
     */
    public boolean isCityLevelEnable() {
        return isEnable("cityLevelEnable");
    }

    public boolean isClearHistoryDataV1Enable() {
        return isEnable("clearHistoryDataV1Enable");
    }

    public boolean isContactsSpecialChannelOptOptEnable() {
        return isEnable("contactsSpecialChannelOptOptEnable");
    }

    /**
     * On by default.
     */
    public boolean isConversationRecallEnable() {
        return isEnable("conversationRecallEnable");
    }

    /**
     * On by default.
     */
    public boolean isDatabaseInitErrorBugFixEnable() {
        return isEnable("databaseInitErrorBugFixEnable");
    }

    public boolean isDotProgressBarThreadBugEnable() {
        return isEnable("dotProgressBarThreadBugEnable");
    }

    /**
     * On by default.
     */
    public boolean isFixRedPackageStuckEnable() {
        return isEnable("fixRedPackageStuckEnable");
    }

    public boolean isFixSendPicBeforeDialogBugEnable() {
        return isEnable("fixSendPicBeforeDialogBugEnable");
    }

    /**
     * On by default.
     */
    public boolean isFixSwitchCountMixHistoryEnable() {
        return isEnable("fixSwitchCountMixHistoryEnable");
    }

    public boolean isFixSystemUserRequestEnable() {
        return isEnable("fixSystemUserRequestEnable");
    }

    public boolean isForwardMessageOpEnable() {
        return isEnable("forwardMessageOpEnable");
    }

    public boolean isFragmentAlreadyAddedBugfixEnable() {
        return isEnable("fragmentAlreadyAddedBugfixEnable");
    }

    public boolean isGameShareCardEnable() {
        return isEnable("gameShareCardEnable");
    }

    public boolean isGifEmojiExpressionEnable() {
        return isEnable("gifEmojiExpressionEnable");
    }

    public boolean isGroupInfoPermissionEnable() {
        return isEnable("groupInfoPermissionEnable");
    }

    /**
     * On by default.
     */
    public boolean isGsonAdapterEnable() {
        return isEnable("gsonAdapterEnable");
    }

    public boolean isHalfScreenOpEnable() {
        return isEnable("halfScreenOpEnable");
    }

    /**
     * On by default.
     */
    public boolean isLoadHistoryMsgOptEnable() {
        return isEnable("loadHistoryMsgOptEnable");
    }

    /**
     * On by default.
     */
    public boolean isLoadingSlowlyBugFixEnable() {
        return isEnable("loadingSlowlyBugFixEnable");
    }

    /**
     * On by default.
     */
    public boolean isLuckyCardEnable() {
        return isEnable("luckyCardEnable");
    }

    public boolean isManualOpenAutoTranslateEnable() {
        return isEnable("manualOpenAutoTranslateEnable");
    }

    /**
     * On by default.
     */
    public boolean isMentionFunctionOptimizeEnable() {
        return isEnable("mentionFunctionOptimizeEnable");
    }

    /**
     * The key has no Enable suffix: needClearHistory. Off by default.
     */
    public boolean isNeedClearHistory() {
        return isEnable("needClearHistory");
    }

    /**
     * Key notifyGameChatUIStatus, also without an Enable suffix; on by default.
     */
    public boolean isNotifyGameChatUIStatus() {
        return isEnable("notifyGameChatUIStatus");
    }

    /**
     * On by default.
     */
    public boolean isNotifyGameMsgSendSuccessEnable() {
        return isEnable("notifyGameMsgSendSuccessEnable");
    }

    /**
     * On by default.
     */
    public boolean isOfflineKickMessageEnable() {
        return isEnable("offlineKickMessageEnable");
    }

    public boolean isOnlyNotifySelfMsgSuccessEnable() {
        return isEnable("onlyNotifySelfMsgSuccessEnable");
    }

    public boolean isOptChatAllianceTagWithMatrix() {
        return isEnable("optChatAllianceTagWithMatrix");
    }

    public boolean isPlunderLandEnable() {
        return isEnable("plunderLandEnable");
    }

    public boolean isPollingLoadHistoryMsgOptEnable() {
        return isEnable("pollingLoadHistoryMsgOptEnable");
    }

    /**
     * On by default.
     */
    public boolean isPreDeleteMsgLogicFixEnable() {
        return isEnable("preDeleteMsgLogicFixEnable");
    }

    /**
     * A Disable-named switch: true means the switch named queryByLastReadTimeDisable is set. Off
     * by default, so this returns false until setEnable turns it on.
     */
    public boolean isQueryByLastReadTimeDisable() {
        return isEnable("queryByLastReadTimeDisable");
    }

    public boolean isRecallMessageBugEnable() {
        return isEnable("recallMessageBugEnable");
    }

    /**
     * On by default.
     */
    public boolean isRedPackageEnable() {
        return isEnable("redPackageEnable");
    }

    /**
     * On by default.
     */
    public boolean isReplyMessageEnable() {
        return isEnable("replyMessageEnable");
    }

    /**
     * Only the first letter is lowered, so the key is sDKVersionAllianceManagerGroupEnable; a
     * config writing sdkVersionAllianceManagerGroupEnable would not affect this getter.
     */
    public boolean isSDKVersionAllianceManagerGroupEnable() {
        return isEnable("sDKVersionAllianceManagerGroupEnable");
    }

    public boolean isSaveStateOp() {
        return isEnable("saveStateOp");
    }

    public boolean isSearchUserFromServerEnable() {
        return isEnable("searchUserFromServerEnable");
    }

    public boolean isSelectMessageEnable() {
        return isEnable("selectMessageEnable");
    }

    public boolean isSendImgConfigEnable() {
        return isEnable("sendImgConfigEnable");
    }

    public boolean isShareCallBackWithChannelInfoEnable() {
        return isEnable("shareCallBackWithChannelInfoEnable");
    }

    public boolean isShowMessageTimeEnable() {
        return isEnable("showMessageTimeEnable");
    }

    /**
     * Disable-named yet listed in DEFAULT_ON, so this returns true until
     * setEnable("showToastDelayDisable", false).
     */
    public boolean isShowToastDelayDisable() {
        return isEnable("showToastDelayDisable");
    }

    /**
     * Likewise returns true by default, since showToastDisable is in DEFAULT_ON.
     */
    public boolean isShowToastDisable() {
        return isEnable("showToastDisable");
    }

    public boolean isShowTypeEnable() {
        return isEnable("showTypeEnable");
    }

    /**
     * On by default.
     */
    public boolean isSplitUserSettingApiEnable() {
        return isEnable("splitUserSettingApiEnable");
    }

    /**
     * On by default.
     */
    public boolean isSubsequentOptimizeEnable() {
        return isEnable("subsequentOptimizeEnable");
    }

    public boolean isSupportSwitchClientEnable() {
        return isEnable("supportSwitchClientEnable");
    }

    /**
     * On by default; the key has no Enable suffix.
     */
    public boolean isSupportTapUpdateLuckyCardMessageDB() {
        return isEnable("supportTapUpdateLuckyCardMessageDB");
    }

    /**
     * On by default; no Enable suffix either.
     */
    public boolean isSupportTapUpdateRedPackageMessageDB() {
        return isEnable("supportTapUpdateRedPackageMessageDB");
    }

    public boolean isSwitchByHalfScreenEnable() {
        return isEnable("switchByHalfScreenEnable");
    }

    /**
     * On by default.
     */
    public boolean isSwitchRedPackagePosition() {
        return isEnable("switchRedPackagePosition");
    }

    /**
     * On by default.
     */
    public boolean isTopMsgEnable() {
        return isEnable("topMsgEnable");
    }

    /**
     * The key ends in lower-case enable (twdBattlefieldCampenable), as do the Corps, Kvk and Tvt
     * keys below; a differently cased key from config will not match.
     */
    public boolean isTwdBattlefieldCampenable() {
        return isEnable("twdBattlefieldCampenable");
    }

    public boolean isTwdBattlefieldCorpsenable() {
        return isEnable("twdBattlefieldCorpsenable");
    }

    public boolean isTwdBattlefieldDtcEnable() {
        return isEnable("twdBattlefieldDtcEnable");
    }

    public boolean isTwdBattlefieldKvkenable() {
        return isEnable("twdBattlefieldKvkenable");
    }

    public boolean isTwdBattlefieldTvtCreateRoomEnable() {
        return isEnable("twdBattlefieldTvtCreateRoomEnable");
    }

    public boolean isTwdBattlefieldTvtenable() {
        return isEnable("twdBattlefieldTvtenable");
    }

    public boolean isTwdMigrateServerRoomEnable() {
        return isEnable("twdMigrateServerRoomEnable");
    }

    /**
     * On by default.
     */
    public boolean isUpdateMessageOpEnable() {
        return isEnable("updateMessageOpEnable");
    }

    public boolean isUserConfigChannelVisibilityEnable() {
        return isEnable("userConfigChannelVisibilityEnable");
    }

    public boolean isUserCountEnable() {
        return isEnable("userCountEnable");
    }

    /**
     * On by default.
     */
    public boolean isUserDestroyEnable() {
        return isEnable("userDestroyEnable");
    }

    /**
     * Disable-named and off by default, so it returns false unless setEnable sets
     * userNameBugFixDisable to true.
     */
    public boolean isUserNameBugFixDisable() {
        return isEnable("userNameBugFixDisable");
    }

    /**
     * Disable-named, off by default; the key is spelled vertifySendMsgOpDisable exactly.
     */
    public boolean isVertifySendMsgOpDisable() {
        return isEnable("vertifySendMsgOpDisable");
    }

    /**
     * On by default.
     */
    public boolean isWitchCardEnable() {
        return isEnable("witchCardEnable");
    }
}
