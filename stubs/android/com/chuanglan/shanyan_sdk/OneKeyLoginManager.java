// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk.OneKeyLoginManager), a carrier sign-in
// service. This device has no carrier network to fetch the phone number from, so the number pre-fetch and the
// auth page report failure (code 1023) and no token is ever issued; the SDK's callers then fall back to their
// own login dialogs. Callbacks arrive on the main thread, as with the service.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    private static final int CODE_FAILED = 1023;
    private static final String NO_NETWORK = "{\"innerDesc\":\"no carrier network on this device\"}";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OpenLoginAuthListener openListener;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
    }

    public void init(Context context, final String appId, final InitListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(1022, "{\"appId\":\"" + appId + "\"}");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(CODE_FAILED, NO_NETWORK);
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
    }

    /**
     * The auth page needs a pre-fetched number, so it never opens here.
     */
    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        this.openListener = openListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OpenLoginAuthListener l = OneKeyLoginManager.this.openListener;
                if (l != null) {
                    l.getOpenLoginAuthStatus(CODE_FAILED, NO_NETWORK);
                }
            }
        });
    }

    public void setActionListener(ActionListener listener) {
    }

    public void finishAuthActivity() {
    }

    public void removeAllListener() {
        openListener = null;
    }

    /**
     * No auth page is open, so there is no privacy check box.
     */
    public CheckBox getPrivacyCheckBox() {
        return null;
    }
}
