/*
 * Stores per-user chat state in a private SharedPreferences file, one file per user id, and builds
 * the chat cache directories on disk. Each getter reads one key and falls back to false or 0 when
 * the key was never written. Each setter commits through apply(), so the new value is visible to
 * the next read at once while the disk write finishes in the background. The directory methods
 * nest, so the user directory always lands inside the shared chat cache directory.
 */
package com.dalrolio.ecg.chat.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Persistence 存在每个用户一个的 SharedPreferences 里（chat_persistence_用户id）
 */
public class SPPersistence implements Persistence {
    private final Context context;
    private final String userId;
    private final SharedPreferences sp;

    public SPPersistence(Context context, String userId) {
        this.context = context;
        this.userId = userId;
        // The file name includes the user id, so two users never share keys. A null id is
        // concatenated as the text "null" and yields its own file.
        this.sp = context.getSharedPreferences("chat_persistence_" + userId, Context.MODE_PRIVATE);
    }

    @Override
    public boolean getIsSyncHistoryMessages() {
        return sp.getBoolean("isSyncHistoryMessages", false);
    }

    @Override
    public void putIsSyncHistoryMessages(boolean isSyncHistoryMessages) {
        sp.edit().putBoolean("isSyncHistoryMessages", isSyncHistoryMessages).apply();
    }

    @Override
    public long getLastHistoryTime() {
        return sp.getLong("lastHistoryTime", 0);
    }

    @Override
    public void putLastHistoryTime(long lastHistoryTime) {
        // This global key is separate from the per-channel keys below, so writing one never
        // changes the other.
        sp.edit().putLong("lastHistoryTime", lastHistoryTime).apply();
    }

    @Override
    public void putLastHistoryTime(long lastHistoryTime, int channelType, String channelId) {
        // The key joins type and id, e.g. channelType 1 and channelId "abc" give
        // "lastHistoryTime_1_abc". A channel with no stored value reads back 0 in the getter
        // below.
        sp.edit().putLong("lastHistoryTime_" + channelType + "_" + channelId, lastHistoryTime).apply();
    }

    @Override
    public long getLastHistoryTimeByChannel(int channelType, String channelId) {
        return sp.getLong("lastHistoryTime_" + channelType + "_" + channelId, 0);
    }

    @Override
    public long getLastOfflineMsgTime() {
        return sp.getLong("lastOfflineMsgTime", 0);
    }

    @Override
    public void putLastOfflineMsgTime(long value) {
        sp.edit().putLong("lastOfflineMsgTime", value).apply();
    }

    @Override
    public int getLastReserveDay() {
        return sp.getInt("lastReserveDay", 0);
    }

    @Override
    public void putLastReserveDay(int reserveDay) {
        sp.edit().putInt("lastReserveDay", reserveDay).apply();
    }

    @Override
    public int getDBUploadVersion() {
        return sp.getInt("dbUploadVersion", 0);
    }

    @Override
    public void putDBUploadVersion(int version) {
        sp.edit().putInt("dbUploadVersion", version).apply();
    }

    @Override
    public boolean isClearDataNoticeClosed() {
        return sp.getBoolean("clearDataNoticeClosed", false);
    }

    @Override
    public void setIsClearDataNoticeClosedByUser(boolean isClosed) {
        sp.edit().putBoolean("clearDataNoticeClosed", isClosed).apply();
    }

    @Override
    public int getImageCacheVersion() {
        return sp.getInt("imageCacheVersion", 0);
    }

    @Override
    public void putImageCacheVersion(int version) {
        sp.edit().putInt("imageCacheVersion", version).apply();
    }

    @Override
    public boolean getAutoTranslateSetting() {
        return sp.getBoolean("autoTranslate", false);
    }

    @Override
    public void putAutoTranslateSetting(boolean isAuto) {
        sp.edit().putBoolean("autoTranslate", isAuto).apply();
    }

    @Override
    public void putAutoTranslateUserSetting(boolean isAuto) {
        // Written under its own key, apart from "autoTranslate", so setting one leaves the other
        // unchanged.
        sp.edit().putBoolean("autoTranslateUser", isAuto).apply();
    }

    @Override
    public File getCacheDir() {
        File dir = new File(context.getCacheDir(), "chat");
        // Called on every access so the directory exists before it is returned; an existing
        // directory is left as it is.
        dir.mkdirs();
        return dir;
    }

    @Override
    public File getUserCacheDir() {
        // Resolves to <app cache>/chat/<userId>, and getCacheDir() creates the parent first.
        File dir = new File(getCacheDir(), userId);
        dir.mkdirs();
        return dir;
    }
}
