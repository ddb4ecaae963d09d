/*
 * Robolectric tests of lucky-card and witch-card rows in the country channel, and of jumping from
 * a card id to its channel. `card` stores a lucky-card message whose extra carries a game event id
 * and a status. `firstRow` reads row 0 of the country tab, so it is only called after
 * `showChatActivity` and `idle()`. Status changes arrive through `updateLuckyCardStatus` as JSON
 * mapping event ids to statuses, are held by `LuckyCardManager` and then show in the row. Jumps go
 * through `jumpRedEnvelope`, both for a card stored from a peer's message and for an unknown id.
 */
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
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.view.MessageLuckyCardItem;
import com.dalrolio.ecg.chatui.view.MessageWitchCardItem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvetor.chatui.sdk.R;
import com.lanvetor.db.ECKDBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * C8: lucky-card and witch-card rows, the status the game sends, and the jump to a card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LuckyCardTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
    }

    /**
     * The status set here is the card's stored starting status, which the update test later moves
     * from 0 to 1.
     */
    private static MessageInfo card(String eventId, int status) {
        MessageInfo info = ChatTestHost.addMessage(ChannelType.COUNTRY, ChannelHelper.getChannelId(ChannelType.COUNTRY),
                "200", MessageShowType.LUCKYCARD, "幸运卡", 3000);
        MessageInfoExtra extra = new MessageInfoExtra();
        extra.setGameEventId(eventId);
        extra.setStatus(status);
        info.setAppExtra(extra);
        return info;
    }

    /**
     * Looks the list up again on every call, so a check made after a status update reads the row
     * as it stands then.
     */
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
        card("card-1", 0);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        assertTrue(firstRow() instanceof MessageLuckyCardItem);

        // Each key is an event id and each value its new status, so this moves "card-1" from 0 to
        // 1.
        ChatSDKManager.updateLuckyCardStatus("{\"card-1\":1}");
        // The test polls `getMemoryStatus` until it reports 1 before reading the row.
        assertTrue(ChatTestHost.waitFor(() -> LuckyCardManager.getInstance().getMemoryStatus("card-1", 0) == 1));
        // Status 1 must replace the remaining-time text with "已领取".
        assertEquals("已领取", ((TextView) firstRow().findViewById(R.id.ecg_chatui_chat_message_lucky_remain_time)).getText().toString());
    }

    @Test
    public void witchCardRowShowsItsContent() {
        MessageInfo info = ChatTestHost.addMessage(ChannelType.COUNTRY, ChannelHelper.getChannelId(ChannelType.COUNTRY),
                "200", MessageShowType.WITCHCARD, "换一张卡", 3000);
        // An empty extra here, against no extra at all in the next test; both must still render as
        // a witch-card row.
        info.setAppExtra(new MessageInfoExtra());
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        View row = firstRow();
        assertTrue(row instanceof MessageWitchCardItem);
        assertEquals("换一张卡", ((TextView) row.findViewById(R.id.ecg_chatui_chat_message_content)).getText().toString());
    }

    @Test
    public void witchCardRowWithoutAppExtraIsShown() {
        ChatTestHost.addMessage(ChannelType.COUNTRY, ChannelHelper.getChannelId(ChannelType.COUNTRY),
                "200", MessageShowType.WITCHCARD, "换一张卡", 3000);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        assertTrue(firstRow() instanceof MessageWitchCardItem);
    }

    @Test
    public void jumpToAStoredCardOpensItsChannelAtTheCard() {
        // A text payload becomes a lucky card by its `showType` and an `appExtra` carrying
        // `gameEventId` "card-9". The test waits until the lucky-card table holds that id.
        JsonObject card = ChatSDKManagerTest.text(ChannelType.COUNTRY.value(), ChannelHelper.getChannelId(ChannelType.COUNTRY), "幸运卡");
        card.addProperty("showType", MessageShowType.LUCKYCARD);
        card.add("appExtra", JsonParser.parseString("{\"gameEventId\":\"card-9\"}"));
        ChatTestHost.peer.send("chat.send", card);
        assertTrue(ChatTestHost.waitFor(() -> ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo("card-9") != null));

        // With a stored card, the jump must select the country tab and set the manager's target
        // message id to that card's server UUID from the database.
        ChatSDKManager.jumpRedEnvelope("card-9", true, 0f);
        idle();
        assertEquals(ChatTab.COUNTRY, ChatFragmentManager.get().getChatMainFragment().getCurrentTab());
        assertEquals(ECKDBManager.getInstance().getLuckyCardMessageDB().getLuckCardInfo("card-9").getServerUUid(),
                LuckyCardManager.getInstance().getmLuckyCardMsgId());
    }

    @Test
    public void jumpToAnUnknownCardOpensTheCountryChannel() {
        // An id with no stored card must still open the country tab.
        ChatSDKManager.jumpRedEnvelope("no-such-card", true, 0f);
        idle();
        assertEquals(ChatTab.COUNTRY, ChatFragmentManager.get().getChatMainFragment().getCurrentTab());
    }
}
