/*
 * Prompts a player whose account still carries the register marker to set a new password.
 * showAlert decides whether to show: on the first check it records a first time and shows at once.
 * After that it shows only on listed day numbers counted from that time, at most once per day
 * number, and remembers the last one per user in shared preferences. Submitting sends the md5 of
 * the new password, and success clears the register marker so no further prompts appear.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.IRequestListener;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.phone.PhoneBoundMgr;
import com.weldeno.moduel.phone.PhoneRequestApi;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.VerifyFormatUtil;

import org.json.JSONArray;

/**
 * 注册账号仍在使用注册时的密码：首次登录和bound_day_list中的第N天提醒修改密码（每天最多一次）
 */
public class RegisterAlertDialog extends BaseAlertDialog {
    /**
     * Prefix of the per-user key that holds the last day number a prompt was shown for.
     */
    private static final String SP_KEY_ALERT_DAY = "register_alert_day_";

    private String userName;

    private RegisterAlertDialog(Activity activity, String userName) {
        super(activity);
        this.userName = userName;
        setCancel(true);
    }

    /**
     * @return true if the dialog was shown
     */
    public static boolean showAlert(Activity activity) {
        Context context = PluginApplication.getContext();
        String userName = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(DataStorage.getRegisterUser(context, userName))) {
            return false;
        }
        long first = DataStorage.getFirstBoundTime(context, userName);
        int day = 0;
        // First check: the start time is stored and day stays 0, so day 0 is recorded and the
        // dialog shows.
        if (first == 0) {
            DataStorage.saveFirstBoundTime(context, userName);
        } else {
            day = PhoneBoundMgr.caculateDay2(first, System.currentTimeMillis());
            // With the default list, day 5 shows once; another check on day 5 matches the stored 5
            // and returns false, and day 6 is not listed, so it returns false as well.
            if (day == SpUtil.getInt(context, SP_KEY_ALERT_DAY + userName, 0) || !isAlertDay(context, day)) {
                return false;
            }
        }
        SpUtil.putInt(context, SP_KEY_ALERT_DAY + userName, day);
        new RegisterAlertDialog(activity, userName).show();
        return true;
    }

    private static boolean isAlertDay(Context context, int day) {
        String list = DataStorage.getBoundDayList(context);
        try {
            // An empty stored list falls back to days 3, 5, 8, 13 and 21, and malformed JSON makes
            // no day an alert day.
            JSONArray days = new JSONArray(TextUtils.isEmpty(list) ? "[3,5,8,13,21]" : list);
            for (int i = 0; i < days.length(); i++) {
                if (days.optInt(i) == day) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_register_alert");
    }

    @Override
    protected void initDialog() {
        ((TextView) findView("ch_dialog_alert_content")).setText("账号 " + userName + " 仍在使用注册时的密码，为了账号安全请设置新密码");
        final EditText editPwd = findView("ch_register_alert_edit1");
        final EditText editPwd2 = findView("ch_register_alert_edit2");
        findView("ch_dialog_alert_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findView("ch_dialog_alert_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the format and match checks, so surrounding
                // spaces never become part of the password.
                String pwd = editPwd.getText().toString().trim();
                if (!VerifyFormatUtil.verifyPassWord(pwd)) {
                    CHToast.show(activity, "密码需要输入6-16位");
                    return;
                }
                if (!pwd.equals(editPwd2.getText().toString().trim())) {
                    CHToast.show(activity, "两次输入的密码不一致");
                    return;
                }
                // Only the md5 of the password leaves the dialog.
                modifyPwd(CryptionUtil.encodeMd5(pwd));
            }
        });
    }

    private void modifyPwd(String pwdMd5) {
        PhoneRequestApi.registerUser(context, pwdMd5, userName, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                // Removing the register marker makes later showAlert calls return false for this
                // user; on failure the dialog stays open and shows the server message.
                DataStorage.deleteRegisterUser(context, userName);
                CHToast.show(activity, "密码修改成功");
                dismiss();
            }

            @Override
            public void failed(int code, String msg) {
                CHToast.show(activity, msg);
            }
        });
    }
}
