/*
 * Robolectric tests of the chat database's lifecycle: a test writes a raw SQLite file named 100.db
 * with a chosen user_version and schema, closes it, and only then calls DBManager.initDB, so the
 * manager's open-and-upgrade path runs on that file. setUp points the SDK at a loopback server and
 * makes user "100" current before any initDB, because the tests expect initDB to open exactly the
 * 100.db they wrote. tearDown closes the database and empties the channel and user singletons so
 * the next test starts fresh. The columns and hasTable helpers read results straight from SQLite,
 * not through the manager.
 */
package com.lanvetor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.db.model.MessageColumns;
import com.dalrolio.ecg.chat.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/**
 * The user's database: upgrade steps from an old file, the recovery from a version it can't open, and how the
 * providers map URIs to tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Message table name for country channel id "1"; the version 20 file creates its table under
     * this name, and after the merge the same string is expected in NewChatTableV3's
     * oldTableNameMd5 column.
     */
    private final String countryTable = TableHelper.getChatNameMd5("1", ChannelType.COUNTRY.value());

    @Before
    public void setUp() {
        // A loopback address keeps any request the SDK makes during init on this machine.
        System.setProperty(ChatConstUrl.SERVER_PROPERTY, "http://127.0.0.1:9/");
        // Switches are reset because fileOfANewerVersionIsDeletedAndCreatedAgain turns one off,
        // and the version initDB aims for changes with it (41 with defaults, 39 with that switch
        // off).
        SwitchManager.get().reset();
        ChatCommonManager.getInstance().init(app, "1001");
        UserInfo user = new UserInfo("100");
        user.setServerId(1);
        // User "100" has to match the 100.db file the tests write, since initDB is expected to
        // open that very file.
        UserManager.getInstance().setCurrentUser(user);
        ChatApiManager.getInstance().initUser(app, "100");
        // Red packages are switched on before any initDB; the upgrade test then expects RedPackage
        // and LuckyCard tables.
        ChatSDKManager.getInstance().getGameContext().getConfig().setRedPackageEnable(true);
    }

    @After
    public void tearDown() {
        // The database is closed first so the next test can rewrite 100.db; the singletons are
        // then emptied because they outlive a test.
        DBManager.getInstance().closeDB();
        ChannelManager.getInstance().clear();
        UserManager.getInstance().destroy();
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        // LIMIT 0 yields no rows but still gives the column names; the table name is concatenated
        // because SQLite can't bind an identifier as a parameter.
        try (Cursor cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
            return Arrays.asList(cursor.getColumnNames());
        }
    }

    private static boolean hasTable(SQLiteDatabase db, String table) {
        // A table exists exactly when sqlite_master has a row for it, so moveToFirst alone is the
        // answer, e.g. false for LuckyCard on the version 20 file.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table})) {
            return cursor.moveToFirst();
        }
    }

    /**
     * A version 20 file: the tables as they were then, one country channel and one message in its own table.
     */
    private void writeVersion20File() {
        // Raw SQLite rather than DBManager, so no create or upgrade code runs while the old file
        // is written.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("100.db"), null);
        old.execSQL("CREATE TABLE User(dataVersion INT4, userId TEXT PRIMARY KEY, userName TEXT, allianceId TEXT, allianceShortName TEXT, extra TEXT, "
                + "allianceRank INTEGER, serverId INTEGER, headPicUrl TEXT, cityLevel INTEGER, lordLevel INTEGER, lastUpdateTime INTEGER, userLanguage TEXT)");
        old.execSQL("CREATE TABLE Channel(dataVersion INT4, ChannelType INTEGER, ChannelId TEXT, roomId TEXT PRIMARY KEY, memberUids TEXT, "
                + "ChatRoomOwner TEXT, CustomName TEXT, LatestTime INTEGER, previousSynMaxCreateTime INTEGER, unreadMessageCount INTEGER, "
                + "lastReadMessageTime INTEGER, Draft TEXT, DraftTime INTEGER)");
        // Channel type 1, id "1" and room "1_1" are the same values the provider test later puts
        // in its URI path.
        old.execSQL("INSERT INTO Channel(ChannelType, ChannelId, roomId, LatestTime) VALUES (?, ?, ?, ?)", new Object[]{1, "1", "1_1", 1000});
        // Every version 20 message column is declared TEXT: joining [a, b] with " TEXT, " and
        // appending " TEXT" gives "a TEXT, b TEXT".
        old.execSQL("CREATE TABLE " + countryTable + "(" + TextUtils.join(" TEXT, ", MessageColumns.getColumnsWithDbVersion(20)) + " TEXT)");
        old.execSQL("INSERT INTO " + countryTable + "(localMessageUuid, serverUUid, CreateTime, sendUserId, showType, Contents) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"l1", "s1", 1000, "200", 1, "旧消息"});
        // The stored user_version is what makes initDB upgrade from 20; closing releases the file
        // before DBManager opens it.
        old.setVersion(20);
        old.close();
    }

    @Test
    public void upgradeFromVersion20AddsColumnsAndMergesOldTables() {
        writeVersion20File();

        DBManager.getInstance().initDB(app);

        SQLiteDatabase db = DBManager.getInstance().getDatabase();
        assertEquals(41, db.getVersion());
        // Columns the upgrade must add to the old message table, to Channel and to User.
        assertTrue(columns(db, countryTable).containsAll(Arrays.asList("gameExtra", "errorMessageType", "Mentioned", "Recalled", "mediaUrl", "updatedTime")));
        assertTrue(columns(db, "Channel").containsAll(Arrays.asList("TopTime", "lastAtMessageTime", "NoDisturb", "isCollapse", "topMsgIdFix", "managers")));
        assertTrue(columns(db, "User").contains("destroyed"));
        assertTrue(hasTable(db, "RedPackage"));
        assertTrue(hasTable(db, "LuckyCard"));
        // The old per-channel table's row is copied into the shared NewChatTableV3, keyed by the
        // old table's name in oldTableNameMd5.
        try (Cursor cursor = db.rawQuery("SELECT Contents FROM NewChatTableV3 WHERE oldTableNameMd5 = ?", new String[]{countryTable})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("旧消息", cursor.getString(0));
        }
        // Reading it back through getChannel and queryMsgByTime shows the manager finds merged
        // rows for the country channel.
        ChannelInfo country = DBManager.getInstance().getChannel("1", ChannelType.COUNTRY);
        assertEquals("旧消息", DBManager.getInstance().queryMsgByTime(country, 0, 10, null).get(0).getContent());
    }

    @Test
    public void mergeGoesOnPastAnOldTableThatLacksAColumn() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("100.db"), null);
        // Chat_short has only the version 20 columns, so it lacks columns a version 39 table has;
        // the country table beside it has the full version 39 set and one row.
        old.execSQL("CREATE TABLE Chat_short(" + TextUtils.join(" TEXT, ", MessageColumns.getColumnsWithDbVersion(20)) + " TEXT)");
        old.execSQL("CREATE TABLE " + countryTable + "(" + TextUtils.join(" TEXT, ", MessageColumns.getColumnsWithDbVersion(39)) + " TEXT)");
        old.execSQL("INSERT INTO " + countryTable + "(localMessageUuid, Contents) VALUES (?, ?)", new Object[]{"l1", "旧消息"});
        old.setVersion(39);
        old.close();

        // The country row must still arrive even though Chat_short cannot be copied column for
        // column.
        DBManager.getInstance().initDB(app);

        try (Cursor cursor = DBManager.getInstance().getDatabase().rawQuery("SELECT Contents FROM NewChatTableV3 WHERE oldTableNameMd5 = ?", new String[]{countryTable})) {
            assertTrue(cursor.moveToFirst());
            assertEquals("旧消息", cursor.getString(0));
        }
    }

    @Test
    public void fileOfANewerVersionIsDeletedAndCreatedAgain() {
        DBManager.getInstance().initDB(app);
        // A first initDB leaves the file at the newest version, here with 5000 stored as the last
        // history time.
        ChatApiManager.getInstance().getPersistence().putLastHistoryTime(5000);
        DBManager.getInstance().closeDB();
        // With this switch off the helper aims for 39, so the file on disk at 41 is newer than it
        // wants.
        SwitchManager.get().setEnable("replyMessageEnable", false);

        DBManager.getInstance().initDB(app);

        assertEquals(39, DBManager.getInstance().getDatabase().getVersion());
        // The 5000 stored earlier reads back as 0, showing the file was recreated rather than
        // opened.
        assertEquals(0, ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
    }

    @Test
    public void providerInsertGoesToTheUriPathsTable() {
        DBManager.getInstance().initDB(app);
        // Provider authorities are the package name, a dot, then the provider name.
        String pkg = "content://" + app.getPackageName() + ".";

        ContentValues values = new ContentValues();
        values.put("localMessageUuid", "l2");
        values.put("Contents", "路径");
        // The path names NewChatTableV3 and then the 1, 1 and 1_1 of the country channel row; the
        // values themselves carry no table name.
        app.getContentResolver().insert(Uri.parse(pkg + "ChatContentNewProvider/NewChatTableV3/1/1/1_1"), values);
        try (Cursor cursor = DBManager.getInstance().getDatabase().rawQuery("SELECT oldTableNameMd5 FROM NewChatTableV3 WHERE localMessageUuid = ?", new String[]{"l2"})) {
            assertTrue(cursor.moveToFirst());
            // The provider derived the old table name from the path, the same string
            // getChatNameMd5 gives for channel "1".
            assertEquals(countryTable, cursor.getString(0));
        }
    }
}
