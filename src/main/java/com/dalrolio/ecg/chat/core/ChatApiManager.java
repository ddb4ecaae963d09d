/*
 * Central registry of chat services, held in one static instance. Most managers are created once
 * along with it. Persistence and the two API objects depend on the logged-in user: initUser
 * replaces persistence and drops the API objects, and the synchronized getters build new ones on
 * the next call. The nested ConfigManager lazily loads the default chat config.
 * ConversationManager exposes a channel-change stream and checks for a local alliance channel.
 */
package com.dalrolio.ecg.chat.core;

import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.api.GroupApi;
import com.dalrolio.ecg.chat.core.api.impl.GroupApiImpl;
import com.dalrolio.ecg.chat.core.config.UserSettingManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.dot.ChatDotManager;
import com.dalrolio.ecg.chat.game.GameManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.Persistence;
import com.dalrolio.ecg.chat.persistence.SPPersistence;
import com.dalrolio.ecg.chat.service.api.ChatHistoryApi;
import com.dalrolio.ecg.chat.service.api.impl.ChatCommonApiImpl;
import com.dalrolio.ecg.chat.service.api.impl.ChatHistoryApiImpl;
import com.dalrolio.ecg.chat.user.UserManager;
import com.google.gson.Gson;
import com.lanvetor.db.DBManager;

import java.io.InputStreamReader;
import java.io.Reader;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 聊天 SDK 各服务的入口。initUser 在每次登录前调用，按用户建立本地存储和服务
 */
public class ChatApiManager {
    private static final ChatApiManager INSTANCE = new ChatApiManager();
    private final ConfigManager configManager = new ConfigManager();
    private final ChatDotManager dot = new ChatDotManager();
    private final GameManager gameManager = new GameManager();
    private final ConversationManager conversationManager = new ConversationManager();
    private final GroupManager groupManager = new GroupManager();
    private final FriendManager friendManager = new FriendManager();
    private final UserSettingManager userSettingManager = new UserSettingManager();
    /**
     * Null until initUser runs, so getPersistence returns null before the first login.
     */
    private Persistence persistence;
    private ChatHistoryApi chatHistoryApi;
    private ChatCommonApiImpl commonApi;

    public static ChatApiManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initUser(Context context, String userId) {
        // A new store keyed by userId; this manager no longer refers to the previous user's store.
        persistence = new SPPersistence(context, userId);
        // Cleared so that API objects built for the previous user are not reused; they are rebuilt
        // lazily.
        chatHistoryApi = null;
        commonApi = null;
    }

    public Persistence getPersistence() {
        return persistence;
    }

    /**
     * Shares the lock with initUser, so a caller never sees a half-reset state. After a reset,
     * every call returns the same new instance.
     */
    public synchronized ChatHistoryApi getChatHistoryApi() {
        if (chatHistoryApi == null) {
            chatHistoryApi = new ChatHistoryApiImpl();
        }
        return chatHistoryApi;
    }

    private synchronized ChatCommonApiImpl commonApi() {
        if (commonApi == null) {
            commonApi = new ChatCommonApiImpl();
        }
        return commonApi;
    }

    /**
     * getChatOp, getChannelOp, getUserOpApi, getUserSettingOp and getFileTransfer all return the
     * same ChatCommonApiImpl instance.
     */
    public ChatCommonApiImpl getChatOp() {
        return commonApi();
    }

    public ChatCommonApiImpl getChannelOp() {
        return commonApi();
    }

    public ChatCommonApiImpl getUserOpApi() {
        return commonApi();
    }

    public ChatCommonApiImpl getUserSettingOp() {
        return commonApi();
    }

    public ChatCommonApiImpl getFileTransfer() {
        return commonApi();
    }

    public UserSettingManager getUserSettingManager() {
        return userSettingManager;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public ChatDotManager getDot() {
        return dot;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public ConversationManager getConversationManager() {
        return conversationManager;
    }

    public GroupManager getGroupManager() {
        return groupManager;
    }

    public FriendManager getFriendManager() {
        return friendManager;
    }

    public static class ConfigManager {
        /**
         * Volatile, so a config set on one thread is seen by readers on other threads.
         */
        private volatile ChatConfig config;

        /**
         * 未设置时使用 assets/ChatSDK/chat_config.json 中的默认配置
         */
        public ChatConfig getConfig() {
            // The result is cached even when it is the empty default, so a failed first load (for
            // example, with no context yet) is not retried; only setConfig replaces it. If two
            // threads race here, both load and the last write wins.
            if (config == null) {
                ChatConfig loaded = null;
                Context context = ChatCommonManager.getInstance().getContext();
                if (context != null) {
                    // try-with-resources closes the reader. Any error while opening or parsing
                    // leaves loaded null, which falls back to new ChatConfig().
                    try (Reader reader = new InputStreamReader(context.getAssets().open("ChatSDK/chat_config.json"), "UTF-8")) {
                        loaded = new Gson().fromJson(reader, ChatConfig.class);
                    } catch (Exception e) {
                        loaded = null;
                    }
                }
                config = loaded != null ? loaded : new ChatConfig();
            }
            return config;
        }

        public void setConfig(ChatConfig config) {
            // A null argument is ignored and the current config stays in place.
            if (config != null) {
                this.config = config;
            }
        }
    }

    /**
     * 会话列表：有频道变化时发出该频道 id
     */
    public static class ConversationManager {
        /**
         * toSerialized makes onNext safe to call from several threads. As a PublishSubject, it
         * delivers only ids emitted after a subscriber joins.
         */
        private final Subject<String> chatSubject = PublishSubject.<String>create().toSerialized();

        public Subject<String> getChatSubject() {
            return chatSubject;
        }

        /**
         * 当前用户的联盟频道在本地已有
         */
        public boolean hasAllianceConversation() {
            String allianceId = UserManager.getInstance().getCurrentUserAllianceId();
            // Requires both a current alliance id and a stored ALLIANCE channel with that id.
            return !TextUtils.isEmpty(allianceId) && DBManager.getInstance().getChannel(allianceId, ChannelType.ALLIANCE) != null;
        }
    }

    public static class GroupManager {
        private final GroupApi api = new GroupApiImpl();

        public GroupApi getApi() {
            return api;
        }
    }
}
