package com.dalrolio.ecg.chatui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.chat.common.core.ChatCommonManager;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.stub.ChatStubServer;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.config.model.ChatConfig;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

/**
 * The game's side of the chat tests: the chat server stand-in with player 200 online, the game
 * activity, and user 100 logged in to chat with the country, alliance and custom tabs configured.
 */
final class ChatTestHost {
    static final String ME = "100";
    static ChatStubServer server;
    static ChatStubServer.Peer peer;

    static Activity openGame() {
        ChatFragmentManager.get().setChatFrameLayout(null);
        ChatFragmentManager.get().setNowFragment(null);
        ChatFragmentManager.get().setChatMainFragment(null);
        ChatFragmentManager.sIsFullScreen = true;
        ChatFragmentManager.sRadio = 0.5f;
        try {
            server = new ChatStubServer();
            ChatSDKManagerTest.startChat(server);
            peer = server.connect("200", ChatSDKManagerTest.peerUser("200", "盟友"));
            ChatApiManager.getInstance().getConfigManager().setConfig(new Gson().fromJson(
                    "{\"tabTypeArray\":[2,1,0],\"maxSelectChannelCount\":5,\"maxSelectMessageCount\":10}", ChatConfig.class));
            ChatSDKManagerTest.login();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        UnityPlayer.sent.clear();
        return ChatCommonManager.getInstance().getActivity();
    }

    static void closeGame() {
        ChatSDKManager.destroySDK(true);
        peer.close();
        try {
            server.shutdown();
            // let the closed sockets report back before the next test logs in again
            Thread.sleep(300);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The row view the list shows for an item: created and bound by the list's own adapter */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** Player 200 says something in a channel; returns once it is in the channel's messages */
    static void peerSays(ChannelType type, String content) {
        peer.send("chat.send", ChatSDKManagerTest.text(type.value(), ChannelHelper.getChannelId(type), content));
        assertTrue(waitFor(() -> ChatSDKManager.queryLastMessage(type.value()).contains(content)));
    }

    static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper until the condition holds (work done on other threads), at most 3 s */
    static boolean waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 3000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
            idle();
        }
        return condition.getAsBoolean();
    }

    /** A stored message of the given kind, added to its channel */
    static MessageInfo addMessage(ChannelType type, String channelId, String sender, int showType, String content, long serverTime) {
        MessageInfo info = new MessageInfo();
        info.setChannelType(type);
        info.setChannelId(channelId);
        info.setSenderUserId(sender);
        info.setShowType(showType);
        info.content = content;
        info.setServerTime(serverTime);
        (ChannelManager.isSpecialChannel(type) ? ChannelManager.getInstance().getSpecialChannelInfoWrapper(type)
                : ChannelManager.getInstance().getChannelInfoWrapper(channelId, type)).channelInfo.addMessage(info);
        return info;
    }

    static String lastUnityMessage(String method) {
        for (int i = UnityPlayer.sent.size() - 1; i >= 0; i--) {
            if (UnityPlayer.sent.get(i).startsWith("ChatSDK." + method + ":")) {
                return UnityPlayer.sent.get(i);
            }
        }
        return null;
    }
}
