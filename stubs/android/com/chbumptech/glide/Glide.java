// Stand-in for the renamed Glide 3 API (com.chbumptech.glide, a shaded copy of com.github.bumptech.glide 3.x) that
// no registry serves. Only the members the SDK files call; loading is handed on to Glide 4 (com.bumptech.glide).
package com.chbumptech.glide;

import android.content.Context;

public class Glide {

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
