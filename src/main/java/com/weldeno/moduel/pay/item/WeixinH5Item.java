/*
 * Pay method for WeChat H5 payment, with fixed type, name and icon and no description row; pay
 * hands the order's web payment data to a dialog that reports the result.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.moduel.pay.ui.WeixinH5Dialog;
import com.weldeno.plugin.RR;

/**
 * 微信H5：下单返回的 pay_url 在网页中打开，关闭时查询订单状态
 */
public class WeixinH5Item extends BasePayItem {
    @Override
    public int getPayType() {
        return PayConsts.PAY_TYPE_WECHAT_H5;
    }

    @Override
    public String getPayTypeName() {
        return "微信";
    }

    @Override
    public int getIconId() {
        return RR.drawable.get("ch_icon_wx");
    }

    @Override
    public void updateView(TextView tvDes) {
        tvDes.setVisibility(View.GONE);
    }

    @Override
    public boolean supportPasswd() {
        return false;
    }

    @Override
    public void pay(Activity activity, OrderInfo info, PayCallBack callback) {
        // pay_url and pay_domain are read from the order params, and each becomes an empty string
        // when absent.
        WeixinH5Dialog dialog = new WeixinH5Dialog(activity, info.params.optString("pay_url"),
                info.params.optString("pay_domain"), info.sdkOrder);
        dialog.setCallBack(callback);
        dialog.show();
    }
}
