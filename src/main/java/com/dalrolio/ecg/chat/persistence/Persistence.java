package com.dalrolio.ecg.chat.persistence;

import java.io.File;

/**
 * Persistence for storing and retrieving key/value for primitive types.
 */
public interface Persistence {

    /**
     * Persist History Message
     */
    boolean getIsSyncHistoryMessages();

    void putIsSyncHistoryMessages(boolean isSyncHistoryMessages);

    /**
     * Persist last time of history message
     */
    long getLastHistoryTime();

    void putLastHistoryTime(long lastHistoryTime);

    /**
     * Persist last time of history message  by channel type and channel id
     */
    void putLastHistoryTime(long lastHistoryTime, int channelType, String channelId);

    /**
     * Reads the per-channel time written by the three-argument putLastHistoryTime. It is stored
     * apart from the value of getLastHistoryTime and putLastHistoryTime(long).
     */
    long getLastHistoryTimeByChannel(int channelType, String channelId);

    /**
     * Persist last time of offline message
     */
    long getLastOfflineMsgTime();

    void putLastOfflineMsgTime(long value);


    /**
     * Get last reserve day
     */
    int getLastReserveDay();

    /**
     * Save last reserve day
     */
    void putLastReserveDay(int reserveDay);

    /**
     * Get database upload version
     */

    int getDBUploadVersion();
    void putDBUploadVersion(int version);
    boolean isClearDataNoticeClosed();
    void setIsClearDataNoticeClosedByUser(boolean isClosed);

    int getImageCacheVersion();
    void putImageCacheVersion(int version);

    /**
     * for Auto Translate
     */
    boolean getAutoTranslateSetting();
    void putAutoTranslateSetting(boolean isAuto);

    /**
     * This is a separate entry point from putAutoTranslateSetting, and the interface declares no
     * getter that reads this user-level value back.
     */
    void putAutoTranslateUserSetting(boolean isAuto);

    File getCacheDir();
    File getUserCacheDir();
}
