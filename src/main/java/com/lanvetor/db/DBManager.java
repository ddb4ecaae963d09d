/*
 * Stores and reads chat data for the SDK: channels, chat messages, users, and red-package and
 * lucky-card records. It does this through one shared instance that sends SQL selection strings to
 * several ContentProviders via a ContentResolver. initDB must succeed first: it opens the helper,
 * initialises each provider and sets isInited, which many methods check through isDBAvailable
 * before using the resolver; closeDB undoes this. Messages live in two stores chosen by
 * SwitchManager flags. With the reply-message switch on, reads and writes use the shared
 * NewChatTableV3, reached through getNewChatUri and scoped to a channel by its oldTableNameMd5.
 * The per-channel table behind getUri is also written when the old-table backup switch is on or
 * the reply switch is off. Caller values are quoted through escapeSql, and many methods log and
 * swallow exceptions, returning null, an empty result or 0.
 */
package com.lanvetor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.core.config.LocalConfig;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.LuckyCardInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.RedPackageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.ChannelColumns;
import com.dalrolio.ecg.chat.persistence.db.model.LuckyCardColumns;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.RedPackageColumns;
import com.dalrolio.ecg.chat.persistence.db.model.UserColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * All state is per instance except isInited, which is static. contentResolver and context stay
 * null until initDB has run, and closeDB drops the resolver and helper again, so the ordering
 * initDB, work, closeDB must be kept by callers.
 */
public class DBManager {

    private final String TAG = "DBManager";
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance rather than a half-published reference.
     */
    private static volatile DBManager instance;

    /**
     * Set by initDBWithoutException and nulled by closeDB, so getHelper returns null before init
     * and after close.
     */
    private DBHelper helper;
    /**
     * Null until initDBWithoutException reaches its second step, and nulled again by closeDB;
     * isDBAvailable treats a null resolver as unavailable even when isInited is true.
     */
    private ContentResolver contentResolver;
    /**
     * Set true only as the last step of initDBWithoutException, so a failure in any earlier step
     * leaves it as it was; cleared by closeDB and by both branches of initDB's retry path.
     */
    private static boolean isInited;
    /**
     * Used by getPackageName to build every content URI and by cleanLocalData to find the database
     * file; closeDB does not clear it.
     */
    private Context context;
    /**
     * Set only by initDBWithoutException. getUserCount queries it directly rather than going
     * through the providers, and checks only that it is non-null and open.
     */
    private SQLiteDatabase database = null;

    /**
     * Private so that getInstance is the only way to obtain the shared object.
     */
    private DBManager() {

    }

    /**
     * Lazily creates the singleton. The second null check inside the lock stops two threads that
     * both saw null outside it from each creating their own instance.
     */
    public static DBManager getInstance() {
        if (instance == null) {
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens the database without letting exceptions escape. If the first attempt throws and the
     * database-init-error switch is on, the database file is deleted through cleanLocalData and
     * initialisation is tried exactly once more; a second failure is only logged and leaves
     * isInited false. With the switch off, a failed first attempt is only logged.
     */
    public void initDB(Context context) {
        try {
            initDBWithoutException(context);
        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "initDB-e:" + e);
            }
            if (SwitchManager.get().isDatabaseInitErrorBugFixEnable()) {
                // Cleared before cleaning so that, whatever happens during the retry,
                // isDBAvailable cannot report the half-initialised state as usable.
                isInited = false;
                try {
                    // Deleting the file gives the retry a fresh database; cleanLocalData also
                    // resets the stored last history time to 0 so history is fetched again from
                    // the start.
                    cleanLocalData();
                    initDBWithoutException(context);
                } catch (Exception err) {
                    isInited = false;
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "re-initDB-e:" + err);
                    }
                }
            }
        }
    }

    /**
     * Order matters. context and contentResolver are stored first, then the helper and writable
     * database are obtained, which is where a failure can stop the rest, then each provider is
     * initialised, and isInited is set last so isDBAvailable only becomes true once every step
     * passed.
     */
    private void initDBWithoutException(Context context) {
        this.context = context;
        this.contentResolver = context.getContentResolver();
        helper = DBHelper.getInstance(context);
        // The first step that can throw; if it does, the providers are not initialised and
        // isInited keeps its previous value, while contentResolver is already set.
        database = helper.getWritableDatabase();

        UserContentProvider.init(context);
        ChatContentProvider.init(context);
        ChatContentNewProvider.init(context);
        ChannelContentProvider.init(context);
        RedPackageContentProvider.init(context);
        LuckyCardContentProvider.init(context);

        isInited = true;
    }

    /**
     * Deletes the database file at the path DBHelper reports, using ChatCommonManager's context
     * when initDB has not stored one yet. An empty path skips the delete, but the last history
     * time is reset to 0 in every case.
     */
    private void cleanLocalData() {
        String path = DBHelper.getDBFileRealPath(null != context ? context : ChatCommonManager.getInstance().getContext());
        if (SDKLog.isDebugLoggable()) {
            SDKLog.e(TAG, "path:" + path);
        }
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "file:" + (file.exists()));
            }
            if (file.exists()) {
                file.delete();
            }
        }
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(0);
    }

    /**
     * Does nothing unless isDBAvailable is true. Otherwise closes and drops the helper, drops the
     * resolver and clears isInited, so later calls to guarded methods return early until initDB
     * runs again.
     */
    public void closeDB() {
        if (!isDBAvailable()) {
            return;
        }
        try {
            if (helper != null) {
                helper.close();
                helper = null;
            }
            if (contentResolver != null) {
                contentResolver = null;
            }
            // DBHelper.clearInstance runs only when the switch-count fix switch is on; with it off
            // only the helper reference held here is dropped.
            if (SwitchManager.get().isFixSwitchCountMixHistoryEnable()) {
                DBHelper.clearInstance();
            }
            isInited = false;
        } catch (Exception e) {
            SDKLog.e(TAG, "closeDB-e:" + e);
        }
    }

    /**
     * Both checks are needed: initDBWithoutException can set contentResolver and then throw before
     * isInited becomes true, and closeDB clears both.
     */
    private boolean isDBAvailable() {
        if (!isInited) {
            return false;
        }
        return (contentResolver != null);
    }

    public DBHelper getHelper() {
        return helper;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /*----------------------------Channel Start------------------------------*/

    public ArrayList<ChannelInfo> getAllChannel() {
        ArrayList<ChannelInfo> channels = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getUri("ChannelContentProvider", "Channel"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    channels.add(new ChannelInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllChannel-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return channels;
    }

    public ChannelInfo getChannel(String channelId, ChannelType type) {
        // type must be non-null because its value is read before the try. Returns the first row
        // matching channel id and type value; roomId is not part of this match, unlike
        // updateChannel and deleteChannels, so with several rooms the provider's first row wins.
        if ((!TextUtils.isEmpty(channelId) && type.value() != -1)) {
            Cursor cursor = null;
            try {
                // Example: id g1 and type value 2 give the selection ChannelId = 'g1' AND
                // ChannelType = 2.
                String where = String.format(Locale.US, "%s = %s AND %s = %d", "ChannelId", escapeSql(channelId), "ChannelType", type.value());
                cursor = contentResolver.query(getUri("ChannelContentProvider", "Channel"), ChannelColumns.getColumns(), where, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return new ChannelInfo(cursor);
                }
            } catch (Exception e) {
                SDKLog.e(TAG, "getChannel-e:" + e);
            } finally {
                closeCursor(cursor);
            }
        }
        return null;
    }

    /**
     * Wraps a single channel in a list so it goes through the same skip rules and message cleanup
     * as deleteChannels.
     */
    public void deleteChannel(ChannelInfo channelInfo) {
        List<ChannelInfo> channelInfoList = new ArrayList<>();
        channelInfoList.add(channelInfo);
        deleteChannels(channelInfoList);
    }

    /**
     * Single-channel entry point into deleteChannelsByChannelType, with its composite roomId
     * match.
     */
    public void deleteChannelByChannelType(ChannelInfo channelInfo) {
        List<ChannelInfo> channelInfoList = new ArrayList<>();
        channelInfoList.add(channelInfo);
        deleteChannelsByChannelType(channelInfoList);
    }

    /**
     * Deletes each valid channel's messages, then all matching channel rows in one delete. Entries
     * that are null or have an empty id or null type are skipped entirely, so neither their
     * messages nor their row are touched. Messages are deleted inside the loop before the channel
     * delete, so an exception there ends the loop and no channel row is removed.
     */
    public void deleteChannels(List<ChannelInfo> channelInfos) {

        if (!isDBAvailable() || channelInfos == null || channelInfos.isEmpty()) {
            return;
        }

        try {
            StringBuffer sb = new StringBuffer();
            for (ChannelInfo channelInfo : channelInfos) {
                if (channelInfo == null || (TextUtils.isEmpty(channelInfo.getChannelId()))
                        || channelInfo.getChannelType() == null) {
                    continue;
                }
                // OR is added only once a group exists, so the selection never starts with OR. Two
                // channels give ( ChannelType = 1 AND ChannelId = 'a' AND roomId = 'r1' ) OR (
                // ChannelType = 2 AND ... ).
                if (sb.length() > 0) {
                    sb.append(" OR ");
                }
                sb.append(" ( ");
                sb.append("ChannelType").append(" = ").append(channelInfo.getChannelType().value());
                sb.append(" AND ").append("ChannelId").append(" = ").append(escapeSql(channelInfo.getChannelId()));
                // A null roomId goes through escapeSql too, so it is compared with the text null,
                // not with SQL NULL.
                sb.append(" AND ").append("roomId").append(" = ").append(escapeSql(channelInfo.getRoomId()));
                sb.append(" ) ");
                // With the reply switch on, this channel's rows in the shared new table are
                // removed by their oldTableNameMd5 value.
                if (SwitchManager.get().isReplyMessageEnable()) {
                    String oldTableNameMd5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                    int count = contentResolver.delete(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), "oldTableNameMd5 = '" + oldTableNameMd5 + "'", null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channelInfo.getChannelId() + ", channelType: " + channelInfo.getChannelType() + ", messageCount:" + count);
                    }
                }
                // The per-channel table is emptied with a null selection when the backup switch is
                // on or the reply switch is off; with reply and backup both on, both deletes run
                // for the same channel.
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    int count = contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channelInfo.getChannelId() + ", channelType: " + channelInfo.getChannelType() + ", messageCount:" + count);
                    }
                }

            }

            String where = sb.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannels where:" + where);
            }
            // When every entry was skipped the selection is empty and no channel delete is sent at
            // all.
            if (!TextUtils.isEmpty(where)) {
                int count = contentResolver.delete(getUri("ChannelContentProvider", "Channel"), where, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteChannels count:" + count);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels err:", e);
        }
    }

    /**
     * Same flow as deleteChannels; only the roomId comparison differs: the stored value must equal
     * the ChannelType's string form, an underscore and the roomId, so it only finds rows stored
     * with that composite roomId.
     */
    public void deleteChannelsByChannelType(List<ChannelInfo> channelInfos) {

        if (!isDBAvailable() || channelInfos == null || channelInfos.isEmpty()) {
            return;
        }

        try {
            StringBuffer sb = new StringBuffer();
            for (ChannelInfo channelInfo : channelInfos) {
                if (channelInfo == null || (TextUtils.isEmpty(channelInfo.getChannelId()))
                        || channelInfo.getChannelType() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(" OR ");
                }
                sb.append(" ( ");
                sb.append("ChannelType").append(" = ").append(channelInfo.getChannelType().value());
                sb.append(" AND ").append("ChannelId").append(" = ").append(escapeSql(channelInfo.getChannelId()));
                // Example: a ChannelType whose string form is T and roomId r1 give the quoted
                // literal 'T_r1'; the type here is the object's string form, not its numeric
                // value.
                sb.append(" AND ").append("roomId").append(" = ").append(escapeSql(channelInfo.getChannelType() + "_" + channelInfo.getRoomId()));
                sb.append(" ) ");
                if (SwitchManager.get().isReplyMessageEnable()) {
                    String oldTableNameMd5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                    int count = contentResolver.delete(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), "oldTableNameMd5 = '" + oldTableNameMd5 + "'", null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channelInfo.getChannelId() + ", channelType: " + channelInfo.getChannelType() + ", messageCount:" + count);
                    }
                }
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    int count = contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteChannels channelId: " + channelInfo.getChannelId() + ", channelType: " + channelInfo.getChannelType() + ", messageCount:" + count);
                    }
                }

            }

            String where = sb.toString();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "deleteChannels where:" + where);
            }
            if (!TextUtils.isEmpty(where)) {
                int count = contentResolver.delete(getUri("ChannelContentProvider", "Channel"), where, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteChannels count:" + count);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteChannels err:", e);
        }
    }


    /**
     * Overwrites the row matching type value, channel id and roomId with the channel's content
     * values. A null channel, negative type value, empty id or unavailable database writes
     * nothing. insertMessages and insertMessage call this after advancing lastMessageTime.
     */
    public void updateChannel(ChannelInfo channelInfo) {
        if (channelInfo == null) {
            return;
        }
        if (channelInfo.getChannelType().value() < 0
                || StringUtils.isEmpty(channelInfo.getChannelId()) || !isDBAvailable()) {
            return;
        }
        try {
            // Example: type 1, id a and room r give ChannelType = 1 AND ChannelId = 'a' AND roomId
            // = 'r'. The URI path comes from TableHelper.getUpdateChannelPath rather than the
            // plain Channel path used by insertChannel.
            String where = String.format(Locale.US, "%s = %d AND %s = %s AND %s = %s", "ChannelType", channelInfo.getChannelType().value(), "ChannelId", escapeSql(channelInfo.getChannelId()), "roomId", escapeSql(channelInfo.getRoomId()));
            int count = contentResolver.update(getUri("ChannelContentProvider", TableHelper.getUpdateChannelPath(channelInfo)), channelInfo.getContentValues(), where, null);
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "updateChannel，count:" + count);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateChannel，e:" + e);
        }
    }

    /**
     * Adds a row with no existence check; whether a second insert for the same channel is rejected
     * is left to the provider. Channels whose needNotSaveDB is true are never stored.
     */
    public void insertChannel(ChannelInfo channelInfo) {
        if (channelInfo == null || channelInfo.needNotSaveDB()) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        try {
            contentResolver.insert(getUri("ChannelContentProvider", "Channel"), channelInfo.getContentValues());
        } catch (Exception e) {
            SDKLog.e(TAG, "insertChannel，e:" + e);
        }
    }

    /**
     * Close used in the finally blocks here; a failing close is logged and swallowed so it cannot
     * replace the value the method is returning.
     */
    private void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "closeCursor-e:" + e);
        }
    }

    // Quotes a value as an SQL string literal; null becomes the literal 'null'.
    private static String escapeSql(String value) {
        // Example: O'Brien becomes 'O''Brien', the quotes wrapped around it and the inner quote
        // doubled.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /*------------------------------Chat Message Start----------------------------------*/


    public void updateMessage(MessageInfo message, ChannelInfo info) {
        // Overwrites a stored message in the store or stores the switches select. A null message,
        // empty channel id or unavailable database leaves everything as it is, and a null info
        // throws inside the try and is only logged.
        try {
            if (message == null || StringUtils.isEmpty(info.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            String where;
            // Status 1, 2 or 3 makes localMessageUuid the key, any other status serverUUid.
            // Example: a status-2 message with local id L7 gives localMessageUuid = 'L7'.
            if (message.getStatus() == 1 || message.getStatus() == 2 || message.getStatus() == 3) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(message.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(message.getServerUUID()));
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                // The md5 of channel id and type value comes first so only this channel's copy in
                // the shared table is touched, e.g. oldTableNameMd5 = '<md5>' AND serverUUid =
                // 'S1'.
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(info.getChannelId(), info.getChannelType().value())).append("'");
                if (!TextUtils.isEmpty(where)) {
                    sb.append(" AND ").append(where);
                }

                Uri NEW_CHAT_URI = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(info));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessage,uri:" + NEW_CHAT_URI.toString());
                }
                contentResolver.update(NEW_CHAT_URI, message.getContentValues(), sb.toString(), null);

            }

            // The legacy table uses the bare key selection, because the channel is already chosen
            // by the URI path.
            if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                Uri CHAT_URI = getUri("ChatContentProvider", TableHelper.getChatTablePath(info));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessage,uri:" + CHAT_URI.toString());
                }
                contentResolver.update(CHAT_URI, message.getContentValues(), where, null);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessage，e:" + e);
        }
    }

    /**
     * Performs exactly the steps of updateMessage, with the same key choice and store selection;
     * only the log text differs.
     */
    public void updateMessageV1(MessageInfo message, ChannelInfo info) {

        try {
            if (message == null || StringUtils.isEmpty(info.getChannelId())) {
                return;
            }

            if (!isDBAvailable()) {
                return;
            }


            String where;
            if (message.getStatus() == 1 || message.getStatus() == 2 || message.getStatus() == 3) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(message.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(message.getServerUUID()));
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(info.getChannelId(), info.getChannelType().value())).append("'");
                if (!TextUtils.isEmpty(where)) {
                    sb.append(" AND ").append(where);
                }
                Uri NEW_CHAT_URI = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(info));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageV1,uri:" + NEW_CHAT_URI.toString());
                }
                contentResolver.update(NEW_CHAT_URI, message.getContentValues(), sb.toString(), null);

            }

            if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                Uri CHAT_URI = getUri("ChatContentProvider", TableHelper.getChatTablePath(info));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageV1,uri:" + CHAT_URI.toString());
                }
                contentResolver.update(CHAT_URI, message.getContentValues(), where, null);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessageV1，e:" + e);
        }
    }

    /**
     * Marks a message recalled. Here the key depends on whether a server UUID is present, not on
     * status: an empty server UUID uses localMessageUuid, otherwise serverUUid. The new table
     * receives getRecalledContentValues and the legacy table getContentValues.
     */
    public void updateMessageRecalled(MessageInfo message, ChannelInfo info) {

        try {
            if (message == null || StringUtils.isEmpty(info.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            int count = 0;
            String where;
            if (TextUtils.isEmpty(message.getServerUUID())) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(message.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(message.getServerUUID()));
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(info.getChannelId(), info.getChannelType().value())).append("'");

                if (!TextUtils.isEmpty(where)) {
                    sb.append(" AND ").append(where);
                }
                Uri NEW_CHAT_URI = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(info));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageRecalled,uri:" + NEW_CHAT_URI.toString());
                }
                // count is only taken from the new-table update, so with the reply switch off it
                // stays 0 and the debug log reports a failure whatever the legacy update did.
                count = contentResolver.update(NEW_CHAT_URI, message.getRecalledContentValues(), sb.toString(), null);

            }

            if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                Uri CHAT_URI = getUri("ChatContentProvider", TableHelper.getChatTablePath(info));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "updateMessageRecalled,uri:" + CHAT_URI.toString());
                }
                contentResolver.update(CHAT_URI, message.getContentValues(), where, null);
            }

            if (SDKLog.isDebugLoggable()) {
                if (count > 0) {
                    SDKLog.d(TAG, "MessageInfo's recalled updated successfully.:");
                } else {
                    SDKLog.d(TAG, "MessageInfo's recalled failed successfully.:");
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "updateMessageRecalled，e:" + e);
        }
    }

    /**
     * Finds the oldest mentioned message after a reference time: CreateTime above it and Mentioned
     * > 0, ascending, with limit 1 carried in the sort argument. Returns null for an invalid
     * channel or type -1, an unavailable database, no match, an empty sender id, or, under the
     * user-destroy switch, a sender that UserManager reports as isDestrayed.
     */
    public MessageInfo getChatEarliestAtInfo(ChannelInfo identification) {

        if (identification == null || TextUtils.isEmpty(identification.getChannelId()) || identification.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }

        MessageInfo messageInfo = null;
        Cursor cursor = null;
        try {
            String[] columns = MessageColumns.getColumns();
            long atTime = 0;
            // When isQueryByLastReadTimeDisable is true the reference is the channel's last read
            // time; otherwise it is its last at-message time.
            if (SwitchManager.get().isQueryByLastReadTimeDisable()) {
                atTime = identification.getLastReadMessageTime();
            } else {
                atTime = identification.getLastAtMessageTime();
            }
            // Example: a reference of 1700 gives CreateTime > 1700 AND Mentioned > 0.
            String where = String.format(Locale.US, "%s > %d AND %s > %d", "CreateTime", atTime, "Mentioned", 0);
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'");

                if (!TextUtils.isEmpty(where)) {
                    sb.append(" AND ").append(where);
                }
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), columns, sb.toString(), null, "CreateTime limit 1");
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), columns, where, null, "CreateTime limit 1");
            }

            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);
                if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    messageInfo = null;
                }
                if (SwitchManager.get().isUserDestroyEnable() && (!TextUtils.isEmpty(messageInfo.getSenderUserId())) && UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                    messageInfo = null;
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }

    /**
     * Same selection as getChatEarliestAtInfo but returns every match, oldest first. Messages with
     * an empty sender, or a destroyed sender under the switch, are skipped rather than ending the
     * search. null only comes back for invalid input or an unavailable database; otherwise the
     * list may be empty.
     */
    public List<MessageInfo> getChatEarliestAtInfoList(ChannelInfo identification) {

        if (identification == null || TextUtils.isEmpty(identification.getChannelId()) || identification.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }

        List<MessageInfo> messageInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            String[] columns = MessageColumns.getColumns();
            long atTime = 0;
            if (SwitchManager.get().isQueryByLastReadTimeDisable()) {
                atTime = identification.getLastReadMessageTime();
            } else {
                atTime = identification.getLastAtMessageTime();
            }
            String where = String.format(Locale.US, "%s > %d AND %s > %d", "CreateTime", atTime, "Mentioned", 0);
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                // Here the md5 filter follows the time condition; inside an AND chain the order
                // does not change which rows match.
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), columns, sb.toString(), null, "CreateTime");
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), columns, where, null, "CreateTime");
            }

            if (cursor != null) {
                // moveToNext on a fresh cursor lands on the first row, so this loop visits every
                // row without a separate moveToFirst.
                while (cursor.moveToNext()) {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    if (TextUtils.isEmpty(messageInfo.getSenderUserId())
                            || (SwitchManager.get().isUserDestroyEnable() && (!TextUtils.isEmpty(messageInfo.getSenderUserId()))
                            && UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed())) {
                        continue;
                    }
                    messageInfos.add(messageInfo);
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getChatEarliestAtInfo err:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfos;
    }

    /**
     * Returns the newest message of the channel by CreateTime, or null under the same sender rules
     * as getChatEarliestAtInfo. The legacy table is queried with no selection because the URI path
     * already names the channel's table.
     */
    public MessageInfo getChatLatestInfo(ChannelInfo identification) {

        if (identification == null || TextUtils.isEmpty(identification.getChannelId()) || identification.getChannelType().value() == -1) {
            return null;
        }

        if (!isDBAvailable()) {
            return null;
        }
        MessageInfo messageInfo = null;
        Cursor cursor = null;
        try {
            String[] columns = MessageColumns.getColumns();
            if (SwitchManager.get().isReplyMessageEnable()) {
                String oldTableNameMd5 = TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value());
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), columns, "oldTableNameMd5 = '" + oldTableNameMd5 + "'", null, "CreateTime desc limit 1");

            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), columns, null, null, "CreateTime desc limit 1");
            }
            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);

                if (TextUtils.isEmpty(messageInfo.getSenderUserId())) {
                    messageInfo = null;
                }
                if (SwitchManager.get().isUserDestroyEnable() && (!TextUtils.isEmpty(messageInfo.getSenderUserId())) && UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()) {
                    messageInfo = null;
                }

            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getChatLatestInfo-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfo;
    }

    /**
     * Loads up to countLimit messages, newest first. A time greater than 0 returns only messages
     * created before that time, and the caller's where is ANDed on. With the history-clear switch,
     * messages older than clearReserveDayV1 days before the current game-server time are also
     * excluded, unless clearReserveDayV1 is negative (unset). Returns an empty list if the database
     * is unavailable.
     */
    public List<MessageInfo> queryMsgByTime(ChannelInfo identification, long time, int countLimit, String where) {

        // Stays empty when the database is unavailable, and is filled in CreateTime DESC order,
        // skipping destroyed senders under the switch.
        List<MessageInfo> messages = new ArrayList<>();

        if (!isDBAvailable()) {
            return messages;
        }

        // whereCause becomes the final selection. With time 0 or less and the clear-history switch
        // off it stays empty, so only the md5 filter (new table) or nothing (legacy table)
        // restricts the query besides countLimit.
        String whereCause = "";
        if (time > 0) {
            if (StringUtils.isNotEmpty("")) {
                whereCause = " AND ";
            }
            if (StringUtils.isNotEmpty(where)) {
                // Trace: time 5000, where x=1 and switch off give whereCause " AND x=1", then
                // CreateTime < 5000  AND x=1 after the format below.
                whereCause = " AND " + where + whereCause;
            }

            // earliest time: current server time minus clearReserveDayV1 days (none when it is negative)
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                long beginTime = 0;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    int reserveDay = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                    // Cast to long before multiplying so large day counts do not overflow int: 30
                    // days is 2,592,000,000 ms, above Integer.MAX_VALUE.
                    long reserveMilliM = (long) reserveDay * 24 * 60 * 60 * 1000;
                    // Long.MIN_VALUE as the lower bound lets every row with a larger CreateTime
                    // through, which is how a negative reserve day means no age limit.
                    beginTime = reserveDay >= 0 ? TimeManager.getInstance().getCurrentGameServerTimeMS() - reserveMilliM : Long.MIN_VALUE;
                }
                // Example: time 5000, beginTime 1000 and where x=1 give CreateTime < 5000 AND
                // CreateTime > 1000  AND x=1.
                whereCause = String.format(Locale.US, "%s < %d AND %s > %d %s", "CreateTime", time, "CreateTime", beginTime, whereCause);
            } else {
                whereCause = String.format(Locale.US, "%s < %d %s", "CreateTime", time, whereCause);
            }
        } else {
            // In this branch the caller's where is only used when the clear-history switch adds
            // the lower bound below.
            if (StringUtils.isNotEmpty(where)) {
                where = " AND " + where;
            } else {
                where = "";
            }
            if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                long beginTime = 0;
                if (SwitchManager.get().isClearHistoryDataV1Enable()) {
                    int reserveDay = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
                    long reserveMilliM = (long) reserveDay * 24 * 60 * 60 * 1000;
                    beginTime = reserveDay >= 0 ? TimeManager.getInstance().getCurrentGameServerTimeMS() - reserveMilliM : Long.MIN_VALUE;
                }
                // Example: beginTime 1000 and where x=1 give CreateTime > 1000  AND x=1; with no
                // where it is CreateTime > 1000 followed by a space.
                whereCause = String.format(Locale.US, "CreateTime" + " > %d", beginTime) + " " + where;
            }
        }

        // Newest first; LIMIT rides inside the sort argument, so countLimit 20 gives CreateTime
        // DESC LIMIT 20, and 0 or less means no limit.
        String orderBy = String.format(Locale.US, "%s DESC", "CreateTime");
        if (countLimit > 0) {
            orderBy += String.format(Locale.US, " LIMIT %d", countLimit);
        }
        Cursor cursor = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(whereCause)) {
                    // whereCause comes first and the md5 filter is appended with AND; with an
                    // empty whereCause the md5 filter alone is the selection.
                    sb.append(whereCause).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'");

                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), MessageColumns.getColumns(), sb.toString(), null, orderBy);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), MessageColumns.getColumns(), whereCause, null, orderBy);
            }

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    MessageInfo msg = new MessageInfo(cursor);
                    // continue inside do-while still evaluates moveToNext, so a skipped destroyed
                    // sender does not stall the loop.
                    if (SwitchManager.get().isUserDestroyEnable()) {
                        String senderUerId = msg.getSenderUserId();
                        if (SwitchManager.get().isUserDestroyEnable() && (!TextUtils.isEmpty(senderUerId)) && UserManager.getInstance().getUser(senderUerId).isDestrayed()) {
                            continue;
                        } else {
                            if (SDKLog.isDebugLoggable()) {
                                SDKLog.d(TAG, "senderUserId = " + senderUerId + ",isDestrayed：" + UserManager.getInstance().getUser(senderUerId).isDestrayed());
                            }
                        }
                    }
                    messages.add(msg);

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "queryMsgByTime-ChannelType:" + identification.getChannelType().value() + " channelId:-" + identification.getChannelId()
                    + "-----------\n" + " queryMsgByTime-time:" + time + "\n"
                    + " queryMsgByTime-countLimit:" + countLimit + "\n"
                    + " queryMsgByTime-where:" + whereCause + "\n"
                    + " queryMsgByTime-size:" + messages.size());
        }

        return messages;
    }

    /**
     * Trims one channel's history using reserveCount and reserveDay from the dictionary config for
     * the channel type's string form; without an entry nothing is deleted. There is no
     * isDBAvailable check, and a failure is logged only when debug logging is on.
     */
    public void deleteMessages(ChannelInfo identification) {
        try {
            if (identification == null || TextUtils.isEmpty(identification.getChannelId())) {
                return;
            }
            ChatConfig.DicConfigInfo dicConfigInfo = ChatApiManager.getInstance().getConfigManager().getConfig().getDicConfigInfoMap(identification.getChannelType().toString());

            if (dicConfigInfo != null) {
                int reserveCount = dicConfigInfo.getReserveCount();
                int reserveDay = dicConfigInfo.getReserveDay();
                // Example: reserveDay 7 gives 604,800,000 ms, so with server time T the cutoff cha
                // is T − 604,800,000; reserveDay 0 puts the cutoff at the current server time.
                Long secondTime = (long) reserveDay * 24 * 60 * 60 * 1000;
                Long cha = TimeManager.getInstance().getCurrentGameServerTimeMS() - secondTime;
                if (SwitchManager.get().isReplyMessageEnable()) {
                    StringBuilder sb = new StringBuilder();
                    // With the pre-delete fix switch on: delete this channel's rows created at or
                    // before cha whose rowid is not among the rowids returned by the inner query,
                    // which lists the newest reserveCount rows created after cha.
                    if (SwitchManager.get().isPreDeleteMsgLogicFixEnable()) {
                        sb.append("oldTableNameMd5").append(" = ").append("'")
                                .append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'")
                                .append(" AND ").append("CreateTime").append(" <= ").append(cha)
                                .append(" AND rowid ").append("NOT IN (SELECT rowid FROM (SELECT rowid FROM NewChatTableV3 WHERE ").append("oldTableNameMd5").append(" = ").append("'")
                                .append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'")
                                .append(" AND ").append("CreateTime").append(" > ").append(cha)
                                .append(" ORDER BY ").append("CreateTime").append(" DESC LIMIT ").append(reserveCount).append("))");

                    } else {
                        // With the switch off: delete the rowids returned by a query of this
                        // channel's rows created strictly before cha, newest first, limited to
                        // reserveCount, so at most reserveCount rows are removed per call.
                        sb.append("rowid in (select rowid from NewChatTableV3 where ").append("CreateTime").append(" < ").append(cha)
                                .append(" AND ").append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'")
                                .append(" order by ").append("CreateTime").append(" desc limit ").append(reserveCount).append(")");

                    }

                    int count = contentResolver.delete(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), sb.toString(), null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteMessages where:" + sb.toString());
                        SDKLog.d(TAG, "deleteMessages tableName:NewChatTableV3" + "   channelId：" + identification.getChannelId() + "    channelType:" + identification.getChannelType() + "   删除" + count + "条");
                    }
                }

                // Legacy store: keeps the newest reserveCount rows created after cha and deletes
                // every other row, including all rows at or before it. Example: reserveCount 100
                // with 250 rows newer than cha removes 150 of them plus every older row.
                if (!SwitchManager.get().isReplyMessageEnable() || (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable())) {
                    String tableName = TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value());
                    // The subquery names the table by the value TableHelper.getChatNameMd5
                    // returns, while the delete itself targets the table behind the URI path.
                    String where = "rowid not in (select rowid from " + tableName + " where "
                            + "CreateTime" + " > " + cha
                            + " order by " + "CreateTime" + " desc limit "
                            + reserveCount + ")";
                    int count = contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), where, null);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "deleteMessages where:" + where);
                        SDKLog.d(TAG, "deleteMessages tableName:" + tableName + "   channelId：" + identification.getChannelId() + "    channelType:" + identification.getChannelType() + "   删除" + count + "条");
                    }
                }
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "deleteMessages err:", e);
            }
        }

    }

    /**
     * Same trimming as deleteMessages with the pre-delete fix, but the limits come from the global
     * clearReserveCountV1 and clearReserveDayV1 settings and apply to every channel type alike.
     */
    public void deleteMessagesV1(ChannelInfo identification) {

        try {
            if (identification == null || TextUtils.isEmpty(identification.getChannelId())) {
                return;
            }
            int reserveCount = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveCountV1();
            int reserveDay = ChatApiManager.getInstance().getConfigManager().getConfig().getClearReserveDayV1();
            Long secondTime = (long) reserveDay * 24 * 60 * 60 * 1000;
            // A negative reserveDay makes cha Long.MIN_VALUE: the new-table delete, which needs
            // CreateTime <= cha, then matches no ordinary row, while the legacy delete keeps only
            // the newest reserveCount rows of the whole table. Example: reserveCount 200 leaves at
            // most 200 rows there.
            Long cha = reserveDay >= 0 ? TimeManager.getInstance().getCurrentGameServerTimeMS() - secondTime : Long.MIN_VALUE;
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                sb.append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'")
                        .append(" AND ").append("CreateTime").append(" <= ").append(cha)
                        .append(" AND rowid ").append("NOT IN (SELECT rowid FROM (SELECT rowid FROM NewChatTableV3 WHERE ").append("oldTableNameMd5").append(" = ").append("'")
                        .append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'")
                        .append(" AND ").append("CreateTime").append(" > ").append(cha)
                        .append(" ORDER BY ").append("CreateTime").append(" DESC LIMIT ").append(reserveCount).append("))");
                int count = contentResolver.delete(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), sb.toString(), null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:" + sb.toString());
                    SDKLog.d(TAG, "deleteMessages tableName:NewChatTableV3" + "   channelId：" + identification.getChannelId() + "    channelType:" + identification.getChannelType() + "   共有" + count + "条");
                }
            }

            if (!SwitchManager.get().isReplyMessageEnable() || (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable())) {
                String tableName = TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value());
                String where = "rowid not in (select rowid from " + tableName + " where "
                        + "CreateTime" + " > " + cha
                        + " order by " + "CreateTime" + " desc limit "
                        + reserveCount + ")";
                int count = contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), where, null);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "deleteMessages where:" + where);
                    SDKLog.d(TAG, "deleteMessages tableName:" + tableName + "   channelId：" + identification.getChannelId() + "    channelType:" + identification.getChannelType() + "   删除" + count + "条");
                }
            }

        } catch (Exception e) {
            if (SDKLog.isDebugLoggable()) {
                SDKLog.e(TAG, "deleteMessages err:", e);
            }
        }
    }

    /**
     * Returns 0 when the database was never opened or has been closed.
     */
    public int getUserCount() {
        int count = 0;
        if (database != null && database.isOpen()) {
            // Queries the database directly, bypassing UserContentProvider; count(*) always yields
            // one row, so moveToFirst succeeds and column 0 holds the total.
            Cursor c = database.rawQuery("select count(*) from User", null);
            if (c != null) {
                c.moveToFirst();
                count = c.getInt(0);
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "count= " + count);
                }
                c.close();
            }
        }
        return count;
    }

    /**
     * Counts the channel's messages by loading only localMessageUuid and taking the cursor's row
     * count. Without an isDBAvailable guard, a null resolver or null cursor throws inside the try
     * and the result is 0.
     */
    public int queryChannelMsgCount(ChannelInfo identification) {
        Cursor cursor = null;
        String orderBy = String.format(Locale.US, "%s DESC", "CreateTime");
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                String oldTableNameMd5 = TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value());
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), new String[]{"localMessageUuid"}, "oldTableNameMd5 = '" + oldTableNameMd5 + "'", null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), new String[]{"localMessageUuid"}, "", null, null);
            }
            return cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "queryMsgByTime-e:" + e);
            return 0;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Returns the channel's messages matching the caller's where, in the provider's order since no
     * sort is given. On the new table where is followed by AND and the md5 filter; on the legacy
     * table where is passed alone. null comes back only for invalid input or an unavailable
     * database.
     */
    public List<MessageInfo> getChatMsgs(ChannelInfo identification, String where) {

        if (identification == null || TextUtils.isEmpty(identification.getChannelId()) || identification.getChannelType().value() == -1) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        List<MessageInfo> messageInfos = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), MessageColumns.getColumns(), sb.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), MessageColumns.getColumns(), where, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    // The empty branch is how destroyed senders are left out under the switch;
                    // every other message is added.
                    if (SwitchManager.get().isUserDestroyEnable() && ((!TextUtils.isEmpty(messageInfo.getSenderUserId()) && UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()))) {

                    } else {
                        messageInfos.add(messageInfo);
                    }
                } while (cursor.moveToNext());
            }
            SDKLog.d("getChatMsgs size= ", messageInfos.size() + " msgs" + " + " + messageInfos.toString());

        } catch (Exception e) {
            SDKLog.e(TAG, "getChatMsgs-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return messageInfos;
    }

    /**
     * Fetches one message keyed as in updateMessage: localUuid for status 1 to 3, serverUuid
     * otherwise. Returns null whenever serverUuid is empty, even when status makes localUuid the
     * key, and also for a destroyed sender under the switch.
     */
    public MessageInfo getMessage(ChannelInfo identification, String serverUuid, String localUuid, int status) {

        if (TextUtils.isEmpty(serverUuid)) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        MessageInfo messageInfo = null;
        Cursor cursor = null;
        try {
            String where;
            if (status == 1 || status == 2 || status == 3) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(localUuid));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(serverUuid));
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(identification.getChannelId(), identification.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(identification)), MessageColumns.getColumns(), sb.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(identification)), MessageColumns.getColumns(), where, null, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                messageInfo = new MessageInfo(cursor);
                if (SwitchManager.get().isUserDestroyEnable() && ((!TextUtils.isEmpty(messageInfo.getSenderUserId()) && UserManager.getInstance().getUser(messageInfo.getSenderUserId()).isDestrayed()))) {
                    messageInfo = null;
                }
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getMessage-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return messageInfo;
    }

    public void insertMessages(MessageInfo[] messageInfos, ChannelInfo channelInfo) {
        // Stores a batch for one channel, skipping messages already stored. With the recall-bug
        // switch, a stored copy is looked up either in a map of the whole channel loaded once
        // (batch-opt switch) or by one query per message. Otherwise isMsgNew decides. cvs keeps
        // the input's indices, so skipped messages leave null entries. Last, the channel row is
        // rewritten with lastMessageTime advanced.
        try {
            if (StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            // Only filled under the batch-opt switch; with it off the map is never read because
            // lookups go through queryLocalMsg.
            Map<String, MessageInfo> messageMapLocals = Collections.emptyMap();
            if (SwitchManager.get().isAndroidBatchInsertDbOptEnable()) {
                messageMapLocals = queryLocalMsgs(channelInfo);
            }
            if (null != messageInfos && messageInfos.length > 0) {
                ContentValues[] cvs = new ContentValues[messageInfos.length];
                for (int i = 0; i < messageInfos.length; i++) {
                    boolean needInsert = false;
                    if (SwitchManager.get().isRecallMessageBugEnable()) {
                        MessageInfo localMsg = null;
                        if (SwitchManager.get().isAndroidBatchInsertDbOptEnable()) {
                            // Key is local UUID followed by server UUID, built the same way in
                            // queryLocalMsgs. Local L1 and server S9 give L1S9; a null part
                            // becomes the text null, on both sides alike.
                            String key = messageInfos[i].getLocalUUID() + messageInfos[i].getServerUUID();
                            if (messageMapLocals.containsKey(key)) {
                                localMsg = messageMapLocals.get(key);
                            }
                        } else {
                            localMsg = queryLocalMsg(channelInfo, messageInfos[i]);
                        }
                        if (null != localMsg) {
                            // A stored copy with an equal or newer updatedTime is left as it is,
                            // and in neither case is the message inserted again.
                            if (localMsg.getUpdatedTime() < messageInfos[i].getUpdatedTime()) {
                                updateMessage(messageInfos[i], channelInfo);
                            }
                        } else {
                            needInsert = true;
                        }
                    } else {
                        // isMsgNew returns true when no matching row was found, or when the
                        // lookup failed. In both cases the message is treated as new and inserted.
                        needInsert = isMsgNew(channelInfo, messageInfos[i]);
                    }
                    if (needInsert) {
                        cvs[i] = messageInfos[i].getContentValues();
                        // Example: stored lastMessageTime 900 and inserted server times 950 and
                        // 920 end at 950, since only a larger value replaces it.
                        if (messageInfos[i].getServerTime() > channelInfo.getLastMessageTime()) {
                            channelInfo.setLastMessageTime(messageInfos[i].getServerTime());
                        }
                    }
                }
                int count = 0;
                // The same cvs array can go to both stores; count ends up holding the result of
                // the last bulk insert only.
                if (SwitchManager.get().isReplyMessageEnable()) {
                    count = contentResolver.bulkInsert(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), cvs);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertMessages channelType:" + channelInfo.getChannelType().value() + ", channelId:" + channelInfo.getChannelId() + ", size: " + messageInfos.length + ",contentValues: " + cvs.length + ", size: " + count);
                    }
                }
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    count = contentResolver.bulkInsert(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), cvs);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.d(TAG, "insertMessages channelType:" + channelInfo.getChannelType().value() + ", channelId:" + channelInfo.getChannelId() + ", size: " + messageInfos.length + ",contentValues: " + cvs.length + ", size: " + count);
                    }
                }


                // Runs even when nothing was inserted, writing back the channel in whatever state
                // it has.
                updateChannel(channelInfo);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertMessages-e:" + e);
        }
    }

    public void insertMessage(MessageInfo info, ChannelInfo channelInfo) {
        // Inserts one message when isMsgNew finds no stored copy or its lookup fails, into the
        // store or stores the switches select. lastMessageTime is advanced and the channel saved
        // only if this message's server time is newer. A message already stored is only touched
        // when the conversation-recall switch is on and it is recalled. Invalid input makes
        // isMsgNew return false, so nothing is inserted then.
        try {

            if (info == null || StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertMessage channelType:" + channelInfo.getChannelType().value() + ", channelId:" + channelInfo.getChannelId());
            }
            boolean needInsert = isMsgNew(channelInfo, info);
            if (needInsert) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    Uri NEW_CHAT_URI = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                    contentResolver.insert(NEW_CHAT_URI, info.getContentValues());
                }
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    Uri CHAT_URI = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                    contentResolver.insert(CHAT_URI, info.getContentValues());
                }

                if (info.getServerTime() > channelInfo.getLastMessageTime()) {
                    channelInfo.setLastMessageTime(info.getServerTime());
                    updateChannel(channelInfo);
                }
            } else if (SwitchManager.get().isConversationRecallEnable() && info.isRecalled()) {
                updateMessageRecalled(info, channelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }
    }

    public void insertMessageV1(MessageInfo info, ChannelInfo channelInfo) {

        try {
            if (info == null || StringUtils.isEmpty(channelInfo.getChannelId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertMessageV1 channelType:" + channelInfo.getChannelType().value() + ", channelId:" + channelInfo.getChannelId());
            }

            if (isMsgNewV1(channelInfo, info)) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    Uri NEW_CHAT_URI = getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo));
                    contentResolver.insert(NEW_CHAT_URI, info.getContentValues());
                }
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    Uri CHAT_URI = getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo));
                    contentResolver.insert(CHAT_URI, info.getContentValues());
                }

            } else if (SwitchManager.get().isConversationRecallEnable() && info.isRecalled()) {
                updateMessageRecalled(info, channelInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessageV1-e:" + e);
        }
    }

    public void insertRedPackageMessage(MessageInfo info, ChannelInfo channelInfo) {
        // Builds a red-package row from a chat message: channel id, type value and roomId from the
        // channel, both UUIDs from the message, and status and redEnvelopeId from appExtra when
        // present. A missing appExtra still inserts a row, without status or redEnvelopeId.
        // dataVersion is 41 in each red-package and lucky-card insert here.
        try {
            if (info == null || StringUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType() == null) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("dataVersion", 41);
            contentValues.put("ChannelId", channelInfo.getChannelId());
            contentValues.put("serverUUid", info.getServerUUID());
            contentValues.put("roomId", channelInfo.getRoomId());
            contentValues.put("localMessageUuid", info.getLocalUUID());
            if (info.getAppExtra() != null) {
                contentValues.put("status", info.getAppExtra().getStatus());
            }
            if (info.getAppExtra() != null && !TextUtils.isEmpty(info.getAppExtra().getRedEnvelopeId())) {
                contentValues.put("redEnvelopeId", info.getAppExtra().getRedEnvelopeId());
            }
            contentValues.put("ChannelType", channelInfo.getChannelType().value());

            Uri RED_PACKAGE_URI = getUri("RedPackageContentProvider", "RedPackage");
            contentResolver.insert(RED_PACKAGE_URI, contentValues);
        } catch (Exception e) {
            SDKLog.e(TAG, "insertRedPackageMessage-e:" + e);
        }
    }

    public void insertLuckyCardMessage(MessageInfo info, ChannelInfo channelInfo) {
        // Inserts a lucky-card row only when the message has an appExtra with a non-empty game
        // event id; otherwise it logs and returns, discarding the values already collected.
        // expiredTime is written only when appExtra carries end-time info.
        try {
            if (info == null || StringUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType() == null) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("dataVersion", 41);
            contentValues.put("ChannelId", channelInfo.getChannelId());
            contentValues.put("serverUUid", info.getServerUUID());
            contentValues.put("roomId", channelInfo.getRoomId());
            contentValues.put("localMessageUuid", info.getLocalUUID());
            if (info.getAppExtra() == null) {
                SDKLog.d(TAG, "game id cannot be null ，appExtra is null");
                return;
            }
            contentValues.put("status", info.getAppExtra().getStatus());

            if (info.getAppExtra() == null || TextUtils.isEmpty(info.getAppExtra().getGameEventId())) {
                SDKLog.d(TAG, "game id cannot be null");
                return;
            }
            contentValues.put("gameEventId", info.getAppExtra().getGameEventId());

            if (info.getAppExtra().getEndTimeInfo() != null) {
                contentValues.put("expiredTime", info.getAppExtra().getEndTimeInfo().getEndTime());
            }

            contentValues.put("ChannelType", channelInfo.getChannelType().value());

            Uri RED_PACKAGE_URI = getUri("LuckyCardContentProvider", "LuckyCard");
            contentResolver.insert(RED_PACKAGE_URI, contentValues);
        } catch (Exception e) {
            SDKLog.e(TAG, "insertLuckyCardMessage-e:" + e);
        }
    }

    public void insertRedPackageMessage(RedPackageInfo info) {
        // Inserts from a RedPackageInfo, which must have a non-empty redEnvelopeId; a null channel
        // type throws inside the try and is only logged.
        try {
            if (info == null || StringUtils.isEmpty(info.getRedEnvelopeId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("dataVersion", 41);
            contentValues.put("ChannelId", info.getChannelId());
            contentValues.put("serverUUid", info.getServerUUid());
            contentValues.put("redEnvelopeId", info.getRedEnvelopeId());
            contentValues.put("localMessageUuid", info.getLocalMessageUuid());
            contentValues.put("status", info.getStatus());
            contentValues.put("roomId", info.getRoomId());
            contentValues.put("ChannelType", info.getChannelType().value());
            Uri RED_PACKAGE_URI = getUri("RedPackageContentProvider", "RedPackage");
            contentResolver.insert(RED_PACKAGE_URI, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertMessage-e:" + e);
        }
    }

    public void insertLuckyCardMessage(LuckyCardInfo info) {
        // Inserts from a LuckyCardInfo; its luckyCardId goes into the gameEventId column, which
        // getLuckyCardInfo, updateOrLuckyCard and deleteLuckyCardInfo later match on.
        try {
            if (info == null || StringUtils.isEmpty(info.getLuckyCardId())) {
                return;
            }
            if (!isDBAvailable()) {
                return;
            }
            if (TextUtils.isEmpty(info.getLuckyCardId())) {
                SDKLog.d(TAG, "insertLuckyCardMessage:error:luckyCard::gameEventId is empty which is not permit");
                return;
            }
            ContentValues contentValues = new ContentValues();
            contentValues.put("dataVersion", 41);
            contentValues.put("ChannelId", info.getChannelId());
            contentValues.put("serverUUid", info.getServerUUid());
            contentValues.put("gameEventId", info.getLuckyCardId());
            contentValues.put("localMessageUuid", info.getLocalMessageUuid());
            contentValues.put("status", info.getStatus());
            contentValues.put("roomId", info.getRoomId());
            contentValues.put("ChannelType", info.getChannelType().value());
            Uri LuckyCard_URI = getUri("LuckyCardContentProvider", "LuckyCard");
            contentResolver.insert(LuckyCard_URI, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            SDKLog.e(TAG, "insertLuckyCardMessage-e:" + e);
        }
    }

    /**
     * Loads every red-package row with all columns. No isDBAvailable guard: a failure is logged
     * and the list collected so far, possibly empty, is returned.
     */
    public ArrayList<RedPackageInfo> getAllRedPackage() {
        ArrayList<RedPackageInfo> redPackageDataInfos = new ArrayList<RedPackageInfo>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getUri("RedPackageContentProvider", "RedPackage"), null, null, null, null);
            if (cursor == null) {
                return redPackageDataInfos;
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    redPackageDataInfos.add(new RedPackageInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllRedPackage-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return redPackageDataInfos;
    }

    /**
     * 获取所有跑马灯数据
     */
    public ArrayList<LuckyCardInfo> getAllLuckyCardInfos() {
        // Same pattern as getAllRedPackage for the lucky-card table, also without an availability
        // guard.
        ArrayList<LuckyCardInfo> luckyCardInfoData = new ArrayList<LuckyCardInfo>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getUri("LuckyCardContentProvider", "LuckyCard"), null, null, null, null);
            if (cursor == null) {
                return luckyCardInfoData;
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    luckyCardInfoData.add(new LuckyCardInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllLuckyCardInfos-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return luckyCardInfoData;
    }

    /**
     * 获取所有未结束的跑马灯id
     */
    public ArrayList<String> getAllNotFinishedLuckyCardInfosIds() {
        ArrayList<String> luckyCardInfoIds = new ArrayList<>();
        Cursor cursor = null;
        // status is bound as a selection argument rather than formatted in, so only rows whose
        // status equals 0 match, and only their luckyCardId values are kept.
        String whereString = "status" + " = ?";
        try {
            cursor = contentResolver.query(getUri("LuckyCardContentProvider", "LuckyCard"), null, whereString, new String[]{"0"}, null);
            if (cursor == null) {
                return luckyCardInfoIds;
            }
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    luckyCardInfoIds.add(new LuckyCardInfo(cursor).getLuckyCardId());
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllLuckyCardInfos-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return luckyCardInfoIds;
    }

    /**
     * Looks up by redEnvelopeId; returns null for an empty id, an unavailable database, no
     * matching row or a failed query.
     */
    public RedPackageInfo getRedPackage(String redEnvelopeId) {

        if (TextUtils.isEmpty(redEnvelopeId)) {
            return null;
        }

        if (!isDBAvailable()) {
            return null;
        }
        RedPackageInfo redPackageInfo = null;
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", escapeSql(redEnvelopeId));
            cursor = contentResolver.query(getUri("RedPackageContentProvider", "RedPackage"), RedPackageColumns.getColumns(), where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                redPackageInfo = new RedPackageInfo(cursor);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return redPackageInfo;
    }

    /**
     * Same lookup as getRedPackage for the lucky-card table, matched on gameEventId.
     */
    public LuckyCardInfo getLuckyCardInfo(String gameEventId) {

        if (TextUtils.isEmpty(gameEventId)) {
            return null;
        }

        if (!isDBAvailable()) {
            return null;
        }
        LuckyCardInfo luckyCardInfo = null;
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "gameEventId", escapeSql(gameEventId));
            cursor = contentResolver.query(getUri("LuckyCardContentProvider", "LuckyCard"), LuckyCardColumns.getColumns(), where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                luckyCardInfo = new LuckyCardInfo(cursor);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "getRedPackage-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return luckyCardInfo;
    }

    /**
     * Upsert in two separate provider calls: a lookup through getRedPackage, then either an update
     * keyed by redEnvelopeId or insertRedPackageMessage. The update path has no try, so its
     * exceptions reach the caller.
     */
    public void updateOrRedPackage(RedPackageInfo info) {
        if (info != null && isDBAvailable()) {
            boolean exist = false;
            if (getRedPackage(info.getRedEnvelopeId()) != null) {
                exist = true;
            }

            if (exist) {
                String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", escapeSql(info.getRedEnvelopeId()));
                contentResolver.update(getUri("RedPackageContentProvider", "RedPackage"), info.getContentValues(), where, null);
            } else {
                insertRedPackageMessage(info);
            }

        }
    }

    /**
     * Same upsert for lucky cards, keyed by luckyCardId matched against gameEventId; a failed
     * lookup is treated as no row and leads to an insert.
     */
    public void updateOrLuckyCard(LuckyCardInfo info) {
        if (info != null && isDBAvailable()) {
            boolean exist = false;
            if (getLuckyCardInfo(info.getLuckyCardId()) != null) {
                exist = true;
            }

            if (exist) {
                String where = String.format(Locale.US, "%s = %s", "gameEventId", escapeSql(info.getLuckyCardId()));
                contentResolver.update(getUri("LuckyCardContentProvider", "LuckyCard"), info.getContentValues(), where, null);
            } else {
                insertLuckyCardMessage(info);
            }

        }
    }

    /**
     * Deletes every row with this redEnvelopeId; there is no try here, so provider exceptions
     * reach the caller.
     */
    public void deleteRedPackageInfo(String redEnvelopeId) {

        if (!TextUtils.isEmpty(redEnvelopeId) && isDBAvailable()) {
            String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", escapeSql(redEnvelopeId));
            contentResolver.delete(getUri("RedPackageContentProvider", "RedPackage"), where, null);
        }
    }

    /**
     * Deletes every lucky-card row with this gameEventId; provider exceptions reach the caller.
     */
    public void deleteLuckyCardInfo(String gameEventId) {

        if (!TextUtils.isEmpty(gameEventId) && isDBAvailable()) {
            String where = String.format(Locale.US, "%s = %s", "gameEventId", escapeSql(gameEventId));
            contentResolver.delete(getUri("LuckyCardContentProvider", "LuckyCard"), where, null);
        }
    }

    /**
     * Unlike the String overload, an empty id is not rejected here: it is quoted as '' and the
     * delete still runs.
     */
    public void deleteRedPackageInfo(RedPackageInfo info) {
        if (info != null && isDBAvailable()) {
            String where = String.format(Locale.US, "%s = %s", "redEnvelopeId", escapeSql(info.getRedEnvelopeId()));
            contentResolver.delete(getUri("RedPackageContentProvider", "RedPackage"), where, null);
        }
    }

    /**
     * Deletes the given messages one at a time, each keyed like updateMessage. Null entries are
     * skipped; a null array throws inside the try and only the log records it, so messages before
     * a failure stay deleted.
     */
    public void deleteMessages(ChannelInfo info, MessageInfo[] messageInfo) {
        if (StringUtils.isEmpty(info.getChannelId())) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        try {
            int size = messageInfo.length;
            for (int i = 0; i < size; i++) {
                if (messageInfo[i] == null) continue;
                String where;
                if (messageInfo[i].getStatus() == 1 || messageInfo[i].getStatus() == 2 || messageInfo[i].getStatus() == 3) {
                    where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(messageInfo[i].getLocalUUID()));
                } else {
                    where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(messageInfo[i].getServerUUID()));
                }
                if (SwitchManager.get().isReplyMessageEnable()) {
                    StringBuilder sb = new StringBuilder();
                    if (!TextUtils.isEmpty(where)) {
                        sb.append(where).append(" AND ");
                    }
                    sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(info.getChannelId(), info.getChannelType().value())).append("'");
                    contentResolver.delete(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(info)), sb.toString(), null);
                }
                if (SwitchManager.get().isAndroidDatabaseOldChatTableBackupEnable() || !SwitchManager.get().isReplyMessageEnable()) {
                    contentResolver.delete(getUri("ChatContentProvider", TableHelper.getChatTablePath(info)), where, null);
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "deleteMessages err:", e);
        }
    }


    /**
     * Existence check used before inserting. A null message or channel, an empty channel id or
     * type value -1 return false, which callers read as already stored. Otherwise the key is
     * serverUUid when the message has a server UUID and localMessageUuid when it does not. No row,
     * a null cursor or any failure return true, so errors lead to an insert.
     */
    private boolean isMsgNew(ChannelInfo channelInfo, MessageInfo messageInfo) {
        if (messageInfo == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType().value() == -1) {
            return false;
        }
        // Called on the caller's own message before its key is read, so it runs even when the
        // lookup later fails.
        messageInfo.addLocalMessageUuid();
        Cursor cursor = null;
        try {
            String where;
            if (TextUtils.isEmpty(messageInfo.getServerUUID())) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(messageInfo.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(messageInfo.getServerUUID()));
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, sb.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            if (cursor == null || !cursor.moveToFirst()) {
                return true;
            }

            if (cursor.getCount() <= 0) {
                return true;
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgNew-e:" + e);
            return true;
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Same logic and result as isMsgNew; only the log tag differs.
     */
    private boolean isMsgNewV1(ChannelInfo channelInfo, MessageInfo messageInfo) {

        if (messageInfo == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType().value() == -1) {
            return false;
        }
        messageInfo.addLocalMessageUuid();
        Cursor cursor = null;
        try {
            String where;
            if (TextUtils.isEmpty(messageInfo.getServerUUID())) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(messageInfo.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(messageInfo.getServerUUID()));
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, sb.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            if (cursor == null || !cursor.moveToFirst()) {
                return true;
            }

            if (cursor.getCount() <= 0) {
                return true;
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgNewV1-e:" + e);
            return true;
        } finally {
            closeCursor(cursor);
        }
        return false;
    }

    /**
     * Same key choice as isMsgNew but returns the first stored row as a MessageInfo, or null when
     * none matches, the input is invalid or the query fails.
     */
    private MessageInfo queryLocalMsg(ChannelInfo channelInfo, MessageInfo messageInfo) {
        if (messageInfo == null || channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType().value() == -1) {
            return null;
        }
        messageInfo.addLocalMessageUuid();
        Cursor cursor = null;
        try {
            String where;
            if (TextUtils.isEmpty(messageInfo.getServerUUID())) {
                where = String.format(Locale.US, "%s = %s", "localMessageUuid", escapeSql(messageInfo.getLocalUUID()));
            } else {
                where = String.format(Locale.US, "%s = %s", "serverUUid", escapeSql(messageInfo.getServerUUID()));
            }

            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, sb.toString(), null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            } else {
                return new MessageInfo(cursor);
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Loads every stored message of the channel into a map keyed by local UUID plus server UUID,
     * so insertMessages can check a whole batch with one query. Rows sharing a key overwrite each
     * other, the last read wins. Invalid input or a failed query leave an empty or partial map,
     * and missing keys make those messages look new.
     */
    private Map<String, MessageInfo> queryLocalMsgs(ChannelInfo channelInfo) {

        Map<String, MessageInfo> result = new HashMap<>();

        if (channelInfo == null || TextUtils.isEmpty(channelInfo.getChannelId()) || channelInfo.getChannelType().value() == -1) {
            return result;
        }
        Cursor cursor = null;
        try {
            if (SwitchManager.get().isReplyMessageEnable()) {
                String oldTableNameMd5 = TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value());
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, "oldTableNameMd5 = '" + oldTableNameMd5 + "'", null, null);
            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, "", null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MessageInfo messageInfo = new MessageInfo(cursor);
                    result.put(messageInfo.getLocalUUID() + messageInfo.getServerUUID(), messageInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "isMsgExistsNew-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return result;
    }

    public Uri getUri(String authority, String subUri) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(subUri)) {
            return null;
        }
        return Uri.parse("content://" + getPackageName() + "." + authority + "/" + subUri);
    }

    /**
     * With the clear-history switch on, falls back to ChatCommonManager's context when initDB has
     * not stored one; with it off, a null context throws.
     */
    private String getPackageName() {
        if (SwitchManager.get().isClearHistoryDataV1Enable()) {
            return (this.context == null ? ChatCommonManager.getInstance().getContext() : this.context).getPackageName();
        } else {
            return context.getPackageName();
        }
    }

    public Uri getNewChatUri(String authority, String subUri) {
        if (TextUtils.isEmpty(authority) || TextUtils.isEmpty(subUri)) {
            return null;
        }
        return Uri.parse("content://" + getPackageName() + "." + authority + "/NewChatTableV3/" + subUri);
    }

    /**
     * Returns every user row with this allianceId, dropping rows that UserColumns.wrap turns into
     * null; the list is empty for an empty id, an unavailable database or a failed query.
     */
    public ArrayList<UserInfo> getAllianceMembers(String allianceId) {
        ArrayList<UserInfo> allianceMembers = new ArrayList<UserInfo>();
        if (StringUtils.isEmpty(allianceId) || !isDBAvailable()) {
            return allianceMembers;
        }
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "allianceId", escapeSql(allianceId));
            cursor = contentResolver.query(getUri("UserContentProvider", "User"), UserColumns.getColumns(), where, null, null);
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = UserColumns.wrap(cursor);
                    if (userInfo != null) {
                        allianceMembers.add(userInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getAllianceMembers-e:" + e);
        } finally {
            closeCursor(cursor);
        }

        return allianceMembers;
    }

    /**
     * Returns the first user row whose userId matches, or null for an empty id, an unavailable
     * database, no row or a failure.
     */
    public UserInfo getUser(String userId) {
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        UserInfo userInfo = null;
        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s = %s", "userId", escapeSql(userId));
            cursor = contentResolver.query(getUri("UserContentProvider", "User"), UserColumns.getColumns(), where, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                userInfo = UserColumns.wrap(cursor);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return userInfo;
    }

    /**
     * Builds one OR chain of userId comparisons: [a, b] gives userId = 'a' OR userId = 'b', and
     * one id gives userId = 'a'. Ids with no stored row are simply absent, and order follows the
     * provider, not the input. An empty list produces an empty selection string.
     */
    public List<UserInfo> getUser(List<String> userIds) {
        if (null == userIds) {
            return null;
        }
        if (!isDBAvailable()) {
            return null;
        }
        List<UserInfo> userInfos = new ArrayList<>(userIds.size());
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            if (userIds.size() == 1) {
                sb.append("userId").append(" = ").append(escapeSql(userIds.get(0)));
            } else {
                final int userIdCount = userIds.size();
                for (int i = 0; i < userIdCount; i++) {
                    sb.append("userId").append(" = ").append(escapeSql(userIds.get(i)));
                    if (i != userIdCount - 1) {
                        sb.append(" OR ");
                    }
                }
            }
            cursor = contentResolver.query(getUri("UserContentProvider", "User"), UserColumns.getColumns(), sb.toString(), null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = UserColumns.wrap(cursor);
                    if (userInfo != null) {
                        userInfos.add(userInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser-e:" + e);
        } finally {
            closeCursor(cursor);
        }
        return userInfos;
    }

    /**
     * Inserts without checking for an existing row; updateOrInsertUser does that check first.
     */
    public void insertUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        try {
            contentResolver.insert(getUri("UserContentProvider", "User"), UserColumns.getContentValues(userInfo));
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUser-e:" + e);
        }
    }

    /**
     * Bulk-inserts all users in one call. Returns false for a null list, an unavailable database
     * or an exception, and true otherwise, including for an empty list where nothing is written.
     */
    public boolean insertUsers(List<UserInfo> userInfos) {
        try {
            if (userInfos == null) {
                return false;
            }

            if (!isDBAvailable()) {
                return false;
            }

            int size = userInfos.size();
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "insertUsers, size: ");
            }

            if (size > 0) {
                ContentValues[] values = new ContentValues[userInfos.size()];
                for (int i = 0; i < size; i++) {
                    values[i] = UserColumns.getContentValues(userInfos.get(i));
                }
                int count = contentResolver.bulkInsert(getUri("UserContentProvider", "User"), values);

                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "insertUsers: " + count + ", currentThread().getName: " + Thread.currentThread().getName());
                }
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "insertUsers-e:" + e);
            return false;
        }

        return true;
    }

    /**
     * Reads through getUser, then updates the row matching userId or inserts through insertUser;
     * the update path has no try, so provider exceptions reach the caller.
     */
    public void updateOrInsertUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }

        boolean exist = false;
        if (getUser(userInfo.getUserId()) != null) {
            exist = true;
        }

        if (exist) {
            String where = String.format(Locale.US, "%s = %s", "userId", escapeSql(userInfo.getUserId()));
            contentResolver.update(getUri("UserContentProvider", "User"), UserColumns.getContentValues(userInfo), where, null);
        } else {
            insertUser(userInfo);
        }
    }

    /**
     * Deletes every row with this user's id; a null user id is quoted as the text null. No try
     * here.
     */
    public void deleteUser(UserInfo userInfo) {
        if (userInfo == null) {
            return;
        }
        if (!isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = %s", "userId", escapeSql(userInfo.getUserId()));
        contentResolver.delete(getUri("UserContentProvider", "User"), where, null);
    }

    /**
     * Deletes every user row with this allianceId; the deleted-row count is not used.
     */
    public void deleteAllianceMembers(String allianceId) {

        if (StringUtils.isEmpty(allianceId) || !isDBAvailable()) {
            return;
        }
        String where = String.format(Locale.US, "%s = %s", "allianceId", escapeSql(allianceId));
        int count = contentResolver.delete(getUri("UserContentProvider", "User"), where, null);
    }

    /**
     * Loads every channel and sets each one's unread count through queryUnreadMessageCount with
     * the given userId, so one extra query runs per channel. No isDBAvailable guard; a failure
     * returns the channels gathered so far.
     */
    public List<ChannelInfo> queryAllChannel(String userId) {
        List<ChannelInfo> channelInfo = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(getUri("ChannelContentProvider", "Channel"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChannelInfo channel = new ChannelInfo(cursor);
                    int unreadCount = queryUnreadMessageCount(channel, userId);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "unreadCount:" + unreadCount);
                    }
                    channel.updateUnreadMessageCount(unreadCount);
                    channelInfo.add(channel);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "queryAllChannel err:", e);
        } finally {
            closeCursor(cursor);
        }

        return channelInfo;
    }

    /**
     * Public form always passes false, so the show-type exclusions from getMessageShowTypeWhere
     * apply to every count it returns.
     */
    public int queryUnreadMessageCount(ChannelInfo channelInfo, String userId) {
        return queryUnreadMessageCount(channelInfo, userId, false);
    }

    /**
     * Counts channel messages created after the last read time, leaving out the user's own
     * messages when userId is given, excluded show types and hidden game types.
     * DatabaseUtils.concatenateWhere skips an empty part and otherwise joins both in parentheses
     * with AND. Example: last read 1000 and userId u1 give (CreateTime > 1000) AND (sendUserId !=
     * 'u1') before the other parts.
     */
    private int queryUnreadMessageCount(ChannelInfo channelInfo, String userId, boolean containsJoinMessage) {

        if (channelInfo == null) {
            return 0;
        }

        Cursor cursor = null;
        try {
            String where = String.format(Locale.US, "%s > %d", "CreateTime", channelInfo.getLastReadMessageTime());
            if (!TextUtils.isEmpty(userId)) {
                where = DatabaseUtils.concatenateWhere(where, String.format(Locale.US, "%s != %s", "sendUserId", escapeSql(userId)));
            }
            where = DatabaseUtils.concatenateWhere(where, getMessageShowTypeWhere(containsJoinMessage));
            where = DatabaseUtils.concatenateWhere(where, getMessageBlockedGameTypeWhere());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "queryUnreadMessageCount where:" + where);
            }
            if (SwitchManager.get().isReplyMessageEnable()) {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(where)) {
                    sb.append(where).append(" AND ");
                }
                sb.append("oldTableNameMd5").append(" = ").append("'").append(TableHelper.getChatNameMd5(channelInfo.getChannelId(), channelInfo.getChannelType().value())).append("'");
                cursor = contentResolver.query(getNewChatUri("ChatContentNewProvider", TableHelper.getChatTablePath(channelInfo)), null, sb.toString(), null, null);

            } else {
                cursor = contentResolver.query(getUri("ChatContentProvider", TableHelper.getChatTablePath(channelInfo)), null, where, null, null);
            }

            // An empty cursor fails moveToFirst and falls through to 0; otherwise the row count is
            // the unread count.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getCount();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "queryUnreadMessageCount:", e);
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Builds AND-joined gameType != key clauses for each locally stored game type whose visibility
     * value is "1", read for the current user id, or ChatCommonManager's user when UserManager has
     * none. This only happens when the visibility switch is on and the config's own visibility map
     * is non-empty; otherwise the result is empty.
     */
    public String getMessageBlockedGameTypeWhere() {
        StringBuffer sb = new StringBuffer();
        Map<String, String> userModifyGameTypeVisibility = new HashMap<>();
        if (SwitchManager.get().isUserConfigChannelVisibilityEnable() && !ChatApiManager.getInstance().getConfigManager().getConfig().getUserModifyGameTypeVisibility().isEmpty()) {
            String userId = TextUtils.isEmpty(UserManager.getInstance().getCurrentUserId()) ? ChatCommonManager.getInstance().getUser().getUserId() : UserManager.getInstance().getCurrentUserId();
            userModifyGameTypeVisibility = LocalConfig.getGameTypeVisibilityConfig(ChatCommonManager.getInstance().getContext(), userId);
        }
        if (!userModifyGameTypeVisibility.isEmpty()) {
            int count = 0;
            // Example: entries 5→1, 7→0, 9→1 give gameType != 5 AND gameType != 9, in HashMap
            // iteration order; keys are written unquoted into the SQL.
            for (Map.Entry<String, String> stringStringEntry : userModifyGameTypeVisibility.entrySet()) {
                if ("1".equals(stringStringEntry.getValue())) {
                    // count tracks clauses already written, so AND only goes between clauses and
                    // never leads.
                    if (count != 0) {
                        sb.append(" AND ");
                    }
                    sb.append("gameType" + " != " + stringStringEntry.getKey());
                    count++;
                }
            }
        }

        return sb.toString();
    }

    private String getMessageShowTypeWhere(boolean containsJoinMessage) {
        // excludes system notification show types from the unread count
        StringBuffer sb = new StringBuffer();
        // With containsJoinMessage true the result is empty, and concatenateWhere then leaves the
        // unread selection unchanged.
        if (!containsJoinMessage) {
            sb.append("showType != 1000 AND showType != 1001 AND showType != 1002 AND showType != 1003 AND showType != 1004 AND showType != 1005 AND showType != 1006 AND showType != 1007 AND showType != 1008 AND showType != 1009");
            // Under the group-info permission switch ten more values, 1010 to 1019, are excluded
            // as well.
            if (SwitchManager.get().isGroupInfoPermissionEnable()) {
                sb.append(" AND showType != 1010 AND showType != 1011 AND showType != 1012 AND showType != 1013 AND showType != 1014 AND showType != 1015 AND showType != 1016 AND showType != 1017 AND showType != 1018 AND showType != 1019");
            }
        }
        return sb.toString();
    }

}
