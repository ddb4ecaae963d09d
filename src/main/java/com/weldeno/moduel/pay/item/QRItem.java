/*
 * Pay method for the two scan-to-pay types. The type given to the constructor picks the name, icon
 * and prompt, and pay shows the order's QR code in a dialog that takes over the result callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.moduel.pay.ui.QRDialog;
import com.weldeno.plugin.RR;

/**
 * 扫码支付(41 微信, 42 支付宝)：显示下单返回的 qr_code
 */
public class QRItem extends BasePayItem {
    /**
     * PayItemFactory sets this to WECHAT_QR or ALIPAY_QR; any value other than WECHAT_QR is shown
     * as Alipay.
     */
    private int payType;

    public QRItem(int payType) {
        this.payType = payType;
    }

    private boolean isWeixin() {
        return payType == PayConsts.PAY_TYPE_WECHAT_QR;
    }

    @Override
    public int getPayType() {
        return payType;
    }

    @Override
    public String getPayTypeName() {
        return isWeixin() ? "微信扫码" : "支付宝扫码";
    }

    @Override
    public int getIconId() {
        return RR.drawable.get(isWeixin() ? "ch_icon_wx" : "ch_icon_alipay");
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
        String title = isWeixin() ? "请使用微信扫码支付" : "请使用支付宝扫码支付";
        // qr_code comes from the order params, and optString gives an empty string when the key is
        // absent.
        QRDialog dialog = new QRDialog(activity, payType, title, info.params.optString("qr_code"),
                getConfirmTextByButton(), info.sdkOrder);
        dialog.setCallBack(callback);
        dialog.show();
    }
}
