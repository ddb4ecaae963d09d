/*
 * Builds a stretchable drawable from a bitmap decoded from a compiled nine-patch image. It returns
 * null when the bitmap carries no valid nine-patch chunk.
 */
package com.dalrolio.ecg.chatui.image.ninepatch.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

/**
 * 由带 9-patch 信息的位图（已编译的 .9.png）生成可拉伸的背景
 */
public class NinePatchChunk {
    public static NinePatchDrawable create9PatchDrawable(Context context, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk == null || !android.graphics.NinePatch.isNinePatchChunk(chunk)) {
            return null;
        }
        // An empty Rect gives the drawable zero padding.
        return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), srcName);
    }
}
