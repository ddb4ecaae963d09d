/*
 * Checks game calls whose effect shows up in the chat window: the red-package entry and its
 * status, showing and hiding the chat, the group-chat permission, and gift recipient selection.
 * Each test opens the game through `ChatTestHost` and closes it in tearDown. The tests check view
 * visibility, `RedPackageManager` state, the game config, or the last message sent to Unity.
 */
package com.dalrolio.ecg.chatui;

import static com.dalrolio.ecg.chatui.ChatTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.fragment.NewFriendChoiceFragment;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.redpackage.RedPackageManager;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C7/C9: game calls whose effect is on the chat window: red-package entry and status, showing and
 * hiding the window, gift recipients.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatApiUiTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    @Test
    public void switchRedPackagePositionShowsTheChatAndMovesTheEntry() {
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        // The chat is hidden first, so the next call has to bring it back.
        ChatSDKManager.hideChat(true);
        // Switching the red-package position to true both shows the chat frame again and moves the
        // entry into the more panel.
        ChatSDKManager.switchRedPackagePosition(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chat_framelayout).getVisibility());
        assertTrue(RedPackageManager.getInstance().isInMorePanel());
        // The window status reported to Unity ends in ": 1" after the switch.
        assertTrue(ChatTestHost.lastUnityMessage("notifyChatUIStatus").endsWith(": 1"));
    }

    @Test
    public void redEnvelopeStatusKeepsOnlyJson() {
        ChatSDKManager.updateRedEnvelopeStatus("{\"r1\":1}");
        assertEquals("{\"r1\":1}", RedPackageManager.getInstance().getRedPackageStatusJson());
        // A string that is not JSON clears the stored status to null instead of keeping the
        // previous value.
        ChatSDKManager.updateRedEnvelopeStatus("not json");
        assertNull(RedPackageManager.getInstance().getRedPackageStatusJson());
    }

    @Test
    public void groupAllowStatusWithoutItsFlagKeepsTheLastOne() {
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{\"allowcreate\":true}");
        // An update without the `allowcreate` field must leave the earlier true value in place.
        ChatSDKManager.gameCallChat("UpdateChatGroupAllowStatus", "{}");
        assertTrue(ChatSDKManager.getInstance().getGameContext().getConfig().isCanGroupChat());
    }

    @Test
    public void selectGiftRecipientsOpensTheChoicePageAndSendsTheChoice() {
        // The JSON passed in, here with `giftId`, is expected back in the callback once the choice
        // is made.
        ChatSDKManager.selectGiftRecipients("{\"giftId\":5}");
        idle();
        assertTrue(ChatFragmentManager.get().getNowFragment() instanceof NewFriendChoiceFragment);
        // The share button in the action bar confirms the selection on the choice page.
        activity.findViewById(R.id.ecg_chatui_actionbar_share).performClick();
        idle();
        String sent = ChatTestHost.lastUnityMessage("specialMessageClick");
        assertTrue(sent.contains("onSelectGiftRecipients"));
        assertTrue(sent.contains("giftId"));
        // After the choice is sent, the choice page is gone from the back stack.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }
}
