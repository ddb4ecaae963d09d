// Stand-in for the UnionPay payment control (com.unionpay.UPPayAssistEx), which no registry serves.
// startPay opens UPPayStandInActivity for the order number (tn); no payment can be made there, so the caller's
// onActivityResult gets pay_result "fail" (unpaid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, UPPayStandInActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
