/*
 * Digital RMB payment option with no description row and no password support. Paying opens a
 * DigitalRMBSignDialog built with the order's apply_url, then gives it the SDK order number, the
 * full order params and the callback before showing it.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.moduel.pay.ui.DigitalRMBSignDialog;
import com.weldeno.plugin.RR;

/**
 * 数字人民币：签约后快捷支付，apply_url 为钱包申请页
 */
public class DigitalRMBItem extends BasePayItem {
    @Override
    public int getPayType() {
        return PayConsts.PAY_TYPE_DIGITAL_RMB;
    }

    @Override
    public String getPayTypeName() {
        return "数字人民币";
    }

    @Override
    public int getIconId() {
        return RR.drawable.get("ch_icon_digital_rmb");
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
        // optString gives an empty string when apply_url is missing from the order params.
        DigitalRMBSignDialog dialog = new DigitalRMBSignDialog(activity, info.params.optString("apply_url"));
        dialog.setParams(info.sdkOrder, info.params);
        dialog.setCallBack(callback);
        dialog.show();
    }
}
