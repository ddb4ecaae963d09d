/*
 * Centered tip row. It sets only the body text and skips the parent's recall, title, long-press
 * and selection binding.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dalrolio.ecg.chatui.viewmodel.IMessageView;

/**
 * 提示行：居中的一行文字，没有头像和名字
 */
public class MessageTipItemView extends MessageTextItemView {
    public MessageTipItemView(Context context) {
        super(context);
    }

    public MessageTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public <T extends IMessageView> void setMessageContent(T messageView) {
        // super is not called, so this null check is the whole binding. If any part is missing,
        // the row is left untouched.
        if (messageView != null && messageView.getMessage() != null && mContentView != null) {
            mContentView.setText(getContentText(messageView.getMessage()));
        }
    }
}
