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
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.MessageLuckyCardItem;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C8: lucky-card rows, the status the game sends, and the jump to a card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuckyCardTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
    }

    private static MessageInfo card(String eventId, int status) {
        MessageInfo info = ChatTestHost.addMessage(ChannelType.COUNTRY, ChannelHelper.getChannelId(ChannelType.COUNTRY),
                "200", MessageShowType.LUCKYCARD, "幸运卡", 3000);
        MessageInfoExtra extra = new MessageInfoExtra();
        extra.setGameEventId(eventId);
        extra.setStatus(status);
        info.setAppExtra(extra);
        return info;
    }

    private View firstRow() {
        RecyclerView list = ChatFragmentManager.get().getChatMainFragment().getTabFragment(ChatTab.COUNTRY)
                .getView().findViewById(R.id.ecg_chatui_chat_message_list);
        return ChatTestHost.row(list, 0);
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    @Test
    public void statusFromTheGameMarksTheCardRowReceived() {
        SwitchManager.get().setEnable("androidLuckyCardUpdateOptEnable", true);
        SwitchManager.get().setEnable("androidLuckyCardStatusOptEnable", true);
        card("card-1", 0);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        assertTrue(firstRow() instanceof MessageLuckyCardItem);

        ChatSDKManager.updateLuckyCardStatus("{\"card-1\":1}");
        assertTrue(ChatTestHost.waitFor(() -> LuckyCardManager.getInstance().getMemoryStatus("card-1", 0) == 1));
        assertEquals("已领取", ((TextView) firstRow().findViewById(R.id.ecg_chatui_chat_message_lucky_remain_time)).getText().toString());
    }

    @Test
    public void jumpToAnUnknownCardOpensTheCountryChannel() {
        ChatSDKManager.jumpRedEnvelope("no-such-card", true, 0f);
        idle();
        assertEquals(ChatTab.COUNTRY, ChatFragmentManager.get().getChatMainFragment().getCurrentTab());
    }
}
