/*
 * Keeps the last loaded loading-animation drawable and an integer load state in static fields
 * shared across the process. The drawable is held through a weak reference, so getDrawable returns
 * null once it has been garbage collected and logs an error in that case.
 */
package com.weldeno.moduel.floatmain.main;

import android.graphics.drawable.Drawable;

import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.weldeno.utils.LogUtil;

import java.lang.ref.WeakReference;

public class LoadingAnim {

    private static WeakReference<Drawable> weakReference;

    // gif动画加载状态
    private static int loadState;

    public static void setGlideDrawable(GlideDrawable glideDrawable) {
        if (weakReference != null) {
            // Clears the old reference before replacing it; the drawable it pointed to is left as
            // it is.
            weakReference.clear();
            weakReference = null;
        }

        weakReference = new WeakReference<>(glideDrawable);
    }

    public static Drawable getDrawable() {

        if(weakReference == null){
            return null;
        }

        Drawable target = weakReference.get();

        if (target == null) {
            LogUtil.e("LoadingAnim", "LoadingAnim.getDrawable() null");
        }

        return target;
    }

    public static void setLoadState(int loadState) {
        LoadingAnim.loadState = loadState;
    }

    public static int getLoadState() {
        return LoadingAnim.loadState;
    }
}
