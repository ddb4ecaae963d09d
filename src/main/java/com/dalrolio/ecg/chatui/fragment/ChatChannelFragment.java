/*
 * Channel tab page embedded in the main chat page. newInstance stores the channel type's int value
 * and the id that ChannelHelper gives for that type, and findChannel looks the channel up by type
 * alone through ChannelManager's special-channel lookup.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.View;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChannelManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.helper.ChannelHelper;
import com.dalrolio.ecg.chat.model.channel.ChannelType;

/**
 * 主页面的一个频道 Tab（国家、联盟、战场等），标题栏由主页面提供
 */
public class ChatChannelFragment extends BaseChatFragment {

    public static ChatChannelFragment newInstance(ChannelType channelType) {
        ChatChannelFragment fragment = new ChatChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CHANNEL_TYPE, channelType.value());
        bundle.putString(CHANNEL_ID, ChannelHelper.getChannelId(channelType));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected ChannelInfoWrapper findChannel() {
        return ChannelManager.getInstance().getSpecialChannelInfoWrapper(mChannelType);
    }

    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        // Hidden after super.initView so that only the host page's bar is visible.
        rootView.findViewById(R.id.ecg_chatui_actionbar).setVisibility(View.GONE);
    }
}
