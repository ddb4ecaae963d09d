// Stand-in for Tencent VasDolly's channel reader (com.tencent.vasdolly:helper), which no registry here serves.
// Only the member CHChannelMgr calls; this build carries no VasDolly channel, so there is none to find.
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {

    /** The channel written into the APK by VasDolly; null when the APK has none. */
    public static String getChannel(Context context) {
        return null;
    }
}
