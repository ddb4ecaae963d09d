/*
 * Checks, one second after the pay dialog is built, whether the pager fits on screen, and if it is
 * only partly visible shrinks its layout height to the visible height. Each early exit only logs:
 * a finishing activity, a pager not yet laid out, or an empty visible area.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import com.weldeno.utils.LogUtil;

public class PayDialogUICheck {

    private static final String TAG = "PayDialogUICheck";

    public static void check(Activity activity, View viewPager) {
        if (activity == null || activity.isFinishing() || viewPager == null) {
            LogUtil.e(TAG, "activity null");
            return;
        }

        LogUtil.e(TAG, "check");
        //延迟1秒，查看是否要调整大小
        viewPager.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    LogUtil.e(TAG, "activity null 2");
                    return;
                }
                LogUtil.e(TAG, "check delay");

                try {
                    if (viewPager.getHeight() < 1) {
                        LogUtil.e(TAG, "viewPager getHeight < 1 !!!!!!!!");
                        return;
                    }

                    //获取viewPager在屏幕上的可见区域
                    Rect rect = new Rect();
                    boolean partVisible = viewPager.getGlobalVisibleRect(rect);
                    if (rect.height() < 1) {
                        LogUtil.e(TAG, "viewPager visibleRect < 1 !!!!!!!!");
                        return;
                    }

                    // Fully visible means the visible rectangle is exactly as tall as the view.
                    // For example, a 600-pixel pager with a 450-pixel visible rectangle is only
                    // partly visible and gets height 450.
                    boolean visibleAll = partVisible && rect.height() == viewPager.getHeight();

                    LogUtil.e(TAG, "viewPager getHeight", viewPager.getHeight(), rect.height());
                    if (visibleAll) {//完全可见，不用调整
                        LogUtil.e(TAG, "完全可见");
                        return;
                    }

                    if (partVisible) {//部分可见，将高度调整为可见高度
                        LogUtil.e(TAG, "部分可见");
                        int heightNew = rect.height();
                        if (heightNew > 0) {
                            // The cast assumes the pager's parent is a LinearLayout; a different
                            // parent throws ClassCastException, which the catch below logs.
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                            int heightOld = params.height;
                            params.height = heightNew;
                            viewPager.setLayoutParams(params);
                            LogUtil.e(TAG, "viewPager setLayoutParams", heightOld, params.height);
                        }
                    } else {
                        LogUtil.e(TAG, "完全不可见");
                    }
                } catch (Exception e) {
                    LogUtil.e(e, TAG);
                }
            }
        }, 1000);

    }
}
