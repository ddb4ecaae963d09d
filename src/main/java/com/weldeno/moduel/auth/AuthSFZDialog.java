/*
 * Collects a real name and ID number, posts them to the passport service, and on success marks the
 * shared login auth data as verified and calls the AuthCallback. authType is sent as the request's
 * "scene" and picks which login report events fire: 1 for login and 6 for role creation.
 * authTypeBury starts equal to authType and becomes 7 after the exit tip has been shown. AuthCtrl
 * drives the left button: action 0 reports failure, and action 1 exits, with state -1 first
 * showing AuthExitTipDialog once. setCallback must be called before the user acts, or the results
 * are dropped.
 */
package com.weldeno.moduel.auth;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.floatview.WebDialogMgr;
import com.weldeno.moduel.login.SavePwdDialog;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.SpUtil;
import com.weldeno.utils.ViewUtil;

import org.json.JSONObject;

public class AuthSFZDialog extends BaseAlertDialog {
    /**
     * Stays null until setCallback is called, and every use checks for null.
     */
    AuthCallback authCallback;
    Button btnCancel;
    Button btnOk;
    EditText editTextName;
    EditText editTextCode;
    TextView tvContent;
    AuthCtrl authCtrl;
    int authType;
    /**
     * Used only for BusinessBuryReport. It is kept apart from authType so the request scene and
     * the login report events do not change when it switches to 7.
     */
    int authTypeBury;

    public AuthSFZDialog(Activity activity, AuthCtrl authCtrl, int authType) {
        super(activity);
        this.authCtrl = authCtrl;
        this.authType = authType;
        authTypeBury = authType;
    }


    @Override
    protected void initDialog() {
        super.initDialog();
        tvContent = (TextView) findViewById(RR.id.get("ch_dialog_auth_content"));
        tvContent.setText("根据");
        ViewUtil.setClickableTextView(tvContent, "国家新闻出版署", Color.parseColor(ColorHelper.text_highlight_color), null, false);
        tvContent.append("《关于防止未成年人沉迷网络游戏的通知》要求，");
        ViewUtil.setClickableTextView(tvContent, "所有网络游戏均需进行实名认证。", Color.parseColor(ColorHelper.text_highlight_color), null, false);

        TextView textView = (TextView) findViewById(RR.id.get("tv_des"));
        textView.setText("信息仅用于认证身份，由");
        ViewUtil.setClickableTextView(textView, "国家中宣部网络游戏防沉迷实名认证系统进行校验", Color.parseColor(ColorHelper.text_highlight_color), null, false);
        textView.append("，全程加密传输，绝对保密！");
        textView.setGravity(Gravity.LEFT);

        btnCancel = (Button) findViewById(RR.id.get("ch_dialog_auth_cancel"));
        // An empty btnLeftText keeps the label from the layout.
        if (!TextUtils.isEmpty(authCtrl.btnLeftText)) {
            // On the first pass in state -1, the exit label is softened to 取消. The tip dialog's
            // continue path later sets it back to 退出游戏.
            if (authCtrl.btnLeftText.equals("退出游戏") && authCtrl.state == -1) {
                btnCancel.setText("取消");
            } else {
                btnCancel.setText(authCtrl.btnLeftText);
            }
        }
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports whatever the button shows now, so the same button can be reported as 取消
                // or as 退出游戏.
                BusinessBuryReport.authClick(authTypeBury, btnCancel.getText().toString());
                // Two separate ifs, not else-if. An action value other than 0 or 1 only reports
                // the click and dismisses.
                if (authCtrl.btnLeftAction == 0) {
                    if (authType == 1) {
                        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_LOGIN_FORCE_AUTH, LoginBuryHelper.TYPE_LOGIN_FORCE_AUTH_CLICK_CANCEL);
                    }
                    if (authCallback != null) {
                        // Passes the fixed code 112233 with no message.
                        authCallback.authFailed(112233, null);
                    }
                }
                if (authCtrl.btnLeftAction == 1) {
                    // Example: with state -1, the first tap sets state 0 and shows the tip. A
                    // later tap finds state 0 and falls through to authExit.
                    if (authCtrl.state == -1) {
                        authCtrl.state = 0;
                        // Every later click on this dialog is reported with 7 instead of the
                        // original authType.
                        authTypeBury = 7;
                        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH, LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_CANCEL);
                        AuthExitTipDialog tipDialog = new AuthExitTipDialog(getActivity(), new Runnable() {
                            @Override
                            public void run() {
                                btnCancel.setText("退出游戏");
                            }
                        });
                        tipDialog.show();
                        // Returning here skips the dismiss below, so this dialog stays open under
                        // the tip. If the user chooses to continue, the form is still there.
                        return;
                    }
                    if (authType == 6) {
                        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH, LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_EXIT);
                    }
                    if (authCallback != null) {
                        authCallback.authExit();
                    }
                }
                // Reached for action 0, for action 1 once state is no longer -1, and for any other
                // action value.
                dismiss();
            }
        });


        btnOk = (Button) findViewById(RR.id.get("ch_dialog_auth_ok"));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both inputs are trimmed, so input made only of spaces counts as empty and
                // nothing is reported or sent.
                String name = editTextName.getText().toString().trim();
                String code = editTextCode.getText().toString().trim();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
                    CHToast.show(getContext(), "输入不能为空");
                    return;
                }
                BusinessBuryReport.authClick(authTypeBury, btnOk.getText().toString());
                if (authType == 1) {
                    LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_LOGIN_FORCE_AUTH, LoginBuryHelper.TYPE_LOGIN_FORCE_AUTH_CLICK_OK);
                }
                if (authType == 6) {
                    LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH, LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_OK);
                }
                // The dialog stays open while the request runs. Only success dismisses it.
                post(name, code);
            }
        });

        // The fields are looked up after the listeners are attached. That works because they are
        // read only inside the click handlers.
        editTextName = (EditText) findViewById(RR.id.get("ch_register_alert_edit1"));
        editTextCode = (EditText) findViewById(RR.id.get("ch_register_alert_edit2"));
        TextView tvSea = (TextView) findViewById(RR.id.get("tv_sea"));
        tvSea.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                if (authType == 1) {
                    LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_LOGIN_FORCE_AUTH, LoginBuryHelper.TYPE_LOGIN_FORCE_AUTH_CLICK_SEA);
                }
                if (authType == 6) {
                    LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH, LoginBuryHelper.TYPE_CREATE_ROLE_FORCE_AUTH_CLICK_SEA);
                }
                BusinessBuryReport.authClick(authTypeBury, "海外实名");
                Params params = new Params();
                params.setUrl("https://act.publisher.example/overseas.html");
                params.setTokenID();
                params.setKV("scene", authType);
                // The ui, un and t keys are added only when the primary value is empty, and then
                // take the *_auth properties instead. Example: an empty user id sends ui as the
                // userId_auth value. A non-empty user id leaves ui out of this params set.
                String userId = GameParams.getInstance().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    userId = (String) GameParams.getInstance().getProperty("userId_auth");
                    params.setKV("ui", userId);
                }
                String userName = GameParams.getInstance().getUserName();
                if (TextUtils.isEmpty(userName)) {
                    userName = (String) GameParams.getInstance().getProperty("userName_auth");
                    params.setKV("un", userName);
                }
                String token = (String) GameParams.getInstance().getProperty("token");
                if (TextUtils.isEmpty(token)) {
                    token = (String) GameParams.getInstance().getProperty("token_auth");
                    params.setKV("t", token);
                }
                params.setServerId();
                params.setDeviceNo();
                WebDialogMgr.getInstance().showSeaQuestion(getActivity(), params);
            }
        });

    }


    private void post(String name, String code) {
        // Both success and failed call LoadingDialog.stop, including the case where a null
        // response is sent to failed.
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("smrz/identity");
        params.setTokenID();
        params.setKV("rln", name);
        params.setKV("idcd", code);
        params.setKV("scene", authType);
        // Same fallback as the overseas link: the *_auth values are sent only when the primary
        // ones are empty.
        String userId = GameParams.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            userId = (String) GameParams.getInstance().getProperty("userId_auth");
            params.setKV("ui", userId);
        }
        String userName = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
            params.setKV("un", userName);
        }
        String token = (String) GameParams.getInstance().getProperty("token");
        if (TextUtils.isEmpty(token)) {
            token = (String) GameParams.getInstance().getProperty("token_auth");
            params.setKV("t", token);
        }
        params.setServerId();
        params.setDeviceNo();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                if (data != null) {
                    // optInt gives 0 for a missing key, so a response without is_adult is treated
                    // as a minor and isUnderAge becomes 1.
                    int isBindMobile = data.optInt("is_bind_mobile");
                    int isAdult = data.optInt("is_adult");
                    LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                    // Changes the shared LoginAuthData held by GameParams, so other readers see
                    // the new state right away.
                    loginAuthData.authState = true;
                    // isUnderAge is 2 for an adult and 1 for a minor.
                    if (isAdult == 1) {
                        loginAuthData.isUnderAge = 2;
                    } else {
                        loginAuthData.isUnderAge = 1;
                    }
                    if (isBindMobile == 1) {
                        // Only a bound phone is saved. A value other than 1 leaves any earlier
                        // stored flag as it was.
                        GameParams.getInstance().saveProperty("is_bound_phone", true);
                    }
                    // The dialog is dismissed before the callback runs, and the guest password
                    // prompt comes last.
                    dismiss();
                    if (authCallback != null) {
                        authCallback.authSuccess();
                    }
                    guestSavePwd();
                } else {
                    // A null body is sent to the failed path, so the user sees the message and the
                    // dialog stays open for another try.
                    failed(-1, "未知错误,接收参数失败(120)");
                }
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                // Shows the server's error text and keeps the form open, so the user can correct
                // the input and resubmit.
                CHToast.show(activity, error);
            }
        });
    }

    /**
     * Shows SavePwdDialog only when the current user name, or the userName_auth property if that
     * name is empty, matches a non-empty stored guest_user and guest_save_pwd is still false. This
     * method never sets guest_save_pwd itself.
     */
    private void guestSavePwd() {
        //当前账号为游客账号且未提示过时，提示保存账号密码
        String userName = GameParams.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = (String) GameParams.getInstance().getProperty("userName_auth");
        }
        String guestUserName = SpUtil.getString(context, "guest_user", "");
        if (TextUtils.equals(userName, guestUserName) && !TextUtils.isEmpty(guestUserName)) {
            boolean guestShowPwd = SpUtil.getBoolean(context, "guest_save_pwd", false);
            if (!guestShowPwd) {
                String pwd = SpUtil.getString(context, "guest_pwd", "");
                SavePwdDialog savePwdDialog = new SavePwdDialog(activity, userName, pwd);
                savePwdDialog.show();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_dialog_auth_sfz");
    }

    /**
     * Must be called before the user acts. The success, failure and exit paths all skip the
     * callback while it is null.
     */
    public void setCallback(AuthCallback authCallBack) {
        authCallback = authCallBack;
    }

}
