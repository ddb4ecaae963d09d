/*
 * Confirm dialog that previews a local image file before it is sent and forwards button clicks to
 * an optional listener.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 发送图片前的确认框，显示待发送的图片
 */
public class SendImageDialog extends ConfirmDialog<SendImageDialog> {

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private OnButtonClickListener listener;
    /**
     * Treated as a file path: it is loaded through new File, not as a URL.
     */
    private String imgUrl;

    public SendImageDialog(Activity activity) {
        super(activity);
    }

    public SendImageDialog setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    public SendImageDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The image view is shown only when a path has been set; otherwise it stays hidden, as the
        // base class left it, and the path must be set before the dialog is first shown.
        if (!TextUtils.isEmpty(imgUrl)) {
            mImageView.setVisibility(View.VISIBLE);
            Glide.with(mImageView).load(new File(imgUrl)).into(mImageView);
        }
    }

    @Override
    protected void onPositive() {
        // Without a listener a click does nothing.
        if (listener != null) {
            listener.onPositiveClick();
        }
    }

    @Override
    protected void onNegative() {
        if (listener != null) {
            listener.onNegtiveClick();
        }
    }
}
