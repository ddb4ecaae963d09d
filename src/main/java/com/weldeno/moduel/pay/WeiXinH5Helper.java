/*
 * Schedules a delayed check of a Weixin H5 payment's state. retry wraps the order id and the last
 * recorded pay amount in a RetryAction, which posts itself to UIHandler and later queries the
 * payment state, logging only the returned value.
 */
package com.weldeno.moduel.pay;

import com.weldeno.internal.IGetData;
import com.weldeno.internal.UIHandler;
import com.weldeno.utils.LogUtil;

public class WeiXinH5Helper {

    private static final String TAG = "WeiXinH5Helper";

    /**
     * Delay passed to UIHandler.postDelay: 60 * 1000 = 60000.
     */
    private static final long duration = 60 * 1000;
    /**
     * Static value copied into each RetryAction; a retry made before any setLastPayMoney call
     * captures 0.
     */
    private static int lastPayMoney;

    public static void setLastPayMoney(int payMoney) {
        lastPayMoney = payMoney;
    }

    public static void retry(String sdkOrder) {
        RetryAction retryAction = new RetryAction(sdkOrder, lastPayMoney);
        retryAction.retry();
    }


    static class RetryAction implements Runnable {
        String sdkOrder;
        int money;

        public RetryAction(String sdkOrder, int money) {
            this.sdkOrder = sdkOrder;
            this.money = money;
        }

        public void retry() {
            UIHandler.postDelay(this, duration);
        }

        @Override
        public void run() {
            PayRequestApi.getWeixinH5PayState(sdkOrder, new IGetData<Integer>() {
                @Override
                public void getData(Integer data) {
                    // The state is only logged; nothing else is updated and no further retry is
                    // scheduled.
                    LogUtil.d(TAG, sdkOrder, "getWeixinH5PayState retry", data);
                }
            });
        }

    }
}
