/*
 * Builds chat service URLs from system properties that are read on every call, so a changed
 * property affects the next URL built.
 */
package com.dalrolio.ecg.chat.common;

/**
 * 聊天服务地址。服务器根地址来自系统属性 dalrolio.chat.server（例如 http://127.0.0.1:8080/），
 * 备用历史地址来自 dalrolio.chat.server.backup（未设置时与主地址相同）
 */
public class ChatConstUrl {
    public static final String SERVER_PROPERTY = "dalrolio.chat.server";
    public static final String BACKUP_SERVER_PROPERTY = "dalrolio.chat.server.backup";

    private static String root(String property) {
        String url = System.getProperty(property);
        if (url == null || url.isEmpty()) {
            url = System.getProperty(SERVER_PROPERTY, "");
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getHistoryUrl() {
        return root(SERVER_PROPERTY) + "history/";
    }

    public static String getHistoryBackupUrl() {
        return root(BACKUP_SERVER_PROPERTY) + "history/";
    }

    public static String getChatCommonUrl() {
        return root(SERVER_PROPERTY) + "common/";
    }

    /**
     * 长连接地址：根地址换成 ws 协议后的 ws 路径
     */
    public static String getWebSocketUrl() {
        return root(SERVER_PROPERTY).replaceFirst("^http", "ws") + "ws";
    }

    /**
     * 称号图标地址模板，{chengweiname} 换成图标名
     */
    public static String getChengWeiIconUrl() {
        // The placeholder is returned as-is; callers substitute the icon name themselves.
        return root(SERVER_PROPERTY) + "files/chengwei/{chengweiname}.png";
    }

    /**
     * 点九背景图地址模板，{ninePatchImage} 换成图片名
     */
    public static String getNinePatchImageUrl() {
        return root(SERVER_PROPERTY) + "files/ninepatch/{ninePatchImage}.9.png";
    }
}
