/*
 * GIF message row that adds no behavior of its own; all binding comes from the text message row.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * GIF消息行：正文与标题的绑定同文字消息
 */
public class MessageGifItemView extends MessageTextItemView {
    public MessageGifItemView(Context context) {
        super(context);
    }

    public MessageGifItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
