/*
 * Contract each pay method implements: its identity for the selection list, the description row,
 * the game and coupon data it is given, a check before the order is placed, and pay, which
 * receives the created order and reports the outcome through the callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.OrderInfo;

/**
 * 一种支付方式
 */
public interface IPayItem {
    int getPayType();

    String getPayTypeName();

    int getIconId();

    /**
     * 支付方式下方的说明(如余额)
     */
    void updateView(TextView tvDes);

    void setGameInfo(GameMoneyInfo gameInfo);

    void setCouponEntry(CouponEntry couponEntry);

    String getConfirmTextByButton();

    String getConfirmTextByDialog();

    /**
     * 下单前检查，返回false则不下单
     */
    boolean prepare(Context context);

    boolean dismissBeforePayStart();

    boolean supportPasswd();

    void pay(Activity activity, OrderInfo info, PayCallBack callback);
}
