/*
 * Row model read by the message item views: message, recall flag, UTC time tip and avatar
 * visibility. MultiItemEntity supplies the layout type.
 */
package com.dalrolio.ecg.chatui.viewmodel;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.dalrolio.ecg.chat.core.model.IMessage;

/**
 * 消息列表的一行；getItemType 为 ChatAdapter 注册的布局类型（0-23）
 */
public interface IMessageView extends MultiItemEntity {
    IMessage getMessage();

    boolean isRecalled();

    CharSequence getUTCTimeTip();

    boolean isShowAvatar();
}
