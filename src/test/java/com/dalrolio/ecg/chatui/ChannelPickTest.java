/*
 * Tests the contacts page (`FriendFragment`) when the game uses it to pick a channel or share a
 * card. Each test opens the game through `ChatTestHost`, which logs user 100 in and configures the
 * chat, and tearDown closes it again. A test calls a `ChatSDKManager` entry point and runs the
 * main looper with `idle` or `waitFor`, because the rows are filled in asynchronously. It then
 * taps a row and checks the last message sent to Unity, the fragment back stack, or the stored
 * message. In the list, the group-chat and shield-list rows come before the country channel row.
 */
package com.dalrolio.ecg.chatui;

import static com.dalrolio.ecg.chatui.ChatTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * C6: the game asks for a channel to send a lucky card to; the contacts page lists the channel
 * rows and a tap hands the channel, mark and game type back to the game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelPickTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
    }

    /**
     * Looks the list up in the whole activity, so it finds whichever contacts page is currently
     * showing.
     */
    private RecyclerView friendList() {
        return activity.findViewById(R.id.ecg_chatui_friend_list);
    }

    /**
     * Reads the name of the laid-out child at that index. This matches the adapter position only
     * while every row is on screen, which holds for these short lists.
     */
    private static String rowTitle(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.ecg_chatui_friend_item_name)).getText().toString();
    }

    /**
     * Looks for a row by its name instead of its position, and returns null until the row has been
     * laid out, so it can be polled inside `waitFor`.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.ecg_chatui_friend_item_name);
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    @Test
    public void pickingTheCountryRowForALuckyCardNotifiesTheGame() {
        // "mark-7" and game type 3 are expected to come back unchanged in the callback to the
        // game.
        ChatSDKManager.showChatChannelListForSelectV1("mark-7", 3);
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof FriendFragment);
        final RecyclerView list = friendList();
        // The rows are filled after the page opens, so the test waits until at least three exist
        // before checking their order.
        assertTrue(ChatTestHost.waitFor(() -> list.getChildCount() >= 3));
        assertEquals("群聊", rowTitle(list, 0));
        assertEquals("屏蔽列表", rowTitle(list, 1));
        assertEquals("国家", rowTitle(list, 2));

        // Child 2 is the country row that was asserted just above.
        list.getChildAt(2).performClick();
        idle();
        // Takes the newest Unity message whose text starts with "ChatSDK.specialMessageClick:".
        String sent = ChatTestHost.lastUnityMessage("specialMessageClick");
        assertTrue(sent.contains("onShowChatChannelListForSelectV1"));
        assertTrue(sent.contains("\"mark\":\"mark-7\""));
        assertTrue(sent.contains("\"gameType\":3"));
        // An empty back stack shows that the picker closed itself after the pick.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void pickingTheCountryRowFromThePlainListNotifiesTheGame() {
        // The plain variant reports through `onPlayerSelectChatChannel`, with the channel type as
        // the string "1" rather than a mark and game type.
        ChatSDKManager.showChatChannelListForSelect();
        idle();
        final RecyclerView list = friendList();
        assertTrue(ChatTestHost.waitFor(() -> row(list, "国家") != null));

        row(list, "国家").performClick();
        idle();
        String sent = ChatTestHost.lastUnityMessage("onPlayerSelectChatChannel");
        assertTrue(sent.contains("\"channelType\":\"1\""));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        // After the pick the chat counts as closed, not merely hidden behind the game.
        assertFalse(ChatSDKManager.isInChat(activity));
    }

    @Test
    public void onTheNormalPageTheCountryRowSwitchesTheTab() {
        // The contacts page is reached from the normal chat window's add button, not through a
        // select call.
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "");
        idle();
        activity.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof FriendFragment);
        assertTrue(ChatTestHost.waitFor(() -> friendList().getChildCount() >= 3));
        friendList().getChildAt(2).performClick();
        idle();
        // One back stack entry remains: the chat main page stays open, and the tap only switches
        // its tab to country.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(com.dalrolio.ecg.chatui.ui.model.ChatTab.COUNTRY, ChatFragmentManager.get().getChatMainFragment().getCurrentTab());
    }

    @Test
    public void witchCardShareIsSentOnConfirm() {
        ChatSDKManager.shareMessage(activity, "11", 1, "女巫卡", 0, "", true, false);
        idle();
        final RecyclerView list = friendList();
        // In share mode fewer rows come before the channel rows, so the country row is at index 1
        // here.
        assertTrue(ChatTestHost.waitFor(() -> list.getChildCount() >= 2));
        assertEquals("国家", rowTitle(list, 1));
        list.getChildAt(1).performClick();
        idle();
        // Tapping the row opens a confirm dialog; the card is sent only after the positive button
        // is pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ecg_chatui_dialog_positive).performClick();
        assertFalse(dialog.isShowing());
        // The shared card text must appear as the country channel's last stored message.
        assertTrue(ChatTestHost.waitFor(() -> ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value()).contains("女巫卡")));
    }
}
