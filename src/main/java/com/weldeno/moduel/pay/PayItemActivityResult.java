/*
 * Base for activity-result handlers of payment methods, forwarding the outcome to a PayCallBack;
 * both methods do nothing when the callback is null.
 */
package com.weldeno.moduel.pay;

import com.weldeno.api.PayCallBack;
import com.weldeno.internal.IActivityResult;

public abstract class PayItemActivityResult implements IActivityResult {
    PayCallBack callBack;

    public PayItemActivityResult(PayCallBack payCallBack) {
        callBack = payCallBack;
    }

    public void success(String msg) {
        if (callBack != null) {
            callBack.success(msg);
        }
    }

    public void failed(String errorMsg) {
        if (callBack != null) {
            callBack.failed(errorMsg);
        }
    }
}
