/*
 * Row model for image messages. MessageItem.create returns it for IMAGE messages, and it adds no
 * behavior of its own.
 */
package com.dalrolio.ecg.chatui.viewmodel.impl.message;

import com.dalrolio.ecg.chat.core.model.IMessage;

public class ImageMessageItem extends MessageItem {
    public ImageMessageItem(IMessage message) {
        super(message);
    }
}
