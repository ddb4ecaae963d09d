/*
 * Select-all row for the alliance group, whose members come from a level-to-ids map given through
 * setLevelMap. Its box shows checked only when that map has ids and every one of them is selected.
 * A click selects every missing id, or removes them all if all are already selected, and reports
 * each id through the callback.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.language.LanguageManager;
import com.dalrolio.ecg.chatui.view.helper.FriendListViewHelper;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联盟分组的“全选”行：全部已选时取消全部，否则选中全部（按等级登记的成员）
 */
public class SelectAllRLevelItem extends AbstractFlexibleItem {
    private final String id;
    private final ArrayList<String> selectedIds;
    private final ChoiceFriendItem.SelectFriendViewCallBack callBack;
    /**
     * Starts empty, so allIds has a map to walk before setLevelMap is called.
     */
    private HashMap<Integer, List<String>> levelMap = new HashMap<>();

    public SelectAllRLevelItem(String id, ChoiceFriendExpandableHeaderItem header, List<IFriendView> initialFriends,
                               List<FriendListViewHelper.Entry> subList, Map<String, Boolean> recentIds, Map<String, Boolean> allianceIds,
                               ArrayList<String> selectedIds, int viewType, ChoiceFriendItem.SelectFriendViewCallBack callBack) {
        this.id = id;
        this.selectedIds = selectedIds;
        this.callBack = callBack;
    }

    public void setLevelMap(HashMap<Integer, List<String>> levelMap) {
        this.levelMap = levelMap;
    }

    /**
     * Flattens every level's list into a new list; an id listed under two levels appears twice.
     */
    private List<String> allIds() {
        List<String> ids = new ArrayList<>();
        for (List<String> list : levelMap.values()) {
            ids.addAll(list);
        }
        return ids;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_friend_item_layout;
    }

    @Override
    public void bindViewHolder(View itemView) {
        ((TextView) itemView.findViewById(R.id.ecg_chatui_friend_item_name)).setText(LanguageManager.getLangKey("select_all"));
        final CheckBox checkBox = itemView.findViewById(R.id.ecg_chatui_friends_item_choice);
        checkBox.setVisibility(View.VISIBLE);
        // The non-empty check matters because containsAll of an empty list is true, so an empty
        // map would otherwise show checked.
        checkBox.setChecked(!allIds().isEmpty() && selectedIds.containsAll(allIds()));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> ids = allIds();
                // With an empty map containsAll is true, so select is false and the loop has
                // nothing to remove.
                boolean select = !selectedIds.containsAll(ids);
                for (String friendId : ids) {
                    // Adds only missing ids, so the list keeps one copy of each.
                    if (select && !selectedIds.contains(friendId)) {
                        selectedIds.add(friendId);
                    } else if (!select) {
                        selectedIds.remove(friendId);
                    }
                    if (callBack != null) {
                        // The callback fires for every id, including ids whose state did not
                        // change.
                        callBack.onSelectChanged(friendId, select);
                    }
                }
                // The box is set straight from select, without a rebind.
                checkBox.setChecked(select);
            }
        });
    }
}
