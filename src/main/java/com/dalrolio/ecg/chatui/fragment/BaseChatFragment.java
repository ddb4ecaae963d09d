/*
 * Base screen for one channel's messages. The arguments give the channel type and id. initData
 * asks the subclass for the channel wrapper, registers for its message callbacks and for lucky
 * card updates, and fills the list. Each refresh rebuilds the whole list from the channel's stored
 * messages sorted by server time, hands it to ChatAdapter and scrolls to the newest message.
 * onDestroyView removes both registrations.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.thread.ChatThreadPoolManager;
import com.dalrolio.ecg.chat.core.TimeManager;
import com.dalrolio.ecg.chat.core.listener.ChannelListener;
import com.dalrolio.ecg.chat.core.model.ChannelInfoWrapper;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.ChatAdapter;
import com.dalrolio.ecg.chatui.helper.RecycleViewCountDownHelper;
import com.dalrolio.ecg.chatui.luckycard.LuckyCardManager;
import com.dalrolio.ecg.chatui.view.MessageShareItemView;
import com.dalrolio.ecg.chatui.viewmodel.IMessageView;
import com.dalrolio.ecg.chatui.viewmodel.impl.message.MessageItem;
import com.dalrolio.ecg.chatui.widget.InputView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 一个会话/频道的消息页：消息列表（ChatAdapter，按服务器时间从旧到新）与输入栏。
 * 频道收到或发出消息、幸运卡状态变化时刷新列表。
 */
public abstract class BaseChatFragment extends BaseFragment implements ChannelListener, LuckyCardManager.OnLuckyCardCallback {
    protected static final String CHANNEL_TYPE = "channelType";
    protected static final String CHANNEL_ID = "channelId";
    /**
     * Number of messages requested per history load.
     */
    private static final int HISTORY_PAGE_SIZE = 20;

    protected ChannelType mChannelType;
    protected String mChannelId;
    protected ChannelInfoWrapper mWrapper;
    protected ChatAdapter mAdapter;
    protected RecyclerView mRecyclerView;

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // The fragment must be created with arguments that hold CHANNEL_TYPE and CHANNEL_ID.
        mChannelType = ChannelType.fromInt(getArguments().getInt(CHANNEL_TYPE));
        mChannelId = getArguments().getString(CHANNEL_ID);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat, container, false);
    }

    /** 本页对应的频道 */
    protected abstract ChannelInfoWrapper findChannel();

    @Override
    public void initView(View rootView) {
        mRecyclerView = rootView.findViewById(R.id.ecg_chatui_chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Stacking from the end keeps a short conversation at the bottom, next to the input bar.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ChatAdapter(getActivity());
        mAdapter.setRecycleViewCountDownHelper(new RecycleViewCountDownHelper(mRecyclerView));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                IMessageView item = mAdapter.getItem(position);
                // Only taps on the message container are handled; they pass the row's message to
                // MessageShareItemView.notifyGameClick.
                if (item != null && view.getId() == R.id.ecg_chatui_chat_message_container) {
                    MessageShareItemView.notifyGameClick(item.getMessage());
                }
            }
        });
        InputView inputView = rootView.findViewById(R.id.ecg_chatui_chat_input);
        inputView.setOnSendListener(new InputView.OnSendListener() {
            @Override
            public void onSend(String content) {
                // Typed text is dropped when no channel was found.
                if (mWrapper != null) {
                    mWrapper.sendText(content, false, null, null, null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        mWrapper = findChannel();
        if (mWrapper != null) {
            // Registering before the first refresh means that messages arriving afterwards trigger
            // another refresh.
            mWrapper.addListener(this);
        }
        LuckyCardManager.getInstance().addOnLuckyCardCallback(this);
        refreshMessages();
    }

    @Override
    protected void onQueryData() {
        if (mWrapper != null) {
            // History is requested with the current server time as the reference point, 20
            // messages at a time; completion arrives through loadHistoryMessageFinish.
            mWrapper.loadHistoryMessage(TimeManager.getInstance().getCurrentTimeMS(), HISTORY_PAGE_SIZE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rebuilds the list whenever the page is shown again.
            refreshMessages();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWrapper != null) {
            // Unregistering stops callbacks from refreshing a list whose view is gone.
            mWrapper.removeListener(this);
        }
        LuckyCardManager.getInstance().removeOnLuckyCardCallback(this);
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
    }

    protected void refreshMessages() {
        // Any missing piece makes the refresh a no-op.
        if (mAdapter == null || mWrapper == null || mWrapper.channelInfo == null || mWrapper.channelInfo.getMessageList() == null) {
            return;
        }
        // Sorting a copy leaves the order of the channel's own list untouched.
        List<MessageInfo> messageInfos = new ArrayList<>(mWrapper.channelInfo.getMessageList());
        Collections.sort(messageInfos, new Comparator<MessageInfo>() {
            @Override
            public int compare(MessageInfo left, MessageInfo right) {
                // Ascending server time puts the oldest message first; times 300, 100, 200 become
                // 100, 200, 300.
                return Long.compare(left.getServerTime(), right.getServerTime());
            }
        });
        List<IMessageView> items = new ArrayList<>(messageInfos.size());
        for (MessageInfo messageInfo : messageInfos) {
            items.add(MessageItem.create(MessageItem.toMessage(messageInfo)));
        }
        mAdapter.setNewDiffData(items);
        if (!items.isEmpty()) {
            // The last position holds the newest message.
            mRecyclerView.scrollToPosition(items.size() - 1);
        }
    }

    private void postRefresh() {
        // Refreshes are posted to the main thread, so the adapter and the RecyclerView are only
        // changed there.
        ChatThreadPoolManager.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                refreshMessages();
            }
        });
    }

    @Override
    public void receiveMessage(MessageInfo messageInfo) {
        // New messages, successful sends and finished history loads all rebuild the full list
        // rather than inserting a single item.
        postRefresh();
    }

    @Override
    public void sendMessageSuccess(MessageInfo messageInfo) {
        postRefresh();
    }

    @Override
    public void loadHistoryMessageFinish(String channelId, ChannelType channelType, boolean hasMoreMessage) {
        postRefresh();
    }

    @Override
    public void onLuckyCardUI(String channelId, String serverUUID, int status) {
    }

    @Override
    public void onLuckyNum(int nums) {
    }

    @Override
    public void onLuckyUI(Map<String, Integer> status) {
        if (mAdapter != null) {
            // A lucky card status change can affect any row, so every item is rebound.
            mAdapter.notifyDataSetChanged();
        }
    }
}
