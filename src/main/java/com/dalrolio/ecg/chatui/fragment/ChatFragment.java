/*
 * Standalone conversation page keyed by the target id and channel type given to newInstance;
 * findChannel looks the channel up by both through ChannelManager.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;

/**
 * 单独的会话页：私聊（对方 id）、群聊、联盟管理群
 */
public class ChatFragment extends BaseChatFragment {

    public static ChatFragment newInstance(String targetId, ChannelType channelType) {
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CHANNEL_ID, targetId);
        bundle.putInt(CHANNEL_TYPE, channelType.value());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ChannelInfoWrapper findChannel() {
        return ChannelManager.getInstance().getChannelInfoWrapper(mChannelId, mChannelType);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Assigning mActionbar here makes BaseFragment skip its own lookup and connect back, close
        // and share to this bar.
        mActionbar = rootView.findViewById(com.lanvetor.chatui.sdk.R.id.ecg_chatui_actionbar);
        mActionbar.setVisibility(View.VISIBLE);
        // For SINGLE the title is the friend name found by the channel id; for any other type it
        // is the channel's custom name, so findChannel must return a wrapper.
        mActionbar.setTitle(mChannelType == ChannelType.SINGLE ? FriendViewHelper.getFriendNameById(mChannelId) : findChannel().channelInfo.getCustomName());
        mActionbar.setAddEnable(false);
        mActionbar.setShareEnable(false);
        mActionbar.showUserConfigChannel(false);
    }
}
