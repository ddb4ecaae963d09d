/*
 * Shield-list page built on SimpleListFragment. onQueryData turns each user id that the current
 * user has shielded into a default friend row and passes the rows to setItems.
 */
package com.dalrolio.ecg.chatui.fragment;

import com.dalrolio.ecg.chat.core.model.impl.Friend;
import com.dalrolio.ecg.chat.user.UserManager;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏蔽列表页
 */
public class FriendShieldFragment extends SimpleListFragment {
    public static FriendShieldFragment newInstance() {
        return new FriendShieldFragment();
    }

    @Override
    protected String getTitleKey() {
        return "shield_list";
    }

    /** 当前用户屏蔽的用户 */
    @Override
    protected void onQueryData() {
        List<FriendSectionItem> items = new ArrayList<>();
        for (String userId : UserManager.getInstance().getUserRelation().getShieldUserIds()) {
            // Each id is resolved through UserManager and wrapped as a Friend, in the order the
            // ids are returned.
            items.add(new FriendSectionItem(BaseFriendItem.wrap(new Friend(UserManager.getInstance().getUser(userId)), IFriendView.Type.DEFAULT)));
        }
        setItems(items);
    }
}
