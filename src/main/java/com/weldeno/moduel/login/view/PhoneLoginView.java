/*
 * Drives a phone-number login screen with two panes inside one login dialog: a phone-entry pane
 * and an SMS-code pane, toggled by showPhoneView. Moving to the code pane needs a number that
 * passes VerifyFormatUtil.isPhoneNum and a ticked agreement box, whose state lives in the box's
 * tag as "1" or "0". The last SMS send time is kept in SdkParams and sets a 60-second cooldown: it
 * decides whether the next tap sends a new SMS and drives the resend button's countdown. The
 * countdown re-posts itself every second until the cooldown ends or onRemove sets onRemoved.
 */
package com.weldeno.moduel.login.view;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginViewCtrl;
import com.weldeno.moduel.login.ShanYanHelper;
import com.weldeno.moduel.login.request.PhoneRegRequest;
import com.weldeno.moduel.phone.SendSmsTask;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.VerifyFormatUtil;

/**
 * Footer buttons route to other login types through loginViewCtrl, and the code pane submits phone
 * and code through PhoneRegRequest.
 */
public class PhoneLoginView extends LoginView {

    View layoutPhone;
    View layoutCode;

    View questionImg;
    View ch_login_other1;
    View ch_login_other2;
    View ch_login_other3;

    EditText editUser; // 手机号

    View btnLogin; // 手机号登录按钮

    View btnCodeLogin; // 验证码登录按钮

    View imgDel; // 手机号删除按钮

    EditText editCode; // 输入的验证码

    Button btnSendAgain; // 重发验证码按钮

    TextView ch_code_sendto; // 验证码已发送给：

    ImageView checkBgImg; // 提示信息的背景
    ImageView checkSelImg; //  提示信息的选中按钮

    View ch_dialog_login_cbx; // 提示信息选中View

    /**
     * Set once by onRemove and never reset, so a countdown tick still pending after removal stops
     * without touching the views.
     */
    boolean onRemoved = false; // 界面是否被删除了

    public PhoneLoginView(LoginViewCtrl loginViewCtrl) {
        super(loginViewCtrl);
    }

    @Override
    public String getLayoutId() {
        // The landscape layout is picked from the SDK-wide orientation flag, not from the current
        // configuration.
        if (SdkParams.getInstance().isLandscape()) {
            return "ch_dialog_login_phone_l";
        }
        return "ch_dialog_login_phone";
    }

    @Override
    public void initView() {
        layoutPhone = findView("layout_phone");

        layoutCode = findView("layout_code");

        // 常见问题
        questionImg = findView("ch_login_question");
        questionImg.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                loginViewCtrl.showQuestion();
            }
        });

        // 登录底部按钮，账号登录
        ch_login_other1 = findView("ch_login_other1");
        ch_login_other1.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.NORMAL);
            }
        });

        // 登录底部按钮，本机登录
        ch_login_other2 = findView("ch_login_other2");
        ch_login_other2.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // 记录点击本界面的登录方式
                LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_PHONE, LoginBuryHelper.TYPE_PHONE_CLICK_SHANYAN);
                // The dialog is closed before the one-tap auth flow opens, and the view is left
                // with 1004 passed to ShanYanHelper.openLoginAuth.
                loginViewCtrl.dismissDialog();
                ShanYanHelper.openLoginAuth(activity, 1004);
            }
        });

        // 登录底部按钮，立即注册
        ch_login_other3 = findView("ch_login_other3");
        ch_login_other3.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.REGISTER);
            }
        });

        // The one-tap entry is shown only when SdkParams reports that the ShanYan info lookup
        // succeeded.
        if (SdkParams.getInstance().isShanyanGetInfoSuccess()) {
            ch_login_other2.setVisibility(View.VISIBLE);
        } else {
            ch_login_other2.setVisibility(View.GONE);
        }

        // Both panes must be wired before showPhoneView runs, because it reads layoutPhone and
        // layoutCode. Calling it last makes the phone pane the one shown first.
        initPhoneView();

        initCodeView();

        showPhoneView(true);
    }

    @Override
    public boolean handleBack() {
        // Back always returns the user to the phone pane and reports false to the caller.
        showPhoneView(true);
        return false;
    }

    @Override
    protected boolean isChecked() {
        if (ch_dialog_login_cbx != null) {
            // String.valueOf turns a null tag into "null", so an untagged box counts as unchecked,
            // the same as "0".
            return "1".equals(String.valueOf(ch_dialog_login_cbx.getTag()));
        } else {
            return false;
        }
    }

    private void showPhoneView(boolean show) {
        if (show) {
            layoutPhone.setVisibility(View.VISIBLE);
            layoutCode.setVisibility(View.GONE);
        } else {
            layoutPhone.setVisibility(View.GONE);
            layoutCode.setVisibility(View.VISIBLE);
        }

        // The dialog's back control is shown only while the code pane is visible.
        loginViewCtrl.showDialogBack(!show);
    }

    private void initPhoneView() {
        // 登录按钮
        btnLogin = findView("ch_dialog_login_entergame");
        btnLogin.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                onPhoneBtnClick();
            }
        });

        // 删除账号输入框
        imgDel = findView("ch_dialog_login_del");
        imgDel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                editUser.setText("");
            }
        });

        //  账号编辑框
        editUser = (EditText) findView("ch_dialog_login_edit_user");
        editUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The delete icon is visible only when the field is focused and holds non-blank
                // text.
                if (TextUtils.isEmpty(editUser.getText().toString().trim())) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });
        editUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made while the field lacks focus are ignored, so programmatic setText on
                // an unfocused field leaves the delete icon and button state as they were.
                if (!editUser.hasFocus()) {
                    return;
                }
                String strUser = editUser.getText().toString().trim();
                // 显示或隐藏删除按钮
                if (strUser.isEmpty()) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(View.VISIBLE);
                }
                setPhoneBtnState();
            }
        });
        editUser.requestFocus();

        // 是否同意提示信息
        // Checkbox
        checkBgImg = (ImageView) findView("check_bg");
        checkSelImg = (ImageView) findView("check_sel");
        ch_dialog_login_cbx = findView("ch_dialog_login_cbx");
        ch_dialog_login_cbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the tag-backed state, and setCheckState keeps the tag and the images in
                // step.
                if ("1".equals(String.valueOf(ch_dialog_login_cbx.getTag()))) {
                    setCheckState(false);
                } else {
                    setCheckState(true);
                }
            }
        });

        // 是否同意提示信息文字
        View cbx_des = findView("ch_dialog_login_cbx_des");
        cbx_des.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ch_dialog_login_cbx.performClick();
            }
        });

        // 是否同意提示信息服务协议
        View cbx_item1 = findView("ch_dialog_login_cbx_item1");
        cbx_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.lauch(activity, "https://www.game-sdk.example/user/xy");
            }
        });

        // 是否同意提示信息隐私政策
        View cbx_item2 = findView("ch_dialog_login_cbx_item2");
        cbx_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.lauch(activity, "https://www.game-sdk.example/user/ys");
            }
        });

        // The box starts ticked unless SdkParams marks privacy as unchecked.
        boolean checked = !SdkParams.getInstance().isPrivacyUnChecked();

        setCheckState(checked);
    }

    private void onPhoneBtnClick() {
        // 点击登录按钮 先隐藏软键盘
        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editUser);

        // 先判断是否为手机号，不再验证密码
        String strAcc = editUser.getText().toString().trim();
        // The number is checked first, so a bad number is reported even when the agreement box is
        // unticked.
        if (!VerifyFormatUtil.isPhoneNum(strAcc)) {
            CHToast.show(activity, "请输入正确的手机号码");
            return;
        }

        // 协议提示
        if (!"1".equals(String.valueOf(ch_dialog_login_cbx.getTag()))) {
            CHToast.show(activity, "请阅读并同意服务协议与隐私政策");
            return;
        }

        //记录点击本界面的登录方式
        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_PHONE, LoginBuryHelper.TYPE_PHONE_CLICK_NEXT);

        long lastSmsTime = SdkParams.getInstance().getLastSmsSendTime();
        // Whole seconds since the last send. Example: a send 45 s ago gives calSec 45, so no new
        // SMS is sent and the code pane opens with a 15 s countdown.
        long calTime = System.currentTimeMillis() - lastSmsTime;
        int calSec = (int) (calTime / 1000);
        // calSec above 59 means at least 60 s have passed, so a new SMS is sent and the code pane
        // opens only after success.
        if (calSec > 59) {
            // 重新发送短信
            sendMsg(strAcc, true);
        } else {
            showPhoneView(false);
            if (editCode != null) {
                // Clears a stale code, because the pane reuses the earlier SMS and does not send a
                // new one.
                editCode.setText("");
            }
            updateSmsCount();
            // Passing true shows the "not sent" wording, since no SMS went out on this tap.
            updateCodeDes(true);
        }
    }

    private void onCodeBtnClick() {
        // The number comes from editUser, which onPhoneBtnClick validated before this pane could
        // be shown.
        String phone = editUser.getText().toString().trim();

        String strCode = editCode.getText().toString().trim();

        if (TextUtils.isEmpty(strCode)) {
            CHToast.show(activity, "请输入验证码");
            return;
        }

        PhoneRegRequest phoneRegRequest = new PhoneRegRequest(this);
        // The request receives a callback that closes the dialog; when it runs is up to
        // PhoneRegRequest.
        phoneRegRequest.setDismissCallback(new Runnable() {
            @Override
            public void run() {
                loginViewCtrl.dismissDialog();
            }
        });
        // Progress is shown and credentials are set before login() starts the request.
        phoneRegRequest.showProgress();
        phoneRegRequest.setUserAndCode(phone, strCode);
        phoneRegRequest.login();
    }

    // 验证码登录界面
    // 输入验证码的编辑框
    // 验证码登录按钮
    // 验证码已发至： View
    // 重发
    private void initCodeView() {
        // 验证码输入框
        editCode = (EditText) findView("ch_dialog_login_edit_pwd");
        editCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!editCode.hasFocus()) {
                    return;
                }
                setCodeBtnState();
            }
        });
        // Called after editUser.requestFocus, so this later request is the one that reaches the
        // code field.
        editCode.requestFocus();

        // 验证码登录按钮
        btnCodeLogin = findView("ch_dialog_login_send");
        btnCodeLogin.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                onCodeBtnClick();
            }
        });

        // 验证码已经发送
        ch_code_sendto = (TextView) findView("ch_code_sendto");

        // 重发
        btnSendAgain = (Button) findView("ch_btn_send");
        btnSendAgain.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // The resend reads the number still in editUser and passes false, so a successful
                // send keeps the code pane and only refreshes the text and countdown.
                String strAcc = editUser.getText().toString().trim();
                // 重发验证码
                sendMsg(strAcc, false);
            }
        });
    }

    /**
     * noSend picks the "not sent to" or "sent to" prefix before the trimmed phone number.
     */
    private void updateCodeDes(boolean noSend) {
        String strAcc = editUser.getText().toString().trim();
        if (noSend) {
            ch_code_sendto.setText("验证码未发送至：" + strAcc);
        } else {
            ch_code_sendto.setText("验证码已发送至：" + strAcc);
        }
    }

    private void setCheckState(boolean checked) {
        if (checked) {
            ch_dialog_login_cbx.setTag("1");
            checkSelImg.setVisibility(View.VISIBLE);
            // Checked tints both the tick and the background with the highlight colour. Unchecked
            // hides the tick and retints only the background.
            checkSelImg.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color));
            checkBgImg.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color));
        } else {
            ch_dialog_login_cbx.setTag("0");
            checkSelImg.setVisibility(View.GONE);
            checkBgImg.setColorFilter(Color.parseColor(ColorHelper.text_normal_color));
        }
    }

    private void setPhoneBtnState() {
        boolean isAccEmpty = editUser.getText().toString().trim().isEmpty();

        // 不为空时让登录可以点击
        if (!isAccEmpty) {
            btnLogin.setEnabled(true);
        } else {
            btnLogin.setEnabled(false);
        }
    }

    private void setCodeBtnState() {
        boolean isCodeEmpty = editCode.getText().toString().trim().isEmpty();

        // 不为空时让登录可以点击
        if (!isCodeEmpty) {
            btnCodeLogin.setEnabled(true);
        } else {
            btnCodeLogin.setEnabled(false);
        }
    }

    private void sendMsg(String phoneNum, final boolean showCodeView) {
        // The listener's success and failed callbacks decide what the screen does next. The
        // literal 1 is passed through to SendSmsTask unchanged.
        SendSmsTask sendSmsTask = new SendSmsTask(activity, phoneNum, 1, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                // 记录发送时间
                SdkParams.getInstance().setSmsSendTime();
                // 发送成功就显示验证码界面
                if (showCodeView) {
                    showPhoneView(false);
                }

                updateCodeDes(false);
                // Restarts the countdown from the new send time.
                updateSmsCount();
            }

            @Override
            public void failed(int code, String errorMsg) {
                // A failed send moves the user to the register view instead of staying on this
                // screen.
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.REGISTER);
            }
        });
        sendSmsTask.execute();
    }

    // 更新重发按钮倒计时
    private void updateSmsCount() {

        // Stops the self-posting loop once the view is removed.
        if (onRemoved) {
            // 界面是否被删除了
            LogUtil.e("PhoneLoginView 已经移除，不需要更新倒计时");
            return;
        }


        long lastSmsTime = SdkParams.getInstance().getLastSmsSendTime();
        long calTime = System.currentTimeMillis() - lastSmsTime;
        // Each tick recomputes from the stored send time, so a late tick does not add drift.
        // Example: 12 s elapsed shows "48s", and at 60 s or more the button is enabled again.
        int calSec = (int) (calTime / 1000);
        if (calSec > 59) {
            btnSendAgain.setEnabled(true);
            btnSendAgain.setText("发送验证码");
        } else {
            btnSendAgain.setEnabled(false);
            btnSendAgain.setText((60 - calSec) + "s");

            // Schedules the next tick on the button's own handler one second later. Ticks continue
            // only while the cooldown lasts.
            btnSendAgain.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }
    }

    @Override
    public void onRemove() {
        // Only raises the flag. An already posted tick still runs once, then returns early.
        onRemoved = true;
    }
}
