/*
 * Shows a warning that real-name verification must be done before entering the game, and makes the
 * user pick one of two buttons. The exit button records the choice in both reporting helpers,
 * dismisses the dialog and shuts the SDK down through SdkLifeCycle. The continue button records
 * the choice, dismisses the dialog and runs the Runnable given by the caller. AuthSFZDialog passes
 * a Runnable that relabels its own cancel button, so a second tap there exits for real.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.utils.ViewUtil;

public class AuthExitTipDialog extends BaseAlertDialog implements View.OnClickListener {
    private Button exitGame;
    private Button downApp;
    private TextView tvContent;
    /**
     * Run only from the continue button, after dismiss; it may be null.
     */
    Runnable action;

    public AuthExitTipDialog(Activity activity, Runnable action) {
        super(activity);
        // Both cancel options are turned off, so the dialog closes only through one of its two
        // buttons.
        setCancel(false);
        setOutsideCancel(false);
        this.action = action;
    }


    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auth_exit_tip");
    }

    @Override
    protected void initDialog() {
        exitGame = (Button) findViewById(RR.id.ch_dialog_logout_continue_exit);
        downApp = (Button) findViewById(RR.id.ch_dialog_logout_down_app);
        tvContent = (TextView) findViewById(RR.id.ch_dialog_logout_tv);
        // setText replaces any earlier content, so each later call builds on this prefix in the
        // order written.
        tvContent.setText("为响应");
        ViewUtil.setClickableTextView(tvContent, "国家新闻出版署", Color.parseColor(ColorHelper.text_highlight_color), null, false);
        tvContent.append("《关于进一步严格管理切实防止未成年人沉迷网络游戏的通知》要求，");
        ViewUtil.setClickableTextView(tvContent, "进入游戏前请先完成实名认证", Color.parseColor(ColorHelper.text_highlight_color), null, false);
        tvContent.append("。");
        exitGame.setOnClickListener(this);
        downApp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by reference against the cached fields, so any other view that
        // reaches this listener does nothing.
        if (v == exitGame) {
            BusinessBuryReport.authClick(8, "退出游戏");
            LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH, LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH_TIP_CANCEL);
            dismiss();
            // The dialog is dismissed first, then the lifecycle is destroyed and any progress
            // indicator is stopped.
            SdkLifeCycle.getInstance().onDestroy();
            SdkLifeCycle.stopProgress();
        } else if (v == downApp) {
            BusinessBuryReport.authClick(8, "继续实名");
            LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH, LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH_TIP_OK);
            dismiss();
            if (action != null) {
                action.run();
            }
        }
    }

}
