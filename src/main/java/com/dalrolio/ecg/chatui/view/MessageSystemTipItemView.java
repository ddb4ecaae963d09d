/*
 * Centered system-tip row. It replaces the parent's binding completely and sets only the body
 * text: no recall text, title, long press or selection state.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * 系统提示行：居中的一行文字，没有头像和名字
 */
public class MessageSystemTipItemView extends MessageTextItemView {
    public MessageSystemTipItemView(Context context) {
        super(context);
    }

    public MessageSystemTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // super is not called. A null row model, message or body view therefore leaves the row
        // untouched.
        if (messageView != null && messageView.getMessage() != null && mContentView != null) {
            mContentView.setText(getContentText(messageView.getMessage()));
        }
    }
}
