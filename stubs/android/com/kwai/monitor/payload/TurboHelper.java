// Stand-in for Kuaishou's channel payload SDK (com.kwai.monitor.payload), which no registry here serves.
// Only the member CHChannelMgr calls; this build carries no Kuaishou channel, so there is none to find.
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {

    /** The channel written into the APK by Kuaishou's packer; null when the APK has none. */
    public static String getChannel(Context context) {
        return null;
    }
}
