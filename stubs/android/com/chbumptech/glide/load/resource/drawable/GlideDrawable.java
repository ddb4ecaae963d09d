// Stand-in for the renamed Glide 3 API (com.chbumptech.glide, a shaded copy of com.github.bumptech.glide 3.x) that
// no registry serves. Only the members the SDK files call; loading is handed on to Glide 4 (com.bumptech.glide).
package com.chbumptech.glide.load.resource.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A loaded image: draws the Glide 4 drawable it wraps and passes its invalidations on. */
public class GlideDrawable extends Drawable implements Drawable.Callback {
    protected final Drawable drawable;

    public GlideDrawable(Drawable drawable) {
        this.drawable = drawable;
        drawable.setCallback(this);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        drawable.setVisible(visible, restart);
        return super.setVisible(visible, restart);
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }
}
