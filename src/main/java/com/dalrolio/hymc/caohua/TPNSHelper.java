/*
 * Registers the device for push notifications using the current MainActivity, so that activity
 * must already exist. On success the registration data, logged as the device token, is sent to the
 * game as the OnInitTPNSReceived message; on failure the error code and message are only logged.
 */
package com.dalrolio.hymc.caohua;

import android.util.Log;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.unity3d.player.UnityPlayer;

public class TPNSHelper {

    public static void InitTPNS(){
        Log.e("TPNHelper", "InitTPNS");
        // Debug output for the push library is switched off before registering.
        XGPushConfig.enableDebug(MainActivity.GetCurrentActivity(), false);
        XGPushManager.registerPush(MainActivity.GetCurrentActivity(), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.d("TPNHelper", "注册成功，设备token为：" + data);
                // data.toString() is sent as it is, so a null data here would throw.
                UnityPlayer.UnitySendMessage("PlatformFacade", "OnInitTPNSReceived", data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.d("TPNHelper", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });

    }
}
