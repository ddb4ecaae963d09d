/*
 * Connects a login screen's TapTap button to TapTap sign-in and the passport server.
 * setOnTapTapClick shows the button and gives it a click handler only when the plugin channel is
 * "1101" and a non-empty key can be read from the app's "Taptap_Key" manifest meta-data. Each
 * click builds a TapTap object whose doClick starts the SDK sign-in. A successful sign-in hands
 * the client ID, access token and MAC key to a TaptapRequest, which posts them to the login
 * endpoint and then saves or updates the local user record.
 */
package com.weldeno.moduel.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.taptap.signin.TapTapSignIn;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.request.BaseLoginRequest;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.view.LoginView;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

public class TapTap {
    String taptapKey;
    private static String sTaptapKey = "";
    private LoginView loginView;

    public TapTap(String taptapKey, LoginView loginView) {
        this.taptapKey = taptapKey;
        this.loginView = loginView;
    }

    /**
     * Only success is handled here. A new TaptapRequest is built for each successful sign-in, and
     * setToken runs before login because login reads the three fields it sets.
     */
    private void doClick() {
        TapTapSignIn.signIn(loginView.getActivity(), taptapKey, new TapTapSignIn.Callback() {
            @Override
            public void onSuccess(String accessToken, String macKey) {
                TaptapRequest request = new TaptapRequest(loginView);
                request.showProgress();
                request.setToken(taptapKey, accessToken, macKey);
                request.login();
            }
        });
    }

    /**
     * Returns the static cache when it is non-empty, and otherwise reads the manifest meta-data.
     * An empty value is never cached, so every call repeats the lookup until a non-empty key is
     * found. Any exception, for example when the meta-data bundle is null, is logged, and the
     * empty string is returned.
     */
    private static String getTaptapKey(Context context) {

        if (!TextUtils.isEmpty(sTaptapKey)) {
            return sTaptapKey;
        }

        String key = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get( "Taptap_Key" );

            if (null != value) {
                // String.valueOf also turns values that are not strings, such as a numeric
                // meta-data entry read back as an Integer, into text.
                key = String.valueOf(value);
                if (!TextUtils.isEmpty(key)) {
                    sTaptapKey = key;
                }
            }

            LogUtil.d("read MeteData Taptap_Key:" + key);

        } catch (Exception e) {
            LogUtil.e(e, "Taptap");
        }

        return key;
    }

    /**
     * This method only ever sets the view to VISIBLE and never hides it, so on other channels or
     * with an empty key the view keeps whatever visibility it already had.
     */
    public static void setOnTapTapClick(final View viewTaptap, final LoginView loginView) {

        if ( null == viewTaptap ) {
            return;
        }

        String channel = DataManager.getCHPluginChannel();
        if("1101".equals(channel)){
            final String taptapKey = getTaptapKey( viewTaptap.getContext() );

            if (!TextUtils.isEmpty(taptapKey)) {
                viewTaptap.setVisibility(View.VISIBLE);
                viewTaptap.setOnClickListener(new DuplicateClickListener() {
                    @Override
                    public void duplicateClick(View v) {
                        // The key captured when the listener was set is reused on every click, and
                        // a new TapTap is built each time.
                        final TapTap taptap = new TapTap(taptapKey, loginView);
                        taptap.doClick();
                    }
                });
            }
        }
    }

    int dismissTaptapLoading = 0;




    /**
     * Holds the tokens from the SDK callback. setToken must be called before login, or nulls are
     * posted for clid, acto and makey.
     */
    static class TaptapRequest extends BaseLoginRequest {
        private String clientID;
        private String accessToken;
        private String macKey;

        public TaptapRequest(ILoginUI loginUI) {
            super(loginUI);
        }

        public void setToken(String clientID, String accessToken, String macKey) {
            this.clientID = clientID;
            this.accessToken = accessToken;
            this.macKey = macKey;
        }

        @Override
        protected void handleLoginResult(LoginResult loginResult) {
            // The user is looked up by the user name the server returned. A new record copies the
            // password and token. An existing record keeps its stored password when the server
            // sends an empty one, but always takes the new autoToken.
            UserInfo userInfo = getUserInfo(loginResult.userName);
            if (userInfo == null) {
                userInfo = new UserInfo();
                userInfo.userName = loginResult.userName;
                userInfo.passwd = loginResult.passwd;
                userInfo.autoToken = loginResult.autoToken;

                saveUserInfo(userInfo);
            } else {
                if (!TextUtils.isEmpty(loginResult.passwd)) {
                    userInfo.passwd = loginResult.passwd;
                }
                userInfo.autoToken = loginResult.autoToken;
                updateUserInfo(userInfo);
            }
        }

        @Override
        public void login() {
            startProgress();
            Params params = new Params();
            params.setPassportUrl("login/tapLogin");
            params.setPlatformId();
            params.setDeviceNo();
            params.setLongLatitude();
            params.setLocalId();
            params.setSourceInfo(true, false);

            params.setKV("clid", clientID);
            params.setKV("acto", accessToken);
            params.setKV("makey", macKey);

            HttpClient.postGetMap(params, this);
        }
    }

}
