package com.weldeno.moduel.floatview;

import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

/**
 * Reach statistics of pushes, by the push's log_id: shown, closed, or an event of the web push
 * ("1.1" closed to the ball, "1.2" ball icon tapped, "1.3" ball closed).
 */
public class Stat {

    private static final String TAG = "Stat";

    public static void pushShowEvent(String logId) {
        post(logId, "show");
    }

    public static void pushStatEvent(String logId, String event) {
        post(logId, event);
    }

    public static void reachClose(String logId) {
        post(logId, "close");
    }

    private static void post(String logId, String event) {
        LogUtil.d(TAG, event, logId);
        if (TextUtils.isEmpty(logId)) {
            return;
        }
        Params params = new Params();
        params.setPassportUrl("stat/reachData");
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();
        params.setKV("log_id", logId);
        params.setKV("event", event);
        HttpClient.postGetJson(params, null);
    }
}
