/*
 * Adapts a UserInfo to the IFriend contact interface by delegating each getter to the wrapped
 * user. It also turns a user list into an IFriendList.
 */
package com.dalrolio.ecg.chat.core.model.impl;

import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;

import java.util.ArrayList;
import java.util.List;

/**
 * 由用户资料构成的联系人
 */
public class Friend implements IFriend {
    /**
     * Must be non-null, because every getter dereferences it.
     */
    private final UserInfo userInfo;

    public Friend(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public String getFriendId() {
        return userInfo.getUserId();
    }

    @Override
    public String getName() {
        return userInfo.getUserName();
    }

    @Override
    public int getServerId() {
        return userInfo.getServerId();
    }

    @Override
    public String getKvkId() {
        return userInfo.getKvkId();
    }

    @Override
    public int getAllianceRank() {
        return userInfo.getAllianceRank();
    }

    /**
     * 用户列表转成联系人列表
     */
    public static IFriendList listOf(final List<UserInfo> users, final boolean hasNewFriend) {
        // Null entries are skipped, so [a, null, b] gives two friends. The users list itself must
        // not be null, or the loop throws.
        final List<IFriend> friends = new ArrayList<>();
        for (UserInfo user : users) {
            if (user != null) {
                friends.add(new Friend(user));
            }
        }
        // The anonymous list returns the same friends instance on every call, and hasNewFriend is
        // fixed when the list is created.
        return new IFriendList() {
            @Override
            public List<IFriend> getFriendList() {
                return friends;
            }

            @Override
            public boolean hasNewFriend() {
                return hasNewFriend;
            }
        };
    }
}
