/*
 * One selectable friend row in a multi-select picker. The constructor files the friend's id in the
 * recent or alliance map for its section and collects the ids of the initial friends. Binding
 * shows the name, and the checkbox state comes from the shared selected list. A click toggles the
 * id in that list, updates the box and reports the change through the callback. Stable rows get no
 * click handler and a disabled box.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多选列表中的一位好友（id 为行标识，联盟分组里带 clan 前缀；选中记录好友 id）；
 * 初始就在名单里的好友（稳定项）不能取消
 */
public class ChoiceFriendItem extends AbstractFlexibleItem {

    public interface SelectFriendViewCallBack {
        void onSelectChanged(String friendId, boolean selected);
    }

    private final String friendId;
    private final IFriendView friendView;
    private final int viewType;
    private final ArrayList<String> selectedIds;
    private final List<String> initialFriendIds = new ArrayList<>();
    private final SelectFriendViewCallBack callBack;

    public ChoiceFriendItem(int section, String id, String fragmentTag, int fromType, IFriendView friendView,
                            Map<String, Boolean> recentIds, Map<String, Boolean> allianceIds, int viewType,
                            ArrayList<String> selectedIds, List<IFriendView> initialFriends, SelectFriendViewCallBack callBack) {
        // Same as the full constructor, with an empty fromTag.
        this(section, id, fragmentTag, fromType, friendView, recentIds, allianceIds, viewType, selectedIds, initialFriends, callBack, "");
    }

    public ChoiceFriendItem(int section, String id, String fragmentTag, int fromType, IFriendView friendView,
                            Map<String, Boolean> recentIds, Map<String, Boolean> allianceIds, int viewType,
                            ArrayList<String> selectedIds, List<IFriendView> initialFriends, SelectFriendViewCallBack callBack, String fromTag) {
        // friendView and its friend must not be null; the row's friendId always comes from the
        // friend.
        this.friendId = friendView.getFriend().getFriendId();
        this.friendView = friendView;
        this.viewType = viewType;
        this.selectedIds = selectedIds;
        this.callBack = callBack;
        // Only the ids of initialFriends are kept; null entries, or entries without a friend, are
        // skipped.
        if (initialFriends != null) {
            for (IFriendView friend : initialFriends) {
                if (friend != null && friend.getFriend() != null) {
                    initialFriendIds.add(friend.getFriend().getFriendId());
                }
            }
        }
        // Section 1 files the id under recentIds, any other section under allianceIds; a null map
        // is skipped.
        Map<String, Boolean> sectionIds = section == 1 ? recentIds : allianceIds;
        if (sectionIds != null) {
            sectionIds.put(friendId, Boolean.TRUE);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_friend_item_layout;
    }

    @Override
    public void bindViewHolder(View itemView) {
        ((TextView) itemView.findViewById(R.id.ecg_chatui_friend_item_name)).setText(friendView.getFriend().getName());
        final CheckBox checkBox = itemView.findViewById(R.id.ecg_chatui_friends_item_choice);
        checkBox.setVisibility(View.VISIBLE);
        // The checked state is read from the shared list on every bind, because a recycled view
        // still holds the previous row's state.
        checkBox.setChecked(selectedIds.contains(friendId));
        // isStable decides from the friend, the initial ids and the view type; a stable row cannot
        // be toggled here.
        final boolean stable = FriendListViewHelper.isStable(friendView, initialFriendIds, viewType);
        checkBox.setEnabled(!stable);
        // Passing null clears any listener that a recycled view carried over from an unstable row.
        itemView.setOnClickListener(stable ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows membership in the list, not the checkbox's current state.
                boolean selected = !selectedIds.contains(friendId);
                if (selected) {
                    // The contains check above keeps the id from being added twice.
                    selectedIds.add(friendId);
                } else {
                    // remove(Object) drops the first matching id.
                    selectedIds.remove(friendId);
                }
                checkBox.setChecked(selected);
                if (callBack != null) {
                    callBack.onSelectChanged(friendId, selected);
                }
            }
        });
    }
}
