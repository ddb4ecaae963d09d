package com.weldeno.moduel.floatview;

import android.text.TextUtils;

/**
 * The float menu's own page is hidden on back instead of destroyed, and dismissed for good when
 * it stays hidden for getDelayMills().
 */
public class UrlKeepAlive {

    private static final long DELAY_MILLS = 5 * 60 * 1000L;

    public static boolean hit(String url) {
        FloatConfigure.TypeLinkEntry entry = FloatDataEntry.getClickDefault();
        return !TextUtils.isEmpty(url) && entry != null && !TextUtils.isEmpty(entry.linkUrl)
                && url.contains(entry.linkUrl);
    }

    public static long getDelayMills() {
        return DELAY_MILLS;
    }
}
