// Stand-in for ByteDance's Hume channel SDK (com.bytedance.hume.readapk), which no registry here serves.
// Only the members CHChannelMgr calls; this build carries no Hume channel, so there is none to find.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    /** The channel written into the APK by Hume; null when the APK has none. */
    public static String getChannel(Context context) {
        return null;
    }

    /** Version of the Hume reader; null, as no Hume SDK is present. */
    public static String getVersion() {
        return null;
    }
}
