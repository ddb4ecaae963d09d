/*
 * Converts dp to pixels, rounding to the nearest pixel.
 */
package com.dalrolio.ecg.chatui.utils;

import android.content.Context;

public class UILibUtils {
    public static int dp2px(Context context, float dp) {
        // e.g. 10dp at density 1.5 gives 15 + 0.5, truncated to 15.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
