/*
 * Looks up the platform's status bar height dimension by name and returns it in pixels, or 0 when
 * the resource is not found.
 */
package com.weldeno.utils;

import android.content.Context;

/**
 * 系统栏尺寸
 */
public class NavigationBarUtil {

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
