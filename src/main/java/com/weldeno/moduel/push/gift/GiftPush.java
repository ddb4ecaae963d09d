/*
 * Fetches a gift notification from the server and decides whether to pop it up over the game
 * activity, with a cap on pops per user per day. getData posts to game/infoNotify, maps the
 * gift_notify JSON object into a GiftPushData and passes it to the singleton's setData. setData
 * checks a per-user start time and count kept through SpUtil, and when a pop is allowed, show
 * builds a new GiftPushUI. The constructor registers the instance for disposal on logout, and
 * dispose dismisses the current UI and clears the static instance, so the next getInstance builds
 * and registers a new one.
 */
package com.weldeno.moduel.push.gift;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

import org.json.JSONObject;

public class GiftPush implements IDispose {
    private static final String TAG = "GiftPush";
    /**
     * Both keys get the user name appended, so each account keeps its own day window and pop
     * count.
     */
    private static final String SP_KEY_TIME = "gift_push_time";
    private static final String SP_KEY_COUNT = "gift_push_count";

    /**
     * Package-visible and set back to null by dispose.
     */
    static GiftPush instance;

    private GiftPush() {
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    /**
     * Lazy creation with no locking; each new instance registers itself again for logout disposal.
     */
    public static GiftPush getInstance() {
        if (instance == null) {
            instance = new GiftPush();
        }
        return instance;
    }

    GiftPushUI giftPushUI;

    /**
     * Each pop replaces giftPushUI with a new UI, so dispose can only dismiss the most recent one.
     */
    private void show(Activity activity, GiftPushData data) {
        giftPushUI = new GiftPushUI();
        giftPushUI.setData(data);
        giftPushUI.show(activity);
    }

    public void setData(final GiftPushData giftPushData) {
        LogUtil.d(TAG, "setData", giftPushData);
        // count is the daily maximum of pops, so a count below 1 means nothing may be shown.
        if (giftPushData == null || TextUtils.isEmpty(giftPushData.id) || giftPushData.count < 1) {
            return;
        }
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            LogUtil.e(TAG, "activity null");
            return;
        }
        String userName = GameParams.getInstance().getUserName();
        // A stored time of 0 means no pop has been recorded for this user yet, which starts a new
        // window with count 1.
        long time = SpUtil.getLong(PluginApplication.getContext(),
                SP_KEY_TIME + userName, 0);
        if (time == 0) {
            LogUtil.e(TAG, "第一次弹出");
            SpUtil.putLong(PluginApplication.getContext(),
                    SP_KEY_TIME + userName, System.currentTimeMillis());
            SpUtil.putLong(PluginApplication.getContext(),
                    SP_KEY_COUNT + userName, 1);
            show(activity, giftPushData);
        } else {
            // When caculateDay2 returns 0, the stored window is still current. Example: the server
            // count is 3 and the stored count is 2, so 2 < 3, the count becomes 3 and the pop
            // shows. On the next call 3 < 3 fails and nothing shows.
            int fromLoginToCurrent = PhoneBoundMgr.caculateDay2(time, System.currentTimeMillis());
            if (fromLoginToCurrent == 0) {
                long currentCount = SpUtil.getLong(PluginApplication.getContext(),
                        SP_KEY_COUNT + userName, 0);
                if (currentCount < giftPushData.count) {
                    SpUtil.putLong(PluginApplication.getContext(),
                            SP_KEY_COUNT + userName, currentCount + 1);
                    show(activity, giftPushData);
                } else {
                    LogUtil.e(TAG, "今日已达上线");
                }
            } else {
                // Any nonzero day difference restarts the window at now with count 1, the same as
                // a first pop.
                LogUtil.e(TAG, "第n天后弹出", fromLoginToCurrent);
                SpUtil.putLong(PluginApplication.getContext(),
                        SP_KEY_TIME + userName, System.currentTimeMillis());
                SpUtil.putLong(PluginApplication.getContext(),
                        SP_KEY_COUNT + userName, 1);
                show(activity, giftPushData);
            }
        }
    }

    @Override
    public void dispose() {
        // Removes a banner that is still on screen at logout.
        if (giftPushUI != null) {
            giftPushUI.dismiss();
        }
        instance = null;
    }

    /**
     * Static network call with no instance needed; on failure nothing is shown.
     */
    public static void getData() {
        Params params = new Params();
        params.setPassportUrl("game/infoNotify");
        params.setDeviceNo();
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if (data != null) {
                    JSONObject jsonObject = data.optJSONObject("gift_notify");
                    if (jsonObject != null) {
                        GiftPushData giftPushData = new GiftPushData();
                        giftPushData.id = jsonObject.optString("gift_id");
                        giftPushData.linkUrl = jsonObject.optString("url");
                        giftPushData.iconUrl = jsonObject.optString("gift_img");
                        giftPushData.title = jsonObject.optString("gift_name");
                        giftPushData.des = jsonObject.optString("gift_desc");
                        giftPushData.menuTabId = jsonObject.optString("menu_id");
                        // optInt yields 0 when the field is missing, and setData then rejects the
                        // data.
                        giftPushData.count = jsonObject.optInt("gift_notify_count");
                        GiftPush.getInstance().setData(giftPushData);
                    }
                }
            }

            @Override
            public void failed(int i, String s) {

            }
        });
    }
}
