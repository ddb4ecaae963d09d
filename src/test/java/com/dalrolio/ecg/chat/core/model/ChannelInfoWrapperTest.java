/*
 * Tests the country channel's ChannelInfoWrapper against a ChatStubServer and peer 200, reusing
 * ChatSDKManagerTest's setup, login, polling and provider helpers. The listener turns each
 * receive, send and history callback into a string in events, so a test can wait for one event or
 * compare the whole sequence. Each test logs user 100 in, then sends, pushes, recalls, reads,
 * loads history or seeds settings, and checks the callbacks, the stored columns read through the
 * providers, or the server log. tearDown destroys the SDK before closing the peer and the server.
 */
package com.dalrolio.ecg.chat.core.model;

import static com.cyvalia.manager.ChatSDKManagerTest.await;
import static com.cyvalia.manager.ChatSDKManagerTest.count;
import static com.cyvalia.manager.ChatSDKManagerTest.login;
import static com.cyvalia.manager.ChatSDKManagerTest.peerUser;
import static com.cyvalia.manager.ChatSDKManagerTest.query;
import static com.cyvalia.manager.ChatSDKManagerTest.startChat;
import static com.cyvalia.manager.ChatSDKManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatTransportManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.stub.ChatStubServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * How a channel handles sending, received pushes, recalls, reads and local history, and the storage switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelInfoWrapperTest {
    private ChatStubServer server;
    private ChatStubServer.Peer peer;
    /**
     * Events may be added from SDK threads while await reads them on the test thread; a
     * copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ChannelListener listener = new ChannelListener() {
        @Override
        public void receiveMessage(MessageInfo messageInfo) {
            events.add("receive " + messageInfo.getContent());
        }

        @Override
        public void sendMessageSuccess(MessageInfo messageInfo) {
            // Records the numeric send status, so a failed send reads "send 1" and then "send 2".
            events.add("send " + messageInfo.getStatus());
        }

        @Override
        public void loadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMoreMessage) {
            events.add("history " + channelType.value() + "_" + channelId + " " + hasMoreMessage);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = startChat(new ChatStubServer());
        peer = server.connect("200", peerUser("200", "盟友"));
    }

    @After
    public void tearDown() throws Exception {
        ChatSDKManager.destroySDK(true);
        peer.close();
        server.shutdown();
    }

    /**
     * Called after login in each test, and only once per test, since every call adds the listener
     * again.
     */
    private ChannelInfoWrapper country() {
        ChannelInfoWrapper wrapper = ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY);
        wrapper.addListener(listener);
        return wrapper;
    }

    @Test
    public void sendWithoutConnectionIsStoredAsFailed() throws Exception {
        login(server);
        country();
        // Dropping the link after login leaves the send below with no connection.
        ChatTransportManager.getInstance().disconnect();

        ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, "发不出去", (MessageInfoExtra) null);

        await("failed state", () -> events.contains("send 2"));
        // Exactly two send callbacks, status 1 and then 2, with no receive or history events.
        assertEquals("[send 1, send 2]", events.toString());
        // The stored row keeps the failed state 2 in its SendState column.
        assertEquals("2", query("ChatContentNewProvider/NewChatTableV3/1/1/1_1", "SendState", null));
    }

    @Test
    public void receivedMentionCountsUnreadUntilMarkedRead() throws Exception {
        login(server);
        ChannelInfoWrapper wrapper = country();
        JsonObject message = text(1, "1", "@指挥官 集合");
        JsonObject extra = new JsonObject();
        JsonArray atUsers = new JsonArray();
        JsonObject me = new JsonObject();
        me.addProperty("userId", "100");
        atUsers.add(me);
        extra.add("atUsers", atUsers);
        // An appExtra.atUsers entry with userId 100 mentions the logged-in user.
        message.add("appExtra", extra);

        peer.send("chat.send", message);

        await("received", () -> events.contains("receive @指挥官 集合"));
        // The mention counts as one unread message and one earliest @ message, and the stored
        // Mentioned column is "2".
        assertEquals(1, wrapper.channelInfo.getUnreadMessageCount());
        assertEquals(1, wrapper.channelInfo.getEarliestAtMessages().size());
        assertEquals("2", query("ChatContentNewProvider/NewChatTableV3/1/1/1_1", "Mentioned", null));
        // markAsRead clears both counts at once, with no await, and then tells the server with a
        // POST /common/read for channel type 1.
        wrapper.markAsRead(wrapper.channelInfo);
        assertEquals(0, wrapper.channelInfo.getUnreadMessageCount());
        assertTrue(wrapper.channelInfo.getEarliestAtMessages().isEmpty());
        await("server told", () -> server.log().stream().anyMatch(line -> line.startsWith("POST /common/read?") && line.contains("channelType=1")));
    }

    @Test
    public void receivedMessageToAllIsAMentionOfAll() throws Exception {
        login(server);
        ChannelInfoWrapper wrapper = country();
        JsonObject message = text(1, "1", "全体集合");
        message.addProperty("sendToAll", true);

        peer.send("chat.send", message);

        await("received", () -> events.contains("receive 全体集合"));
        assertEquals(1, wrapper.channelInfo.getEarliestAtMessages().size());
        // sendToAll counts as a mention of everyone; the stored Mentioned value is "1", unlike "2"
        // for a named mention.
        assertEquals("1", query("ChatContentNewProvider/NewChatTableV3/1/1/1_1", "Mentioned", null));
    }

    @Test
    public void recallPushMarksTheStoredMessage() throws Exception {
        login(server);
        country();
        peer.send("chat.send", text(1, "1", "说错了"));
        await("received", () -> events.contains("receive 说错了"));
        JsonObject recall = new JsonObject();
        // The recall names the message by the server's uuid of the only message sent.
        recall.addProperty("uuid", server.messages().get(0).get("serverUUID").getAsString());

        peer.send("chat.sdkRecallMessage", recall);

        // The existing row is marked Recalled "1" and not deleted.
        await("recalled row", () -> "1".equals(query("ChatContentNewProvider/NewChatTableV3/1/1/1_1", "Recalled", null)));
    }

    @Test
    public void loadingLocalHistoryTellsTheListenerWhetherMoreRemain() throws Exception {
        login(server);
        ChannelInfoWrapper wrapper = country();
        for (String content : new String[]{"一", "二", "三"}) {
            peer.send("chat.send", text(1, "1", content));
        }
        await("three received", () -> events.contains("receive 三"));

        // Asks for up to 2 messages before a time 1 s ahead; with three stored, the listener is
        // told more remain.
        wrapper.loadHistoryMessage(System.currentTimeMillis() + 1000, 2);

        await("history loaded", () -> events.contains("history 1_1 true"));
    }

    @Test
    public void withoutReplySwitchMessagesGoToPerChannelTables() throws Exception {
        // Turned off before login, so every message this test stores goes through the old
        // per-channel tables.
        SwitchManager.get().setEnable("replyMessageEnable", false);
        login(server);
        country();
        peer.send("chat.send", text(1, "1", "旧表"));

        await("received", () -> events.contains("receive 旧表"));
        // The message is in the per-channel table, while the new table's provider gives a null
        // cursor (-1).
        assertEquals(1, count("ChatContentProvider/1/1/1_1"));
        assertEquals(-1, count("ChatContentNewProvider/NewChatTableV3/1/1/1_1"));
    }

    @Test
    public void userSettingsPinAndSilenceTheirChannels() throws Exception {
        // Settings seeded on the server before login: a pin time of 5000 for the country channel
        // 1_1 and do-not-disturb for the private channel with player 200.
        server.putUserSetting("100", JsonParser.parseString("{\"topChannel\":{\"1_1\":{\"channelType\":1,\"channelId\":\"1\",\"time\":5000}},"
                + "\"noDisturb\":{\"3_100_200\":{\"channelType\":3,\"channelId\":\"200\",\"time\":1}}}").getAsJsonObject());

        login(server);

        // The pin time appears as "5000" in the TopTime column of channel 1.
        await("country pinned", () -> "5000".equals(query("ChannelContentProvider/Channel", "TopTime", "ChannelId = ?", "1")));
        // The private channel is stored under player 200's id with NoDisturb set to "1".
        await("private chat silenced", () -> "1".equals(query("ChannelContentProvider/Channel", "NoDisturb", "ChannelId = ?", "200")));
    }
}
