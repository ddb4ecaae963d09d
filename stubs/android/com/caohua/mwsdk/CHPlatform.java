package com.caohua.mwsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.UUID;

/**
 * Stand-in for the Caohua "mw" platform SDK (channel sign-in, billing, role reports, exit) that the
 * game's MainActivity drives. No server and no channel app: the channel fields and the features the
 * channel offers come from the app's meta-data (CHMW_AppId, CHMW_ChannelId, CHMW_ChannelApplyId,
 * CHMW_SupportMethods); sign-in needs init and a network and gives the device's user (kept in
 * preferences) with a new session token; role reports and orders are logged under tag "CHPlatform";
 * billing never charges, so pay always answers unpaid.
 */
public class CHPlatform {
    private static final String TAG = "CHPlatform";
    private static CHPlatform instance;

    private ISdkEventListener listener;
    private Activity activity;
    private ChannelInfo channelInfo;
    private LoginResult session;

    public static synchronized CHPlatform getInstance() {
        if (instance == null) {
            instance = new CHPlatform();
        }
        return instance;
    }

    public void setSDKListener(ISdkEventListener listener) {
        this.listener = listener;
    }

    /** A new init forgets the channel and the signed-in user, then reads the channel again. */
    public void init(Activity act) {
        activity = act;
        session = null;
        Bundle md = metaData();
        InitResult result = new InitResult();
        if (md.get("CHMW_AppId") == null || md.get("CHMW_ChannelId") == null) {
            channelInfo = null;
            result.msg = "缺少渠道参数";
        } else {
            channelInfo = new ChannelInfo(String.valueOf(md.get("CHMW_ChannelId")),
                    String.valueOf(md.get("CHMW_ChannelApplyId")), String.valueOf(md.get("CHMW_AppId")));
            result.success = true;
            result.msg = "初始化成功";
        }
        listener.onInitResult(result);
    }

    public ChannelInfo getChannelInfo() {
        return channelInfo;
    }

    public boolean isSupportMethod(CHMethod method) {
        Object list = metaData().get("CHMW_SupportMethods");
        return list != null && Arrays.asList(String.valueOf(list).split(",")).contains(method.name());
    }

    public void login(Activity act) {
        activity = act;
        listener.onLoginResult(signIn());
    }

    public void logout() {
        session = null;
        listener.onLogout();
    }

    public void switchLogin() {
        session = null;
        listener.onSwitchLogin(signIn());
    }

    public void setRoleInfo(UserExtraData data) {
        Log.i(TAG, "setRoleInfo " + data);
    }

    /** Answers with the request plus code 0 (done) or -1 when the request is no JSON. */
    public void specialEvent(String json, ISpecialListener specialListener) {
        Log.i(TAG, "specialEvent " + json);
        JSONObject ret;
        try {
            ret = new JSONObject(json).put("code", 0);
        } catch (JSONException e) {
            ret = new JSONObject();
            try {
                ret.put("code", -1).put("msg", e.getMessage());
            } catch (JSONException ignored) {
            }
        }
        specialListener.onResult(ret.toString());
    }

    public void pay(PayParams params) {
        Log.i(TAG, "pay " + params);
        String sdkOrder = "CH" + System.currentTimeMillis();
        if (session == null) {
            listener.onPayResult(new PayResult(false, params.getOrderID(), sdkOrder, params.getExtension(), "未登录", -2));
        } else {
            listener.onPayResult(new PayResult(false, params.getOrderID(), sdkOrder, params.getExtension(), "未支付", -1));
        }
    }

    /** With the dialog the user confirms and the game hears onExit; without it the session ends. */
    public void exit(boolean showDialog) {
        if (!showDialog) {
            session = null;
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (d, w) -> listener.onExit())
                .setNegativeButton("取消", null)
                .show();
    }

    public void onCreate(Activity act) {
        activity = act;
    }

    public void onStart(Activity act) {
    }

    public void onRestart(Activity act) {
    }

    public void onResume(Activity act) {
        activity = act;
    }

    public void onPause(Activity act) {
    }

    public void onStop(Activity act) {
    }

    public void onDestroy(Activity act) {
        if (activity == act) {
            activity = null;
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onConfigurationChanged(Configuration config) {
    }

    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private LoginResult signIn() {
        if (channelInfo == null) {
            return new LoginResult(-2, "未初始化");
        }
        NetworkInfo net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (net == null || !net.isConnected()) {
            return new LoginResult(-3, "网络不可用");
        }
        SharedPreferences sp = activity.getSharedPreferences("chmw_sdk", Context.MODE_PRIVATE);
        String userId = sp.getString("device_user", null);
        if (userId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
            sp.edit().putString("device_user", userId).apply();
        }
        session = new LoginResult(0, null);
        session.sdkUserId = userId;
        session.sdkToken = UUID.randomUUID().toString().replace("-", "");
        session.sdkUserName = "ch_" + userId;
        session.extensionJson = "{\"channelId\":\"" + channelInfo.getChannelId() + "\"}";
        return session;
    }

    private Bundle metaData() {
        try {
            Bundle md = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return md != null ? md : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }
}
