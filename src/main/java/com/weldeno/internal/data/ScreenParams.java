/*
 * Keeps the visible window height captured by init and derives dialog and drawing sizes from
 * display metrics.
 */
package com.weldeno.internal.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * 初始化时记录的屏幕参数
 */
public class ScreenParams {
    private static int drawRectHeight;

    public static void init(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The visible display frame of the decor view leaves out system areas such as the status
        // bar.
        drawRectHeight = rect.height();
    }

    /**
     * 左侧web弹框宽度：竖屏占满屏宽，横屏取屏幕短边
     */
    public static int getWebDialogWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The minimum is the short edge in either orientation: 1080x2340 and 2340x1080 both give
        // 1080.
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * 可绘制区域高度，未初始化时取屏幕高度
     */
    public static int getDrawRectHeight(Context context) {
        // Zero means init has not run or measured nothing, so the full display height is used
        // instead.
        if (drawRectHeight > 0) {
            return drawRectHeight;
        }
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
