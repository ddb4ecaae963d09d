/*
 * Checks how chat history is loaded at login, using a ChatStubServer. setUp has peer 200 send two
 * country messages and one private message to user 100, and waits until the server holds all
 * three, so `serverTime(0..2)` follow send order and index 2 is the newest. Each test logs in,
 * then polls with `await`, because storage and history work finish on other threads. It then
 * checks stored last messages, the time keys in `Persistence`, the server's request log, or the
 * static `ChatHistoryApiImpl.getFilteredMessages`. Tests that log in twice call
 * `destroySDK(false)` between logins, and the second login is expected to resume from the time
 * keys the first one kept.
 */
package com.dalrolio.ecg.chat.service.api.impl;

import static com.cyvalia.manager.ChatSDKManagerTest.await;
import static com.cyvalia.manager.ChatSDKManagerTest.login;
import static com.cyvalia.manager.ChatSDKManagerTest.peerUser;
import static com.cyvalia.manager.ChatSDKManagerTest.startChat;
import static com.cyvalia.manager.ChatSDKManagerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.persistence.Persistence;
import com.dalrolio.stub.ChatStubServer;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loading history at login: channels merged into local storage, the time keys that the next login starts from,
 * the room-by-room mode and the reserve filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHistoryApiImplTest {
    private ChatStubServer server;
    private ChatStubServer.Peer peer;

    @Before
    public void setUp() throws Exception {
        // `startChat` returns the server it starts, so setUp can keep it for `connect`,
        // `messages()` and `log()`.
        server = startChat(new ChatStubServer());
        peer = server.connect("200", peerUser("200", "盟友"));
        // The first argument of `text` is the channel type value and the second the channel id:
        // type 1 with id "1" is the country channel that the tests query as `COUNTRY`.
        peer.send("chat.send", text(1, "1", "国家一"));
        // Sent to channel id "100", the logged-in user, but the tests expect it to be stored under
        // the sender's id "200".
        peer.send("chat.send", text(3, "100", "私聊"));
        peer.send("chat.send", text(1, "1", "国家二"));
        // Without this wait, `serverTime(2)` could index past the end of the list or read a
        // message that is not yet the newest.
        await("messages on server", () -> server.messages().size() == 3);
    }

    @After
    public void tearDown() throws Exception {
        ChatSDKManager.destroySDK(true);
        peer.close();
        server.shutdown();
    }

    /**
     * Reads the `serverTime` field of the index-th message in the order the server received it.
     */
    private long serverTime(int index) {
        return server.messages().get(index).get("serverTime").getAsLong();
    }

    @Test
    public void historyIsMergedPerChannelAndKeepsTheLatestTime() throws Exception {
        login(server);

        await("country stored", () -> ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value()).contains("国家二"));
        await("private chat stored under the peer's id", () -> ChatSDKManager.queryLastMessage(ChannelType.SINGLE.value(), "200").contains("私聊"));
        Persistence persistence = ChatApiManager.getInstance().getPersistence();
        // The overall history time must equal the newest of the three messages, index 2, not the
        // first or the last one merged.
        await("time kept", () -> persistence.getLastHistoryTime() == serverTime(2));
        // The per-channel key for country "1" also lands on index 2, because the second country
        // message is the country channel's latest.
        assertEquals(serverTime(2), persistence.getLastHistoryTimeByChannel(ChannelType.COUNTRY.value(), "1"));
        // Only the two country messages are in this channel; the private message went to a
        // different channel.
        assertEquals(2, new JSONArray(ChatSDKManager.queryHistoryMessage(1, "1", 0, 10, true)).length());
    }

    @Test
    public void nextLoginAsksOnlyForNewerMessages() throws Exception {
        login(server);
        await("time kept", () -> ChatApiManager.getInstance().getPersistence().getLastHistoryTime() == serverTime(2));
        // Both conditions have to hold before logout. Otherwise `destroySDK` could cut off the
        // first login's writes and the kept time would be missing.
        await("first login's writes done", () -> ChatApiManager.getInstance().getPersistence().getLastOfflineMsgTime() > 0
                && ChatSDKManager.queryLastMessage(ChannelType.SINGLE.value(), "200").contains("私聊"));
        ChatSDKManager.destroySDK(false);

        login(server);

        // The request log holds lines such as "GET /history/new?...lastTime=<t>". The test passes
        // only if the second login's request carries the time that the first login kept.
        await("second request from the kept time", () -> server.log().stream()
                .anyMatch(line -> line.startsWith("GET /history/new?") && line.contains("lastTime=" + serverTime(2))));
        // Still two rows after the second login, so the newer-only request adds no duplicate
        // country messages.
        assertEquals(2, new JSONArray(ChatSDKManager.queryHistoryMessage(1, "1", 0, 10, true)).length());
    }

    @Test
    public void ownMessageBackFromHistoryKeepsOneRow() throws Exception {
        login(server);
        await("first login's writes done", () -> ChatApiManager.getInstance().getPersistence().getLastOfflineMsgTime() > 0
                && ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value()).contains("国家二"));
        // Sends an own message to the country channel with a null channel id and null extra, just
        // before logging out.
        ChatSDKManager.sendMessage(ChannelType.COUNTRY.value(), null, "我的", (MessageInfoExtra) null);
        // logged out before the reply: the local row has no server uuid yet
        ChatSDKManager.destroySDK(false);
        // The send still reaches the server as its fourth message even though the SDK was
        // destroyed right after it.
        await("message on server", () -> server.messages().size() == 4);
        // The uuid the server assigned; the local row never received it, because the reply came
        // after logout.
        String uuid = server.messages().get(3).get("serverUUID").getAsString();

        login(server);

        // The history copy of the own message must end up carrying the server uuid.
        await("own message from history", () -> ChatSDKManager.queryHistoryMessage(1, "1", 0, 10, true).contains(uuid));
        // Two peer messages plus the own one gives 3. A fourth row would mean the history copy was
        // added beside the unsent local row instead of merged into it.
        assertEquals(3, new JSONArray(ChatSDKManager.queryHistoryMessage(1, "1", 0, 10, true)).length());
    }

    @Test
    public void roomModeLoadsEachRoomInBatches() throws Exception {
        // All three switches are turned on together to select the room-by-room history mode with
        // batched requests.
        SwitchManager.get().setEnable("pollingLoadHistoryMsgOptEnable", true);
        SwitchManager.get().setEnable("androidGetHistoryOptEnable", true);
        SwitchManager.get().setEnable("androidHistoryBatchOptEnable", true);

        login(server);

        await("private chat stored", () -> ChatSDKManager.queryLastMessage(ChannelType.SINGLE.value(), "200").contains("私聊"));
        await("country stored", () -> ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value()).contains("国家二"));
        // The room mode is recognised by its requests: a room list fetch followed by a batch
        // history POST.
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("GET /common/rooms?")));
        assertTrue(server.log().stream().anyMatch(line -> line.startsWith("POST /history/batch?")));
    }

    @Test
    public void aReserveLimitLeftUnsetFiltersNothingByIt() throws Exception {
        // Turns on the reserve filter and sets only `clearReserveCountV1`; the other reserve
        // values stay at their defaults.
        SwitchManager.get().setEnable("clearHistoryDataV1Enable", true);
        ChatApiManager.getInstance().getConfigManager().setConfig(new Gson().fromJson("{\"clearReserveCountV1\":10}", ChatConfig.class));

        login(server);

        await("country stored", () -> ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value()).contains("国家二"));
        // The Unity message "ChatSDK.notifyChatTip: 1" is what the test waits for to know that
        // history handling has run.
        await("history handled", () -> UnityPlayer.sent.contains("ChatSDK.notifyChatTip: 1"));
        assertEquals(2, new JSONArray(ChatSDKManager.queryHistoryMessage(1, "1", 0, 10, true)).length());
        MessageInfo message = new MessageInfo();
        message.setServerTime(serverTime(0));
        // A limit of -1 does not cap the result, and a cutoff of 0 lets through a message with a
        // positive server time, so the one message stays.
        assertEquals(1, ChatHistoryApiImpl.getFilteredMessages(Collections.singletonList(message), 0, -1).size());
    }

    @Test
    public void reserveFilterKeepsTheNewestAfterTheCutoff() {
        // Times are added out of order and a null entry is appended, so the filter's sorting and
        // null handling are both exercised.
        List<MessageInfo> messages = new ArrayList<>();
        for (long time : new long[]{3, 1, 5, 4, 2}) {
            MessageInfo message = new MessageInfo();
            message.setServerTime(time);
            messages.add(message);
        }
        messages.add(null);

        // Cutoff 2 keeps the times later than 2, which are 3, 5 and 4 (the null entry is dropped).
        // Sorted newest first and limited to 2, that gives 5 then 4.
        List<MessageInfo> kept = ChatHistoryApiImpl.getFilteredMessages(messages, 2, 2);

        assertEquals(2, kept.size());
        assertEquals(5, kept.get(0).getServerTime());
        assertEquals(4, kept.get(1).getServerTime());
        // With cutoff 5, no message is later than 5, so the result is empty even though the limit
        // of 10 is higher than the list size.
        assertTrue(ChatHistoryApiImpl.getFilteredMessages(messages, 5, 10).isEmpty());
    }
}
