/*
 * Checks the chat window as the game opens it: its tabs, the rows of a channel's messages, status
 * reports to Unity, half-screen height and closing. Each test opens the game through
 * `ChatTestHost`, with tabs and login already configured, and closes it in tearDown. A test fills
 * a channel through the peer, `addMessage` or the database, calls `showChatActivity`, and runs the
 * looper. It then inspects the tab bar, the per-tab message list, or `ChatFragmentManager` state.
 */
package com.dalrolio.ecg.chatui;

import static com.dalrolio.ecg.chatui.ChatTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.chat.common.model.UserInfo;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.fragment.ChatFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.MessageImageItemView;
import com.dalrolio.ecg.chatui.view.MessageTextItemView;
import com.google.gson.Gson;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.ECKDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C3: the chat window as the game opens it, its tabs, and a channel's messages in their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatWindowTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
    }

    /**
     * Each tab has its own fragment, and its message list is found inside that fragment's view.
     */
    private RecyclerView channelList(ChatTab tab) {
        View view = ChatFragmentManager.get().getChatMainFragment().getTabFragment(tab).getView();
        return view.findViewById(R.id.ecg_chatui_chat_message_list);
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    @Test
    public void showChatActivityShowsTabsAndChannelRows() {
        // `peerSays` returns only once the text is stored as the country's last message.
        ChatTestHost.peerSays(ChannelType.COUNTRY, "大家好");
        // The image message from the user is dated a minute in the future. This makes it later
        // than the peer's text, and the checks below expect the text in row 0 and the image in row
        // 1.
        ChatTestHost.addMessage(ChannelType.COUNTRY, ChannelHelper.getChannelId(ChannelType.COUNTRY), ChatTestHost.ME,
                MessageShowType.IMAGE, "", System.currentTimeMillis() + 60000);

        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();

        assertTrue(ChatSDKManager.isInChat(activity));
        LinearLayout tabs = activity.findViewById(R.id.ecg_chatui_chat_main_tabs);
        // Three tabs, one for each entry in the `tabTypeArray` that `ChatTestHost` configures.
        assertEquals(3, tabs.getChildCount());
        assertEquals("国家", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("联盟", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The first tab is selected because the window was opened on the country channel.
        assertTrue(tabs.getChildAt(0).isSelected());
        final RecyclerView list = channelList(ChatTab.COUNTRY);
        assertTrue(ChatTestHost.waitFor(() -> list.getAdapter().getItemCount() == 2));
        // `ChatTestHost.row` creates and binds a view holder through the adapter, so the view
        // class is checked whether or not the row is laid out.
        View text = ChatTestHost.row(list, 0);
        assertTrue(text instanceof MessageTextItemView);
        assertEquals("大家好", ((TextView) text.findViewById(R.id.ecg_chatui_chat_message_content)).getText().toString());
        assertTrue(ChatTestHost.row(list, 1) instanceof MessageImageItemView);
        // Opening the full window reports status 2 to Unity; the half-screen test expects 1 and
        // closing expects 0.
        assertTrue(ChatTestHost.lastUnityMessage("notifyChatUIStatusNew").contains("\"status\":2"));

        tabs.getChildAt(1).performClick();
        idle();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertNotNull(ChatFragmentManager.get().getChatMainFragment().getTabFragment(ChatTab.ALLIANCE));

        // Hiding takes the frame to `GONE`, and the chat then no longer counts as in use.
        ChatSDKManager.hideChat(true);
        assertEquals(View.GONE, activity.findViewById(R.id.chat_framelayout).getVisibility());
        assertFalse(ChatSDKManager.isInChat(activity));
    }

    @Test
    public void showChatActivityAfterLogoutStillOpensTheWindow() {
        // Even after logout, opening the chat must still build the main page and push it on the
        // back stack.
        ChatSDKManager.destroySDK(true);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        assertNotNull(ChatFragmentManager.get().getChatMainFragment());
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void singleChatWithIdOpensTheConversationAndCloseEndsTheWindow() {
        // A single-chat type with a user id skips the tab page and opens that conversation
        // directly.
        ChatSDKManager.showChatActivity(activity, ChannelType.SINGLE.value(), "200");
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof ChatFragment);
        assertTrue(ChatFragmentManager.get().isSingleChat());

        // Closing from the conversation empties the back stack and reports status 0.
        activity.findViewById(R.id.ecg_chatui_actionbar_close).performClick();
        idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertFalse(ChatSDKManager.isInChat(activity));
        assertTrue(ChatTestHost.lastUnityMessage("notifyChatUIStatusNew").contains("\"status\":0"));
    }

    @Test
    public void storedHistoryShowsAsTheChannelOpens() {
        // The message is written straight into the database, not into the channel's in-memory
        // list, so the row can only come from loading stored history when the channel opens.
        MessageInfo stored = new MessageInfo();
        stored.setSenderUserId("200");
        stored.setShowType(MessageShowType.TEXT);
        stored.content = "昨天的话";
        stored.setServerTime(System.currentTimeMillis() - 60000);
        ECKDBManager.getInstance().getMessageDB().insertMessage(
                ChannelManager.getInstance().getSpecialChannelInfoWrapper(ChannelType.COUNTRY).channelInfo, stored);

        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        final RecyclerView list = channelList(ChatTab.COUNTRY);
        assertTrue(ChatTestHost.waitFor(() -> list.getAdapter().getItemCount() == 1));
    }

    @Test
    public void halfScreenChatTakesTheGivenShareOfTheScreen() {
        SwitchManager.get().setEnable("halfScreenOpEnable", true);
        // With `halfScreenOpEnable` on, the 0.4 ratio sets the frame height to (int)(heightPixels
        // × 0.4); for example, 800 pixels gives 320.
        ChatSDKManager.showChatActivity(activity, ChannelType.ALLIANCE.value(), "", false, 0.4f);
        idle();
        View frame = activity.findViewById(R.id.chat_framelayout);
        int screen = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals((int) (screen * 0.4), frame.getLayoutParams().height);
        assertTrue(ChatTestHost.lastUnityMessage("notifyChatUIStatusNew").contains("\"status\":1"));
        // The alliance channel type passed in selects the alliance tab.
        assertEquals(ChatTab.ALLIANCE, ChatFragmentManager.get().getChatMainFragment().getCurrentTab());
    }

    @Test
    public void tvtChannelIdIsFoundWithTheCorpsSwitchOff() {
        SwitchManager.get().setEnable("twdBattlefieldTvtenable", true);
        // The TVT channel id is read from `extra.channelList`, under the key formed from
        // `ChannelType.BATTLEFIELD_TVT`.
        UserInfo user = new Gson().fromJson("{\"userId\":\"100\",\"extra\":{\"channelList\":{\""
                + ChannelType.BATTLEFIELD_TVT + "\":{\"channelId\":\"tvt1\"}}}}", UserInfo.class);
        assertEquals("tvt1", UserManager.getInstance().getTvtChatId(user));
    }

    @Test
    public void backOnTheMainPageClosesTheWindow() {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        // Back on the main page closes the whole window and clears the main fragment reference,
        // instead of only popping a child page.
        activity.findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertEquals(null, ChatFragmentManager.get().getChatMainFragment());
    }
}
