/*
 * Header row for a group in the friend picker. It shows the group title followed by how many of
 * the group's members are selected. Both the member map and the selected list are read at bind
 * time, so rebinding reflects changes made to them after construction.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.lanvetor.chatui.sdk.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 可展开的分组标题（最近联系人 / 联盟），标题后显示组内已选人数
 */
public class ChoiceFriendExpandableHeaderItem extends AbstractFlexibleItem {
    private final int viewType;
    private final String id;
    /**
     * Keys are member ids; only the keys are read.
     */
    private final Map<String, Boolean> ids;
    private final ArrayList<String> selectedIds;
    private String title;
    private boolean hasClan;

    public ChoiceFriendExpandableHeaderItem(int viewType, String id, Map<String, Boolean> ids, ArrayList<String> selectedIds) {
        this.viewType = viewType;
        this.id = id;
        this.ids = ids;
        this.selectedIds = selectedIds;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasClan(boolean hasClan) {
        this.hasClan = hasClan;
    }

    public String getId() {
        return id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_friend_section_header_layout;
    }

    @Override
    public void bindViewHolder(View itemView) {
        // Counts the keys of ids that appear in selectedIds; e.g. 3 members with 2 selected shows
        // "Title (2/3)".
        int selected = 0;
        if (ids != null && selectedIds != null) {
            for (String friendId : ids.keySet()) {
                if (selectedIds.contains(friendId)) {
                    selected++;
                }
            }
        }
        TextView header = itemView.findViewById(R.id.ecg_chatui_friend_section_header);
        // With a null ids map the text ends in "(0/0)".
        header.setText(title + " (" + selected + "/" + (ids == null ? 0 : ids.size()) + ")");
    }
}
