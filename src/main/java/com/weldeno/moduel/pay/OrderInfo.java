/*
 * Holds the server's reply for a created order, including the coupon outcome and a free-form JSON
 * params object that is read back as a string.
 */
package com.weldeno.moduel.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderInfo {
    public String sdkOrder;//sdk订单号
    public boolean hasSetPayPwd;//是否设置过支付密码

    public String couponStatus;
    public String couponAmt;

    public JSONObject params;
    public String vipMarket;

    public boolean isCouponSuccess() {
        // Status "1" and "2" both count as success; null or any other value does not.
        return "1".equals(couponStatus) || "2".equals(couponStatus);
    }

    public String getParams() {
        if (this.params != null) {
            return this.params.toString();
        } else {
            return "";
        }
    }

    public void setParams(String string) {
        try {
            // On invalid JSON the exception is only printed, and params keeps its previous value.
            this.params = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "sdkOrder:" + sdkOrder + ",hasSetPayPwd:" + hasSetPayPwd;
    }

}
