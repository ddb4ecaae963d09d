/*
 * Fills a missing extra field on a user record from the cached record for the same user id, and
 * leaves any extra that is already present untouched.
 */
package com.dalrolio.ecg.chat.user;

import com.dalrolio.chat.common.model.UserInfo;

import java.util.Map;

/**
 * 联盟成员表里的用户没有扩展信息时，用缓存里同一用户的扩展信息补上
 */
public class FixUserInfoExtraInfoBugHelper {

    public static void fixUserExtraInfoBug(UserInfo userInfo, String userId, Map<String, UserInfo> cache) {
        // Nothing happens when the user is null, already has extra info, or when no cache is
        // given.
        if (userInfo == null || userInfo.getExtra() != null || cache == null) {
            return;
        }
        UserInfo cached = cache.get(userId);
        if (cached != null && cached.getExtra() != null) {
            userInfo.setExtra(cached.getExtra());
        }
    }
}
