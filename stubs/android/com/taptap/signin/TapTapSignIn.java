package com.taptap.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the TapTap sign-in SDK (TapTap's consent page, which answers the app with the TapTap user's access
 * token and MAC key). There is no TapTap app or server: the TapTap user is this device, its access token for the
 * app's client id made once per install and kept in preferences, with a new MAC key for each sign-in. The answer comes back on the main thread
 * once the page would have closed.
 */
public class TapTapSignIn {

    public interface Callback {
        void onSuccess(String accessToken, String macKey);
    }

    public static void signIn(Activity activity, String clientId, final Callback callback) {
        SharedPreferences sp = activity.getSharedPreferences("taptap_stand_in", Context.MODE_PRIVATE);
        final String token = sp.getString(clientId, "tap" + UUID.randomUUID().toString().replace("-", ""));
        sp.edit().putString(clientId, token).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, UUID.randomUUID().toString().replace("-", ""));
            }
        });
    }
}
