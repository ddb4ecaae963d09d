/*
 * Shows a stored per-user VIP message as a push popup on the current game activity, and keeps that
 * stored text. saveVip writes the raw JSON for the current user id. showVipMsg reads it back,
 * takes "text" and "link", and shows them through MsgPushUI. It clears stored data that fails to
 * parse or lacks either field. The singleton registers itself for logout disposal, and dispose
 * dismisses any popup and drops the instance, so the next getInstance builds and registers a fresh
 * helper.
 */
package com.weldeno.moduel.vip;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.push.control.MsgPushUI;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VipHelper implements IDispose {

    private static final String TAG = "VipHelper";

    private static VipHelper sInstance;

    /**
     * Non-null once a popup has been shown, which blocks showVipMsg from opening another; within
     * this class only dispose resets it.
     */
    private MsgPushUI msgPushUI;

    private VipHelper(){
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static VipHelper getInstance(){
        if (sInstance == null){
            synchronized (VipHelper.class){
                if (sInstance == null){
                    sInstance = new VipHelper();
                }
            }
        }

        return sInstance;
    }

    /**
     * Returns true only when a popup was actually shown; false covers no activity, a popup already
     * held, no stored message, or unusable data.
     */
    public boolean showVipMsg(){
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if(activity == null){
            LogUtil.e(TAG, "activity null!!!");
            return false;
        }
        if(msgPushUI != null) {
            LogUtil.e(TAG, "msgPushUI not null");
            return false;
        }

        // The message is stored per user id, so a different logged-in user sees only their own
        // entry.
        String vipMsg = DataStorage.getVipMsg(PluginApplication.getContext(), GameParams.getInstance().getUserId());
        if(!TextUtils.isEmpty(vipMsg)){
            String tips = null;
            String linkUrl = null;
            try{
                JSONObject jsonObject = new JSONObject(vipMsg);
                tips = jsonObject.optString("text");
                linkUrl = jsonObject.optString("link");
            }catch (JSONException e){
                LogUtil.e(e, TAG);
            }

            // If parsing failed or either field is empty, the stored entry is wiped so the same
            // bad data is not retried on the next call.
            if(!TextUtils.isEmpty(tips) && !TextUtils.isEmpty(linkUrl)){
                PushData pushData = new PushData();
                pushData.linkUrl = linkUrl;
                pushData.content = tips;
                pushData.type = 1;
                pushData.reachType = "vip";
                pushData.logId = "0";

                msgPushUI = new MsgPushUI();
                msgPushUI.setData(pushData);
                msgPushUI.show(activity);
                return true;
            }else{
                clearVip();
            }
        }

        return false;
    }

    public static void clearVip(){
        LogUtil.d(TAG, "clearVip");
        DataStorage.saveVipMsg(PluginApplication.getContext(), GameParams.getInstance().getUserId(), "");
    }

    public static void saveVip(String info){
        // An empty string or "[]" leaves the existing stored message untouched rather than
        // overwriting it.
        if(TextUtils.isEmpty(info) || "[]".equals(info)){
            return;
        }

        LogUtil.d(TAG, "saveVip", info);
        DataStorage.saveVipMsg(PluginApplication.getContext(), GameParams.getInstance().getUserId(), info);
    }

    @Override
    public void dispose() {
        try{
            // A failing dismiss is logged and swallowed so the reset below still runs.
            if(msgPushUI != null){
                msgPushUI.dismiss();
            }
        }catch (Exception e){
            LogUtil.e(e, TAG);
        }

        msgPushUI = null;
        // Clearing the singleton makes the next getInstance create a new helper, which registers
        // itself again for logout disposal.
        sInstance = null;
    }
}
