// Stand-in for skin-support's (customised fork) skin.support.content.res.SkinCompatResources, which no
// registry here serves. No skin package is ever loaded here, so the "skin" is the app's own resources:
// names are looked up in the app package, and a missing name gives null / 0 as the fork does.
package skin.support.content.res;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import skin.support.utils.ContextUtil;

public class SkinCompatResources {
    private static final SkinCompatResources sInstance = new SkinCompatResources();

    public static SkinCompatResources getInstance() {
        return sInstance;
    }

    public Resources getSkinResources() {
        return ContextUtil.getAppContext().getResources();
    }

    public static int getResourceId(Context context, String name, String type) {
        if (context == null || name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Drawable getDrawable(Context context, String name) {
        int id = getResourceId(context, name, "drawable");
        return id == 0 ? null : context.getResources().getDrawable(id);
    }
}
