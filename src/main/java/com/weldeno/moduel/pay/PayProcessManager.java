/*
 * Runs one payment from the selected pay item through to a final success or failure callback.
 * start may first check real-name auth; preparePay then asks the item to prepare and shows any
 * confirmation, and getSdkOrder requests a server order. GetOrderListener routes the reply to
 * direct success, to payItem.pay, or to the password and auth dialogs. The steps share instance
 * fields: the item and coupon read from PayMgr at construction, the returned order, the entered
 * password and the VIP message. The flow ends in paySuccess or payFailed, and both close the pay
 * dialog and finish the activity.
 */
package com.weldeno.moduel.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.auth.AuthDialogUtil;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.pay.item.BalanceItem;
import com.weldeno.moduel.pay.item.IPayItem;
import com.weldeno.moduel.pay.ui.PaySecuritySetDialog;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

import java.math.BigDecimal;

/**
 * 支付流程管理器
 */

public class PayProcessManager {
    PayMgr payMgr;
    Activity activity;
    CouponEntry selectedCouponEntry;
    IPayItem payItem;
    OrderInfo orderInfo;
    String passwd;
    /**
     * Reads the activity, coupon and item from PayMgr once, so the whole flow uses the selection
     * current when this manager was built, not later changes made in PayMgr.
     */
    public PayProcessManager(PayMgr payMgr) {
        this.payMgr = payMgr;
        this.activity = payMgr.getActivity();
        this.selectedCouponEntry = payMgr.getSelectedCouponEntry();
        this.payItem = payMgr.getSelectedItem();
    }

    public void start(){
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        // The auth query runs only when the stored login data is not yet authenticated and the pay
        // auth switch is non-zero. A true reply is cached in authState so later payments skip the
        // query. A false reply shows the auth dialog, whose runnable continues to preparePay. A
        // request failure only shows a toast and stops the flow.
        if(!loginAuthData.authState && loginAuthData.payAuthSwitch != 0){
            LoadingDialog.start(activity);
            PayRequestApi.getPayAuthState(new IRequestListener<Boolean>() {
                @Override
                public void success(Boolean data) {
                    LoadingDialog.stop();
                    if(data){
                        GameParams.getInstance().getLoginAuthData().authState = true;
                        preparePay();
                    }else {
                        AuthDialogUtil.showDialogByPay(activity, new Runnable() {
                            @Override
                            public void run() {
                                preparePay();
                            }
                        });
                    }
                }

                @Override
                public void failed(int errCode, String errMsg) {
                    LoadingDialog.stop();
                    CHToast.show(activity, errMsg);
                }
            });
        }else {
            preparePay();
        }
    }

    private void savePayType() {
        int payType = payMgr.getSelectedType();
        DataStorage.saveLastPayType(activity, payType);
    }

    private void preparePay() {
        if(payItem == null){
            LogUtil.e("", "preparePay payItem null");
            CHToast.show(activity, "支付环境正在准备中，请稍后重试");
            return;
        }
        // A false result from prepare stops the flow here, and any message is left to the item.
        boolean payPrepared = payItem.prepare(activity);
        if(!payPrepared){
            return;
        }
        //已经输入过支付密码就直接下单
        if(payByPasswd()){
            // passwd is set only by SetPasswdListener, so this branch runs after the password
            // dialog and skips the confirmation dialogs already shown before it.
            getSdkOrder();
            return;
        }
        //余额支付有确认对话框
        if (payItem instanceof BalanceItem){
            String msg = payItem.getConfirmTextByDialog();
            showConfirmDialog(msg);
        }else {
            //优惠金额大于实际支付金额, 有确认对话框
            if(selectedCouponEntry != null){
                // For example, money 9.99 with coupon_amt 1000 gives -0.01, so the confirmation
                // appears; coupon_amt 500 gives 4.99, and the order is requested directly.
                double amt = getRealDoubleValue(selectedCouponEntry, payMgr.getGameMoneyInfo().money);
                if(amt <= 0){
                    String msg = payItem.getConfirmTextByDialog();
                    // The default item text is replaced only when use_amt is above the game money;
                    // a use_amt that fails to parse keeps the default text.
                    try {
                        float amt2 = Float.parseFloat(selectedCouponEntry.use_amt);
                        if(amt2 > payMgr.getGameMoneyInfo().money){
                            msg = "抵扣金额低于优惠券最大可抵扣金额,是否继续支付?";
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    showConfirmDialog(msg);
                    return;
                }
            }

            getSdkOrder();
        }
    }

    /**
     * Computes money minus the coupon by working in cents. money goes through its decimal string,
     * is multiplied by 100 and truncated to an int, coupon_amt is subtracted, and the result is
     * multiplied by 0.01. Example: 9.99f becomes "9.99" and 999 cents, where the raw float would
     * truncate to 998; minus 1000 that gives -1, and the result is -0.01.
     */
    public static double getRealDoubleValue(CouponEntry selectedCoupon, float money) {
        BigDecimal bigDecimal = new BigDecimal(String.valueOf(money));
        BigDecimal bigDecimal100 = new BigDecimal(100);
        int i = bigDecimal.multiply(bigDecimal100).intValue();
        BigDecimal bigDecimal1 = new BigDecimal(i - selectedCoupon.coupon_amt);
        BigDecimal bigDecimal2 = new BigDecimal(Double.toString(0.01D));
        double realDollarAmt = bigDecimal1.multiply(bigDecimal2).doubleValue();
        return realDollarAmt;
    }

    /**
     * Only the OK button continues to getSdkOrder; cancel just closes this dialog and leaves the
     * pay screen open.
     */
    private void showConfirmDialog(String msg) {
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent(msg);
        tipDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                getSdkOrder();
            }
        });
    }

    private void getSdkOrder() {
        // The pay type is saved before the request, so it is stored even if the order then fails.
        // Without a coupon, the coupon code is null and the amount 0, and PayRequestApi leaves a
        // blank passwd out of the request.
        savePayType();
        PayRequestApi.getOrder(payItem.getPayType(), payMgr.getGameMoneyInfo(),
                getCouponCode(), getCouponAmt(), passwd, new GetOrderListener());
    }



    private String getCouponCode() {
        if(selectedCouponEntry != null){
            return selectedCouponEntry.use_code;
        }
        return null;
    }

    private int getCouponAmt() {
        if(selectedCouponEntry != null){
            return selectedCouponEntry.coupon_amt;
        }
        return 0;
    }

    private boolean payByPasswd() {
        return !TextUtils.isEmpty(passwd);
    }

    /**
     * Shown for error code 413. "Forgot" opens the web help dialog; "re-enter" reopens the
     * password dialog, whose success calls preparePay again with the new passwd.
     */
    private void passwdError() {
        final CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("支付密码不正确");
        tipDialog.setCancelButton("忘记密码", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                //忘记密码
                WebDialogMgr.getInstance().showCustomUtil(activity);
            }
        });
        tipDialog.setOkButton("重新输入", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                //重新输入支付密码
                inputPasswd();
            }
        });
    }

    private void inputPasswd() {
        PaySecuritySetDialog.verifyPayPwd(activity, new SetPasswdListener());
    }

    private boolean shouldSetPasswd(){
        if(orderInfo.hasSetPayPwd){
            return false;
        }
        if(payItem.supportPasswd()){
            return true;
        }else {
            if(selectedCouponEntry != null){
                return true;
            }
        }
        return false;
    }

    private void getOrderSuccess() {
        if(orderInfo == null){
            orderInfo = new OrderInfo();
        }
        // The VIP message is kept for operatorAfterPaySuccess. When the order reports that the
        // coupon already completed the payment, the item's pay is never called and success is
        // reported with a null number, so sdkOrder is used.
        this.payVipMsg = orderInfo.vipMarket;
        if(orderInfo.isCouponSuccess()){
            paySuccess(null);
        }else {
            startPay();
        }
    }

    private void startPay() {
        // Closes the PayMgr dialog before handing off. It records the money truncated to an int
        // and then lets the item pay; the outcome returns through PayCallBack.
        dismiss();
        payItem.dismissBeforePayStart();
        //记录微信支付金额
        WeiXinH5Helper.setLastPayMoney((int) payMgr.getGameMoneyInfo().money);
        payItem.pay(activity, orderInfo, new PayCallBack());
    }

    class PayCallBack implements com.weldeno.api.PayCallBack{
        @Override
        public void success(String weldeNoOrderNo) {
            paySuccess(weldeNoOrderNo);
        }

        @Override
        public void failed(String errInfo) {
            payFailed(errInfo);
        }
    }

    /**
     * Filled from orderInfo.vipMarket when an order succeeds or code 407 arrives, and read by
     * paySuccess.
     */
    private String payVipMsg;
    private void paySuccess(String weldeNoOrderno) {
        CHToast.show(activity, "支付成功");
        //通知支付成功
        if(TextUtils.isEmpty(weldeNoOrderno)){
            SdkLifeCycle.getInstance().onPaySuccess(activity, "Pay", orderInfo.sdkOrder);
        }else {
            // The item's own order number is reported only when it starts with "ch_silver:"; null,
            // empty or any other number falls back to the server's sdkOrder.
            if(weldeNoOrderno.startsWith("ch_silver:")){
                SdkLifeCycle.getInstance().onPaySuccess(activity, "Pay", weldeNoOrderno);
            }else {
                SdkLifeCycle.getInstance().onPaySuccess(activity, "Pay", orderInfo.sdkOrder);
            }
        }
        dismiss();
        finishActivity();
        // Runs after the activity is finished, so any VIP, binding or push prompt is shown outside
        // this pay screen.
        operatorAfterPaySuccess(payVipMsg);
    }

    private void payFailed(String errInfo) {


        //通知支付失败
        CHToast.show(activity, errInfo);
        SdkLifeCycle.getInstance().onPayFailed("Pay", errInfo);
        dismiss();
        finishActivity();
    }

    private void dismiss() {
        payMgr.dismissDialog();
    }

    private void finishActivity() {
        // The isFinishing check makes a repeated finish call do nothing.
        if(!activity.isFinishing()){
            activity.finish();
        }
    }

    class GetOrderListener implements IRequestListener<OrderInfo> {

        /**
         * Building the listener shows the loading dialog, so every getSdkOrder call shows it, and
         * both callbacks stop it first.
         */
        public GetOrderListener() {
            LoadingDialog.start(activity);
        }

        @Override
        public void success(OrderInfo result) {
            LoadingDialog.stop();
            orderInfo = result;
            getOrderSuccess();
        }

        @Override
        public void failed(int errCode, String errMsg) {
            LoadingDialog.stop();
            if(errCode == 413){//密码错误
                passwdError();
                return;
            }else if(errCode == 220){//支付限额拉实名对话框
                AuthDialogUtil.showDialogByPayLimit(activity, errMsg);
                return;
            }else if(errCode == 407){//按支付成功处理
                // Code 407 can arrive with no order from this request; an empty OrderInfo then
                // lets paySuccess read sdkOrder and vipMarket without a null.
                if(orderInfo == null){
                    orderInfo = new OrderInfo();
                }
                payVipMsg = orderInfo.vipMarket;
                paySuccess(null);
            }else {
                CHToast.show(activity, errMsg);
            }
            // Code 412 falls through the toast branch above, so its message is shown first and
            // then the password dialog opens.
            if(errCode == 412){
                inputPasswd();
            }
        }
    }

    class SetPasswdListener implements PaySecuritySetDialog.CallBack{

        @Override
        public void success(String passwd) {
            // The password stays in this manager and is sent with every later order request;
            // cancel leaves the flow stopped where it was.
            PayProcessManager.this.passwd = passwd;
            preparePay();
        }

        @Override
        public void cancel() {
        }
    }

    /**
     * saveVip always runs, then the follow-ups stop at the first one that shows something: the VIP
     * message first, then the phone-binding prompt. The push helper runs only when neither was
     * shown.
     */
    public static void operatorAfterPaySuccess(String payVipMsg) {
        VipHelper.saveVip(payVipMsg);
        if(VipHelper.getInstance().showVipMsg()){
            return;
        }
        //提示绑定
        if(PhoneBoundMgr.checkShowBoundByPay()){
            return;
        }
        PushHelper.getInstance().onPaySuccess();
    }
}
