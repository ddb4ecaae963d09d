/*
 * Builds and sends crash reports. A single instance, held in an enum constant, keeps the context
 * and launch time passed to appLauch. Each report is a JSON text of device, OS, SDK, user and app
 * fields, placed under key d and posted with HttpClient.postSyncJson to sdk/updateException.
 * postErrorEvent sends on the calling thread, which CrashHandler waits on, while
 * postErrorEventInThread starts a new thread for it.
 */
package com.weldeno.moduel.crash;

import android.content.Context;
import android.os.Build;

import com.weldeno.external.HostConfig;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.MWUtil;
import com.weldeno.utils.ProcessUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorLogReport {

    private static final String TAG = "ErrorLogReport";
    private static final String URL = "sdk/updateException";

    private String lauchTime;
    private Context context;

    private ErrorLogReport() {
    }

    /**
     * The JVM initializes the enum constant once, when getIntance first touches it, so exactly one
     * ErrorLogReport is built.
     */
    private enum EnumInstance {
        INSTANCE;
        ErrorLogReport upload = new ErrorLogReport();

        public ErrorLogReport getInstance() {
            return upload;
        }
    }

    public static ErrorLogReport getIntance() {
        return EnumInstance.INSTANCE.getInstance();
    }

    public void appLauch(Context context) {
        this.context = context;
        // Formatted once here, so every later report carries the same lauch value.
        lauchTime = HostDeviceUtil.formatTime(System.currentTimeMillis());
    }

    public void postErrorEventInThread(final String error) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.postSyncJson(getParams(error));
            }
        }).start();
    }

    private Params getParams(String error) {
        Params params = new Params();
        params.setPassportUrl(URL);
        // The whole report goes as one string value rather than as separate keys.
        params.setKV("d", makeJson(error));
        return params;
    }

    public void postErrorEvent(String error) {
        HttpClient.postSyncJson(getParams(error));
    }

    private String makeJson(String error) {
        JSONObject o = new JSONObject();

        try {
            o.put("device", Build.MANUFACTURER + "&" + Build.MODEL + "&" + Build.BRAND);

            o.put("os", Build.VERSION.SDK_INT);

            o.put("os_name", Build.VERSION.RELEASE);

            // Uses the context from appLauch, which is null until appLauch is called.
            o.put("targetVersion", DeviceUtil.getTargetSdkVersion(this.context));

            o.put("error", error);

            o.put("time", DeviceUtil.formatTime(System.currentTimeMillis()));

            o.put("lauch", lauchTime);

            o.put("g", SdkParams.getInstance().getAppId());

            o.put("sdkGenerateTime", HostConfig.getBuildTime());

            o.put("v", SdkParams.getInstance().getPluginVersion());

            // Always true, whatever the build.
            o.put("isDebug", true);

            o.put("deviceNo", SdkParams.getInstance().getDeviceNo());

            o.put("userId", GameParams.getInstance().getUserId());

            o.put("imei", HostDeviceUtil.getIMEI(PluginApplication.getContext()));

            // Carries the load-error and SDK-event flags accumulated in BuryHelper.
            o.put("bury", BuryHelper.getInstance().getLoadMsg());

            o.put("uiProcess", ProcessUtil.isUIProcess(PluginApplication.getContext()));

            // pkg, installid and name are left out when appLauch was never called.
            if (this.context != null) {
                o.put("pkg", this.context.getPackageName());

                o.put("installid", DeviceUtil.getInstallID(this.context));

                o.put("name", DeviceUtil.getAppName(this.context));
            }
            o.put("mwsdkVersion", MWUtil.getVersion());

            o.put("ismwsdk", MWUtil.isCHMWCall());


        } catch (JSONException e) {
            // A JSONException stops further puts, but keys already added are still sent.
            e.printStackTrace();
        }

        LogUtil.e(TAG, "error JSONObject:" + o.toString());

        return o.toString();
    }


}
