/*
 * Holds a contact list plus one flag for the whole list.
 */
package com.dalrolio.ecg.chat.core.model;

import java.util.List;

/**
 * 一组联系人；hasNewFriend 表示其中有未读私聊的人
 */
public interface IFriendList {
    List<IFriend> getFriendList();

    boolean hasNewFriend();
}
