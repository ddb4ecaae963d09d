/*
 * Group list page used both to browse groups and to pick a target for shared or forwarded content.
 * The newInstance overloads store, under FriendFragment's argument keys, either a list of messages
 * to forward or one piece of content with its display and game fields, and onFragmentCreate copies
 * them into fields. onQueryData lists every locally stored GROUP channel. A tap opens the group
 * chat, hands a red-package or lucky-card choice to the game, or, away from the normal page, asks
 * for confirmation. sendShareMessage then sends the content and the typed note and leaves the
 * page.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyvalia.manager.ChatSDKManager;
import com.dalrolio.ecg.chat.core.config.SwitchManager;
import com.dalrolio.ecg.chat.core.model.ChannelInfo;
import com.dalrolio.ecg.chat.core.model.MessageInfo;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.dialog.ShareDialog;
import com.dalrolio.ecg.chatui.helper.ChatUIHelper;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;
import com.lanvetor.db.DBManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群组列表页；分享或转发时带着待发送的内容（与 FriendFragment 相同的参数）
 */
public class GroupListFragment extends SimpleListFragment {
    private int fromPage;
    private String content;
    private int showType;
    private String extra;
    private int gameType;
    private String gameExtra;
    private List<MessageInfo> messageInfoList;
    private String mark;

    public static GroupListFragment newInstance(int fromPage, List<MessageInfo> messageInfos) {
        GroupListFragment fragment = new GroupListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(FriendFragment.FROM_PAGE, fromPage);
        // The list is cast to Serializable, so callers must pass a serializable list
        // implementation such as ArrayList; null passes through.
        bundle.putSerializable(FriendFragment.SHARE_MESSAGE_LIST, (Serializable) messageInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GroupListFragment newInstance(int fromPage, String content, int showType, String extra, int gameType, String gameExtra,
                                                boolean isSupportMultiple, boolean isBackGame) {
        // Same as the full overload with an empty mark.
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
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // Missing int keys read as 0 and missing strings as null. So the message-list overload
        // leaves content null and showType 0, and the content overload leaves messageInfoList
        // null.
        fromPage = getArguments().getInt(FriendFragment.FROM_PAGE);
        content = getArguments().getString(FriendFragment.CONTENT);
        showType = getArguments().getInt(FriendFragment.SHOW_TYPE);
        extra = getArguments().getString(FriendFragment.EXTRA);
        gameType = getArguments().getInt(FriendFragment.GAME_TYPE);
        gameExtra = getArguments().getString(FriendFragment.GAME_EXTRA);
        messageInfoList = (List<MessageInfo>) getArguments().getSerializable(FriendFragment.SHARE_MESSAGE_LIST);
        mark = getArguments().getString(FriendFragment.MARK);
    }

    /** 点群与 FriendFragment 点一行相同：普通页选红包、幸运卡频道时通知游戏，否则打开群聊；分享或转发时确认后发到该群 */
    @Override
    public void initView(View rootView) {
        // This must run first because the listener below is set on mAdapter.
        super.initView(rootView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows here wrap the BaseFriendItem built in onQueryData, whose getChoiceId gives
                // the channel id.
                BaseFriendItem group = (BaseFriendItem) mAdapter.getItem(position).t;
                String groupId = group.getChoiceId();
                // Any page other than the normal one goes straight to the send dialog, before the
                // showType checks.
                if (!FriendListViewHelper.isFromNormalPage(fromPage)) {
                    showSendShareDialog(groupId);
                } else if (SwitchManager.get().isRedPackageEnable() && showType == 9) {
                    FriendListViewHelper.jumpSendRedPackage(ChannelType.GROUP.toString(), groupId, null, group.getTitle());
                } else if (SwitchManager.get().isLuckyCardEnable() && showType == 10) {
                    FriendListViewHelper.jumpAndNotifyGameChannelType(ChannelType.GROUP.toString(), groupId, null, group.getTitle(), mark, gameType);
                } else {
                    ChatFragmentManager.get().switchFragment(getFragmentManager(), GroupListFragment.this,
                            ChatFragment.newInstance(groupId, ChannelType.GROUP));
                }
            }
        });
    }

    private void showSendShareDialog(final String groupId) {
        final ShareDialog dialog = new ShareDialog(getActivity());
        // The dialog's chosen list holds just this one group id.
        dialog.setChosenFriendList(new ArrayList<>(Collections.singletonList(groupId)));
        dialog.setDialogTitle(LanguageManager.getLangKey("send_to"))
                .setDialogContent(FriendViewHelper.getShareOrForwardContent(content, showType, extra, gameType, gameExtra, messageInfoList))
                .setPositive(LanguageManager.getLangKey("send")).setNegative(LanguageManager.getLangKey("cancel_btn_label")).setDialogType(ShareDialog.TYPE_INPUT)
                .setOnButtonClickListener(new ShareDialog.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        String message = dialog.getInputEditText().getText().toString();
                        // When ChatUIHelper.isMsgCountLimit flags the note, the dialog stays open
                        // and nothing is sent.
                        if (ChatUIHelper.isMsgCountLimit(message))
                            return;
                        dialog.dismiss();
                        sendShareMessage(groupId, message);
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** 与 FriendFragment 发往一个频道相同：转发的各条消息或分享内容，再跟留言；之后离开分享页 */
    private void sendShareMessage(String groupId, String message) {
        int group = ChannelType.GROUP.value();
        // A non-empty forward list wins: each message is resent with its own content, display and
        // game fields, and the typed note is sent after them.
        if (messageInfoList != null && messageInfoList.size() > 0) {
            for (MessageInfo messageInfo : messageInfoList) {
                ChatSDKManager.sendMessage(group, groupId, messageInfo.getContent(), messageInfo.getShowType(),
                        messageInfo.getAppExtra(), messageInfo.getGameType(), messageInfo.getGameExtra());
            }
            ChatSDKManager.sendMessage(group, groupId, message, null);
        } else {
            // Otherwise the single content goes out with the stored fields, and the note follows
            // for every showType except 11.
            ChatSDKManager.sendMessage(group, groupId, content, showType, extra, gameType, gameExtra);
            if (showType != 11) {
                ChatSDKManager.sendMessage(group, groupId, message, null);
            }
        }
        // After a game share the whole chat UI closes, and after an app forward two pages are
        // popped. From any other page the user stays here.
        if (FriendListViewHelper.isFromGameShare(fromPage)) {
            onClose();
        } else if (FriendListViewHelper.isFromAppForward(fromPage)) {
            // 群列表和选人页都退出，回到转发前的聊天
            onBackStack();
            onBackStack();
        }
    }

    @Override
    protected String getTitleKey() {
        return "group_chat";
    }

    /** 本地保存的群（群操作结果和历史里的群信息），行上是群名 */
    @Override
    protected void onQueryData() {
        List<FriendSectionItem> items = new ArrayList<>();
        // This runs synchronously during onViewCreated, and only channels whose type is GROUP
        // become rows.
        for (final ChannelInfo channel : DBManager.getInstance().getAllChannel()) {
            if (channel.getChannelType() == ChannelType.GROUP) {
                // An anonymous BaseFriendItem with no friend overrides the title and choice id, so
                // the row shows the group name and a tap yields the channel id.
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
