/*
 * Checks the contacts, group and shield pages opened from the chat window, along with sharing,
 * alliance-member listing, server search and search filtering. setUp opens the game, opens the
 * chat on the country channel, taps the add button and waits for the contacts page to show at
 * least three rows. `friendPage` holds that page. Tests that reopen or replace the page reassign
 * it, and `friendList` always reads from the current value. The peer from `ChatTestHost` creates
 * groups and sends messages, and each step runs the main looper before checking fragments, titles
 * or stored messages.
 */
package com.dalrolio.ecg.chatui;

import static com.dalrolio.ecg.chatui.ChatTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.FriendShieldFragment;
import com.dalrolio.ecg.chatui.fragment.GroupListFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.stub.ChatStubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

/**
 * C10: the contacts, group and shield pages reached from the chat window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendPagesTest {
    private Activity activity;
    /**
     * Reassigned whenever a test opens a new contacts page, so that `friendList` points at the
     * page now on screen.
     */
    private FriendFragment friendPage;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        activity.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        idle();
        friendPage = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        // The contacts rows are filled asynchronously, so every test starts only after the first
        // three exist.
        assertTrue(ChatTestHost.waitFor(() -> friendList().getChildCount() >= 3));
    }

    private RecyclerView friendList() {
        return friendPage.getView().findViewById(R.id.ecg_chatui_friend_list);
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.ecg_chatui_actionbar_title)).getText().toString();
    }

    /**
     * Binds row 0 of the page's `ecg_chatui_list` through its adapter and reads the name shown in
     * it.
     */
    private static String firstRow(View page) {
        return ((TextView) ChatTestHost.row(page.findViewById(R.id.ecg_chatui_list), 0)
                .findViewById(R.id.ecg_chatui_friend_item_name)).getText().toString();
    }

    /** Player 200 makes the group g1 with the game's user */
    private static void makeGroup() {
        JsonObject group = new JsonObject();
        group.addProperty("name", "战友群");
        group.add("members", new Gson().toJsonTree(new String[]{ChatTestHost.ME}));
        // The peer creates the group on the server, and the test waits until the client has stored
        // the group channel "g1" locally.
        ChatTestHost.peer.send("group_v2.create", group);
        assertTrue(ChatTestHost.waitFor(() -> DBManager.getInstance().getChannel("g1", ChannelType.GROUP) != null));
    }

    /** Taps the first row of the top page's list */
    private static void tapFirstRow() {
        RecyclerView list = ChatFragmentManager.get().getNowFragment().getView().findViewById(R.id.ecg_chatui_list);
        // The next page's list fills asynchronously, so the tap waits until a row exists.
        assertTrue(ChatTestHost.waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        idle();
    }

    @Test
    public void groupAndShieldRowsOpenTheirPagesWithTheirRowsAndBackReturns() {
        ChatTestHost.peerSays(ChannelType.COUNTRY, "hi");
        makeGroup();
        // Shields player 200 so that the shield page has a row to show.
        UserManager.getInstance().getUserRelation().setShielded("200", true);

        // Row 0 of the contacts page opens the group list.
        friendList().getChildAt(0).performClick();
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof GroupListFragment);
        View page = ChatFragmentManager.get().getNowFragment().getView();
        assertEquals("群聊", title(page));
        assertEquals("战友群", firstRow(page));

        page.findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        idle();
        // Row 1 of the contacts page opens the shield list.
        friendList().getChildAt(1).performClick();
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof FriendShieldFragment);
        assertEquals("盟友", firstRow(ChatFragmentManager.get().getNowFragment().getView()));

        page.findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        idle();
        friendList().getChildAt(0).performClick();
        idle();
        // Tapping the group in the group list opens its conversation, which is titled with the
        // group name.
        tapFirstRow();
        assertEquals("战友群", title(ChatFragmentManager.get().getNowFragment().getView()));
    }

    @Test
    public void aShareThroughTheGroupPageIsSentToTheGroupAndClosesTheChat() {
        makeGroup();
        // `shareMessage` opens a new contacts page in share mode, so `friendPage` is reassigned to
        // the page now on top.
        ChatSDKManager.shareMessage(activity, "3", 1, "来看我的主城", 0, "game", true, false);
        idle();
        friendPage = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        assertTrue(ChatTestHost.waitFor(() -> friendList().getChildCount() > 0));
        friendList().getChildAt(0).performClick();
        idle();
        tapFirstRow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The confirm dialog names the chosen group as the target.
        assertEquals("发送给: 战友群", ((TextView) dialog.findViewById(R.id.ecg_chatui_dialog_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.ecg_chatui_dialog_input)).setText("快来");
        dialog.findViewById(R.id.ecg_chatui_dialog_positive).performClick();
        idle();
        // The typed text arrives as the group's last message.
        assertTrue(ChatTestHost.waitFor(() -> ChatSDKManager.queryLastMessage(ChannelType.GROUP.value(), "g1").contains("快来")));
        String stored = ChatSDKManager.queryHistoryMessage(ChannelType.GROUP.value(), "g1", 0, 10, false);
        // The shared content is stored separately with `showType` 3.
        assertTrue(stored.contains("\"content\":\"来看我的主城\",\"showType\":3"));
        // After the share the chat is closed.
        assertFalse(ChatSDKManager.isInChat(activity));
    }

    @Test
    public void anAllianceMemberWhoSentMeAMessageIsListedOnceUnderItsRank() throws Exception {
        JsonObject user = ChatSDKManagerTest.peerUser("300", "战友");
        // Player 300 is in alliance "a9" with rank 4; these fields decide the section and header
        // the player is listed under.
        user.addProperty("allianceId", "a9");
        user.addProperty("allianceRank", 4);
        ChatStubServer.Peer member = ChatTestHost.server.connect("300", user);
        member.send("chat.send", ChatSDKManagerTest.text(ChannelType.SINGLE.value(), ChatTestHost.ME, "hi"));
        assertTrue(ChatTestHost.waitFor(() -> ChatSDKManager.queryLastMessage(ChannelType.SINGLE.value(), "300").contains("hi")));
        // The game's own alliance is set to "a9", the same as player 300's, so player 300 counts
        // as an alliance member.
        ChatSDKManager.updateAllianceInfo("{\"allianceId\":\"a9\"}");
        // The page is closed and reopened so that the list is rebuilt with the new alliance info.
        friendPage.getView().findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        idle();
        activity.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        idle();
        friendPage = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        assertTrue(ChatTestHost.waitFor(() -> friendList().getAdapter().getItemCount() > 3));
        List<FriendSectionItem> rows = ((FriendSectionAdapter) friendList().getAdapter()).getData();
        // The list ends with a member row, then the alliance header, the rank header and the one
        // member row. This shows player 300 appears once, under its rank.
        assertFalse(rows.get(rows.size() - 4).isHeader);
        assertEquals("联盟成员", rows.get(rows.size() - 3).header);
        assertEquals("等级4", rows.get(rows.size() - 2).header);
        assertEquals("战友", rows.get(rows.size() - 1).t.getFriend().getName());

        // The gift picker is expected to start with the alliance member section.
        ChatSDKManager.selectGiftRecipients("{}");
        idle();
        LinearLayout choices = activity.findViewById(R.id.ecg_chatui_friend_choice_list);
        assertTrue(ChatTestHost.waitFor(() -> choices.getChildCount() > 0));
        assertTrue(((TextView) choices.getChildAt(0).findViewById(R.id.ecg_chatui_friend_section_header)).getText().toString().startsWith("联盟成员"));
        // tearDown closes only peer 200, so this extra connection is closed here.
        member.close();
    }

    @Test
    public void aPlayerFoundOnTheServerAndPickedForAShareIsTheTarget() {
        SwitchManager.get().setEnable("searchUserFromServerEnable", true);
        // Opens a share-mode contacts page directly, without going through `shareMessage`.
        friendPage = FriendFragment.newInstance(1, "来看我的主城", 1, null, 0, "game", false, false, 1);
        ChatFragmentManager.get().switchFragment(activity.getFragmentManager(), null, friendPage);
        idle();
        com.dalrolio.ecg.chatui.widget.SearchView search = friendPage.getView().findViewById(R.id.ecg_chatui_friend_choice_search);
        // Submitting the query (true) starts the server search. Its results appear in the separate
        // `friend_list_net` list.
        search.setQuery("盟友", true);
        RecyclerView found = friendPage.getView().findViewById(R.id.ecg_chatui_friend_list_net);
        assertTrue(ChatTestHost.waitFor(() -> found.getChildCount() > 0));
        found.getChildAt(0).performClick();
        idle();
        // The share goes to the player found on the server once the dialog is confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.ecg_chatui_dialog_positive).performClick();
        idle();
        assertTrue(ChatTestHost.waitFor(() -> ChatSDKManager.queryLastMessage(ChannelType.SINGLE.value(), "200").contains("来看我的主城")));
    }

    @Test
    public void messagesToForwardWithAnEndTimeCanBeWrittenOut() {
        MessageInfo message = new Gson().fromJson("{\"content\":\"红包\",\"appExtra\":{\"endTimeInfo\":{\"endTime\":1615577552}}}", MessageInfo.class);
        // Passes if writing the page's arguments into a Parcel does not throw for a forwarded
        // message whose `appExtra` holds an end time.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(FriendFragment.newInstance(2, Collections.singletonList(message)).getArguments());
        parcel.recycle();
    }

    @Test
    public void searchKeepsOnlyMatchingRows() {
        com.dalrolio.ecg.chatui.widget.SearchView search = friendPage.getView().findViewById(R.id.ecg_chatui_friend_choice_search);
        final RecyclerView list = friendList();
        // "国" matches only the country row. Clearing the query brings back all three rows.
        search.setQuery("国", false);
        assertTrue(ChatTestHost.waitFor(() -> list.getAdapter().getItemCount() == 1));
        search.setQuery("", false);
        assertTrue(ChatTestHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
    }
}
