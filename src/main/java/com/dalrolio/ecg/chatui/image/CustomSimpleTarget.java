/*
 * Glide target that receives a downloaded file and copies it into the image directory under the
 * MD5 of its URL, so a later lookup by URL can find it locally. An existing copy is left as it is.
 * A failed copy is deleted so no partial file stays behind.
 */
package com.dalrolio.ecg.chatui.image;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrolio.chat.common.helper.EncryptHelper;
import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把 Glide 下载好的缩略图存成 图片目录/md5(url)，图片行下次直接读本地
 */
public class CustomSimpleTarget extends CustomTarget<File> {
    private static final String TAG = "CustomSimpleTarget";
    private final String url;

    public CustomSimpleTarget(String url) {
        this.url = url;
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        File dest = new File(ChatApiManager.getInstance().getFileTransfer().getImageDir(), EncryptHelper.md5(url));
        if (dest.exists()) {
            return;
        }
        // Creates the image directory if needed; otherwise opening the output stream would fail.
        dest.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(resource); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "save thumb failed: " + url, e);
            // A half-written file would otherwise pass the exists check above and never be
            // replaced.
            dest.delete();
        }
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
