package com.dalrolio.ecg.chatui;

import static com.dalrolio.ecg.chatui.ChatTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.FriendFragment;
import com.dalrolio.ecg.chatui.fragment.FriendShieldFragment;
import com.dalrolio.ecg.chatui.fragment.GroupListFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C10: the contacts, group and shield pages reached from the chat window.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FriendPagesTest {
    private Activity activity;
    private FriendFragment friendPage;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        activity.findViewById(R.id.ecg_chatui_actionbar_add).performClick();
        idle();
        friendPage = (FriendFragment) ChatFragmentManager.get().getNowFragment();
        assertTrue(ChatTestHost.waitFor(() -> friendList().getChildCount() >= 3));
    }

    private RecyclerView friendList() {
        return friendPage.getView().findViewById(R.id.ecg_chatui_friend_list);
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    @Test
    public void groupAndShieldRowsOpenTheirPagesAndBackReturns() {
        friendList().getChildAt(0).performClick();
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof GroupListFragment);
        View page = ChatFragmentManager.get().getNowFragment().getView();
        assertEquals("群聊", ((TextView) page.findViewById(R.id.ecg_chatui_actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ecg_chatui_list_empty).getVisibility());

        page.findViewById(R.id.ecg_chatui_actionbar_back).performClick();
        idle();
        friendList().getChildAt(1).performClick();
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof FriendShieldFragment);
    }

    @Test
    public void searchKeepsOnlyMatchingRows() {
        com.dalrolio.ecg.chatui.widget.SearchView search = friendPage.getView().findViewById(R.id.ecg_chatui_friend_choice_search);
        final RecyclerView list = friendList();
        search.setQuery("国", false);
        assertTrue(ChatTestHost.waitFor(() -> list.getAdapter().getItemCount() == 1));
        search.setQuery("", false);
        assertTrue(ChatTestHost.waitFor(() -> list.getAdapter().getItemCount() == 3));
    }
}
