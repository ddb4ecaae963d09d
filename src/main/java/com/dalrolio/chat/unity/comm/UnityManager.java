/*
 * Sends chat events to the Unity game. Every notification goes through chatNotifyGame, which calls
 * UnitySendMessage on the ChatSDK object, using the notification name as the method name and a
 * single string argument. Structured payloads are built with org.json; if building one throws, the
 * error is logged and nothing is sent.
 */
package com.dalrolio.chat.unity.comm;

import com.dalrolio.chat.common.model.ECKClickExtraInfo;
import com.dalrolio.chat.log.SDKLog;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * 聊天通知游戏：所有消息发给 Unity 的 ChatSDK 对象，方法名即通知名
 */
public class UnityManager {
    public static final String UNITY_OBJECT = "ChatSDK";
    private static final UnityManager INSTANCE = new UnityManager();
    private final API api = new API();

    public static UnityManager get() {
        return INSTANCE;
    }

    public API getAPI() {
        return api;
    }

    public static class API {

        public void chatNotifyGame(String method, String paramsJson) {
            SDKLog.d("UnityManager", method + ": " + paramsJson);
            // UnitySendMessage receives "" instead of null, so callers may pass null params.
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, paramsJson == null ? "" : paramsJson);
        }

        public void notifyChatInitFinish() {
            chatNotifyGame("notifyChatInitFinish", "");
        }

        public void notifyChatUIStatus(boolean show) {
            // The game receives "1" when the UI is shown and "0" when it is hidden.
            chatNotifyGame("notifyChatUIStatus", show ? "1" : "0");
        }

        public void notifyChatUIStatusNew(int status, float ratio) {
            try {
                // Sends, for example, {"status":2,"ratio":0.5}; ratio is widened to double before
                // it is put.
                chatNotifyGame("notifyChatUIStatusNew", new JSONObject().put("status", status).put("ratio", (double) ratio).toString());
            } catch (Exception e) {
                SDKLog.e("UnityManager", "notifyChatUIStatusNew", e);
            }
        }

        public void onPlayerSelectChatChannel(String paramsJson) {
            chatNotifyGame("onPlayerSelectChatChannel", paramsJson);
        }

        public void specialMessageClick(String clickParam, ECKClickExtraInfo extraInfo) {
            try {
                JSONObject json = new JSONObject().put("clickParam", clickParam)
                        .put("extra", new JSONObject(new Gson().toJson(extraInfo)));
                chatNotifyGame("specialMessageClick", json.toString());
            } catch (Exception e) {
                SDKLog.e("UnityManager", "specialMessageClick", e);
            }
        }
    }
}
