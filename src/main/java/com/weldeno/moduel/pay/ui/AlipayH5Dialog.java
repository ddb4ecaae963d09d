/*
 * Opens a payment URL in an outside app through an ACTION_VIEW intent and shows a dialog that,
 * after a one-second progress indicator, offers result buttons. The close, success and fail views
 * all do the same thing: they ask the backend for this order's payment state, report the answer to
 * the PayCallBack and dismiss. The outcome depends only on the server's answer, never on which
 * button was tapped. Call setCallBack before the user taps anything, otherwise the result is
 * dropped and the dialog just closes.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;

public class AlipayH5Dialog extends BaseAlertDialog {
    private static final String TAG = "AlipayH5Dialog";
    private View progressView;
    private View layoutPay;
    private View paySuccess;
    private View payFail;
    private String url;
    /**
     * Order id used both for the state query and as the value passed to a successful callback.
     */
    private String sdkOrder;
    private String domain;
    /**
     * Optional; when null, callBack only dismisses the dialog.
     */
    private PayCallBack callback;
    private View closeBtn;
    private Boolean payBoolean;

    public AlipayH5Dialog(Activity activity, String url, String domain,String sdkOrder) {
        super(activity);
        this.url = url;
        this.sdkOrder = sdkOrder;
        this.domain=domain;
        LogUtil.d(TAG, "sdkOrder" ,sdkOrder);
    }

    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_dialog_h5_alipay_pay;
    }
    /**
     * Reports the result and then always dismisses, so every finished state query ends the dialog,
     * whether or not a callback is set.
     */
    private void callBack(boolean state) {
        if (null != callback) {
            if (state) {
                callback.success(sdkOrder);
            } else {

                callback.failed("支付未完成");
            }
        }
        dismiss();
    }
    @Override
    protected void initDialog() {
        progressView = findViewById(RR.id.ch_float_web_dot_progress);
        closeBtn = findViewById(RR.id.ch_dialog_pay_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // Closing does not dismiss directly; it queries the state first, so a user who paid
              // and then taps close still gets a success report.
              getPayState();
            }
        });
        layoutPay=findViewById(RR.id.get("layout_pay"));
        paySuccess=findViewById(RR.id.get("view3"));
        paySuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayState();
            }
        });
        payFail=findViewById(RR.id.get("view5"));
        payFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPayState();
            }
        });

        // The progress view stays up while the outside app launches; the delayed task below hides
        // it.
        progressView.setVisibility(View.VISIBLE);
        // If the intent cannot be started, a toast is shown but the dialog stays open, so the user
        // can still query the state.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        }catch (Exception e){
            CHToast.show(activity,"打开异常");
        }
        // After 1000 ms the progress view is swapped for the pay layout that holds the result
        // buttons.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                progressView.setVisibility(View.GONE);
                layoutPay.setVisibility(View.VISIBLE);
            }
        },1000);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
    }

    /**
     * 根据后台支付状态判断
     */
    private void getPayState() {
        // The loading dialog covers the screen until the response arrives and is stopped first
        // thing in getData.
        LoadingDialog.start(activity);
        PayRequestApi.getAilpayH5PayState(sdkOrder, new IGetData<Integer>() {
            @Override
            public void getData(Integer data) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getPayState", data);
                // Only 200 counts as paid; 256 and every other code take the same failure path.
                if (data == 200) {
                    callBack(true);
                } else if (data == 256) {
                    callBack(false);
                } else {
                    callBack(false);
                }

            }
        });
    }



}
