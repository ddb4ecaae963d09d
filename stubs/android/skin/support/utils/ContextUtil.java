// Stand-in for skin-support's (customised fork) skin.support.utils.ContextUtil, which no registry here
// serves: the application context, taken from the running process.
package skin.support.utils;

import android.content.Context;

public class ContextUtil {
    private static Context sAppContext;

    public static Context getAppContext() {
        if (sAppContext == null) {
            try {
                Class<?> at = Class.forName("android.app.ActivityThread");
                sAppContext = (Context) at.getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return sAppContext;
    }
}
