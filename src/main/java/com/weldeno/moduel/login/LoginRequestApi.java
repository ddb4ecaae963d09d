package com.weldeno.moduel.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.utils.JsonUtil;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class LoginRequestApi {
    private static final String TAG = "LoginRequestApi";

    /**
     * Requests a fast-registration name using the platform id and device number. It returns null
     * when the request fails or carries no JSON body, and otherwise returns the name JsonUtil
     * reads from that body. Because postSyncJson returns its result directly, the caller waits for
     * the response.
     */
    public static String createAutoName() {
        Params params = new Params();
        params.setPassportUrl("register/fastReg");
        params.setPlatformId();
        params.setDeviceNo();
        RequestSyncResult<JSONObject> resultJson = HttpClient.postSyncJson(params);
        if (resultJson.isSuccess()) {
            JSONObject json = resultJson.data;
            if (json != null) {
                return JsonUtil.getUserName(json);
            }
        }
        return null;
    }

    /**
     * 邀请注册
     */
    public static void inviteRegister() {
        String clip = SdkParams.getInstance().getClicpData();
        if (TextUtils.isEmpty(clip)) {
            return;
        }

        // Only strings that carry the invite label go on; for ch_invite_code:AB12 the replace
        // below leaves AB12.
        if (!clip.startsWith("ch_invite_code")) {
            LogUtil.e("inviteRegister clip invide", clip);
            return;
        }

        clip = clip.replace("ch_invite_code:", "");
        Params params = new Params();
        params.setPassportUrl("sdk/inviteRegister");
        params.setTokenID();
        params.setPlatformId();
        params.setDeviceNo();
        params.setKV("invite_code", clip);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject data) {
                // Saving null drops the stored code so the same invite is not posted again; on
                // failure the code is kept.
                SdkParams.getInstance().saveClipData(null);
                LogUtil.d("inviteRegister success");
            }

            @Override
            public void failed(int status, String msg) {
                LogUtil.e("inviteRegister", msg);
            }
        });

    }

    public static void inviteRegister2() {
        // Follows the same flow as inviteRegister, but uses the red-packet store, its own label, a
        // full URL instead of a passport path, and the current user name in the un field.
        String clip = SdkParams.getInstance().getClipRedPacket();
        if (TextUtils.isEmpty(clip)) {
            return;
        }
        if (!clip.startsWith("ch_invite_wz_code")) {
            LogUtil.e("inviteRegister2 clip invide", clip);
            return;
        }

        clip = clip.replace("ch_invite_wz_code:", "");

        Params params = new Params();
        params.setUrl("https://wap.sdk-vendor.example/wz/inviteRegister");
        params.setTokenID();
        params.setPlatformId();
        params.setKV("un", GameParams.getInstance().getUserName());
        params.setDeviceNo();
        params.setKV("invite_code", clip);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject data) {
                // Clears only the red-packet store; the plain invite code is left as it is.
                SdkParams.getInstance().saveClipDataRedPacket(null);
                LogUtil.d("inviteRegister2 success");
            }

            @Override
            public void failed(int status, String msg) {
                LogUtil.e("inviteRegister2", msg);
            }
        });
    }

    @SuppressWarnings("deprecation")
    private static void clearClip(Context context) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = cm.getPrimaryClip();
        if (data == null || data.getItemCount() == 0) {
            return;
        }
        String msg = null;
        for (int i = 0; i < data.getItemCount(); i++) {
            CharSequence txt = data.getItemAt(i).getText();
            if (txt == null) {
                continue;
            }
            msg = txt.toString();
            if (TextUtils.isEmpty(msg)) {
                continue;
            }
            if (msg.startsWith("ch_invite_code")) {
                // clear
                LogUtil.e("清空剪切板");
                cm.setPrimaryClip(ClipData.newPlainText("Label", ""));
            }
        }
    }
}
