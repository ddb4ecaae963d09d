/*
 * Both public methods decode the image through decode, encode it as JPEG in memory and save the
 * bytes with write. compressFile keeps full resolution and lowers quality to fit a size limit,
 * while getImageThumbnail downsamples at decode time and uses a fixed quality of 80.
 */
package com.dalrolio.ecg.chat.helper;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.ecg.chat.core.ChatApiManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 发送图片前的压缩和缩略图，结果写到用户缓存目录，返回文件路径（失败返回 null）
 */
public class BitmapUtils {
    private static final String TAG = "BitmapUtils";

    public static String compressFile(Uri uri, ContentResolver resolver, int maxKb) {
        Bitmap bitmap = decode(uri, resolver, 0, 0);
        if (bitmap == null) {
            return null;
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops by 10 from 90 while the size in whole KB exceeds maxKb, stopping at 10, so
        // there are at most eight re-encodes and the result can still exceed maxKb. Size uses
        // integer division, so 2047 bytes counts as 1 KB.
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return write(out.toByteArray(), "img_");
    }

    public static String getImageThumbnail(Uri uri, ContentResolver resolver, int width, int height) {
        Bitmap bitmap = decode(uri, resolver, width, height);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return write(out.toByteArray(), "thumb_");
    }

    private static Bitmap decode(Uri uri, ContentResolver resolver, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                // The first pass reads only the image size; the stream is reopened for the real
                // decode because the first one has been consumed.
                options.inJustDecodeBounds = true;
                try (InputStream in = open(uri, resolver)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                int sample = 1;
                // Doubles the sample size while both halved dimensions still reach the target. For
                // a 4000-wide image with a target of 500, the sample goes 2, 4, 8, then stops
                // because 4000/16 = 250 < 500, so the image decodes at 500 wide.
                while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                    sample *= 2;
                }
                // Fresh options clear inJustDecodeBounds, so the second decode returns pixels.
                options = new BitmapFactory.Options();
                options.inSampleSize = sample;
            }
            try (InputStream in = open(uri, resolver)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "decode " + uri, e);
            return null;
        }
    }

    private static InputStream open(Uri uri, ContentResolver resolver) throws Exception {
        // A URI with no scheme or the file scheme is read as a file path; any other scheme, such
        // as content, goes through the resolver.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new java.io.FileInputStream(uri.getPath());
        }
        return resolver.openInputStream(uri);
    }

    private static String write(byte[] data, String prefix) {
        try {
            // The nanoTime suffix gives each call's file a distinct name within the user cache
            // directory.
            File file = new File(ChatApiManager.getInstance().getPersistence().getUserCacheDir(), prefix + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            SDKLog.e(TAG, "write", e);
            return null;
        }
    }
}
