/*
 * Reports a push click to stat/pushClick with token, device and game parameters; both public entry
 * points feed one post method.
 */
package com.weldeno.moduel.push.data;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

/**
 * 推送点击统计
 */
public class Api {
    private static final String TAG = "PushApi";

    public static void pushClick(String id, int type, String logId) {
        post(id, type, logId, null);
    }

    public static void pushClickPost(PushData data) {
        post(data.id, data.type, data.logId, data.reachType);
    }

    private static void post(String id, int type, String logId, String reachType) {
        LogUtil.d(TAG, "pushClick", id, type, logId, reachType);
        Params params = new Params();
        params.setPassportUrl("stat/pushClick");
        params.setTokenID();
        params.setDeviceNo();
        params.setGameInfo();
        params.setKV("id", id);
        params.setKV("type", type);
        params.setKV("log_id", logId);
        // pushClick passes null here, so its requests carry no reach_type key, while pushClickPost
        // sends PushData.reachType when it is set.
        if (reachType != null) {
            params.setKV("reach_type", reachType);
        }
        HttpClient.postGetJson(params, null);
    }
}
