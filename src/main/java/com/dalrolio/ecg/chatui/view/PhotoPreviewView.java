/*
 * Full-screen popup that shows one photo on a black background. The image source is chosen once,
 * in the constructor: an existing local file first, then the photo URL, then the thumbnail URL.
 * show loads the source with Glide and centers the popup on the anchor's window. Tapping the image
 * dismisses the popup.
 */
package com.dalrolio.ecg.chatui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.core.model.extra.PhotoInfo;

import java.io.File;

/**
 * 图片全屏预览：本地文件存在时显示本地图，否则显示原图地址；点一下关闭
 */
public class PhotoPreviewView extends PopupWindow {
    private final ImageView imageView;
    private final Object source;

    public PhotoPreviewView(Context context, PhotoInfo photoInfo, String localPath) {
        // The popup fills the screen in both directions. The final true makes it focusable, so it
        // takes focus while shown.
        super(new ImageView(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        imageView = (ImageView) getContentView();
        imageView.setId(R.id.ecg_chatui_photo_preview);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // The file must exist on disk. A stale local path falls through to the network URLs.
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            source = new File(localPath);
        } else {
            // An empty photo URL falls back to the thumbnail URL. If both are empty, the load in
            // show falls through to the error image.
            source = TextUtils.isEmpty(photoInfo.getPhotoUrl()) ? photoInfo.getPhotoThumbUrl() : photoInfo.getPhotoUrl();
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(View anchor) {
        // Loading waits until show is called. Any load failure shows the default message image.
        Glide.with(imageView).load(source).error(R.drawable.ecgnc_chat_ui_message_default_image).into(imageView);
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
