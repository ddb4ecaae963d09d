/*
 * Runs a two-step digital wallet signing flow and then an optional payment, all reporting to one
 * PayCallBack. In step one (layout1) the user confirms name, ID number, card type and phone,
 * prefilled from setParams, and post sends them to digitalwallet/quickApply. The reply's
 * mer_msg_tran_no is kept in a field and step two (layout2) asks for the SMS code, which post2
 * sends to digitalwallet/quickSign along with that number. After signing succeeds the user may
 * continue to pay, which sends digitalwallet/quickPay for the stored SDK order. Error code 455
 * from step one instead offers to open a wallet application web page.
 */
package com.weldeno.moduel.pay.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.weldeno.api.PayCallBack;
import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class DigitalRMBSignDialog extends BaseAlertDialog {
    private static final String TAG = "AlipayH5Dialog";
    String mer_msg_tran_no;      // 签约第一次请求返回 方便下一次签约请求提交
    String displayName;        //用户姓名
    String displayCardNumber;      //用户身份证
    String displayCardType;   //证件类型
    String displayPhoneNumber; //手机号

    Button btnCancel;
    Button btnOk;

    View layout1;
    View layout2;

    View viewBack;
    EditText editTextName;
    EditText editTextCode;
    EditText editTextType;
    EditText editTextPhone;

    EditText editTextPhoneCode;

    private PayCallBack callback;
    private String sdkOrder;
    /**
     * Web page opened by the "apply" button in showDialog; when empty, showDialog uses its
     * built-in default address instead.
     */
    String digitalRmbUrl = "";

    public DigitalRMBSignDialog(Activity activity, String digitalRmbUrl) {
        super(activity);
        this.digitalRmbUrl = digitalRmbUrl;
    }

    /**
     * Must run before initDialog, because initDialog copies the display fields into the inputs
     * only when they are non-empty.
     */
    public void setParams(String sdkOrder, JSONObject info) {

        this.sdkOrder = sdkOrder;
        // The card type is always this fixed ID-card label, whatever info contains.
        displayCardType = "身份证";

        // identity_info holds JSON text rather than a nested object, so it is parsed a second
        // time; a parse failure is swallowed and leaves name, ID number and phone unset.
        String str = info.optString("identity_info");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject json = new JSONObject(str);


                displayName = json.optString("real_name");
                displayCardNumber = json.optString("id_card");
                displayPhoneNumber = json.optString("mobile");
            } catch (Exception e) {
            }
        }

    }

    public void setCallBack(PayCallBack callback) {
        this.callback = callback;
    }




    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_digital_rmb_pay");
    }

    /**
     * Reports the result and then closes the dialog: true calls success with the stored SDK order,
     * false calls failed with the "not completed" message. With no callback it only dismisses, and
     * the isShowing check lets it run after the dialog is already gone.
     */
    private void callBack(boolean flag) {

        if (callback != null) {
            if (flag) {
                callback.success(sdkOrder);
            } else {
                callback.failed("支付未完成");
            }
        }
        if(isShowing()){
            dismiss();
        }
    }


    @Override
    protected void initDialog() {

        layout1 = findViewById(RR.id.get("layout1"));
        layout2 = findViewById(RR.id.get("layout2"));
        viewBack = findViewById(RR.id.get("viewBack"));

        // Back from step two to step one: it clears the SMS code so an old code is never resent,
        // and it hides itself because step one has nothing to go back to.
        viewBack.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                layout1.setVisibility(View.VISIBLE);
                layout2.setVisibility(View.GONE);
                editTextPhoneCode.setText("");
                viewBack.setVisibility(View.GONE);
            }
        });

        editTextName = (EditText) findViewById(RR.id.get("edit_name"));
        editTextCode = (EditText) findViewById(RR.id.get("edit_cart_number"));
        editTextType = (EditText) findViewById(RR.id.get("edit_card_type"));
        editTextPhone = (EditText) findViewById(RR.id.get("edit_phone"));

        editTextPhoneCode = (EditText) findViewById(RR.id.get("edit_code"));

        if (!TextUtils.isEmpty(displayName))
            editTextName.setText(displayName);
        if (!TextUtils.isEmpty(displayCardNumber))
            editTextCode.setText(displayCardNumber);
        if (!TextUtils.isEmpty(displayCardType))
            editTextType.setText(displayCardType);
        if (!TextUtils.isEmpty(displayPhoneNumber))
            editTextPhone.setText(displayPhoneNumber);

        btnOk = (Button) findViewById(RR.id.get("ch_dialog_auth_ok"));
        btnOk.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {

                // The visible layout decides which request is sent: layout1 means identity details
                // go to post, otherwise the SMS code goes to post2.
                if (layout1.getVisibility() == View.VISIBLE) {
                    String name = editTextName.getText().toString().trim();
                    String code = editTextCode.getText().toString().trim();
                    String type = editTextType.getText().toString().trim();
                    String phone = editTextPhone.getText().toString().trim();
                    // All four fields are required; any blank value shows a toast and sends
                    // nothing.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code) || TextUtils.isEmpty(type) || TextUtils.isEmpty(phone)) {
                        CHToast.show(getContext(), "输入不能为空");
                        return;
                    }
                    post(name, code, type, phone);
                } else {
                    String code = editTextPhoneCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        CHToast.show(getContext(), "输入不能为空");
                        return;
                    }
                    // Step two reuses the phone number from the step-one field, so it matches the
                    // number the SMS was sent to.
                    String phone = editTextPhone.getText().toString().trim();
                    post2(phone, code);
                }

            }
        });
        btnCancel = (Button) findViewById(RR.id.get("ch_dialog_auth_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports failure through callBack, which also dismisses.
                callBack(false);
            }
        });
    }

    private void post(String name, String code, String type, String phone) {

        // The loading dialog is stopped in both the success and failure listeners.
        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPayUrl("digitalwallet/quickApply");
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setKV("mobile_no", phone);
        params.setKV("cert_no", code);
        params.setKV("cus_name", name);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject json) {
                LoadingDialog.stop();
                CHToast.show(activity, "提交成功");

                // With a null reply the flow still moves on to step two, but mer_msg_tran_no keeps
                // its earlier value.
                if (json != null) {
                    json.optString("bank_serial_no");
                    mer_msg_tran_no = json.optString("mer_msg_tran_no");

                }
                // Switching to step two also shows the back view so the user can correct the
                // details.
                layout2.setVisibility(View.VISIBLE);
                viewBack.setVisibility(View.VISIBLE);
                layout1.setVisibility(View.GONE);
            }

            @Override
            public void failed(int code, String errMsg) {
                LoadingDialog.stop();

                // Code 455 leads to the wallet application prompt; every other failure just shows
                // the server message and stays on step one.
                if (code == 455) {
                    showDialog();
                } else {
                    CHToast.show(activity, errMsg);
                }
            }
        });
    }

    /**
     * Asks whether to apply for a wallet; cancelling only closes the prompt and leaves this dialog
     * open on step one.
     */
    private void showDialog() {
        CHAlertDialog tipDialog = new CHAlertDialog(activity);
        tipDialog.show();
        tipDialog.setContent("未查询到您的数字人民币钱包，是否前往申请？");
        tipDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
            }
        });
        tipDialog.setOkButton("申请", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipDialog.dismiss();
                // Uses the configured address when one was given, otherwise a fixed default page.
                if (TextUtils.isEmpty(digitalRmbUrl)) {
                    WebActivity.lauch(activity, "https://crsp.bankcomm.com/services/bdapm/resources/bdapm-ifsp/index.html#/mobileForm?productId=NVZZZXVBTL");
                } else {
                    WebActivity.lauch(activity, digitalRmbUrl);
                }
            }
        });
    }

    /**
     * Sends the SMS code with the phone number and the mer_msg_tran_no saved by post, so post must
     * have succeeded first.
     */
    private void post2(String mobile, String msg) {

        LoadingDialog.start(activity);

        Params params = new Params();
        params.setPayUrl("digitalwallet/quickSign");
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setKV("mobile_no", mobile);
        params.setKV("mer_msg_tran_no", mer_msg_tran_no);
        params.setKV("sign_msg_text", msg);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {

            @Override
            public void success(JSONObject json) {

                LoadingDialog.stop();
                // This dialog is closed before the confirmation prompt appears; the later
                // callBack(false) sees isShowing false and does not dismiss it again.
                dismiss();

                CHAlertDialog tipDialog = new CHAlertDialog(activity);
                tipDialog.show();
                tipDialog.setContent("申请成功！是否继续使用数字人民币完成支付？");
                tipDialog.setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        // Declining to pay right away reports the payment as not completed.
                        callBack(false);
                    }
                });
                tipDialog.setOkButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipDialog.dismiss();
                        // Continuing passes the stored order and callback to pay, which reports
                        // the outcome itself.
                        pay(activity, sdkOrder, callback);
                    }
                });

            }

            @Override
            public void failed(int code, String errMsg) {
                // On failure the dialog stays on step two so the user can enter the code again.
                LoadingDialog.stop();
                CHToast.show(activity, errMsg);
            }
        });
    }

    /**
     * Requests payment of the given SDK order and forwards the outcome straight to the given
     * callback: the order on success, the server message on failure.
     */
    private void pay(Activity activity, String order, PayCallBack callback) {

        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPayUrl("digitalwallet/quickPay");
        params.setTokenID();
        params.setServerId();
        params.setDeviceNo();
        params.setLocalId();
        params.setSourceInfo(true, false);
        params.setGameInfo();
        params.setKV("sdk_orderno", order);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject json) {
                LoadingDialog.stop();
                callback.success(order);
            }

            @Override
            public void failed(int code, String s) {
                LoadingDialog.stop();
                callback.failed(s);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
    }

}
