/*
 * Defaults shared by pay options. It holds the game amount and the selected coupon set by the
 * caller, and by default neither dismisses before paying nor blocks in prepare. Button text shows
 * the amount after a yen sign. When a coupon is chosen, PayProcessManager deducts it first and the
 * result is clamped at zero.
 */
package com.weldeno.moduel.pay.item;

import android.content.Context;

import com.weldeno.moduel.pay.CouponEntry;
import com.weldeno.moduel.pay.GameMoneyInfo;
import com.weldeno.moduel.pay.PayProcessManager;

public abstract class BasePayItem implements IPayItem {

    GameMoneyInfo gameMoneyInfo;
    CouponEntry selectedCouponEntry;

    @Override
    public void setGameInfo(GameMoneyInfo gameInfo) {
        this.gameMoneyInfo = gameInfo;
    }

    @Override
    public void setCouponEntry(CouponEntry couponEntry) {
        this.selectedCouponEntry = couponEntry;
    }

    @Override
    public boolean dismissBeforePayStart() {
        return false;
    }

    @Override
    public boolean prepare(Context context) {
        return true;
    }


    @Override
    public String getConfirmTextByDialog() {
        // Default dialog text asks the user to confirm a zero amount left after deduction.
        return "抵扣后需要支付金额为0元,确认是否支付?";
    }

    @Override
    public String getConfirmTextByButton() {
        String submitText;

        if (selectedCouponEntry != null) {

            // gameMoneyInfo must be set through setGameInfo before this runs, in both branches.
            double realMoney = PayProcessManager.getRealDoubleValue(selectedCouponEntry, gameMoneyInfo.money);
            if (realMoney < 0) {
                realMoney = 0;
            }

            submitText = "\u00A5" + realMoney;
        } else {
            submitText = "\u00A5" + gameMoneyInfo.money;
        }
        return submitText;
    }

}
