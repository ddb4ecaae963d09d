/*
 * Shows the newly registered account name and its plain password so the player can note them down.
 * The dialog is cancelable, and its only button dismisses it.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.plugin.RR;

/**
 * 注册成功后显示账号和密码，提醒玩家保存；关闭后继续登录
 */
public class SavePwdDialog extends BaseAlertDialog {

    private String userName;
    private String plainPwd;

    /**
     * The plain password is kept only so that initDialog can display it.
     */
    public SavePwdDialog(Activity activity, String userName, String plainPwd) {
        super(activity);
        this.userName = userName;
        this.plainPwd = plainPwd;
        setCancel(true);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_save_pwd");
    }

    @Override
    protected void initDialog() {
        ((TextView) findView("ch_save_pwd_user")).setText("账号：" + userName);
        ((TextView) findView("ch_save_pwd_pwd")).setText("密码：" + plainPwd);
        findView("ch_save_pwd_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
