/*
 * Payment data sent from an activity page, with conversion of the amount to integer units.
 */
package com.weldeno.moduel.act;

import java.math.BigDecimal;

/**
 * 活动页(H5)发起的支付数据
 */
public class PayEntry {
    public int type; //支付方式
    public float money; //金额(元)
    public String moneyDes; //商品描述
    public String msgId;
    public String rewardId;

    /**
     * 与GameMoneyInfo相同的取整倍率换算，如 0.29元 x100 = 29
     */
    public int getMoneyMultRate(int rate) {
        // Going through the decimal string avoids float error: multiplying the widened float 0.29
        // by 100 gives 28.9999991..., which truncates to 28, while this gives exactly 29. intValue
        // still drops any fraction, so 0.295 gives 29.
        BigDecimal moneyBig = new BigDecimal(String.valueOf(money));
        return moneyBig.multiply(new BigDecimal(rate)).intValue();
    }
}
