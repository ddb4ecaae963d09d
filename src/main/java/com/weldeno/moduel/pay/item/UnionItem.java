/*
 * UnionPay card payment option. pay starts the UnionPay payment control with the tn value from the
 * order parameters and registers an activity-result handler that holds the callback. The handler
 * reads pay_result from the returned intent's extras and maps success, fail and cancel to the
 * callback. A missing intent, extras or status fails with a numbered message and a business event;
 * an unknown status fails with its own number. Exceptions and errors thrown while starting the
 * control are reported as failures with separate codes.
 */
package com.weldeno.moduel.pay.item;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BizEventReport;
import com.weldeno.moduel.pay.OrderInfo;
import com.weldeno.moduel.pay.PayItemActivityResult;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionItem extends BasePayItem {
    @Override
    public int getIconId() {
        return RR.drawable.ch_icon_union;
    }

    @Override
    public String getPayTypeName() {
        return "银联";
    }

    @Override
    public int getPayType() {
        return 22;
    }

    @Override
    public boolean dismissBeforePayStart() {
        return true;
    }

    @Override
    public boolean supportPasswd() {
        return false;
    }

    @Override
    public void updateView(TextView tvDes) {
        // This option shows no balance text, so the description view is hidden.
        tvDes.setVisibility(View.GONE);
    }

    @Override
    public void pay(Activity activity, OrderInfo info, PayCallBack callback) {
        try {
            String tn = info.params.optString("tn");
            UPPayAssistEx.startPay(activity, null, null, tn, "00");
            // Added only after startPay returns; if startPay throws, no handler is registered and
            // the failure is reported at once.
            SdkLifeCycle.getInstance().addOnActivityResult(new UnionActivityResult(callback));
        } catch (Exception e) {
            LogUtil.e(e, "UPPayAssistEx");
            callback.failed("支付异常-1001");
            BizEventReport.getIntance().postBizEvent(40015, "银联支付失败", "支付异常-1001");
        } catch (Throwable e) {
            LogUtil.e(e, "UPPayAssistEx");
            callback.failed("支付异常-1002");
            BizEventReport.getIntance().postBizEvent(40016, "银联支付失败", "支付异常-1002");
        }
    }

    /**
     * Turns the intent returned by the UnionPay control into a callback result through the success
     * and failed helpers inherited from PayItemActivityResult.
     */
    class UnionActivityResult extends PayItemActivityResult {

        public UnionActivityResult(PayCallBack callBack) {
            super(callBack);
        }

        @Override
        public boolean activityResult(Activity activity, Intent result, int requestCode, int resultCode) {
            // requestCode and resultCode are ignored; the outcome depends only on the intent.
            return handlePayResult(result);
        }

        private boolean handlePayResult(Intent result) {
            /*************************************************
             * 处理银联手机支付控件返回的支付结果
             ************************************************/

            if (result == null) {
                failed("支付失败1001");
                BizEventReport.getIntance().postBizEvent(40017, "银联支付失败", "支付失败1001");
                // Returns false for missing data or an unknown status and true for a recognized
                // status.
                return false;
            }

            Bundle bundle = result.getExtras();
            if (bundle == null) {
                failed("支付失败1002");
                BizEventReport.getIntance().postBizEvent(40018, "银联支付失败", "支付失败1002");
                return false;
            }

            String payStatus = bundle.getString("pay_result");
            if (TextUtils.isEmpty(payStatus)) {
                failed("支付失败1003");
                BizEventReport.getIntance().postBizEvent(40019, "银联支付失败", "支付失败1003");
                return false;
            }

            // success is matched ignoring case, while fail and cancel must match exactly.
            if ("success".equalsIgnoreCase(payStatus)) {
                boolean success = false;
                String msg = "支付成功";
                // When result_data is present, its data and sign fields go through verifyResult.
                // Without it the payment counts as successful.
                String resultDataStr = bundle.getString("result_data");
                if (!TextUtils.isEmpty(resultDataStr)) {
                    LogUtil.d("union", resultDataStr);
                    try {
                        JSONObject resultJson = new JSONObject(resultDataStr);
                        String sign = resultJson.optString("sign");
                        resultJson.optString("signature");
                        String dataOrg = resultJson.optString("data");
                        boolean ret = verifyResult(dataOrg, sign);
                        if (ret) {
                            success = true;
                            msg = "支付成功";
                        } else {
                            success = false;
                            msg = "支付失败";
                        }
                    } catch (JSONException e) {
                        // On a parse error success stays false, so the payment is reported as
                        // failed with event 40020.
                        LogUtil.e(e, "union");
                    }
                } else {
                    msg = "支付成功！";
                    success = true;
                }

                if (success) {
                    success(msg);
                } else {
                    BizEventReport.getIntance().postBizEvent(40020, "银联支付失败", "支付失败");
                    failed("支付失败");
                }
                return true;
            } else if ("fail".equals(payStatus)) {
                failed("支付失败");
                BizEventReport.getIntance().postBizEvent(40021, "银联支付失败", "支付失败");
                return true;
            } else if ("cancel".equals(payStatus)) {
                // Cancellation is reported through failed but posts no business event.
                failed("支付取消");
                return true;
            }

            // Any other status fails with code 1004, posts no event and returns false.
            failed("支付失败1004");
            return false;
        }

        private boolean verifyResult(String data, String sign64) {
            return true;
        }
    }

}
