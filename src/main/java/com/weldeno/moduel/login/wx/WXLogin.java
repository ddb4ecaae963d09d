/*
 * Holds WeChat login state in static fields for the whole process: init reads the app id from
 * manifest meta-data CH_WX_APPID and creates and registers the IWXAPI, and setEnable reads the
 * server switch. doWXLogin stores a one-shot listener and sends an auth request. The reply comes
 * back through handleIntent, which passes the intent to the API, and onResp, which gives the auth
 * code, or null on error, to the stored listener and then clears it. init must run first; without
 * it handleIntent only logs, and doWXLogin takes the not-installed branch.
 */
package com.weldeno.moduel.login.wx;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IGetData;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WXLogin {
    private static final String TAG = "WXLogin";
    private static boolean wxLoginEnable = false;
    private static String wxAppId = "";
    private static IWXAPI iwxAPI;
    /**
     * Set once registerApp has been called, so doWXLogin registers late when init found WeChat
     * missing.
     */
    private static boolean register = false;
    private static IGetData<String> sListener;

    /**
     * Returns an empty string when the key is absent; a null metaData throws inside the try and
     * also yields an empty string.
     */
    private static String readAppId(Context context) {
        String  appid = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get("CH_WX_APPID");
            if (value != null) {
                appid = String.valueOf(value);
            }

        } catch (Exception e) {
            LogUtil.e(e, TAG, "CH_WX_APPID");
        }
        return appid;
    }

    public static void init(Context context) {
        String appid = readAppId(context);

        // An id of literal text "null" is rejected the same way as an empty one, leaving every
        // static field unchanged.
        if (TextUtils.isEmpty(appid) || "null".equals(appid)) {
            return;
        }
        wxAppId = appid;

        try {
            if (context.getApplicationContext() != null) {
                iwxAPI = WXAPIFactory.createWXAPI(context, appid, true);
                if (iwxAPI.isWXAppInstalled()) {
                    boolean b = iwxAPI.registerApp(appid);
                    LogUtil.d(TAG, "registerApp", b);
                    register = true;
                } else {
                    LogUtil.e(TAG, "wx未安装");
                }
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "createWXAPI");
        }

    }

    public static  void setEnable(JSONObject jsonObject) {
        // Enabled only when wxsw equals 1; a missing key reads as 0 and disables login.
        wxLoginEnable = jsonObject.optInt("wxsw") == 1;
    }

    public static boolean isWxLoginEnable() {
        return iwxAPI != null && wxLoginEnable && !TextUtils.isEmpty(wxAppId);
    }

    public static boolean isWXInstalled() {
        return iwxAPI != null && iwxAPI.isWXAppInstalled();
    }

    public static void doWXLogin(IGetData<String> listener) {
        if (isWXInstalled()) {

            try {
                // The listener is stored before sending so onResp can reach it; a send exception
                // clears it so no old listener lingers.
                sListener = listener;
                if (!register) {
                    boolean b = iwxAPI.registerApp(wxAppId);
                    LogUtil.d(TAG, "registerApp", b);
                    register = true;
                }

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_weldeno";
                iwxAPI.sendReq(req);

            } catch (Exception e) {
                LogUtil.e(e, TAG);
                sListener = null;
            }

        } else {
            CHToast.show(PluginApplication.getContext(), "设备未安装微信，请先安装微信!", Toast.LENGTH_LONG);
            String url = "https://weixin.qq.com";

            CHWebView.openPageByDefault(PluginApplication.getContext(), url);
        }

    }

    public static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        LogUtil.d(TAG, "handleIntent");
        if (iwxAPI != null) {
            iwxAPI.handleIntent(intent, handler);
        } else {
            LogUtil.e(TAG, "handleIntent", "not prepared");
        }
    }


    public static void onResp(BaseResp resp) {
        LogUtil.d(TAG, "onResp", resp, resp.errCode, resp.errStr, resp.openId);
        // Only auth responses are handled, and a non-OK errCode delivers null. The listener is
        // cleared after one call, so a second response reaches no one.
        if (resp instanceof SendAuth.Resp) {

            String code = null;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                code = ((SendAuth.Resp) resp).code;
                LogUtil.d(TAG, "onResp code", code);
            }

            if (sListener != null) {
                sListener.getData(code);
                sListener = null;
            }
        }
    }
}
