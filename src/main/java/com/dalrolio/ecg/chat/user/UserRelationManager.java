/*
 * Keeps the ids of users that the current user has shielded in an in-memory set, backed by a
 * SharedPreferences file named after the current user id. initUserRelation loads the set,
 * isShielded and getShieldUserIds read it, and setShielded changes it and writes it back. Every
 * public method locks the instance, so reads and writes of the set do not interleave.
 */
package com.dalrolio.ecg.chat.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrolio.chat.common.core.ChatCommonManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 当前用户屏蔽的用户（每个用户存在自己的 SharedPreferences 里）
 */
public class UserRelationManager {
    private final UserManager userManager;
    private final Set<String> shieldUserIds = new HashSet<>();

    public UserRelationManager(UserManager userManager) {
        this.userManager = userManager;
    }

    /**
     * The file is resolved on every call, so it follows whichever user is current at that moment.
     */
    private SharedPreferences sp() {
        return ChatCommonManager.getInstance().getContext().getSharedPreferences("chat_relation_" + userManager.getCurrentUserId(), Context.MODE_PRIVATE);
    }

    public synchronized void initUserRelation() {
        shieldUserIds.clear();
        if (ChatCommonManager.getInstance().getContext() != null && userManager.getCurrentUserId() != null) {
            // When there is no context or no current user, nothing is loaded and the set stays
            // empty.
            shieldUserIds.addAll(sp().getStringSet("shield", new HashSet<String>()));
        }
    }

    public synchronized void clearUserRelation() {
        // Only memory is cleared; the stored set remains and is read again by the next
        // initUserRelation.
        shieldUserIds.clear();
    }

    public synchronized boolean isShielded(String userId) {
        return shieldUserIds.contains(userId);
    }

    public synchronized List<String> getShieldUserIds() {
        return new ArrayList<>(shieldUserIds);
    }

    public synchronized void setShielded(String userId, boolean shield) {
        if (shield) {
            shieldUserIds.add(userId);
        } else {
            shieldUserIds.remove(userId);
        }
        // A copy is stored so that later changes to the field do not touch the set held by the
        // preferences; apply writes in the background.
        sp().edit().putStringSet("shield", new HashSet<>(shieldUserIds)).apply();
    }
}
