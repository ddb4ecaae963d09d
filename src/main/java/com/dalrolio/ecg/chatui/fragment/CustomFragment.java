/*
 * Tab page listing recently contacted friends; tapping a row opens a private chat with that
 * friend. initView hides this page's own action bar and sets up a RecyclerView with a
 * FriendSectionAdapter. onQueryData loads the alliance-member and recent-friend pair on the io
 * scheduler and keeps only the recent friends. The subscription sits in mDisposable, so it ends
 * when the page is destroyed.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriend;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * “自定义” Tab：最近联系的人，点一下进入私聊
 */
public class CustomFragment extends BaseFragment {
    private FriendSectionAdapter mAdapter;

    public static CustomFragment newInstance() {
        return new CustomFragment();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_list, container, false);
    }

    @Override
    public void initView(View rootView) {
        rootView.findViewById(R.id.ecg_chatui_actionbar).setVisibility(View.GONE);
        RecyclerView recyclerView = rootView.findViewById(R.id.ecg_chatui_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data; rows arrive later through setNewData in onQueryData.
        mAdapter = new FriendSectionAdapter(null, false, -1, "CustomFragment", 0);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                FriendSectionItem item = mAdapter.getItem(position);
                // A row without a wrapped friend is ignored, so tapping it does nothing.
                if (item != null && item.t != null && item.t.getFriend() != null) {
                    ChatFragment chatFragment = ChatFragment.newInstance(item.t.getFriend().getFriendId(), ChannelType.SINGLE);
                    // The chat page is switched on the activity's fragment manager, with the main
                    // chat fragment rather than this tab as the page being left.
                    ChatFragmentManager.get().switchFragment(getActivity().getFragmentManager(),
                            ChatFragmentManager.get().getChatMainFragment(), chatFragment);
                }
            }
        });
    }

    @Override
    protected void onQueryData() {
        // The query runs on the io scheduler, and results are delivered on the main thread, where
        // the adapter is updated.
        mDisposable.add(ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<IFriendList, IFriendList>>() {
                    @Override
                    public void accept(Pair<IFriendList, IFriendList> lists) {
                        List<FriendSectionItem> items = new ArrayList<>();
                        // Only the second list of the pair is shown, in its given order; if it or
                        // its friend list is null, the adapter gets an empty list.
                        if (lists.second != null && lists.second.getFriendList() != null) {
                            for (IFriend friend : lists.second.getFriendList()) {
                                items.add(new FriendSectionItem(BaseFriendItem.wrap(friend, IFriendView.Type.DEFAULT)));
                            }
                        }
                        mAdapter.setNewData(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Errors are only logged, and the list keeps whatever it showed before.
                        Log.e("CustomFragment", "query recent friend list failed", throwable);
                    }
                }));
    }
}
