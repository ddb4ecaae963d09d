// Stand-in for the renamed Glide 3 API (com.chbumptech.glide, a shaded copy of com.github.bumptech.glide 3.x) that
// no registry serves. Only the members the SDK files call; loading is handed on to Glide 4 (com.bumptech.glide).
package com.chbumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.chbumptech.glide.load.resource.drawable.GlideDrawable;

/** A loaded still image. */
public class GlideBitmapDrawable extends GlideDrawable {

    public GlideBitmapDrawable(BitmapDrawable drawable) {
        super(drawable);
    }

    public Bitmap getBitmap() {
        return ((BitmapDrawable) drawable).getBitmap();
    }
}
