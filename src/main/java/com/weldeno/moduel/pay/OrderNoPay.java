/*
 * Keeps at most one pending order with its push data and shows the push after that data's delay,
 * unless the order is reported paid first. setData stores the order and posts a delayed task on
 * the UI handler. orderSuccess removes the order, so the task later finds the map empty. When it
 * runs, the task shows the first non-null stored entry through PushDisplayCtrl and then clears the
 * map.
 */
package com.weldeno.moduel.pay;

import android.text.TextUtils;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.push.control.PushDisplayCtrl;
import com.weldeno.moduel.push.control.UserDelayTask;
import com.weldeno.utils.LogUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OrderNoPay {
    private static final String TAG = "OrderNoPay";
    private Map<String, FloatPushData> mapData = new HashMap<String, FloatPushData>();
    private static OrderNoPay instance;

    public static OrderNoPay getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new OrderNoPay();
        }
        return instance;
    }

    public void orderSuccess(String order) {
        if (TextUtils.isEmpty(order)) {
            return;
        }
        if (mapData.size() == 0) {
            return;
        }
        if (mapData.containsKey(order)) {
            mapData.remove(order);
        }
    }

    public void setData(String order, FloatPushData floatPushData) {
        if (floatPushData.conditionType != 1) {
            return;
        }
        if (TextUtils.isEmpty(floatPushData.conditionValue)) {
            return;
        }
        // An unparsable value is logged and leaves sec at 0, so the push is scheduled with no
        // delay.
        long sec = 0;
        try {
            sec = Long.parseLong(floatPushData.conditionValue);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        if (sec < 0) {
            return;
        }
        // Clearing first means a newer order replaces any earlier pending one.
        mapData.clear();
        mapData.put(order, floatPushData);
        postDelay(sec);
    }

    private void postDelay(long sec) {
        // conditionValue is in seconds: "30" gives a 30000 ms delay.
        UIHandler.postDelay(new UserDelayTask() {
            @Override
            public void exe() {
                LogUtil.d(TAG, "postDelay exe");
                if (mapData.size() == 0) {
                    LogUtil.e(TAG, "mapData empty");
                    return;
                }
                FloatPushData tmpData = null;
                Collection<FloatPushData> collection = mapData.values();
                for (FloatPushData pushData : collection) {
                    tmpData = pushData;
                    if (tmpData != null) {
                        break;
                    }
                }
                if (tmpData != null) {
                    tmpData.delayTime = 0;
                    PushDisplayCtrl pushDisplayCtrl = new PushDisplayCtrl();
                    pushDisplayCtrl.callByOrder(tmpData);
                } else {
                    LogUtil.e(TAG, "data null");
                }
                mapData.clear();
            }
        }, 1000 * sec);
    }
}
