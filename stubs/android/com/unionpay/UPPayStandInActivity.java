// Stand-in for the UnionPay payment screen that UPPayAssistEx.startPay opens: no payment can be made here,
// so it answers at once with pay_result "fail" for the order number (tn) it was given.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UPPayStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra("pay_result", "fail");
        result.putExtra("tn", getIntent().getStringExtra("tn"));
        setResult(RESULT_OK, result);
        finish();
    }
}
