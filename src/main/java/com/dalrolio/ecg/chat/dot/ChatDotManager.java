/*
 * Reports chat analytics events through the dot reporter of ChatCommonManager, each as a DotParam
 * carrying a type code, a tag, a detail string and an extra value. Switches are read by name from
 * SwitchManager on every query, so they follow config changes at once. Among the senders, only
 * sendMessageDot checks a switch; errors and share clicks are reported unconditionally.
 */
package com.dalrolio.ecg.chat.dot;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.dot.DotParam;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

import java.util.Map;

/**
 * 聊天打点：各类打点由开关 dotEnable、historyDotEnable、userDotEnable、luckyCardDotEnable、loadImgDotEnable 控制，
 * 打点交给 ChatCommonManager 的打点器
 */
public class ChatDotManager {
    /**
     * Type codes passed as the first DotParam argument to tell errors, sends and share clicks
     * apart.
     */
    private static final int TYPE_ERROR = 1;
    private static final int TYPE_SEND = 2;
    private static final int TYPE_SHARE_CLICK = 3;

    public boolean isDotEnable() {
        return SwitchManager.get().isEnable("dotEnable");
    }

    public boolean isHistoryDotEnable() {
        return SwitchManager.get().isEnable("historyDotEnable");
    }

    public boolean isUserDotEnable() {
        return SwitchManager.get().isEnable("userDotEnable");
    }

    public boolean isLuckyCardDotEnable() {
        return SwitchManager.get().isEnable("luckyCardDotEnable");
    }

    public boolean isLoadImgDotEnable() {
        return SwitchManager.get().isEnable("loadImgDotEnable");
    }

    public void dotError(String tag, String message) {
        dotError(tag, message, null, null);
    }

    public void dotError(String tag, String message, Throwable throwable) {
        dotError(tag, message, throwable, null);
    }

    /**
     * The throwable is appended as its toString text, so the message "load" with an IOException
     * gives "load: java.io.IOException" followed by any exception message.
     */
    public void dotError(String tag, String message, Throwable throwable, Map<String, Object> extra) {
        ChatCommonManager.getInstance().getDot().dot(new DotParam(TYPE_ERROR, tag,
                throwable == null ? message : message + ": " + throwable, extra));
    }

    /**
     * Reported as an ordinary error whose text names the method and the thread, for example "send
     * on thread main".
     */
    public void wrongThreadExceptionDot(String tag, String method, String threadName) {
        dotError(tag, method + " on thread " + threadName);
    }

    public void sendMessageDot(ChannelInfo channelInfo, MessageInfo messageInfo) {
        if (isDotEnable()) {
            // The detail is String.valueOf(channelInfo), so a null channel gives "null"; the extra
            // is the message's local UUID.
            ChatCommonManager.getInstance().getDot().dot(new DotParam(TYPE_SEND, "sendMessage", String.valueOf(channelInfo), messageInfo.getLocalUUID()));
        }
    }

    public static void gameShareClickDot(MessageInfo messageInfo, String clickParam, ChannelType channelType, int gameType, boolean isSelf) {
        // The detail joins the channel type value, game type and click param with spaces, for
        // example "1 2 open". A null message leaves the extra null.
        ChatCommonManager.getInstance().getDot().dot(new DotParam(TYPE_SHARE_CLICK, "gameShareClick",
                channelType + " " + gameType + " " + clickParam, messageInfo == null ? null : messageInfo.getServerUUID()));
    }
}
