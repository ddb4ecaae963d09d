/*
 * Holds the pay dialog's state: the payment methods, the selected method, the fetched coupon list
 * and the selected coupon. getPaySort must run before any coupon work, since the coupon steps read
 * the selected method. Coupon fetch, refresh and manual selection all end in setCouponValue. It
 * builds the coupon label, hands the chosen coupon to the selected method, and sends the label and
 * the method's button text to the dialog. submitClick hands this manager to a new
 * PayProcessManager.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;

import com.weldeno.http.IRequestListener;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.item.PayItemFactory;
import com.weldeno.moduel.pay.ui.PayDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 负责管理数据
 */
public class PayMgr {
    private Activity context;
    private PayDialog dialog;
    private GameMoneyInfo gameMoneyInfo;
    private IPayItem selectedPayItem;
    private List<IPayItem> payItems;
    private List<CouponEntry> couponListData;
    private CouponEntry selectedCouponEntry;
    private boolean getCouponRetry;

    public PayMgr(PayDialog dialog, GameMoneyInfo gameMoneyInfo) {
        this.dialog = dialog;
        // Captured once here, while getActivity reads the dialog again on each call.
        context = dialog.getActivity();
        this.gameMoneyInfo = gameMoneyInfo;
    }

    public void getPaySort() {
        payItems = PayItemFactory.createPayItems(getActivity(), gameMoneyInfo);
        // Defaults to the first method, so the factory must return a non-empty list.
        selectedPayItem = payItems.get(0);
    }

    public void initLoadData() {
        getCoupon(null);
    }

    public GameMoneyInfo getGameMoneyInfo() {
        return gameMoneyInfo;
    }

    public int getSelectedType() {
        return selectedPayItem.getPayType();
    }

    public IPayItem getSelectedItem() {
        return selectedPayItem;
    }

    public List<IPayItem> getPayItems() {
        return payItems;
    }

    public List<CouponEntry> getCouponDataList() {
        return couponListData;
    }

    public CouponEntry getSelectedCouponEntry() {
        return selectedCouponEntry;
    }


    public Activity getActivity() {
        return dialog.getActivity();
    }

    public void setSeletedItem(IPayItem iPayItem) {
        selectedPayItem = iPayItem;
    }

    public void couponClick() {
        if (getCouponRetry) {
            getCoupon(new Runnable() {
                @Override
                public void run() {
                    dialog.moveToCouponPage();
                }
            });
        } else {
            dialog.moveToCouponPage();
        }
    }

    public void selectCoupon(CouponEntry couponEntry) {
        // Order matters: findValidEntryCount overwrites selectedCouponEntry with its own pick, so
        // the caller's choice must be assigned after it.
        int count = findValidEntryCount();
        selectedCouponEntry = couponEntry;
        setCouponValue(count);
    }

    public void updateCouponInfo() {
        int count = findValidEntryCount();
        setCouponValue(count);
    }

    private int findValidEntryCount() {
        CouponEntry validEntry = null;
        int sum = 0;
        if (couponListData != null && couponListData.size() > 0) {
            // Counts the coupons usable with the selected method; the first of them that also
            // meets its spend threshold becomes the selection, or null if none does.
            for (CouponEntry couponEntry : couponListData) {
                if (couponEntry.canUse(selectedPayItem.getPayType())) {
                    sum++;
                    if (couponEntry.canChoose(gameMoneyInfo.money) && validEntry == null) {
                        validEntry = couponEntry;
                    }
                }
            }
        }
        selectedCouponEntry = validEntry;
        return sum;
    }

    private void setCouponValue(int count) {
        String value;
        if (selectedCouponEntry != null) {
            BigDecimal coupon_amt = new BigDecimal(selectedCouponEntry.coupon_amt);
            // Built from the string "0.01" to avoid the binary expansion of the double; coupon_amt
            // 500 becomes -¥5.0.
            BigDecimal centRate = new BigDecimal(Double.toString(0.01));
            value = "-\u00A5" + coupon_amt.multiply(centRate).doubleValue();
        } else {
            // With no selection, a non-empty list with 3 usable coupons shows "3张可用", a non-empty
            // list with none shows "暂无可用", and a null or empty list shows "无".
            value = couponListData != null && couponListData.size() > 0 && count > 0 ? count + "张可用" : (
                couponListData != null && couponListData.size() != 0 ? "暂无可用" : "无");
        }
        IPayItem iPayItem = getSelectedItem();
        iPayItem.setCouponEntry(selectedCouponEntry);
        String submitText = iPayItem.getConfirmTextByButton();
        dialog.setCouponInfo(value, submitText);
    }

    private void getCoupon(final Runnable successAction) {
        LoadingDialog.start(context);
        // The request amount is money times 100, truncated, so 6.0 becomes 600.
        int rmb = gameMoneyInfo.getMoneyMultRate(100);
        PayRequestApi.couponList(rmb, new IRequestListener<List<CouponEntry>>() {
            @Override
            public void success(List<CouponEntry> data) {
                LoadingDialog.stop();
                getCouponRetry = false;
                // A null or empty reply keeps the list stored earlier.
                if (data != null && data.size() > 0) {
                    couponListData = data;
                }
                updateCouponInfo();
                if (successAction != null) {
                    successAction.run();
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                // Makes the next couponClick fetch again before it opens the coupon page;
                // updateCouponInfo still refreshes the label from whatever list is stored.
                getCouponRetry = true;
                CHToast.show(context, "获取优惠券信息失败:" + msg);
                BizEventReport.getIntance().postBizEvent(40012, "获取优惠券信息失败", msg);
                updateCouponInfo();
            }
        });
    }

    public void submitClick() {
        PayProcessManager payProcessMgr = new PayProcessManager(this);
        payProcessMgr.start();
    }

    /**
     * 关闭dialog
     */
    public void dismissDialog() {
        // Exceptions thrown by dismiss are logged rather than propagated.
        if (dialog.isShowing()) {//对话框已经显示才能进行dis操作
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }
}
