// Stand-in for the public, modified copy of android-crop's CropUtil that the chat SDK calls (the published
// android-crop 1.0.1 CropUtil is package-private and has no getPictureOptions): the two members called.
package com.soundcloud.android.crop;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CropUtil {

    /**
     * The file behind a file:// or content:// (media store) uri; null when it has no local file.
     */
    public static File getFromMediaUri(Context context, ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return new File(uri.getPath());
        }
        if ("content".equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            try (Cursor cursor = resolver.query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    return path == null ? null : new File(path);
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * The picture's size (outWidth, outHeight) without decoding its pixels.
     */
    public static BitmapFactory.Options getPictureOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
