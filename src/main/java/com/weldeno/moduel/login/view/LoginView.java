/*
 * Abstract base for one login screen inside the login dialog. The constructor inflates the layout
 * named by the subclass's getLayoutId, resolved through RR.layout. onAdd wires the shared TapTap
 * and WeChat buttons and then calls the subclass's initView. As the ILoginUI callback target,
 * loginSuccess closes the dialog, records a bury entry and notifies SdkLifeCycle with the stored
 * loginType. loginFailed shows the error message.
 */
package com.weldeno.moduel.login.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.crash.BuryHelper;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginViewCtrl;
import com.weldeno.moduel.login.TapTap;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.WXRequest;
import com.weldeno.moduel.login.wx.WXLogin;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;

import org.json.JSONObject;

public abstract class LoginView implements ILoginUI {
    View contentView;
    Activity activity;
    LoginViewCtrl loginViewCtrl;
    BaseLoginDialog.LoginType loginType;
    JSONObject extra;

    /**
     * getLayoutId runs here, inside the super constructor, before any subclass field initializers
     * run. An override must not depend on the subclass's own fields. Inflating with a null parent
     * means the root's layout params are not resolved against a parent.
     */
    public LoginView(LoginViewCtrl loginViewCtrl) {
        this.loginViewCtrl = loginViewCtrl;
        activity = loginViewCtrl.getActivity();
        int id = RR.layout.get(getLayoutId());
        LayoutInflater inflater = LayoutInflater.from(activity);
        contentView = inflater.inflate(id, null);
    }

    public void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public void setLoginType(BaseLoginDialog.LoginType loginType) {
        this.loginType = loginType;
    }

    public JSONObject getExtra() {
        return extra;
    }

    public abstract String getLayoutId();

    public abstract void initView();

    /**
     * The WeChat button is shown only when WXLogin reports it is enabled. A click first checks
     * isChecked; on false it shows the agreement toast and starts no login.
     */
    protected void initCommonView() {
        View viewTapTap = findView("ch_dialog_login_taptap");
        TapTap.setOnTapTapClick(viewTapTap, this);
        View wx = findView("ch_dialog_login_wx");
        if (WXLogin.isWxLoginEnable()) {
            wx.setVisibility(View.VISIBLE);
            wx.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    if (isChecked()) {
                        WXLogin.doWXLogin(new IGetData<String>() {
                            @Override
                            public void getData(String code) {
                                // A null or empty authorization code sends no request, so a
                                // cancelled WeChat auth is silent.
                                if (!TextUtils.isEmpty(code)) {
                                    wxLogin(code);
                                }
                            }
                        });
                    } else {
                        CHToast.show(PluginApplication.getContext(), "请阅读并同意服务协议与隐私政策");
                    }
                }
            });
        } else {
            wx.setVisibility(View.GONE);
        }
    }

    /**
     * The default of true lets the WeChat click go straight through. A subclass can override it to
     * require agreement first.
     */
    protected boolean isChecked() {
        return true;
    }

    /**
     * The dismiss callback closes the whole login dialog, not just the progress UI. The progress
     * indicator is shown before the code is set and login() is called.
     */
    private void wxLogin(String code) {
        WXRequest request = new WXRequest(this);
        request.setDismissCallback(new Runnable() {
            @Override
            public void run() {
                //弹出框消失的回调
                loginViewCtrl.dismissDialog();
            }
        });
        request.showProgress();
        request.setCode(code);
        request.login();
    }

    @Override
    public void loginSuccess() {
        this.loginViewCtrl.dismissDialog();
        // For example, the entry reads
        // "com.weldeno.moduel.login.view.NormalLoginView_callbackSuccess_userId:" followed by the
        // current user id.
        BuryHelper.setNormalRegState(getClass().getName() + "_callbackSuccess_userId:" + GameParams.getInstance().getUserId());
        SdkLifeCycle.getInstance().onLoginSuccess(activity, loginType);
    }

    @Override
    public void loginFailed(int errorCode, String errorMsg) {
        // A null or empty message shows nothing, and errorCode is not shown.
        if (!TextUtils.isEmpty(errorMsg)) {
            CHToast.show(activity, errorMsg);
        }
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    /**
     * Common buttons are wired before initView, so a subclass can read or override their state.
     */
    public void onAdd() {
        initCommonView();
        initView();
    }

    public void onRemove() {

    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment. An id missing from the layout yields null.
     */
    protected <T extends View> T findView(String id) {
        @SuppressWarnings("unchecked")
        T view = (T) contentView.findViewById(RR.id.get(id));
        return view;
    }


    public View getContentView() {
        return contentView;
    }

    public boolean handleBack() {
        return false;
    }
}
