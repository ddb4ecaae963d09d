/*
 * Card message item: a received message is drawn on the left, one the user sent on the right.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class WitchCardMessageItem extends MessageItem {
    public WitchCardMessageItem(IMessage message) {
        super(message);
    }

    /**
     * 收到的卡片在左侧，自己发的在右侧
     */
    public boolean isLeft() {
        return message.isReceive();
    }
}
