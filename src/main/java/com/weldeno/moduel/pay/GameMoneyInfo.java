/*
 * Carries the game's purchase request (price, order number, item name and count, notify URL and
 * pass-through data). It also converts the float price into integer amounts at a given rate, such
 * as cents at rate 100.
 */
package com.weldeno.moduel.pay;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 游戏端传入的计费数据
 */
public class GameMoneyInfo implements Serializable{
    public float money;							//充值金额
    public String gameOrderNo;					// 游戏订单号
    public String gameMoneyName; 				// 物品的名字
    public String notifyUrl;
    public int gameMoney; // 物品数量
    public String gamePayExtra; //透传参数

    @Override
    public String toString() {
        StringBuilder sb=new StringBuilder();
        sb.append("gameOrderNo:").append(gameOrderNo).append(",");
        sb.append("money:").append(money).append(",");
        sb.append("gameMoney:").append(gameMoney).append(", ");
        sb.append("gameMoneyName:").append(gameMoneyName).append(", ");
        sb.append("notifyUrl:").append(notifyUrl);
        return sb.toString();
    }

    /**
     * 计算交易金额时使用和money不相同的倍率
     * @param rate 倍率
     * @return money乘以倍率后取整的金额
     */
    public int getMoneyMultRate(int rate) {
        // Going through the float's string form keeps its shown decimals: money 0.1 times 100
        // gives exactly 10, and intValue then drops any fraction.
        BigDecimal moneyBig = new BigDecimal(String.valueOf(money));
        BigDecimal rateBig = new BigDecimal(rate);
        return moneyBig.multiply(rateBig).intValue();
    }

    public int  getMoneyMultRate2(int rate) {
        BigDecimal moneyBig = new BigDecimal(String.valueOf(money));
        BigDecimal rateBig = new BigDecimal(rate);
        Float f = moneyBig.multiply(rateBig).floatValue();
        // Rounds up instead: money 1.005 at rate 100 is 100.5 and is returned as 101.
        return (int)Math.ceil(f);
    }
}
