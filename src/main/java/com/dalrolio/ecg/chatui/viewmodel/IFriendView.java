/*
 * Contract for one contact-list row. Fixed channel or entry rows return null from getFriend. Type
 * marks a row as default or as a choice.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.dalrolio.ecg.chat.core.model.IFriend;

/**
 * 联系人列表的一行：好友，或固定的频道/入口行（getFriend 为 null）
 */
public interface IFriendView {
    enum Type {
        DEFAULT,
        CHOICE
    }

    IFriend getFriend();
}
