/*
 * Alipay H5 payment option with no description row and no password support. Paying opens an
 * AlipayH5Dialog with the order's pay_url, pay_domain and SDK order number, and the dialog
 * receives the caller's callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.moduel.pay.ui.AlipayH5Dialog;
import com.weldeno.plugin.RR;

/**
 * 支付宝H5：下单返回的 pay_url 交给浏览器，关闭时查询订单状态
 */
public class AlipayH5Item extends BasePayItem {
    @Override
    public int getPayType() {
        return PayConsts.PAY_TYPE_ALIPAY_H5;
    }

    @Override
    public String getPayTypeName() {
        return "支付宝";
    }

    @Override
    public int getIconId() {
        return RR.drawable.get("ch_icon_alipay");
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
        // optString gives an empty string when the order params have no pay_url or pay_domain.
        AlipayH5Dialog dialog = new AlipayH5Dialog(activity, info.params.optString("pay_url"),
                info.params.optString("pay_domain"), info.sdkOrder);
        dialog.setCallBack(callback);
        dialog.show();
    }
}
