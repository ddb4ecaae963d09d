/*
 * Background request that sends an SMS code to the phone for the purpose given in state. A loading
 * dialog covers the request. onPostExecute stops it, stores the returned user id for state 1, and
 * passes the outcome to the listener.
 */
package com.weldeno.moduel.phone;

import android.app.Activity;
import android.text.TextUtils;

import com.weldeno.base.AbstractAsyncTask;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.RequestSyncResult;
import com.weldeno.internal.GameParams;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;

/**
 * 发送短信验证码。state 1: 登录/注册验证码（保存返回的用户ID供验证码登录使用）, 2: 绑定手机验证码
 */
public class SendSmsTask extends AbstractAsyncTask<RequestSyncResult<String>> {

    private Activity activity;
    private String phone;
    private int state;
    private IRequestListener<String> listener;

    public SendSmsTask(Activity activity, String phone, int state, IRequestListener<String> listener) {
        this.activity = activity;
        this.phone = phone;
        this.state = state;
        this.listener = listener;
    }

    @Override
    public void onPreExecute() {
        LoadingDialog.start(activity);
    }

    @Override
    public RequestSyncResult<String> doInBackground() {
        return PhoneRequestApi.sendSms(phone, state);
    }

    @Override
    public void onPostExecute(RequestSyncResult<String> result) {
        // Stopped before branching, so the dialog closes on success and on failure alike.
        LoadingDialog.stop();
        if (result.isSuccess()) {
            if (state == 1) {
                GameParams.getInstance().saveProperty(GameParams.PROTERTY_PHONE_REGISTER_USER_ID, result.data);
            }
            listener.success(result.data);
        } else {
            // The server message is toasted only when it is present, but failed is called either
            // way with the code.
            if (!TextUtils.isEmpty(result.msg)) {
                CHToast.show(activity, result.msg);
            }
            listener.failed(result.code, result.msg);
        }
    }
}
