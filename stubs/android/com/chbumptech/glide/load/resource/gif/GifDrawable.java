// Stand-in for the renamed Glide 3 API (com.chbumptech.glide, a shaded copy of com.github.bumptech.glide 3.x) that
// no registry serves. Only the members the SDK files call; loading is handed on to Glide 4 (com.bumptech.glide).
package com.chbumptech.glide.load.resource.gif;

import com.chbumptech.glide.load.resource.drawable.GlideDrawable;

/** A loaded animated GIF; start() plays it. */
public class GifDrawable extends GlideDrawable {

    public GifDrawable(com.bumptech.glide.load.resource.gif.GifDrawable drawable) {
        super(drawable);
    }

    public void start() {
        ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).start();
    }
}
