/*
 * Read-only view of a contact: id, name, server id, kvk id and alliance rank.
 */
package com.dalrolio.ecg.chat.core.model;

/**
 * 好友（消息的发送者、联系人）
 */
public interface IFriend {
    String getFriendId();

    String getName();

    int getServerId();

    String getKvkId();

    int getAllianceRank();
}
