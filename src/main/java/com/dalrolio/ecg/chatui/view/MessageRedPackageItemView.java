/*
 * Red-package row with no behavior of its own: the body, title and long-press binding all come
 * unchanged from MessageTextItemView.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 红包消息行：正文与标题的绑定同文字消息
 */
public class MessageRedPackageItemView extends MessageTextItemView {
    public MessageRedPackageItemView(Context context) {
        super(context);
    }

    public MessageRedPackageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
