/*
 * Keeps the user's per-channel settings, pinned ("top") and do-not-disturb, and applies them to
 * local conversations. initUserSetting fetches the setting on the io scheduler, caches it in
 * mUserSetting and marks the conversation of each listed entry. getUserSetting fills the cache
 * from locally stored JSON, or an empty setting, when no fetch has been stored.
 * setConversationUserSetting applies the cached maps to one channel, looking it up with the key
 * built by getUserSettingKey.
 */
package com.dalrolio.ecg.chat.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.helper.JSONHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.config.model.UserSetting;
import com.dalrolio.ecg.chat.core.helper.ConversationHelper;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.IConversation;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class UserSettingManager {
    /**
     * Shared cache read by getUserSetting and setConversationUserSetting; null until
     * initUserSetting stores a result or getUserSetting fills it.
     */
    UserSetting mUserSetting;

    public Single<Boolean> initUserSetting(Context context) {
        return ChatApiManager.getInstance().getUserSettingOp().getUserSetting(context)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<UserSetting, Boolean>() {
                    @Override
                    public Boolean apply(UserSetting userSetting) throws Exception {
                        // A null setting emits false and leaves any earlier cached setting in
                        // place.
                        if (userSetting != null) {
                            // Caching happens before the conversations are marked, so the stored
                            // setting is the one just applied.
                            setmUserSetting(userSetting);
                            parseUserSetting(userSetting);
                            return true;
                        }
                        return false;
                    }
                });
    }

    private void setmUserSetting(UserSetting userSetting) {
        this.mUserSetting = userSetting;
    }

    public UserSetting getUserSetting() {
        // Lazy fallback: the first read with no fetched setting uses the local copy, and later
        // reads return that same instance until initUserSetting replaces it.
        if (mUserSetting == null) {
            JsonObject userSetting = ChatCommonManager.getInstance().getConfigManager().getLocalUserSetting();
            if (userSetting != null) {
                mUserSetting = JSONHelper.fromJson(userSetting, UserSetting.class);
            } else {
                // An empty setting means callers never get null here, but its maps may still be
                // null, which setConversationUserSetting checks.
                mUserSetting = new UserSetting();
            }
        }
        return mUserSetting;
    }


    public void setConversationUserSetting(ChannelInfoWrapper channelInfoWrapper) {
        Map<String, ChatConfig.SettingInfo> topChannelMap = getUserSetting().topChannel;
        Map<String, ChatConfig.SettingInfo> noDisturbMap = getUserSetting().noDisturb;

        String userSettingKey = "";
        if (channelInfoWrapper != null && channelInfoWrapper.channelInfo != null) {
            // The key must match the map keys of the fetched setting; for a SINGLE channel with id
            // "42" and current user "7" it is the type text followed by "_7_42".
            userSettingKey = getUserSettingKey(channelInfoWrapper.channelInfo.getChannelType(), channelInfoWrapper.channelInfo.getChannelId());
        }
        // An empty key means the wrapper or its channel info was null, or the type is not one
        // getUserSettingKey handles, so nothing is applied.
        if (TextUtils.isEmpty(userSettingKey)) return;
        IConversation conversation = ConversationHelper.queryConversation(channelInfoWrapper.channelInfo.getChannelId(), channelInfoWrapper.channelInfo.getChannelType());
        if (conversation == null) return;

        if (topChannelMap != null && !topChannelMap.isEmpty() && topChannelMap.containsKey(userSettingKey)) {
            ChatConfig.SettingInfo settingInfo = topChannelMap.get(userSettingKey);
            if (settingInfo != null) {
                long top = settingInfo.getTime();
                // A pin time of 0 means no pin; otherwise that time is passed on as the pin time.
                if (top != 0) {
                    conversation.setTop(true, top, false);
                }
            }
        }

        if (noDisturbMap != null && !noDisturbMap.isEmpty() && noDisturbMap.containsKey(userSettingKey)) {
            ChatConfig.SettingInfo settingInfo = noDisturbMap.get(userSettingKey);
            if (settingInfo != null) {
                // Any non-null entry is enough for do-not-disturb; unlike pins, no time is
                // checked.
                conversation.setNoDisturb(true, false);
            }
        }
    }

    /**
     * Returns an empty string for a null type and for any type not listed below, which makes
     * setConversationUserSetting return early.
     */
    private String getUserSettingKey(ChannelType channelType, String channelId) {
        StringBuilder settingKey = new StringBuilder();
        if (channelType != null)
            switch (channelType) {
                case COUNTRY:
                case DRAGON_MATE_COUNTRY:
                case ALLIANCE:
                case DRAGON_MATE_ALLIANCE:
                case GLOBAL:
                case LOCAL:
                case BATTLEFIELD_KVK:
                case BATTLEFIELD_CORPS:
                case BATTLEFIELD_TVT:
                case TvTCreateRoom:
                case BATTLEFIELD_CAMP:
                case PLUNDER_LAND:
                case GROUP:
                case ALLIANCE_MANAGEMENT_GROUP: {
                    settingKey.append(channelType).append("_").append(channelId);
                    break;
                }
                case SINGLE:
                    // One-to-one keys also hold the current user id, so the same channel id yields
                    // a different key for each logged-in user.
                    settingKey.append(channelType).append("_").append(UserManager.getInstance().getCurrentUserId()).append("_").append(channelId);
                    break;
                default:
                    break;
            }
        return settingKey.toString();
    }

    /**
     * Uses each entry's own type and id fields rather than the map keys, and only turns flags on;
     * it never clears a pin or do-not-disturb.
     */
    private void parseUserSetting(UserSetting userSetting) {
        SDKLog.d("ChatOpt", "1 initDebug:parsUserSetting");
        //置顶
        Map<String, ChatConfig.SettingInfo> topChannel = userSetting.topChannel;
        //免打扰
        Map<String, ChatConfig.SettingInfo> noDisturbMap = userSetting.noDisturb;
        SDKLog.d("ChatOpt", "2 initDebug:parsUserSetting top:" + (topChannel == null ? 0 : topChannel.size())
                + " noDisturbMap:" + (noDisturbMap == null ? 0 : noDisturbMap.size()));

        if (topChannel != null && topChannel.size() > 0) {
            for (ChatConfig.SettingInfo info : topChannel.values()) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();
                long top = info.getTime();
                // Incomplete entries are skipped: type 0, missing channel id, or a pin time of 0.
                if (type == 0 || TextUtils.isEmpty(channelId) || top == 0) {
                    continue;
                }
                IConversation conversation = ConversationHelper.queryConversation(channelId, ChannelType.fromInt(type));
                if (conversation != null) {
                    conversation.setTop(true, top, false);
                }
            }
        }
        if (noDisturbMap != null && noDisturbMap.size() > 0) {
            for (ChatConfig.SettingInfo info : noDisturbMap.values()) {
                int type = info.getChannelType();
                String channelId = info.getChannelId();

                // Do-not-disturb entries need only a type and an id; there is no time check here.
                if (type == 0 || TextUtils.isEmpty(channelId)) {
                    continue;
                }
                IConversation conversation = ConversationHelper.queryConversation(channelId, ChannelType.fromInt(type));
                if (conversation != null) {
                    conversation.setNoDisturb(true, false);
                }
            }
        }
    }


}
