/*
 * Shows a payment QR code generated from a string, with an optional title and amount, and reports
 * the order's outcome to a PayCallBack. Both the close and done buttons ask PayRequestApi for the
 * order's pay state and then dismiss with success or failure. A state that is neither success nor
 * failure also schedules one later query, whose result is only logged. A crop button saves a
 * screenshot of the dialog on a background thread and reports back on the UI thread.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.base.ExeOperator;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.PermissionHelper;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.pay.PayRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.HostDeviceUtil;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.SpUtil;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class QRDialog extends BaseAlertDialog {
    private static final String TAG = "WeixinH5Dialog";
    private String qrCode;
    private int payType;
    private String title;
    private String money;
    private String sdkOrder;

    private PayCallBack callback;

    /**
     * sdkOrder is the order used for state queries and also the value passed to the callback on
     * success.
     */
    public QRDialog(Activity activity, int payType, String title, String qrCode, String money,String sdkOrder) {
        super(activity);
        this.payType = payType;
        this.title = title;
        this.qrCode = qrCode;
        this.money = money;
        this.sdkOrder=sdkOrder;
    }

    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_qr_pay");
    }

    private void onCloseClick() {
        getPayState();
    }

    /**
     * Dismisses in every case, even when no callback is set. Success passes sdkOrder; failure
     * passes a fixed message.
     */
    private void callBack(boolean state) {
        if (callback != null) {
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
        // Writes 1 under the key "qr_pay_tip" each time the dialog initializes.
        SpUtil.putInt(PluginApplication.getContext(),"qr_pay_tip",1);
        TextView tvTitle = findViewById(RR.id.get("ch_title"));
        // An empty title keeps the layout's own text; an empty money value likewise leaves the
        // amount view unchanged.
        if (!TextUtils.isEmpty(title))
            tvTitle.setText(title);

        // If the code cannot be generated, only a toast is shown and the image view is left as the
        // layout defines it.
        Bitmap bitmap = createQRCode(qrCode);
        ImageView img = findViewById(RR.id.get("ch_qr_img"));
        if (bitmap != null) {
            img.setImageBitmap(bitmap);
        } else {
            CHToast.show(PluginApplication.getContext(), "付款码生成失败，请重试");
        }
        if (!TextUtils.isEmpty(money)) {
            TextView tvMoney = findViewById(RR.id.get("ch_money"));
            tvMoney.setText(money);
        }
        View closeBtn = findViewById(RR.id.get("ch_dialog_pay_close"));
        // Close does not dismiss directly; like the done button, it dismisses through the result
        // of getPayState.
        closeBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                onCloseClick();
            }
        });
        View cropBtn = findViewById(RR.id.get("btn_crop"));
        cropBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                cropScreenShot();
            }
        });
        View doneBtn = findViewById(RR.id.get("btn_ok"));
        doneBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                getPayState();
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
    }

    private void getPayState() {
        // The loading indicator stops when the result arrives. 200 calls success, 256 calls
        // failure, and any other value calls failure and schedules one more query.
        LoadingDialog.start(activity);
        PayRequestApi.getQRPayState(payType, sdkOrder, new IGetData<Integer>() {
            @Override
            public void getData(Integer state) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getWeixinH5PayState", state);
                if (state == 200) {
                    callBack(true);
                } else if (state == 256) {
                    callBack(false);
                } else {
                    // State still unknown: report failure now and query once more later
                    callBack(false);
                    new RetryAction(sdkOrder,payType).retry();
                }
            }
        });
    }

    private Bitmap createQRCode(String str) {
        try {
            BarcodeEncoder encoder = new BarcodeEncoder();
            // Encodes a 500 × 500 px bitmap. Throwable is caught as well as Exception, so errors
            // also make this return null.
            Bitmap bitmap = encoder.encodeBitmap(str, BarcodeFormat.QR_CODE, 500, 500);
            return bitmap;
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        } catch (Throwable e) {
            LogUtil.e(TAG, e);
        }
        return null;
    }

    private void cropScreenShot() {
        LoadingDialog.start(activity);
        // The screenshot is taken off the UI thread, and the result is posted back by
        // saveScreenShot.
        ExeOperator.runOnThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    Context context = activity.getApplicationContext();
                    // Captures the dialog window's decor view under the name "smf" plus the
                    // current time in milliseconds.
                    String path = PicUtil.cropPic(context, getWindow().getDecorView(), "smf" + System.currentTimeMillis());
                    saveScreenShot(path);
                }
            }
        });
    }

    private void saveScreenShot(final String path) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoadingDialog.stop();
                // An empty path means the save failed. The permission settings dialog appears only
                // when write permission is missing; otherwise no message is shown.
                if (!TextUtils.isEmpty(path)) {
                    CHToast.show(activity, "截图已保存到您的手机相册中");
                } else {
                    if (!HostDeviceUtil.hasSdcardWritePermission(activity)) {
                        PermissionHelper.showSetPermissionDialog(activity);
                    }
                }
            }
        });
    }
    /**
     * Static nested class, so across the delay it holds only the order and pay type, not the
     * dialog.
     */
    static class RetryAction implements Runnable{
        String sdkOrder;
        int payType;
        public RetryAction(String sdkOrder,int payType){
            this.sdkOrder=sdkOrder;
            this.payType=payType;
        }
        public void retry() {
            // Runs once after 60000 ms through UIHandler; nothing schedules it again.
            UIHandler.postDelay(this,60000);
        }

        @Override
        public void run() {
            // The later state is only logged; no callback is notified and the dialog is already
            // dismissed.
            PayRequestApi.getQRPayState(payType, sdkOrder, new IGetData<Integer>() {
                @Override
                public void getData(Integer value) {
                    LogUtil.d(TAG,payType,sdkOrder,"getQRPayState retry",value);
                }
            });
        }
    }
}
