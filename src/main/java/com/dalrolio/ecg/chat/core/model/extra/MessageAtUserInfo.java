/*
 * Gson model of one user mentioned in a message, holding the user's id and display name. There are
 * only getters, so the values arrive through deserialization.
 */
package com.dalrolio.ecg.chat.core.model.extra;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Objects;

/**
 * 被 @ 的用户
 */
public class MessageAtUserInfo implements Serializable {
    @Expose
    private String userId;
    @Expose
    private String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MessageAtUserInfo that = (MessageAtUserInfo) o;
        // Both id and name must match, so the same id with a different name counts as a different
        // entry.
        return Objects.equals(userId, that.userId) && Objects.equals(userName, that.userName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, userName);
    }
}
