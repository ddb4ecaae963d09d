/*
 * Balance payment item for two pay types: PAY_TYPE_CHB reads the CHB balance, name and icon, and
 * any other type is treated as silver.
 */
package com.weldeno.moduel.pay.item;

import com.weldeno.moduel.pay.PayConsts;
import com.weldeno.plugin.RR;

/**
 * 余额支付：20 畅兴宝, 24 银币
 */
public class CoinItem extends BalanceItem {
    private int payType;

    public CoinItem(int payType) {
        this.payType = payType;
        // 余额加载中才需要等待结果；已加载完时 updateView 直接显示余额
        if (BalanceLoader.getInstance().isLoading()) {
            init();
        }
    }

    private boolean isCHB() {
        return payType == PayConsts.PAY_TYPE_CHB;
    }

    @Override
    public int getBalance() {
        // The balance is read from the shared BalanceLoader on each call rather than cached in the
        // item.
        return isCHB() ? BalanceLoader.getInstance().getCHBBalance() : BalanceLoader.getInstance().getSilverBalance();
    }

    @Override
    public int getPayType() {
        return payType;
    }

    @Override
    public String getPayTypeName() {
        return isCHB() ? "畅兴宝" : "银币";
    }

    @Override
    public int getIconId() {
        return RR.drawable.get(isCHB() ? "ch_icon_chb" : "ch_icon_silver");
    }
}
