/*
 * Validates user ids, rejecting empty ids, "0" and any casing of "null" such as "NULL"; a null
 * UserInfo also fails.
 */
package com.dalrolio.ecg.chat.helper;

import android.text.TextUtils;

import com.dalrolio.chat.common.model.UserInfo;

public class UserUtil {

    /**
     * 合法的用户 id：非空且不是 "0"、"null"
     */
    public static boolean check(String userId) {
        return !TextUtils.isEmpty(userId) && !"0".equals(userId) && !"null".equalsIgnoreCase(userId);
    }

    public static boolean check(UserInfo userInfo) {
        return userInfo != null && check(userInfo.getUserId());
    }
}
