/*
 * Drives the chat SDK end to end through ChatSDKManager's static calls under Robolectric, with a
 * ChatStubServer taking the SDK's traffic and a connected peer playing player 200. setUp starts a
 * fresh server and the game activity and connects the peer; each test then logs user 100 in, acts,
 * and uses await to poll until the SDK's threads have left the expected trace in UnityPlayer.sent,
 * the server's log or message list, or rows read through the content providers under CONTENT.
 * tearDown destroys the SDK and then closes the peer and the server. ChannelInfoWrapperTest
 * imports the static helpers, so changing them affects both classes.
 */
package com.cyvalia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.common.ChatConstUrl;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.stub.ChatStubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The chat SDK's jobs as the game calls them through ChatSDKManager, against the chat server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSDKManagerTest {
    static final String CONTENT = "content://com.dalrolio.hymc.caohua.";
    private ChatStubServer server;
    private ChatStubServer.Peer peer;

    /**
     * Runs the main looper until the condition holds (the SDK works on network and io threads), at most 10 s.
     */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline uses the wall clock. A condition that is already true returns at once,
        // without running the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Runs the main-thread tasks that SDK threads have posted so far, so callbacks
            // delivered on the main thread happen before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop and the test.
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    public static UserInfo user(String id, String name) {
        UserInfo user = new UserInfo(id);
        user.setUserName(name);
        // Uses the same server id 1 that peerUser gives player 200.
        user.setServerId(1);
        return user;
    }

    public static JsonObject peerUser(String id, String name) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", id);
        user.addProperty("userName", name);
        user.addProperty("serverId", 1);
        return user;
    }

    /**
     * Builds a chat.send body. The tests pair channelType 1 with channel id "1" for the country
     * channel, and providersServeTheStoredRows replaces showType 1 with 9 for a red packet.
     */
    public static JsonObject text(int channelType, String channelId, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("channelType", channelType);
        message.addProperty("channelId", channelId);
        message.addProperty("showType", 1);
        message.addProperty("content", content);
        return message;
    }

    /**
     * Starts the stand-in, opens the game activity and logs user 100 in, with player 200 already online.
     */
    public static ChatStubServer startChat(ChatStubServer server) throws Exception {
        // The server URL goes into the system property before any SDK init, so the SDK connects to
        // this test's server.
        System.setProperty(ChatConstUrl.SERVER_PROPERTY, server.start().url());
        // Resets the switches and clears the captured Unity messages, so toggles and notifications
        // from an earlier test do not satisfy this one's checks.
        SwitchManager.get().reset();
        UnityPlayer.sent.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try (Reader reader = new InputStreamReader(activity.getAssets().open("ChatSDK/chat_config.json"), "UTF-8")) {
            // The chat config is read from the app's assets and set before ChatSDKManager.init.
            ChatApiManager.getInstance().getConfigManager().setConfig(new Gson().fromJson(reader, ChatConfig.class));
        }
        ChatSDKManager.init(activity, "1001");
        return server;
    }

    public static void login() throws InterruptedException {
        ChatSDKManager.initSDK(user("100", "指挥官"));
        // Exact match on the init-finished message with an empty payload. UnityPlayer.sent is
        // cleared only in startChat, so a second login() in the same test returns as soon as its
        // initSDK call is made.
        await("chat init", () -> UnityPlayer.sent.contains("ChatSDK.notifyChatInitFinish: "));
    }

    /**
     * Logs user 100 in and waits until the server has answered the history request (so that later messages
     * come only as live pushes).
     */
    public static void login(ChatStubServer server) throws InterruptedException {
        login();
        // Waits for a GET or POST under /history/, so messages the peer sends afterwards reach
        // user 100 as live pushes and not inside the history answer.
        await("history asked", () -> server.log().stream().anyMatch(line -> line.matches("(GET|POST) /history/.*")));
    }

    public static int count(String uri) {
        // try-with-resources accepts a null cursor and then simply skips close.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(CONTENT + uri), null, null, null, null)) {
            // -1 marks a null cursor, which the tests expect for an unknown table path; an
            // existing table with no rows gives 0.
            return cursor == null ? -1 : cursor.getCount();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = startChat(new ChatStubServer());
        // Player 200 is online before user 100 logs in.
        peer = server.connect("200", peerUser("200", "盟友"));
    }

    @After
    public void tearDown() throws Exception {
        // destroySDK(true) also clears the stored history time and messages, as
        // updateUserAndDestroyFollowCacheAndDatabase asserts.
        ChatSDKManager.destroySDK(true);
        peer.close();
        server.shutdown();
    }

    @Test
    public void sendMessageStoresSendsAndEchoesToOtherMembers() throws Exception {
        login(server);

        // A null channel id is passed for the country channel, yet the stored row is later read
        // back under channel id "1".
        ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, "集合", (MessageInfoExtra) null);

        // The peer must receive a push.chat frame with this content, so the server relayed the
        // message.
        await("echo to player 200", () -> peer.received.stream().anyMatch(f -> "push.chat".equals(f.get("cmd").getAsString())
                && "集合".equals(f.getAsJsonObject("data").get("content").getAsString())));
        // The only message on the server; its serverUUID ties together the stored row and the
        // send-success notification.
        String uuid = server.messages().get(0).get("serverUUID").getAsString();
        // The stored row is updated to carry the server uuid asynchronously, so it is polled for
        // before status and sender are checked; status 3 is the value the test expects for a sent
        // message.
        await("sent state stored", () -> ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value(), "1").contains(uuid));
        JSONObject last = new JSONObject(ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value(), "1"));
        assertEquals(3, last.getInt("status"));
        assertEquals("100", last.getString("senderId"));
        assertTrue(UnityPlayer.sent.stream().anyMatch(m -> m.startsWith("ChatSDK.notifyMessageSendSuccess:") && m.contains(uuid)));
        assertTrue(UnityPlayer.sent.stream().anyMatch(m -> m.startsWith("ChatSDK.notifyLastMessage:") && m.contains("集合")));
    }

    @Test
    public void chatOpenedWhileTheLinkOpensStillLogsIn() throws Exception {
        ChatSDKManager.initSDK(user("100", "指挥官"));
        // the chat window checks the link as it opens
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();
        // Two link checks right after initSDK, while the connection is still opening; the test
        // passes only if init still finishes.
        ChatCommonManager.getInstance().getTransport().checkConnectStatus();

        await("chat init", () -> UnityPlayer.sent.contains("ChatSDK.notifyChatInitFinish: "));
    }

    @Test
    public void queriesAnswerFromStoredMessages() throws Exception {
        login(server);
        for (String content : Arrays.asList("一", "二", "三")) {
            peer.send("chat.send", text(1, "1", content));
        }
        // The three messages are sent after the history request, so they arrive as pushes; waiting
        // for the last one means all three are stored.
        await("three received", () -> ChatSDKManager.queryHistoryMessage(1, "1", 0, 10, true).contains("三"));

        // With true the query returns newest first from time 0, so a limit of 2 gives "三" and the
        // message before it.
        JSONArray page = new JSONArray(ChatSDKManager.queryHistoryMessage(1, "1", 0, 2, true));
        assertEquals(2, page.length());
        assertEquals("三", page.getJSONObject(0).getString("content"));
        assertEquals(1, page.getJSONObject(0).getInt("channelType"));
        assertEquals("1", page.getJSONObject(0).getString("channelId"));
        // With false, the query asks for messages after page[1]'s createTime; only "三" is newer,
        // so exactly one comes back.
        JSONArray newer = new JSONArray(ChatSDKManager.queryHistoryMessage(1, "1", page.getJSONObject(1).getLong("createTime"), 10, false));
        assertEquals(1, newer.length());
        assertEquals("三", newer.getJSONObject(0).getString("content"));
        assertTrue(ChatSDKManager.queryChannelTypeList().contains("\"channelType\":1"));
        // A channel with nothing stored gives an empty string, not null or "[]".
        assertEquals("", ChatSDKManager.queryLastMessage(ChannelType.ALLIANCE.value(), "a1"));
    }

    @Test
    public void updateUserAndDestroyFollowCacheAndDatabase() throws Exception {
        // Sent before login, so user 100 gets it from the history request rather than as a push.
        peer.send("chat.send", text(1, "1", "旧消息"));
        await("message on server", () -> server.messages().size() == 1);
        login(server);
        await("history stored", () -> ChatSDKManager.queryLastMessage(1, "1").contains("旧消息"));

        ChatSDKManager.updateUser(user("100", "新名字"));
        // updateUser must reach the server as a POST /common/user and rewrite the stored user row.
        await("server told", () -> server.log().stream().anyMatch(line -> line.startsWith("POST /common/user?")));
        await("user row", () -> "新名字".equals(query("UserContentProvider/User", "userName", "userId = ?", "100")));
        // A positive history time here makes the later 0 prove that destroySDK(true) reset it.
        await("history time kept", () -> ChatApiManager.getInstance().getPersistence().getLastHistoryTime() > 0);

        ChatSDKManager.destroySDK(true);

        // Checked with no await: the reset and the clearing happen within destroySDK itself.
        assertEquals(0, ChatApiManager.getInstance().getPersistence().getLastHistoryTime());
        assertEquals("", ChatSDKManager.queryLastMessage(1, "1"));
    }

    @Test
    public void allianceUpdateAfterALoginWithMyOwnMessageInHistoryTagsMe() throws Exception {
        login(server);
        ChatSDKManager.sendMessage(1, null, "我的消息", (MessageInfoExtra) null);
        await("message on server", () -> server.messages().size() == 1);
        // The init message is still in UnityPlayer.sent from the first login, so this call returns
        // at once; the next await is what waits for the second login's history.
        login();
        // User 100's row is written from the senders of the history, which now includes its own
        // message.
        await("my row from the history's senders", () -> "指挥官".equals(query("UserContentProvider/User", "userName", "userId = ?", "100")));

        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"a9\",\"allianceTag\":\"ABC\"}");

        // Checked with no await, so updateAllianceInfo updates the cached user before it returns.
        assertEquals("ABC", UserManager.getInstance().getUser("100").getExtra().getAllianceTag());
    }

    @Test
    public void providersServeTheStoredRows() throws Exception {
        peer.send("chat.send", text(1, "1", "行"));
        await("message on server", () -> server.messages().size() == 1);
        login(server);
        // The stored row for the peer's message, read through the new message table provider.
        await("message row", () -> count("ChatContentNewProvider/NewChatTableV3/1/1/1_1") == 1);

        assertEquals(1, count("ChannelContentProvider/Channel"));
        await("sender stored", () -> "盟友".equals(query("UserContentProvider/User", "userName", "userId = ?", "200")));
        // An unknown table name in the path gives a null cursor, hence -1.
        assertEquals(-1, count("ChatContentNewProvider/NoSuchTable/1/1/1_1"));

        // A message with showType 9 and a redEnvelopeId in appExtra is also stored as a row in the
        // red packet provider.
        JsonObject redPacket = text(1, "1", "红包");
        redPacket.addProperty("showType", 9);
        redPacket.add("appExtra", JsonParser.parseString("{\"redEnvelopeId\":\"r1\"}"));
        peer.send("chat.send", redPacket);
        await("red packet row", () -> "r1".equals(query("RedPackageContentProvider/RedPackage", "redEnvelopeId", null)));
    }

    @Test
    public void groupOperationsUpdateTheGroupChannel() throws Exception {
        login(server);
        ChatApiManager.getInstance().getGroupManager().getApi().createGroup("小队", Arrays.asList("200"));
        await("group channel stored", () -> count("ChannelContentProvider/Channel") == 1);
        // The test takes "g1" as the id the server gives its first group.
        String groupId = "g1";
        assertEquals("小队", server.group(groupId).get("name").getAsString());

        ChatApiManager.getInstance().getGroupManager().getApi().modifyName(groupId, "大队");
        // The new name reaches the stored channel's CustomName column.
        await("renamed", () -> "大队".equals(query("ChannelContentProvider/Channel", "CustomName", null)));
        ChatApiManager.getInstance().getGroupManager().getApi().quit(groupId);
        await("channel deleted", () -> count("ChannelContentProvider/Channel") == 0);
        // After quit, the server's member list of the group no longer holds user 100.
        assertFalse(server.group(groupId).get("members").toString().contains("\"100\""));
    }

    public static String query(String uri, String column, String where, String... args) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(CONTENT + uri),
                new String[]{column}, where, args, null)) {
            // Returns the requested column of the first row, or null when there is no cursor or no
            // row; args may be empty when where is null.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
