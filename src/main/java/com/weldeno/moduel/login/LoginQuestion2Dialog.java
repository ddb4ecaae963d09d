/*
 * A login-help dialog built from the ch_dialog_login_question2 layout. It can be dismissed by
 * back, by a tap outside, or by its close view.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;

/**
 * 类描述：登录问题弹窗
 **/
public class LoginQuestion2Dialog extends BaseAlertDialog {

    public LoginQuestion2Dialog(Activity activity) {
        super(activity);
        setCancel(true);
        setOutsideCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_login_question2");
    }

    @Override
    protected void initDialog() {
        // DuplicateClickListener handles the close view, and the dialog's only action is to
        // dismiss itself.
        findView("close").setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                dismiss();
            }
        });
    }

}
