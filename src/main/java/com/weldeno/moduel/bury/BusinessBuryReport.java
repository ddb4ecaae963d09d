package com.weldeno.moduel.bury;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.SdkParams;
import com.weldeno.utils.LogUtil;

/**
 * 业务埋点：实名弹窗按钮点击、分享
 */
public class BusinessBuryReport {
    private static final String TAG = "BusinessBuryReport";

    /**
     * @param authType   实名弹窗类型
     * @param buttonText 点击的按钮文字
     */
    public static void authClick(int authType, String buttonText) {
        post("auth_click", authType + ":" + buttonText);
    }

    public static void buryShare() {
        post("share", "");
    }

    private static void post(String event, String value) {
        LogUtil.d(TAG, event, value);
        Params params = new Params();
        params.setPassportUrl("stat/eventLog");
        params.setDeviceNo();
        params.setTokenID();
        params.setKV("et", event);
        params.setKV("ev", value);
        params.setKV("rc", "" + SdkParams.getInstance().getSessionId());
        HttpClient.postGetJson(params, null);
    }
}
