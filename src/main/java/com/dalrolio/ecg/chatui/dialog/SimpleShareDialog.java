/*
 * Confirm dialog with only a title, a text and two buttons; clicks go to an optional listener.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;

/**
 * 只有标题、说明和两个按钮的确认框（女巫卡交换）
 */
public class SimpleShareDialog extends ConfirmDialog<SimpleShareDialog> {

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * When unset, button clicks have no effect.
     */
    private OnButtonClickListener listener;

    public SimpleShareDialog(Activity activity) {
        super(activity);
    }

    public SimpleShareDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onPositive() {
        if (listener != null) {
            listener.onPositiveClick();
        }
    }

    @Override
    protected void onNegative() {
        if (listener != null) {
            listener.onNegativeClick();
        }
    }
}
