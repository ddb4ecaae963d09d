/*
 * Request base that adds a user id to SignInfo, passing it the application id and the server API
 * secret read from the chat config each time an instance is built.
 */
package com.dalrolio.ecg.chat.model.user;

import com.dalrolio.chat.common.model.SignInfo;
import com.dalrolio.ecg.chat.core.ChatApiManager;

/**
 * 请求参数的公共部分：应用 id、用户 id 和签名
 */
public class BaseUserInfo extends SignInfo {
    private final String userId;

    public BaseUserInfo(String appId, String userId) {
        super(appId, ChatApiManager.getInstance().getConfigManager().getConfig().getServerApiSecret());
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
