/*
 * Multi-select friend picker whose result is handed to the game. The arguments carry the
 * preselected ids, a view type, and a data string that is passed back unchanged. onQueryData loads
 * the alliance-member and recent-friend pair on the io scheduler. showFriends merges and sorts the
 * two lists, has FriendListViewHelper group them into expandable header items, and renderItems
 * inflates the visible rows into a plain LinearLayout. The action bar's share button acts as
 * confirm: onShare sends whatever selectedIds then holds to the game, together with the data, and
 * closes the chat UI.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;
import com.dalrolio.ecg.chat.core.ChatApiManager;
import com.dalrolio.ecg.chat.core.model.IFriendList;
import com.dalrolio.ecg.chatui.items.ChoiceFriendItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 多选好友（viewType 8 为选择礼物接收人）：最近联系人与联盟成员两个可展开分组，
 * 确认后把选中的角色 id 和游戏传来的参数一起交给游戏
 */
public class NewFriendChoiceFragment extends BaseFragment {
    private static final String TAG = "NewFriendChoiceFragment";
    private static final String SELECTED_IDS = "selectedIds";
    private static final String FRAGMENT_TAG = "fragmentTag";
    private static final String VIEW_TYPE = "viewType";
    private static final String DATA = "data";

    /**
     * Filled from the SELECTED_IDS argument and handed to the helper by reference, so onShare
     * reports its contents as they stand at confirm time.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Top-level header items; renderItems lists a header's sub-items only while that header is
     * expanded.
     */
    private final List<AbstractFlexibleItem> items = new ArrayList<>();
    /**
     * A single helper is reused, and addEntries points it at each list in turn before reading it.
     */
    private final FriendListViewHelper mHelper = new FriendListViewHelper();
    private LinearLayout mListContainer;
    private int viewType;
    private String data;

    public static NewFriendChoiceFragment newInstance(ArrayList<String> selectedIds, String fragmentTag, int viewType, String data) {
        NewFriendChoiceFragment fragment = new NewFriendChoiceFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SELECTED_IDS, selectedIds);
        bundle.putString(FRAGMENT_TAG, fragmentTag);
        bundle.putInt(VIEW_TYPE, viewType);
        bundle.putString(DATA, data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        viewType = getArguments().getInt(VIEW_TYPE);
        data = getArguments().getString(DATA);
        // A null list argument leaves the selection empty.
        if (getArguments().getStringArrayList(SELECTED_IDS) != null) {
            selectedIds.addAll(getArguments().getStringArrayList(SELECTED_IDS));
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_friend_choice, container, false);
    }

    @Override
    public void initView(View rootView) {
        mActionbar = rootView.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey("132512"));
        mActionbar.setAddEnable(false);
        mActionbar.showUserConfigChannel(false);
        // The share button is relabelled as send, and BaseFragment routes its click to onShare.
        mActionbar.setShareEnable(true);
        mActionbar.getShareBtn().setText(LanguageManager.getLangKey("send"));
        mListContainer = rootView.findViewById(R.id.ecg_chatui_friend_choice_list);
    }

    /** 确认：通知游戏并关闭聊天 */
    @Override
    protected void onShare() {
        try {
            // Example: with ids [a, b] and data d, the game receives event specialMessageClick
            // with {isSDKCallGameApi:1, type:7, methodName:onSelectGiftRecipients,
            // paramsJson:{roleIds:[a,b], data:d}}.
            JSONObject params = new JSONObject();
            params.put("roleIds", new JSONArray(selectedIds));
            params.put("data", data);
            JSONObject out = new JSONObject();
            out.put("isSDKCallGameApi", 1);
            out.put("type", 7);
            out.put("methodName", "onSelectGiftRecipients");
            out.put("paramsJson", params);
            UnityManager.get().getAPI().chatNotifyGame("specialMessageClick", out.toString());
        } catch (Exception e) {
            SDKLog.e(TAG, "onShare", e);
        }
        onClose();
    }

    @Override
    protected void onQueryData() {
        // As in the other list pages, loading runs on io, results arrive on the main thread, and
        // errors are only logged.
        mDisposable.add(ChatApiManager.getInstance().getFriendManager().queryAllianceMembersAndRecentFriendList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<IFriendList, IFriendList>>() {
                    @Override
                    public void accept(Pair<IFriendList, IFriendList> lists) {
                        showFriends(lists);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        SDKLog.e(TAG, "query friends failed", throwable);
                    }
                }));
    }

    private void showFriends(Pair<IFriendList, IFriendList> lists) {
        List<FriendListViewHelper.Entry> entries = new ArrayList<>();
        // The first list is added with alliance set to true and the second with false, which
        // chooses the Entry constructor.
        addEntries(lists.first, entries, true);
        addEntries(lists.second, entries, false);
        // The two lists are merged before sorting, so one order applies across both.
        FriendListViewHelper.sortFriendList(entries);
        // Fresh maps are made on every load and handed to the helper for the grouping.
        Map<String, Boolean> recentIds = new HashMap<>();
        Map<String, Boolean> allianceIds = new HashMap<>();
        // Cleared before regrouping, so a repeated load replaces the headers instead of appending
        // to them.
        items.clear();
        mHelper.subGroupFriendList(entries.size(), entries, items, TAG, 0, recentIds, allianceIds, viewType,
                new ArrayList<IFriendView>(), selectedIds, new ChoiceFriendItem.SelectFriendViewCallBack() {
                    @Override
                    public void onSelectChanged(String friendId, boolean selected) {
                        // Any selection change redraws the whole list from items.
                        renderItems();
                    }
                });
        renderItems();
    }

    private void addEntries(IFriendList friendList, List<FriendListViewHelper.Entry> entries, boolean alliance) {
        if (friendList == null) {
            return;
        }
        // The helper is pointed at this list and read back through getFriendList; only users it
        // reports as valid become entries.
        mHelper.setFriendList(friendList);
        for (IFriendView friendView : mHelper.getFriendList()) {
            if (mHelper.isValidUser(friendView)) {
                entries.add(alliance ? new FriendListViewHelper.Entry(friendView) : new FriendListViewHelper.Entry(friendView, 0));
            }
        }
    }

    /** 分组标题与展开的组内各行依次排开 */
    private void renderItems() {
        // The list is rebuilt from scratch, with every visible row removed and inflated again.
        mListContainer.removeAllViews();
        for (final AbstractFlexibleItem header : items) {
            addRow(header);
            // Sub-items of a collapsed header are skipped.
            if (header.isExpanded()) {
                for (AbstractFlexibleItem sub : header.getSubItems()) {
                    addRow(sub);
                }
            }
        }
    }

    private void addRow(final AbstractFlexibleItem item) {
        View row = LayoutInflater.from(getActivity()).inflate(item.getLayoutRes(), mListContainer, false);
        item.bindViewHolder(row);
        // Only rows with sub-items get a click handler, which flips their expansion and redraws to
        // show or hide their children.
        if (!item.getSubItems().isEmpty()) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.setExpanded(!item.isExpanded());
                    renderItems();
                }
            });
        }
        mListContainer.addView(row);
    }
}
