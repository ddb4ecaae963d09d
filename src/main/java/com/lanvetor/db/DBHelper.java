/*
 * Opens and evolves the SDK's per-user SQLite chat database. getInstance lazily builds one shared
 * helper. Its file name comes from the current user id, and its schema version depends on the
 * reply-message switch: 41 when on, 39 when off. onConfigure can turn on write-ahead logging.
 * onCreate builds the base tables and any feature tables whose switches are on, registering each
 * new table with its content provider through createBasicTable. onUpgrade runs, inside one
 * transaction, every migration step whose version range covers the jump from the stored version to
 * the helper's version. Most steps find per-chat tables by the Chat name prefix in sqlite_master
 * and alter them one at a time, catching and logging their own failures.
 */
package com.lanvetor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.game.model.GameContext;
import com.dalrolio.ecg.chat.helper.PermissionsUtil;
import com.dalrolio.ecg.chat.helper.UserUtil;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

import skin.support.utils.ContextUtil;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Not passed to the superclass; the file actually opened is named by getDBFilePath.
     */
    private static final String DATABASE_NAME = "chat_service.db";
    private static final String TAG = "DBHelper";
    /**
     * Schema version numbers that onUpgrade compares oldVersion and newVersion against. Note that
     * onUpgrade uses 23 as the target for upgradeAllianceGameType and 24 as the target for
     * addChatErrorMessageType.
     */
    private static final int VERSION_ADD_UNREAD = 20;
    /**
     * 新增游戏
     */
    private static final int VERSION_ADD_GAME_TYPE = 21;
    /**
     * 更新历史游戏类型
     */
    private static final int VERSION_UPDATE_GAME_TYPE = 22;
    /**
     * 更新联盟游戏类型
     */
    private static final int VERSION_UPDATE_ALLIANCE_GAME_TYPE = 24;
    /**
     * 新增消息失败
     */
    private static final int VERSION_ADD_ERROE_MESSAGE_TYPE = 23;
    private static final int VERSION_ADD_TOP_TIME = 25;
    /**
     * @信息
     */
    private static final int VERSION_ADD_AT_MESSAGE = 26;
    /**
     * 免打扰
     */
    private static final int VERSION_ADD_NO_DISTURB = 27;
    /**
     * 撤回消息
     */
    private static final int VERSION_ADD_MESSAGE_RECALL = 28;
    private static final int VERSION_ADD_MEDIA = 29;
    private static final int VERSION_ADD_REPLY = 30;
    /**
     * 红包
     */
    private static final int VERSION_RED_PACKAGE = 31;
    /**
     * 账号注销
     */
    private static final int VERSION_DESTROYED = 32;
    /**
     * 消息updatedTime
     */
    private static final int VERSION_ADD_UPDATE_TIME = 33;
    private static final int VERSION_FIX_REPLY = 34;
    /**
     * 聊天置顶消息
     */
    private static final int VERSION_ADD_TOPMSG = 35;
    private static final int VERSION_ADD_TOPMSG_FIX = 36;
    private static final int VERSION_ADD_TOPMSG_FIX_NEW = 37;
    /**
     * 用户管理规则
     */
    private static final int VERSION_ADD_GROUP_RULES_PERMISSIONS = 38;
    /**
     * 带有回复的消息
     */
    private static final int VERSION_REPLY_MESSAGE = 39;
    /**
     * 带有回复的消息，兼容解决
     */
    private static final int VERSION_REPLY_MESSAGE_FINAL = 40;

    private static final int VERSION_LUCKY_CARD = 41;


    /**
     * Public highest version (41). The helper itself opens at only 39 when the reply-message
     * switch is off, so this is not always the version on disk.
     */
    public static final int CURRENT_DATABASE_VERSION = VERSION_LUCKY_CARD;

    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a helper
     * that is only partly built.
     */
    private static volatile DBHelper instance;

    /**
     * Private; instances come only from getInstance, which keeps one helper per process until
     * clearInstance.
     */
    private DBHelper(Context context) {
        // The name passed here is a bare file name such as "u1.db" for user id "u1", so the
        // framework resolves it inside the app's database folder. The version is 41 or 39
        // depending on the reply switch, and onUpgrade gates the reply and lucky-card steps on
        // newVersion being at least 40 or 41.
        super(context, getDBFilePath(context), null, SwitchManager.get().isReplyMessageEnable() ?
                VERSION_LUCKY_CARD : VERSION_REPLY_MESSAGE);
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "getDBFilePath:" + getDBFilePath(context));
        }
        if (SDKLog.isDebugLoggable()) {
            // Logs the absolute path the framework derives from the bare name, which helps compare
            // it with getDBFileRealPath.
            SDKLog.d(TAG, "getDatabasePath:" + ContextUtil.getAppContext().getDatabasePath(getDBFilePath(context)).getAbsolutePath());
        }
    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from both constructing. The Context is
     * used only on the first call.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            // Locks on DBManager's class object, so any other code synchronizing on that class
            // also contends with this creation.
            synchronized (DBManager.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the cached helper without closing it. The next getInstance then builds a fresh helper
     * whose file name is read from the user id current at that moment, which is how a user switch
     * reaches a different file.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns just the file name, because getDBDirectoryPath gives "" when isRealPath is false.
     * SQLiteOpenHelper then places the file in its default database directory.
     */
    public static String getDBFilePath(Context context) {
        return getDBDirectoryPath(context, false) + getDBFileName();
    }

    /**
     * Absolute form of the same file name, under a databases folder next to the app cache
     * directory. That folder is created on demand.
     */
    public static String getDBFileRealPath(Context context) {
        return getDBDirectoryPath(context, true) + getDBFileName();
    }

    private static boolean isSDCardWritable() {
        return isSDcardAvaiable() && PermissionsUtil.get().isSDCardPermissionAvaiable();
    }

    /**
     * Keys the database file by user id. Example: "42" gives "42.db" if UserUtil.check accepts it;
     * otherwise every rejected id shares "unknownUser.db".
     */
    private static String getDBFileName() {
        String userId = UserManager.getInstance().getCurrentUserId();
        userId = !UserUtil.check(userId) ? "unknownUser" : userId;
        return userId + ".db";
    }

    private static String getDBDirectoryPath(Context context, boolean isRealPath) {
        if (isRealPath) {
            // Builds the path from the cache directory's parent folder plus "/databases/", ending
            // with a slash so getDBFileName can be appended directly.
            String path = context.getCacheDir().getParentFile().getAbsolutePath() + "/databases/";
            // The boolean result is not checked. If mkdirs fails, the path is still returned.
            prepareDirectory(path);
            return path;
        }
        return "";
    }

    /**
     * Returns true when the directory already exists; otherwise returns whatever mkdirs reports.
     */
    private static boolean prepareDirectory(String path) {
        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * True only for the MEDIA_MOUNTED state, so a read-only mount or removed media gives false.
     */
    private static boolean isSDcardAvaiable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should
     * happen.
     *
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // User and Channel are created on every new database regardless of switches. Their
        // dataVersion columns default to 41 even when the helper opened at version 39.
        createBasicTable(db, "User", "CREATE TABLE IF NOT EXISTS User(dataVersion INT4 DEFAULT 41, userId TEXT PRIMARY KEY , userName TEXT , allianceId TEXT , allianceShortName TEXT , extra TEXT , allianceRank INTEGER DEFAULT -1 , serverId INTEGER DEFAULT -1 , headPicUrl TEXT , cityLevel INTEGER DEFAULT -1 , lordLevel INTEGER DEFAULT -1 , lastUpdateTime INTEGER DEFAULT 0 , userLanguage TEXT , destroyed INTEGER DEFAULT 0 )");
        // Fresh Channel rows default isDeleted to 1 and most time columns to -1. The upgrade steps
        // that add such columns to older tables use 0 as their default instead.
        createBasicTable(db, "Channel", "CREATE TABLE IF NOT EXISTS Channel(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , roomId TEXT NOT NULL PRIMARY KEY , memberUids TEXT , ChatRoomOwner TEXT , CustomName TEXT , LatestTime INTEGER DEFAULT -1 , previousSynMaxCreateTime INTEGER DEFAULT -1 , unreadMessageCount INTEGER DEFAULT -1 , lastReadMessageTime INTEGER DEFAULT -1 , lastAtMessageTime INTEGER DEFAULT -1 , Draft TEXT , DraftTime INTEGER DEFAULT -1 , TopTime INTEGER DEFAULT 0, NoDisturb INTEGER DEFAULT 0, topMsgIdFix TEXT , rules TEXT , permissions TEXT , managers TEXT , usersCanSpeak TEXT , isCollapse INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 1 ) ");
        GameContext instance = ChatSDKManager.getInstance().getGameContext();
        // The red-packet table needs a game context with a config that enables it. A database
        // created without it gets the table only from the onUpgrade step for stored versions up to
        // 30.
        if (instance != null && instance.getConfig() != null && instance.getConfig().isRedPackageEnable()) {
            createBasicTable(db, "RedPackage", "CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
        }

        if (SwitchManager.get().isLuckyCardEnable()) {
            createBasicTable(db, "LuckyCard", "CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , expiredTime INTEGER DEFAULT 0 , gameEventId TEXT NOT NULL PRIMARY KEY  ) ");
        }
        // The merged message table exists only while the reply switch is on, matching the
        // version-41 choice in the constructor.
        if (SwitchManager.get().isReplyMessageEnable()) {
            createBasicTable(db, "NewChatTableV3", DBDefinition.CREATE_TABLE_CHAT_NEW);
        }
    }

    /**
     * Returns early when the table already exists, so the content provider registration below runs
     * only for a table created in this call. Any exception, SQL errors included, is rethrown.
     */
    private void createBasicTable(SQLiteDatabase db, String tableName, String createSql) {
        try {
            if (isTableExists(db, tableName)) {
                return;
            }
            db.execSQL(createSql);
            if ("NewChatTableV3".equals(tableName)) {
                // The index statements are written against a "Chat_%chat_id%" placeholder that is
                // replaced with NewChatTableV3. They run only right after the table is created,
                // and IF NOT EXISTS lets a repeat call pass.
                db.execSQL("CREATE INDEX IF NOT EXISTS localMessageUuid ON Chat_%chat_id% ( localMessageUuid,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
                db.execSQL("CREATE INDEX IF NOT EXISTS serverUUid ON Chat_%chat_id% ( serverUUid,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
                db.execSQL("CREATE INDEX IF NOT EXISTS oldTableNameMd5 ON Chat_%chat_id% ( oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
                db.execSQL("CREATE INDEX IF NOT EXISTS idx_oldTable_createTime ON Chat_%chat_id% ( CreateTime DESC,oldTableNameMd5 ) ".replace("Chat_%chat_id%", "NewChatTableV3"));
            }

            // Registers the new table with the matching content provider by name. Table names not
            // listed here register nothing.
            switch (tableName) {
                case "Channel":
                    ChannelContentProvider.addChanneleInfo(tableName);
                    break;
                case "RedPackage":
                    RedPackageContentProvider.addRedPackageInfo(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_RED_PACKAGE);
                    }
                    break;
                case "User":
                    UserContentProvider.addUserTable(tableName);
                    break;
                case "NewChatTableV3":
                    ChatContentNewProvider.addMessageInfo(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_REPLY_MESSAGE_FINAL);
                    }
                    break;
                case "LuckyCard":
                    LuckyCardContentProvider.addLuckyCardInfo(tableName);
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "createBasicTable:" + VERSION_LUCKY_CARD);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // In onCreate this exception escapes to the framework. In onUpgrade it is caught by
            // the outer handler, so the whole upgrade transaction is left unmarked as successful.
            throw new RuntimeException(e);
        }
    }

    private boolean isTableExists(SQLiteDatabase db, String tableName) {
        boolean tabExist = false;
        // An empty name, a null database or a closed database reports false without querying.
        if (StringUtils.isEmpty(tableName) || db == null || !db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            // The name is bound as a parameter, so it is compared literally against sqlite_master;
            // only objects of type table count, not indexes.
            String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
            cursor = db.rawQuery(sql, new String[]{"table", tableName});
            if (!cursor.moveToFirst()) {
                return false;
            }
            int count = cursor.getInt(0);
            if (count > 0) {
                tabExist = true;
            }
        } catch (Exception unusd) {
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return tabExist;
    }

    /**
     * Called when the database needs to be upgraded. The implementation should
     * use this method to drop tables, add tables, or do anything else it needs
     * to upgrade to the new schema version.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "onUpgrade oldVersion:" + oldVersion + ", newVersion:" + newVersion);
        }
        // need to run all upgrade fix from oldVersion to newVersion if current db version is below.
        db.beginTransaction();
        // Each step runs when oldVersion is at or below a lower bound and newVersion reaches its
        // target. Example, from 25 to 41: the step at 304 (25 <= 25, 41 >= 25) and every later
        // step run, while the steps for 20 through 24 are skipped. Steps run in version order
        // because later ones alter columns or tables earlier ones add.
        try {
            // Only this first step uses strict less-than, so a database already at 20 does not
            // repeat the Channel unread columns and renames.
            if (oldVersion < VERSION_ADD_UNREAD && newVersion >= VERSION_ADD_UNREAD) {
                upgradeChannel(db);
            }

            if (oldVersion <= VERSION_ADD_UNREAD && newVersion >= VERSION_ADD_GAME_TYPE) {
                upgradeGameType(db);
            }

            if (oldVersion <= VERSION_ADD_GAME_TYPE && newVersion >= VERSION_UPDATE_GAME_TYPE) {
                upgradeHistoryGameType(db);
            }

            if (oldVersion <= VERSION_UPDATE_GAME_TYPE && newVersion >= VERSION_ADD_ERROE_MESSAGE_TYPE) {
                upgradeAllianceGameType(db);
            }
            if (oldVersion <= VERSION_ADD_ERROE_MESSAGE_TYPE && newVersion >= VERSION_UPDATE_ALLIANCE_GAME_TYPE) {
                addChatErrorMessageType(db);
            }


            // Runs for a database already at 25 as well. If TopTime exists, addTopTime's ALTER
            // fails and is logged inside it, so the upgrade carries on.
            if (oldVersion <= VERSION_ADD_TOP_TIME && newVersion >= VERSION_ADD_TOP_TIME) {
                addTopTime(db);
            }

            if (oldVersion <= VERSION_ADD_TOP_TIME && newVersion >= VERSION_ADD_AT_MESSAGE) {
                addAtMessage(db);
            }

            if (oldVersion <= VERSION_ADD_AT_MESSAGE && newVersion >= VERSION_ADD_NO_DISTURB) {
                addNoDusturb(db);
            }

            if (oldVersion <= VERSION_ADD_NO_DISTURB && newVersion >= VERSION_ADD_MESSAGE_RECALL) {
                addChatRecall(db);
            }

            if (oldVersion <= VERSION_ADD_MESSAGE_RECALL && newVersion >= VERSION_ADD_MEDIA) {
                addMedia(db);
            }

            // The lower bound is 30 rather than 31, and the table is made only when the game
            // config enables red packets. A missing game context or config skips both the table
            // and the log line.
            if (oldVersion <= VERSION_ADD_REPLY && newVersion >= VERSION_RED_PACKAGE) {
                GameContext instance = ChatSDKManager.getInstance().getGameContext();
                if (instance != null && instance.getConfig() != null) {
                    if (instance.getConfig().isRedPackageEnable()) {
                        createBasicTable(db, "RedPackage", "CREATE TABLE IF NOT EXISTS RedPackage(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , redEnvelopeId TEXT NOT NULL PRIMARY KEY  ) ");
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "onUpgrade:" + VERSION_RED_PACKAGE);
                    }
                }
            }

            if (oldVersion <= VERSION_RED_PACKAGE && newVersion >= VERSION_DESTROYED) {
                addDestroyAccount(db);
            }

            if (oldVersion <= VERSION_DESTROYED && newVersion >= VERSION_ADD_UPDATE_TIME) {
                addUpdateTime(db);
            }

            // Uses VERSION_FIX_REPLY (34) as the lower bound, so stored versions 35 and 36 do not
            // get isCollapse from here.
            if (oldVersion <= VERSION_FIX_REPLY && newVersion >= VERSION_ADD_TOPMSG) {
                addTopMsg(db);

            }

            if (oldVersion <= VERSION_ADD_TOPMSG_FIX && newVersion >= VERSION_ADD_TOPMSG_FIX_NEW) {
                addTopMsgFix(db);

            }

            if (oldVersion <= VERSION_ADD_TOPMSG_FIX_NEW && newVersion >= VERSION_ADD_GROUP_RULES_PERMISSIONS) {
                addRulesAndPermissions(db);

            }

            // Reached only when the helper opened at 41, since with the switch off newVersion is
            // 39. The older NewChatTable and NewChatTableV2 are dropped before NewChatTableV3 is
            // created. addRepliedMessage then copies the per-chat rows into it.
            if (oldVersion <= VERSION_REPLY_MESSAGE && newVersion >= VERSION_REPLY_MESSAGE_FINAL) {
                if (SwitchManager.get().isReplyMessageEnable()) {
                    if (isTableExists(db, "NewChatTable")) {
                        db.execSQL("DROP TABLE IF EXISTS NewChatTable");
                    }
                    if (isTableExists(db, "NewChatTableV2")) {
                        db.execSQL("DROP TABLE IF EXISTS NewChatTableV2");
                    }
                    createBasicTable(db, "NewChatTableV3", DBDefinition.CREATE_TABLE_CHAT_NEW);
                    addRepliedMessage(db);
                }
            }

            // The game context and config must be present before the lucky-card switch is even
            // checked. Without them this step does nothing and logs nothing.
            if (oldVersion <= VERSION_REPLY_MESSAGE_FINAL && newVersion >= VERSION_LUCKY_CARD) {
                GameContext instance = ChatSDKManager.getInstance().getGameContext();
                if (instance != null && instance.getConfig() != null) {
                    if (SwitchManager.get().isLuckyCardEnable()) {
                        createBasicTable(db, "LuckyCard", "CREATE TABLE IF NOT EXISTS LuckyCard(dataVersion INT4 DEFAULT 41, ChannelType INTEGER CHECK(ChannelType >= 0) , ChannelId TEXT , serverUUid TEXT , localMessageUuid TEXT , status TEXT , roomId TEXT , expiredTime INTEGER DEFAULT 0 , gameEventId TEXT NOT NULL PRIMARY KEY  ) ");
                    }
                    if (SDKLog.isDebugLoggable()) {
                        SDKLog.e(TAG, "onUpgrade:" + VERSION_LUCKY_CARD);
                    }
                }
            }
            // Reached only if no exception escaped a step. Most steps catch their own errors, so
            // this is normally reached even when some ALTERs failed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are logged rather than rethrown. Because setTransactionSuccessful was
            // skipped, the endTransaction in the finally block does not commit this transaction's
            // changes.
            SDKLog.e(TAG, "onUpgrade err:", e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 新增错误消息
     */
    private void addChatErrorMessageType(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Selects every table whose name begins with "Chat", meaning all per-chat message
            // tables. Names such as NewChatTableV3 or Channel do not match this prefix.
            String sql = String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat");
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "addChatErrorMessageType-sql:" + sql);
            }
            cursor = db.rawQuery(sql,
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addChatErrorMessageType-tableName:" + tableName);
                }
                // Each per-chat table gains errorMessageType defaulting to 1. A failure on one
                // table ends the loop, so later tables are left unaltered.
                db.execSQL("ALTER TABLE " + tableName + " ADD errorMessageType INTEGER DEFAULT 1");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addChatErrorMessageType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 聊天窗未读处理
     */
    private void upgradeChannel(SQLiteDatabase db) {
        // These two ALTERs are outside the try, so a failure here propagates to onUpgrade and
        // aborts the whole upgrade. A failure inside the rename loop is only logged.
        db.execSQL("ALTER TABLE Channel ADD unreadMessageCount INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE Channel ADD lastReadMessageTime INTEGER DEFAULT 0");
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM Channel",
                    null);
            if (cursor.moveToFirst()) {
                do {
                    String channelId = cursor.getString(cursor.getColumnIndex("ChannelId"));
                    int channelType = cursor.getInt(cursor.getColumnIndex("ChannelType"));
                    // Renames each channel's table from the name TableHelper.getChatName gives to
                    // the one getChatNameMd5 gives. Later steps such as
                    // upgradeEveryChannelGameType look tables up by the getChatNameMd5 name. The
                    // first failing rename stops the rest.
                    db.execSQL("ALTER TABLE " + TableHelper.getChatName(channelId, channelType) + " RENAME To " + TableHelper.getChatNameMd5(channelId, channelType));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 加上游戏类型
     */
    private void upgradeGameType(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeGameType tableName:" + tableName);
                }
                // Adds gameExtra to every per-chat table before marking game rows. If one ALTER
                // fails, the loop and all the per-channel updates below are skipped.
                db.execSQL("ALTER TABLE " + tableName + " ADD gameExtra TEXT");
            }
            // Country and alliance channels are always marked; each other channel type only when
            // its switch is on.
            upgradeEveryChannelGameType(ChannelType.COUNTRY, db);
            upgradeEveryChannelGameType(ChannelType.ALLIANCE, db);
            if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_KVK, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCorpsenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CORPS, db);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_TVT, db);
            }
            if (SwitchManager.get().isTwdBattlefieldDtcEnable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_DTC, db);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()) {
                upgradeEveryChannelGameType(ChannelType.TvTCreateRoom, db);
            }
            if (SwitchManager.get().isTwdMigrateServerRoomEnable()) {
                upgradeEveryChannelGameType(ChannelType.MigrateServer, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCampenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CAMP, db);
            }
            if (SwitchManager.get().isPlunderLandEnable()) {
                upgradeEveryChannelGameType(ChannelType.PLUNDER_LAND, db);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Needs ChannelManager to know a channel of this type; with no wrapper or channel info it does
     * nothing. SQL errors are not caught here and reach the caller's catch, which skips the
     * remaining channel types.
     */
    private void upgradeEveryChannelGameType(ChannelType channelType, SQLiteDatabase sqLiteDatabase) {
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(channelType);
        if (wrapper != null && wrapper.channelInfo != null) {
            String tableName = TableHelper.getChatNameMd5(wrapper.channelInfo.getChannelId(), wrapper.channelInfo.getChannelType().value());
            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "upgradeGameType " + channelType + " tableName:" + tableName);
            }
            // Rows count as game messages when appExtra is non-empty. ifnull maps NULL to 0, so
            // NULL and '' both stay untouched, while 'x' (length 1) gets gameType 1.
            sqLiteDatabase.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
        }
    }

    /**
     * 历史数据，标记游戏
     */
    private void upgradeHistoryGameType(SQLiteDatabase db) {
        // Repeats only the marking half of upgradeGameType, for stored versions up to 21, without
        // adding columns.
        try {
            upgradeEveryChannelGameType(ChannelType.COUNTRY, db);
            upgradeEveryChannelGameType(ChannelType.ALLIANCE, db);
            if (SwitchManager.get().isTwdBattlefieldKvkenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_KVK, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCorpsenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CORPS, db);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_TVT, db);
            }
            if (SwitchManager.get().isTwdBattlefieldDtcEnable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_DTC, db);
            }
            if (SwitchManager.get().isTwdBattlefieldTvtCreateRoomEnable()) {
                upgradeEveryChannelGameType(ChannelType.TvTCreateRoom, db);
            }
            if (SwitchManager.get().isTwdMigrateServerRoomEnable()) {
                upgradeEveryChannelGameType(ChannelType.MigrateServer, db);
            }
            if (SwitchManager.get().isTwdBattlefieldCampenable()) {
                upgradeEveryChannelGameType(ChannelType.BATTLEFIELD_CAMP, db);
            }
            if (SwitchManager.get().isPlunderLandEnable()) {
                upgradeEveryChannelGameType(ChannelType.PLUNDER_LAND, db);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeGameType", e);
        }
    }

    /**
     * 标记联盟游戏
     */
    private void upgradeAllianceGameType(SQLiteDatabase db) {
        try {
            // Re-marks only the alliance channel's table, using the same non-empty appExtra rule
            // as upgradeEveryChannelGameType.
            ChannelInfoWrapper wrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.ALLIANCE);
            if (wrapper != null && wrapper.channelInfo != null) {
                String tableName = TableHelper.getChatNameMd5(wrapper.channelInfo.getChannelId(), wrapper.channelInfo.getChannelType().value());
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "upgradeAllianceGameType alliance tableName:" + tableName);
                }
                db.execSQL("UPDATE " + tableName + " SET gameType = 1 WHERE ifnull(length(appExtra), 0) != 0");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeAllianceGameType", e);
        }
    }

    /**
     * 添加置顶的时间
     */
    private void addTopTime(SQLiteDatabase db) {
        try {
            // Fails if TopTime already exists; the exception is logged and the upgrade continues.
            db.execSQL("ALTER TABLE Channel ADD TopTime INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * 添加被@信息
     */
    private void addAtMessage(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // The Channel column is added first. If that ALTER fails, the catch also skips adding
            // Mentioned to every per-chat table.
            db.execSQL("ALTER TABLE Channel ADD lastAtMessageTime INTEGER DEFAULT 0");
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                if (SDKLog.isDebugLoggable()) {
                    SDKLog.d(TAG, "addAtMessage tableName:" + tableName);
                }
                db.execSQL("ALTER TABLE " + tableName + " ADD Mentioned INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加免打扰状态
     */
    private void addNoDusturb(SQLiteDatabase db) {
        try {
            // Default 0 leaves every existing channel without do-not-disturb after the upgrade.
            db.execSQL("ALTER TABLE Channel ADD NoDisturb INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        }
    }

    /**
     * 添加消息撤回的支持
     */
    private void addChatRecall(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                // Recalled defaults to 0, so existing messages read as not recalled.
                db.execSQL("ALTER TABLE " + tableName + " ADD Recalled INTEGER DEFAULT 0");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "upgradeChannel", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加多媒体属性
     */
    private void addMedia(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                // Five columns are added per table in sequence. A failure part-way leaves that
                // table with only the earlier columns and skips every later table.
                db.execSQL("ALTER TABLE " + tableName + " ADD localFilePath TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD fileMd5 TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD mediaUrl TEXT ");
                db.execSQL("ALTER TABLE " + tableName + " ADD duration INTEGER DEFAULT 0 ");
                db.execSQL("ALTER TABLE " + tableName + " ADD isClicked INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 添加注销账号特性
     */
    private void addDestroyAccount(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // Matches tables whose names start with "User", which includes the User table itself.
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "User"),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                db.execSQL("ALTER TABLE " + tableName + " ADD destroyed INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addDestroyAccount", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addUpdateTime(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"),
                    null);
            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));
                // updatedTime starts at 0 for every existing message.
                db.execSQL("ALTER TABLE " + tableName + " ADD updatedTime INTEGER DEFAULT 0 ");
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "addMedia", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addRepliedMessage(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE type = '%s' AND name LIKE '%s%%'", "sqlite_master", "table", "Chat"),
                    null);

            String tableNameName = "oldTableNameMd5";
            // The copied column list is fixed at the version-39 set, so the copy needs every
            // source table to carry all of those columns.
            String[] allColumns = MessageColumns.getColumnsWithDbVersion(VERSION_REPLY_MESSAGE);
            StringBuilder allColumnBuilder = new StringBuilder();
            // Joins the columns with commas and no trailing comma. Example: [a, b, c] gives
            // "a,b,c".
            for (int i = 0; i < allColumns.length; i++) {
                allColumnBuilder.append(allColumns[i]);
                if (i != allColumns.length - 1) {
                    allColumnBuilder.append(",");
                }
            }
            String allColumnList = allColumnBuilder.toString();

            while (cursor != null && cursor.moveToNext()) {
                String tableName = cursor.getString(cursor.getColumnIndex("name"));

                // Example for source table ChatX with columns a,b,c: "INSERT INTO NewChatTableV3
                // (a,b,c,oldTableNameMd5) SELECT a,b,c,'ChatX' FROM ChatX". Each copied row is
                // tagged with the table it came from.
                StringBuilder mergeBuilder = new StringBuilder();
                mergeBuilder.append("INSERT INTO ");
                mergeBuilder.append("NewChatTableV3");
                mergeBuilder.append(" (");
                mergeBuilder.append(allColumnList);
                mergeBuilder.append(",");
                mergeBuilder.append(tableNameName);
                mergeBuilder.append(")");
                mergeBuilder.append(" SELECT ");
                mergeBuilder.append(allColumnList);
                mergeBuilder.append(",");
                mergeBuilder.append("'");
                mergeBuilder.append(tableName);
                mergeBuilder.append("'");
                mergeBuilder.append(" FROM ");
                mergeBuilder.append(tableName);

                // Uses android.util.Log directly, so this line is emitted without the SDKLog debug
                // check used elsewhere.
                Log.d(TAG, "mergeSql:" + mergeBuilder.toString());

                // Each table's copy has its own catch, so one failing table is logged and the
                // others are still merged. Source tables are left in place.
                try {
                    db.execSQL(mergeBuilder.toString());
                } catch (Exception e) {
                    SDKLog.e(TAG, "addRepliedMessage " + tableName, e);
                }

            }

            if (SDKLog.isDebugLoggable()) {
                SDKLog.d(TAG, "marge all finish");
            }

        } catch (Exception e) {
            SDKLog.e(TAG, "addRepliedMessage", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * 置顶消息
     */
    private void addTopMsg(SQLiteDatabase db) {
        try {
            // Adds the collapse flag for pinned messages, defaulting to 0 (not collapsed).
            db.execSQL("ALTER TABLE Channel ADD isCollapse INTEGER DEFAULT 0");
        } catch (Exception e) {
            SDKLog.e(TAG, "addTopMsg", e);
        }
    }

    private void addTopMsgFix(SQLiteDatabase db) {
        try {
            // Adds topMsgIdFix as a nullable text column with no default.
            db.execSQL("ALTER TABLE Channel ADD topMsgIdFix TEXT ");
        } catch (Exception e) {
            SDKLog.e(TAG, "addTopMsgFix", e);
        }
    }

    /**
     * 添加联盟规则和权限管理规则
     */
    private void addRulesAndPermissions(SQLiteDatabase db) {
        try {
            // The four columns are added in order. A failure on one skips the ones after it, while
            // the earlier ones stay.
            db.execSQL("ALTER TABLE Channel ADD rules TEXT ");
            db.execSQL("ALTER TABLE Channel ADD permissions TEXT ");
            db.execSQL("ALTER TABLE Channel ADD managers TEXT ");
            db.execSQL("ALTER TABLE Channel ADD usersCanSpeak TEXT ");

        } catch (Exception e) {
            SDKLog.e(TAG, "addRulesAndPermissions", e);
        }
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // The framework runs onConfigure before onCreate and onUpgrade, so WAL is already set when
        // schema work begins.
        super.onConfigure(db);
        // WAL is turned on only when the switch is on. With it off, this code leaves the journal
        // mode unchanged.
        if (SwitchManager.get().isAndroidChatDbWalModuleEnable()) {
            db.enableWriteAheadLogging();
        }
    }
}
