// Stand-in for the renamed Glide 3 API (com.chbumptech.glide, a shaded copy of com.github.bumptech.glide 3.x) that
// no registry serves. Only the members the SDK files call; loading is handed on to Glide 4 (com.bumptech.glide).
package com.chbumptech.glide;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chbumptech.glide.load.engine.DiskCacheStrategy;
import com.chbumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.load.resource.gif.GifDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;

/**
 * A request for one model. preload() loads it with Glide 4 and hands the result to the listener as a Glide 3
 * GlideDrawable (GlideBitmapDrawable for still images, GifDrawable for animated GIFs). The loaded drawable is
 * kept by its target, so callers may keep and show it.
 */
public class DrawableTypeRequest<ModelType> {
    private final Context context;
    private final ModelType model;
    private RequestListener<? super ModelType, GlideDrawable> listener;
    private DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.RESULT;
    private boolean skipMemoryCache;

    DrawableTypeRequest(Context context, ModelType model) {
        this.context = context;
        this.model = model;
    }

    public DrawableTypeRequest<ModelType> listener(RequestListener<? super ModelType, GlideDrawable> listener) {
        this.listener = listener;
        return this;
    }

    public DrawableTypeRequest<ModelType> diskCacheStrategy(DiskCacheStrategy strategy) {
        this.diskCacheStrategy = strategy;
        return this;
    }

    public DrawableTypeRequest<ModelType> skipMemoryCache(boolean skip) {
        this.skipMemoryCache = skip;
        return this;
    }

    public void preload() {
        // The listener gets this empty placeholder as its target, so it can pass the target on but
        // cannot draw into it.
        final Target<GlideDrawable> target = new Target<GlideDrawable>() {
        };
        com.bumptech.glide.Glide.with(context)
                .load(model)
                .diskCacheStrategy(diskCacheStrategy == DiskCacheStrategy.NONE
                        ? com.bumptech.glide.load.engine.DiskCacheStrategy.NONE
                        : com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(skipMemoryCache)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object m,
                                                com.bumptech.glide.request.target.Target<Drawable> t, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onException(e, model, target, isFirstResource);
                        }
                        // The listener's boolean answer is ignored, whereas in Glide 3 returning
                        // true stops the resource from being set on the target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object m,
                                                   com.bumptech.glide.request.target.Target<Drawable> t,
                                                   DataSource dataSource, boolean isFirstResource) {
                        if (listener != null) {
                            listener.onResourceReady(wrap(resource), model, target,
                                    dataSource == DataSource.MEMORY_CACHE, isFirstResource);
                        }
                        return false;
                    }
                })
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    private GlideDrawable wrap(Drawable drawable) {
        if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
            return new GifDrawable((com.bumptech.glide.load.resource.gif.GifDrawable) drawable);
        }
        if (drawable instanceof BitmapDrawable) {
            return new GlideBitmapDrawable((BitmapDrawable) drawable);
        }
        return new GlideDrawable(drawable);
    }
}
