package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;

import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.lanvetor.db.DBManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表页；分享或转发时带着待发送的内容（与 FriendFragment 相同的参数）
 */
public class GroupListFragment extends SimpleListFragment {

    public static GroupListFragment newInstance(int fromPage, List<MessageInfo> messageInfos) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FriendFragment.FROM_PAGE, fromPage);
        bundle.putSerializable(FriendFragment.SHARE_MESSAGE_LIST, (Serializable) messageInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GroupListFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,
                                                boolean isSupportMultiple, boolean isBackGame) {
        return newInstance(fromPage, content, showType, extra, gameType, gameExtra, isSupportMultiple, isBackGame, "");
    }

    public static GroupListFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,
                                                boolean isSupportMultiple, boolean isBackGame, String mark) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FriendFragment.FROM_PAGE, fromPage);
        bundle.putString(FriendFragment.CONTENT, content);
        bundle.putInt(FriendFragment.SHOW_TYPE, showType);
        bundle.putString(FriendFragment.EXTRA, extra);
        bundle.putInt(FriendFragment.GAME_TYPE, gameType);
        bundle.putString(FriendFragment.GAME_EXTRA, gameExtra);
        bundle.putBoolean(FriendFragment.IS_SUPPORT_MULTIPLE, isSupportMultiple);
        bundle.putBoolean(FriendFragment.IS_BACK_GAME, isBackGame);
        bundle.putString(FriendFragment.MARK, mark);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitleKey() {
        return "group_chat";
    }

    /** 本地保存的群（群操作结果和历史里的群信息），行上是群名 */
    @Override
    protected void onQueryData() {
        List<FriendSectionItem> items = new ArrayList<>();
        for (final ChannelInfo channel : DBManager.getInstance().getAllChannel()) {
            if (channel.getChannelType() == ChannelType.GROUP) {
                items.add(new FriendSectionItem(new BaseFriendItem(null, IFriendView.Type.DEFAULT) {
                    @Override
                    public String getTitle() {
                        return channel.getCustomName();
                    }

                    @Override
                    public String getChoiceId() {
                        return channel.getChannelId();
                    }
                }));
            }
        }
        setItems(items);
    }
}
