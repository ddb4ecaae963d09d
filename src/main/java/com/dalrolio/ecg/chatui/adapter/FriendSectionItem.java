/*
 * Wraps one contact-list row, either a header carrying its label or a data row carrying an
 * IFriendView.
 */
package com.dalrolio.ecg.chatui.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;

public class FriendSectionItem extends SectionEntity<IFriendView> {
    public FriendSectionItem(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public FriendSectionItem(IFriendView friendView) {
        super(friendView);
    }
}
