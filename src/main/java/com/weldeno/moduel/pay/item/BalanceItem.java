/*
 * Base for pay options that spend an account balance of items rather than money. Each instance
 * registers with the shared BalanceLoader in init, and then fills a description TextView with the
 * balance, a loading text or a failure text as the loader's state changes. The count to pay is the
 * game amount through getMoneyMultRate(10), minus a coupon share, floored and never below zero.
 * prepare compares that count with getBalance. pay sends it through PayRequestApi.chPay, saves the
 * returned data through VipHelper and reports the order id to the callback.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

import java.math.BigDecimal;

public abstract class BalanceItem extends BasePayItem implements BalanceLoader.GetBalanceListener {

    protected TextView tvDes;

    /**
     * The loader clears its listener list after each result, so one registration hears about one
     * load only.
     */
    protected void init() {
        BalanceLoader.getInstance().setOnGetBalanceListener(this);
    }

    @Override
    public void getBalanceSuccess() {
        setText(getBalance());
    }

    @Override
    public void getBalanceFailed(String errorMsg) {
        setText("(剩余个数加载失败)");
    }

    @Override
    public void updateView(TextView tvDes) {
        // Keeps the view so later balance callbacks can update it; until this runs, setText does
        // nothing.
        this.tvDes = tvDes;
        if (BalanceLoader.getInstance().isLoading()) {
            setText("(剩余个数加载中)");
        } else if (BalanceLoader.getInstance().success()) {
            setText(getBalance());
        } else {
            setText("(剩余个数加载失败)");
        }
    }

    protected void setText(int balance) {
        setText("(剩余" + balance + "个)");
    }

    protected void setText(String text) {
        if (tvDes == null) {
            return;
        }
        tvDes.setVisibility(View.VISIBLE);
        tvDes.setText(text);
    }

    @Override
    public boolean supportPasswd() {
        return true;
    }

    @Override
    public String getConfirmTextByButton() {
        int realMoney = caculatePayCount();
        return realMoney + "个";
    }

    public abstract int getBalance();

    @Override
    public void pay(Activity activity, final OrderInfo info, final PayCallBack callback) {
        final int realMoney = caculatePayCount();
        LoadingDialog.start(activity);

        // Only pay type 20 sends true as the rate flag to chPay.
        boolean rateType = getPayType() == 20;
        PayRequestApi.chPay(rateType, info.sdkOrder, realMoney, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                LoadingDialog.stop();
                VipHelper.saveVip(data);

                // For pay type 24 the reported id carries the prefix ch_silver:, other types
                // report the bare order id.
                if (getPayType() == 24) {
                    callback.success("ch_silver:" + info.sdkOrder);
                } else {
                    callback.success(info.sdkOrder);
                }
            }

            @Override
            public void failed(int code, String errMsg) {
                LoadingDialog.stop();
                callback.failed(errMsg);
                BizEventReport.getIntance().postBizEvent(40002,
                        getPayTypeName() + "支付失败", errMsg);
            }
        });
    }

    @Override
    public String getConfirmTextByDialog() {
        int needPayCount = caculatePayCount();
        String des;
        // A coupon can bring the count to zero; the dialog then asks for an explicit confirmation
        // of paying nothing.
        if (needPayCount == 0) {
            des = "抵扣后需要支付" + getPayTypeName() + "个数为0,确认是否支付";
        } else {
            des = "是否支付" + needPayCount + getPayTypeName();
        }
        return des;
    }

    @Override
    public boolean prepare(Context context) {
        int needPayCount = caculatePayCount();
        // Checks the coupon-reduced count, while the no-argument prepare below checks the full
        // amount without any coupon.
        if (getBalance() < needPayCount) {
            BizEventReport.getIntance()
                    .postBizEvent(40003, "支付失败", getPayTypeName() + "余额不足");
            CHToast.show(context, "余额不足");
            return false;
        }
        return true;
    }

    public boolean prepare() {
        int needPayCount = gameMoneyInfo.getMoneyMultRate(10);
        return getBalance() >= needPayCount;
    }

    private int caculatePayCount() {
        // Example: a coupon_amt of 250 gives 250 × 0.01 × 10 = 25; with a needPayCount of 30 the
        // result is 5, and a coupon_amt of 500 gives 50, so 30 - 50 = -20 is clamped to 0.
        int needPayCount = gameMoneyInfo.getMoneyMultRate(10);
        if (selectedCouponEntry != null) {
            int couponCount;
            BigDecimal b1 = new BigDecimal(selectedCouponEntry.coupon_amt);
            // Building from the string form of 0.01 keeps it exact, where new BigDecimal(0.01)
            // would carry the double's binary error.
            BigDecimal b2 = new BigDecimal(Double.toString(0.01));
            BigDecimal b3 = new BigDecimal(10);
            double couponCountD = (b1.multiply(b2)).multiply(b3).doubleValue();
            couponCount = (int) Math.floor(couponCountD);

            if (couponCount > 0) {
                needPayCount -= couponCount;
            }
            if (needPayCount < 0) {
                needPayCount = 0;
            }
        }
        return needPayCount;
    }

}
