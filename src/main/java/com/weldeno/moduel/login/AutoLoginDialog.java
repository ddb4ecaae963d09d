/*
 * Shows a waiting dialog with the app icon, a spinning indicator and the stored auto-login user
 * name, then signs that user in after 2 seconds unless "change user" is tapped first. Two flags
 * decide which path wins, and both are read and written while synchronized on the dialog. A tap
 * sets cancelAutoLogin only while canChangeUser still holds, and the delayed task clears
 * canChangeUser before it starts the request. On success the dialog closes and reports through
 * callbackSuccess. A failed login, or having no stored user, closes it and opens the normal login
 * dialog instead.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.login.request.AutoLoginRequest;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.MaterialProgressDrawable;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

/**
 * 自动登录
 *
 */

public class AutoLoginDialog extends BaseLoginDialog implements ILoginUI {

    private TextView ch_dialog_username;
    private TextView ch_dialog_change_user;
    private ImageView imageView;

    private MaterialProgressDrawable progressDrawable;

    /**
     * Set by a change-user tap inside the 2-second window; the delayed task then skips the
     * automatic sign-in.
     */
    private boolean cancelAutoLogin = false;
    /**
     * Cleared when the delayed login begins; after that a tap still closes this dialog but no
     * longer opens the normal login dialog, so the running request carries on.
     */
    private boolean canChangeUser = true;

    public AutoLoginDialog(Activity activity) {
        super(activity, LoginType.AUTO);

        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_AUTO, LoginBuryHelper.TYPE_AUTO_SHOW);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auto_login");
    }

    /**
     * Puts the host app's launcher icon into the logo view; if the lookup throws, it only logs,
     * and the layout's own image stays.
     */
    private void getLogoDrawable() {
        ImageView imgLogo = (ImageView) findViewById(RR.id.get("ch_app_logo"));
        Drawable logo = null;
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(activity.getPackageName(), 0);
            logo = pm.getApplicationIcon(info);
        } catch (Exception e) {
            LogUtil.e("获取应用图标失败");
        }

        if (imgLogo != null && logo != null) {
            imgLogo.setImageDrawable(logo);
        }
    }

    @Override
    protected void initDialog() {
        getLogoDrawable();

        imageView = (ImageView) findViewById(RR.id.ch_dialog_auto_img);
        progressDrawable = new MaterialProgressDrawable(activity, imageView);
        progressDrawable.setBackgroundColor(Color.TRANSPARENT);
        progressDrawable.setColorSchemeColors(Color.parseColor(ColorHelper.text_highlight_color));
        int strokeWidth = ViewUtil.dp2px(activity, 2);
        // d is both width and height of the indicator and d / 2 its radius, so the ring fills the
        // 40dp square with a 2dp stroke.
        int d = ViewUtil.dp2px(activity, 40);
        progressDrawable.setSizeParameters(d, d, d / 2, strokeWidth);
        imageView.setImageDrawable(progressDrawable);
        // A fixed rotation and an 80% arc are set before start(), so the ring is visible from its
        // first frame.
        progressDrawable.setProgressRotation(0.25f);
        progressDrawable.setStartEndTrim(0f, .8f);
        progressDrawable.setAlpha(255);
        progressDrawable.start();

        ch_dialog_change_user = (TextView) findViewById(RR.id.ch_dialog_change_user);
        ch_dialog_username = (TextView) findViewById(RR.id.ch_dialog_username);

        ch_dialog_change_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AutoLoginDialog.this.dismiss();

                LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_AUTO, LoginBuryHelper.TYPE_AUTO_CLICK_SWITCH);
                // The lock pairs with the one in the delayed task, so a tap and the 2-second timer
                // cannot both act on the flags at once.
                synchronized (AutoLoginDialog.this) {
                    if (canChangeUser) {
                        cancelAutoLogin = true;
                        normalLogin();
                    }
                }
            }
        });

        final UserInfo info = GameParams.getInstance().getAutoLoginUserInfo();

        // With no stored user there is nothing to sign in, so the dialog falls back to normal
        // login at once and no timer is posted.
        if (info == null) {
            LogUtil.e("error!!! getAutoLoginUserInfo null", info,
                    GameParams.getInstance().isExistAccount());
            dismiss();
            normalLogin();
            return;
        }

        final String userName = info.userName;

        ch_dialog_username.setText(userName);
        ch_dialog_username.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked before and again inside the lock; a tap that lands between the two
                // checks still cancels the login.
                if (!cancelAutoLogin) {
                    synchronized (AutoLoginDialog.this) {
                        if (!cancelAutoLogin) {
                            canChangeUser = false;
                            // canChangeUser is already cleared here, so when the activity is
                            // finishing no request is sent and later taps do nothing.
                            if (activity.isFinishing()) {
                                return;
                            }

                            ch_dialog_change_user.setEnabled(false);
                            ch_dialog_change_user.setText("登录中...");

                            doAutoLogin(userName, info.autoToken, info.passwd);
                        }
                    }
                }
            }
        }, 2000);
    }

    private void doAutoLogin(String userName, String autoToken, String passwd) {
        // Without a saved password the account signs in with its auto token; otherwise it goes
        // through password login.
        if (TextUtils.isEmpty(passwd)) {
            AutoLoginRequest loginAction = new AutoLoginRequest(this);
            loginAction.setUserAndToken(userName, autoToken);
            loginAction.login();
        } else {
            NormalLoginRequest loginAction = new NormalLoginRequest(true, this);
            loginAction.setUserAndPwd(userName, passwd);
            loginAction.login();
        }
    }

    private void normalLogin() {
        LoginHelper.createNormalLoginDialog(activity).show();
    }

    @Override
    public void loginSuccess() {
        dismiss();
        callbackSuccess();
    }

    /**
     * Any non-empty message is shown as a toast before the normal login dialog replaces this one.
     */
    @Override
    public void loginFailed(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            CHToast.show(activity, msg);
        }
        dismiss();
        normalLogin();
    }
}
