/*
 * Level subtitle row under the alliance group. It only shows its title in the group header layout,
 * and the header passed to the constructor is not stored.
 */
package com.dalrolio.ecg.chatui.items;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.flexibleadapter.flexibleadapter.items.AbstractFlexibleItem;
import com.lanvetor.chatui.sdk.R;

/**
 * 联盟分组下的等级小标题
 */
public class ChoiceFriendRLevelItem extends AbstractFlexibleItem {
    private final String title;

    public ChoiceFriendRLevelItem(String title, ChoiceFriendExpandableHeaderItem header) {
        this.title = title;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ecg_chatui_friend_section_header_layout;
    }

    @Override
    public void bindViewHolder(View itemView) {
        ((TextView) itemView.findViewById(R.id.ecg_chatui_friend_section_header)).setText(title);
    }
}
