// Stand-in for the renamed Glide 3 API (com.chbumptech.glide, a shaded copy of com.github.bumptech.glide 3.x) that
// no registry serves. Only the members the SDK files call; loading is handed on to Glide 4 (com.bumptech.glide).
package com.chbumptech.glide.request;

import com.chbumptech.glide.request.target.Target;

public interface RequestListener<T, R> {

    boolean onException(Exception e, T model, Target<R> target, boolean isFirstResource);

    boolean onResourceReady(R resource, T model, Target<R> target, boolean isFromMemoryCache, boolean isFirstResource);
}
