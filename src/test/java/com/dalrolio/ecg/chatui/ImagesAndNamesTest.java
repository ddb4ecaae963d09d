/*
 * Robolectric tests of how chat rows show image messages and how sender names show job titles and
 * alliance tags. Before each test `openGame` sets up the host, and `tearDown` closes it again, so
 * every test starts fresh. Tests seed country-channel messages through `ChatTestHost`, open the
 * chat with `showChatActivity`, run `idle()`, and then inspect rows of the country tab's
 * `RecyclerView`. The name tests inflate the receive-item layout and call `NameView.setName`
 * directly. The last test gets its message from a stub-server peer whose user extra carries the
 * title, so the title must come through the sender's info.
 */
package com.dalrolio.ecg.chatui;

import static com.dalrolio.ecg.chatui.ChatTestHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvalia.manager.ChatSDKManager;
import com.cyvalia.manager.ChatSDKManagerTest;
import com.dalrolio.chat.common.model.UserExtraInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.core.model.extra.MessageInfoExtra;
import com.dalrolio.ecg.chat.core.model.extra.MessageShowType;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;
import com.dalrolio.ecg.chatui.utils.TypeFaceUtil;
import com.dalrolio.ecg.chatui.utils.UILibUtils;
import com.dalrolio.ecg.chatui.widget.NameView;
import com.dalrolio.stub.ChatStubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvetor.chatui.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * C13: image messages sized from their photo and opened in a preview; names with job titles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagesAndNamesTest {
    /**
     * Host activity from `openGame`, used to open the chat, to inflate layouts and to convert dp
     * to pixels.
     */
    private Activity activity;

    @Before
    public void setUp() {
        activity = ChatTestHost.openGame();
    }

    /**
     * Stores an image message from sender "200" in the country channel and attaches a `PhotoInfo`
     * whose width and height decide the row's image size.
     */
    private static MessageInfo photo(int width, int height) {
        MessageInfo info = ChatTestHost.addMessage(ChannelType.COUNTRY, ChannelHelper.getChannelId(ChannelType.COUNTRY),
                "200", MessageShowType.IMAGE, "", 1000 + width);
        MessageInfoExtra extra = new MessageInfoExtra();
        PhotoInfo photoInfo = new PhotoInfo();
        photoInfo.setPhotoWidth(width);
        photoInfo.setPhotoHeight(height);
        // The thumbnail lives on the stub server, so the server's request log shows whether a row
        // asked for it.
        photoInfo.setPhotoThumbUrl(ChatTestHost.server.url() + "files/thumb.png");
        photoInfo.setPhotoUrl("http://127.0.0.1:9/photo.png");
        extra.setPhotoInfo(photoInfo);
        info.setAppExtra(extra);
        return info;
    }

    @After
    public void tearDown() {
        ChatTestHost.closeGame();
    }

    @Test
    public void imageRowIsScaledToFitAndOpensThePreview() {
        // A 600 by 900 photo has a 2:3 ratio, and the expected 120 by 180 dp box keeps that same
        // ratio.
        photo(600, 900);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        // The list lookup comes after `showChatActivity` and `idle()`, the same order every test
        // in this file uses before reading rows.
        RecyclerView list = ChatFragmentManager.get().getChatMainFragment().getTabFragment(ChatTab.COUNTRY)
                .getView().findViewById(R.id.ecg_chatui_chat_message_list);
        View row = ChatTestHost.row(list, 0);
        View image = row.findViewById(R.id.ecg_chatui_chat_message_content);
        // The delta of 1 allows one pixel of rounding between the dp conversion and the measured
        // layout width.
        assertEquals(UILibUtils.dp2px(activity, 120), image.getLayoutParams().width, 1);
        assertEquals(UILibUtils.dp2px(activity, 180), image.getLayoutParams().height, 1);
        // a received image has no local file: its row asks for the thumbnail
        assertTrue(ChatTestHost.waitFor(() -> ChatTestHost.server.log().contains("GET /files/thumb.png")));

        // The click goes to the content container, not the image view. The preview is the latest
        // popup window recorded by the application shadow, and it must be showing.
        row.findViewById(R.id.ecg_chatui_chat_message_content_container).performClick();
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(preview);
        assertTrue(preview.isShowing());
    }

    @Test
    public void imageRowWithoutAStoredSizeTakesTheLargestSize() {
        // A 0 by 0 size counts as no stored size. The expected box is the same 120 by 180 dp as
        // the 600 by 900 photo.
        photo(0, 0);
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        RecyclerView list = ChatFragmentManager.get().getChatMainFragment().getTabFragment(ChatTab.COUNTRY)
                .getView().findViewById(R.id.ecg_chatui_chat_message_list);
        View image = ChatTestHost.row(list, 0).findViewById(R.id.ecg_chatui_chat_message_content);
        assertEquals(UILibUtils.dp2px(activity, 120), image.getLayoutParams().width, 1);
        assertEquals(UILibUtils.dp2px(activity, 180), image.getLayoutParams().height, 1);
    }

    @Test
    public void nameViewShowsTheLocalJobTitleWithItsColours() {
        // Inflating the receive-item layout with no parent yields a standalone `NameView`, so
        // `setName` can be checked without a list or adapter.
        NameView nameView = (NameView) LayoutInflater.from(activity)
                .inflate(R.layout.ecg_chatui_chat_message_text_receive_item_layout, null)
                .findViewById(R.id.ecg_chatui_chat_message_name);
        // The title text "title_key" is shown as given. The background name "ui_com_chengwei03"
        // must pick the matching text colour resource checked below.
        nameView.setName("张三", null, false, "title_key", "ui_com_chengwei03", 0);
        TextView title = nameView.findViewById(R.id.ecg_chatui_user_job_title);
        assertEquals(View.VISIBLE, nameView.findViewById(R.id.ecg_chatui_user_job_title_container).getVisibility());
        assertEquals("title_key", title.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ecg_chatui_chat_user_job_title_chengwei03_text_color), title.getCurrentTextColor());
        assertEquals("张三", ((TextView) nameView.findViewById(R.id.ecg_chatui_name_text)).getText().toString());
        // `assertSame` checks identity: `TypeFaceUtil.get` must return, for the same font path,
        // the very instance the name text already holds.
        assertNotNull(TypeFaceUtil.get(activity, TypeFaceUtil.getFontPath_DroidSansFallbackBd()));
        assertSame(TypeFaceUtil.get(activity, TypeFaceUtil.getFontPath_DroidSansFallbackBd()),
                ((TextView) nameView.findViewById(R.id.ecg_chatui_name_text)).getTypeface());

        // A null title with an unknown background name must hide the whole title container, not
        // just leave the text empty.
        nameView.setName("李四", null, false, null, "no_such_title", 0);
        assertEquals(View.GONE, nameView.findViewById(R.id.ecg_chatui_user_job_title_container).getVisibility());
    }

    @Test
    public void nameViewShowsAnAllianceTagThatHasNoColour() {
        NameView nameView = (NameView) LayoutInflater.from(activity)
                .inflate(R.layout.ecg_chatui_chat_message_text_receive_item_layout, null)
                .findViewById(R.id.ecg_chatui_chat_message_name);
        // Gson builds the extra info from JSON with tag "ABC" and `showAllianceTag` 1. The
        // eight-argument `setName` is then called with no colour values, and the left tag must
        // still show "ABC".
        UserExtraInfo extraInfo = new Gson().fromJson("{\"allianceTag\":\"ABC\",\"showAllianceTag\":1}", UserExtraInfo.class);
        nameView.setName("张三", null, true, null, null, 0, -1, extraInfo);
        TextView tag = nameView.findViewById(R.id.ecg_chatui_user_tag_left);
        assertEquals(View.VISIBLE, tag.getVisibility());
        assertEquals("ABC", tag.getText().toString());
    }

    @Test
    public void aRowShowsTheTitleAndFrameOfItsSendersInfo() throws Exception {
        // The sender's user JSON for id "300" carries the same `jobTitle` and `jobTitleBgName`
        // values the `NameView` test passes directly.
        JsonObject user = ChatSDKManagerTest.peerUser("300", "战友");
        JsonObject extra = new JsonObject();
        extra.addProperty("jobTitle", "title_key");
        extra.addProperty("jobTitleBgName", "ui_com_chengwei03");
        user.add("extra", extra);
        ChatStubServer.Peer titled = ChatTestHost.server.connect("300", user);
        titled.send("chat.send", ChatSDKManagerTest.text(ChannelType.COUNTRY.value(), ChannelHelper.getChannelId(ChannelType.COUNTRY), "hi"));
        // The peer's send is polled through `queryLastMessage` until "hi" is stored, so the row
        // exists before the chat opens.
        assertTrue(ChatTestHost.waitFor(() -> ChatSDKManager.queryLastMessage(ChannelType.COUNTRY.value()).contains("hi")));
        ChatSDKManager.showChatActivity(activity, ChannelType.COUNTRY.value(), "");
        idle();
        RecyclerView list = ChatFragmentManager.get().getChatMainFragment().getTabFragment(ChatTab.COUNTRY)
                .getView().findViewById(R.id.ecg_chatui_chat_message_list);
        // The peer's message is the newest, so it sits at the last adapter position, after any
        // other country messages.
        View name = ChatTestHost.row(list, list.getAdapter().getItemCount() - 1).findViewById(R.id.ecg_chatui_chat_message_name);
        assertEquals(View.VISIBLE, name.findViewById(R.id.ecg_chatui_user_job_title_container).getVisibility());
        assertEquals("title_key", ((TextView) name.findViewById(R.id.ecg_chatui_user_job_title)).getText().toString());
        titled.close();
    }
}
