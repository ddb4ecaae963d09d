/*
 * Singleton holding the app-wide chat state: application context, app id, a weak reference to the
 * current activity, and the logged-in user. init must run before login and before ConfigManager
 * reads prefs, since both use the stored context and app id. login keeps the user and hands signed
 * parameters to the transport; logout disconnects and clears it. ConfigManager keys its saved
 * settings by that user's id, and Dot records tracking data in memory and in the log.
 */
package com.dalrolio.chat.common.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.chat.common.core.login.LoginListener;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天公共层：上下文、应用 id、当前登录用户、本地配置、打点和长连接登录
 */
public class ChatCommonManager {
    private static final ChatCommonManager INSTANCE = new ChatCommonManager();
    private Context context;
    /**
     * Weak, so the singleton doesn't keep a finished activity alive. It starts empty, so
     * getActivity returns null before setActivity.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private String appId;
    /**
     * Set by login and cleared by logout; ConfigManager's pref keys read it each time they are
     * built.
     */
    private UserInfo user;
    private final ConfigManager configManager = new ConfigManager();
    private final Dot dot = new Dot();

    public static ChatCommonManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        // The application context is stored, not the activity passed in, so this long-lived field
        // doesn't hold a screen.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity.get();
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public String getAppId() {
        return appId;
    }

    public UserInfo getUser() {
        return user;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Dot getDot() {
        return dot;
    }

    public ChatTransportManager getTransport() {
        return ChatTransportManager.getInstance();
    }

    /**
     * 以 user 登录聊天长连接，结果回调 listener
     */
    public void login(UserInfo user, LoginListener listener) {
        this.user = user;
        // time and sign are taken from the same SignInfo, so the pair sent below always matches.
        SignInfo signInfo = new SignInfo(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        Map<String, Object> params = new HashMap<>();
        params.put("appId", appId);
        params.put("userId", user.getUserId());
        params.put("time", signInfo.getTime());
        params.put("sign", signInfo.getSign());
        // The whole user object travels with the id so connect has the profile as well.
        params.put("user", user);
        ChatTransportManager.getInstance().connect(params, listener);
    }

    public void logout() {
        // Disconnects before forgetting the user.
        ChatTransportManager.getInstance().disconnect();
        user = null;
    }

    /**
     * 本地保存的配置（按 SharedPreferences 存储）
     */
    public class ConfigManager {
        private final CommonConfig commonConfig = new CommonConfig();
        private boolean isHistoryFail;
        private boolean isInMorePanel;

        /**
         * All keys share one prefs file; context must have been set by init.
         */
        private SharedPreferences sp() {
            return context.getSharedPreferences("chat_common_config", Context.MODE_PRIVATE);
        }

        public CommonConfig getCommonConfig() {
            return commonConfig;
        }

        public JsonObject getLocalUserSetting() {
            // The key is "userSetting_" plus the user id, or just "userSetting_" with no user. No
            // context gives null, and stored text that isn't a JSON object makes getAsJsonObject
            // throw.
            String json = context == null ? null : sp().getString("userSetting_" + (user == null ? "" : user.getUserId()), null);
            return json == null ? null : JsonParser.parseString(json).getAsJsonObject();
        }

        public void saveLocalUserSetting(String json) {
            // apply writes in the background; a read right after still sees the new value in
            // memory.
            sp().edit().putString("userSetting_" + (user == null ? "" : user.getUserId()), json).apply();
        }

        public void restoreIsHistoryFail(boolean fail) {
            isHistoryFail = fail;
        }

        public void restoreIsInMorePanel(boolean inMorePanel) {
            isInMorePanel = inMorePanel;
        }
    }

    /**
     * 网络超时配置（秒）
     */
    public static class CommonConfig {
        /**
         * Defaults are 10 seconds for translation and 15 for the history fetch; nothing here
         * changes them.
         */
        private int translate = 10;
        private int fetchHistoryData = 15;

        public int getTranslate() {
            return translate;
        }

        public int getFetchHistoryData() {
            return fetchHistoryData;
        }
    }

    /**
     * 打点：记录到内存并写日志
     */
    public static class Dot {
        private final List<DotParam> dots = new ArrayList<>();

        public void dot(DotParam param) {
            // The list is locked only for the add; logging happens outside the lock.
            synchronized (dots) {
                dots.add(param);
            }
            SDKLog.w("ChatDot", String.valueOf(param));
        }
    }
}
