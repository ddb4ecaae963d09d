/*
 * Image helpers. Glide loads URLs into ImageViews, with an optional placeholder and error image.
 * corner crops a bitmap to a fixed size with chosen rounded corners, by filling a rounded-rect
 * path with a scaled, centred bitmap shader so only pixels inside the path are painted. cropPic
 * renders a view into a PNG in the shared Pictures collection, through MediaStore on API 29 and
 * above, or through a direct file plus a media scan below that.
 */
package com.weldeno.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片加载（Glide）与位图处理
 */
public class PicUtil {

    public static void showPic(ImageView imageView, String url, int defRes) {
        // The same resource shows while loading and when the load fails.
        Glide.with(imageView).load(url).placeholder(defRes).error(defRes).into(imageView);
    }

    public static void showPicInFloatMain(String url, ImageView imageView) {
        Glide.with(imageView).load(url).into(imageView);
    }

    public static void showPicInFloatMain(String url, ImageView imageView, int defRes) {
        Glide.with(imageView).load(url).placeholder(defRes).error(defRes).into(imageView);
    }

    /**
     * 按w*h居中裁剪，上边两个角为半径r的圆角（竖屏登录框顶部的横幅）
     */
    public static Bitmap createCornerBitmap(Bitmap src, int w, int h, int r) {
        // radii holds x/y pairs clockwise from top-left: top-left, top-right, bottom-right,
        // bottom-left.
        return corner(src, w, h, new float[]{r, r, r, r, 0, 0, 0, 0});
    }

    /**
     * 按w*h居中裁剪，左边两个角为半径r的圆角（横屏登录框左侧的横幅）
     */
    public static Bitmap createCornerBitmap2(Bitmap src, int w, int h, int r) {
        return corner(src, w, h, new float[]{r, r, 0, 0, 0, 0, r, r});
    }

    private static Bitmap corner(Bitmap src, int w, int h, float[] radii) {
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The larger of the two ratios makes the image cover the whole target and crops the
        // overflow; e.g. a 200×100 source into 100×100 gives max(0.5, 1.0) = 1.0.
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Centres the scaled image: in the example above, the x offset is (100 - 200) / 2 = -50,
        // trimming 50 px from each side.
        matrix.postTranslate((w - src.getWidth() * scale) / 2, (h - src.getHeight() * scale) / 2);
        // CLAMP repeats edge pixels if rounding leaves a sliver of the target uncovered.
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h), radii, Path.Direction.CW);
        // Pixels outside the rounded path stay transparent in the ARGB_8888 output.
        new Canvas(out).drawPath(path, paint);
        return out;
    }

    /**
     * 截取view保存到相册，返回保存位置；失败（如没有存储权限）返回null
     */
    public static String cropPic(Context context, View view, String name) {
        // A view that has not been laid out has zero size, and createBitmap would throw.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        OutputStream os = null;
        File scanFile = null;
        try {
            String result;
            // From API 29 a MediaStore insert places the image under Pictures and indexes it, so
            // no media scan is needed afterwards.
            if (Build.VERSION.SDK_INT >= 29) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // A null URI means the provider refused the insert.
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                os = context.getContentResolver().openOutputStream(uri);
                result = uri.toString();
            } else {
                // Older versions write straight into the public folder, which needs the storage
                // permission.
                if (!HostDeviceUtil.hasSdcardWritePermission(context)) {
                    return null;
                }
                File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                File file = new File(dir, name + ".png");
                // The mkdirs result is ignored; if the folder cannot be made, FileOutputStream
                // throws and the catch returns null.
                dir.mkdirs();
                os = new FileOutputStream(file);
                result = file.getPath();
                scanFile = file;
            }
            // openOutputStream can return null, and a failed compress also returns null; PNG is
            // lossless, so the quality value 100 has no effect.
            if (os == null || !bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                return null;
            }
            if (scanFile != null) {
                // Asks the media scanner to index the new file so that gallery apps can see it.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(scanFile)));
            }
            return result;
        } catch (IOException e) {
            LogUtil.e(e, "cropPic");
            return null;
        } finally {
            // Closes the stream on every path once it has been opened, including the early
            // returns.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtil.e(e);
                }
            }
        }
    }
}
