/*
 * Builds and sends the two start-up requests. initSyncRequest posts device, network, source and
 * SIM fields to sdk/init with a timeout of 6000 and waits for the JSON reply; an unsuccessful
 * result becomes an IOException. checkDeviceState resolves a device number and publishes it. It
 * posts stat/deviceActive asynchronously only when no per-app number existed, and a successful
 * reply stores the number for that app id so later starts skip activation.
 */
package com.weldeno.moduel.init;

import android.os.Build;
import android.text.TextUtils;

import com.weldeno.api.WELDENODeviceNo;
import com.weldeno.channel.CHChannelMgr;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.DataManager;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SimData;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Desc init请求
 */

public class InitRequestApi {


    /**
     * init 接口
     *
     * @param isExistAccount 当前游戏下是否存在账号
     */
    public static JSONObject initSyncRequest(boolean isExistAccount, SimData simData) throws IOException {
        Params params = new Params();
        params.setTimeOut(6000);
        params.setPassportUrl("sdk/init");
        params.setSourceInfo(true, true);
        params.setLocalId();
        params.setOperator();
        params.setNetworkType();
        params.setKV("mt",Build.MANUFACTURER + "&" +Build.BRAND + "&" + Build.MODEL);
        // ra is "1" when the game has no existing account.
        params.setKV("ra",(isExistAccount ? "0" : "1"));
        params.setKV("sim",simData.getString());

        RequestSyncResult<JSONObject> reqResult = HttpClient.postSyncJson(params);
        if (reqResult.isSuccess()) {
            return reqResult.data;
        } else {
            // InitMgr treats this exception as the offline case and falls back to stored settings.
            throw new IOException("init request exception");
        }

    }


    /**
     * 游戏内激活
     *
     * @param clipData 渠道剪切板数据、可为空
     */
    public static void checkDeviceState(final DataManager dataManager, final int appId, final String clipData) {
        boolean needActive = false;
        // Lookup order: the number saved for this app id, then the one in DataStorage, then a new
        // one from DataManager that is also stored in DataStorage. Example: a second game on a
        // device that already has a shared number reuses it, but still activates once because its
        // own app entry is empty.
        String deviceNo = dataManager.getDeviceNo(appId);
        if(TextUtils.isEmpty(deviceNo)){
            needActive = true;
            deviceNo = DataStorage.getDeviceNo(PluginApplication.getContext());
            if(TextUtils.isEmpty(deviceNo)){
                deviceNo = dataManager.getDeviceNo();
                DataStorage.setDeviceNo(PluginApplication.getContext(),deviceNo);
            }
        }
        else {
            // An existing per-app number is copied into DataStorage when that is empty, so both
            // stores agree.
            if(TextUtils.isEmpty(DataStorage.getDeviceNo(PluginApplication.getContext()))){
                DataStorage.setDeviceNo(PluginApplication.getContext(),deviceNo);
            }
        }
        SdkParams.getInstance().saveDeviceNo(deviceNo);
        WELDENODeviceNo.setDeviceNo(deviceNo);

        if(!needActive){
            return;
        }

        Params params = new Params();
        params.setPassportUrl("stat/deviceActive");
        params.setLocalId();
        params.setLongLatitude();
        params.setSourceInfo(true, false);
        params.setOperator();
        params.setNetworkType();
        params.setDeviceNo();
        params.setKV("mt",Build.MANUFACTURER + "&" +Build.BRAND + "&" + Build.MODEL);
        params.setMacAddress();
        params.setKV("sysv", Build.VERSION.RELEASE);
        // clipData may be null when no invite text was found.
        params.setKV("clip",clipData);

        // 参数兼容双激活-头条渠道
        String toutiao_cid =  CHChannelMgr.invokeSync("toutiao_channel");
        params.setKV("exid",toutiao_cid);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LogUtil.d("deviceActive success");
                // Reads the number back from SdkParams, where it was saved above, and stores it
                // under this app id only on success; a failure leaves activation to run again on
                // the next start.
                String deviceNo = SdkParams.getInstance().getDeviceNo();
                dataManager.saveDeviceNo(deviceNo,appId);
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.d("deviceActive failed",error);
            }
        });
    }

}
