/*
 * Gson wrapper around one UserInfo in a user lookup response.
 */
package com.dalrolio.ecg.chat.service.model;

import com.dalrolio.chat.common.model.UserInfo;

/**
 * 用户资料查询结果的一项
 */
public class QueryUserInfoData {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
