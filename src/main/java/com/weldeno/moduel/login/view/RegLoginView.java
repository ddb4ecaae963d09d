/*
 * Builds the create-account dialog page: setup wires the inputs, links and alternate-login
 * buttons, sets the agreement checkbox from SdkParams, and fills the user field with a stored or
 * newly generated account name plus a random password. Submitting checks the agreement, then the
 * name and password format, then MD5-hashes the password and hands both forms to NormalRegRequest,
 * limited to one request per 1.5 seconds. The checkbox state lives in the tag of
 * ch_dialog_login_cbx as "1" or "0"; isChecked, doRegBtnClick and the checkbox click read it, and
 * only setCheckState writes it. initView must run before any click, since every handler uses views
 * it looks up.
 */
package com.weldeno.moduel.login.view;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.http.IRequestListener;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.login.AutoCreateAccountTask;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginViewCtrl;
import com.weldeno.moduel.login.ShanYanHelper;
import com.weldeno.moduel.login.request.NormalRegRequest;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.VerifyFormatUtil;

import java.util.regex.Pattern;

/**
 * @desc 创建账号登陆或注册
 */
public class RegLoginView extends LoginView {

    @Override
    public String getLayoutId() {
        // Returns a layout resource name; landscape gets the variant whose name ends in _l.
        if (SdkParams.getInstance().isLandscape()) {
            return "ch_dialog_login_reg_l";
        }
        return "ch_dialog_login_reg";
    }


    public RegLoginView(LoginViewCtrl loginViewCtrl) {
        super(loginViewCtrl);
    }

    View questionImg;
    View btnLogin;
    View imgDel;
    EditText editUser;
    EditText editPwd;
    View ch_login_other1;
    View ch_login_other2;
    View ch_login_other3;
    ImageView checkBgImg;
    ImageView checkSelImg;
    View ch_dialog_login_cbx;


    @Override
    protected boolean isChecked() {
        // String.valueOf turns a missing tag into "null", so an untagged checkbox reads as
        // unchecked, as does one not yet looked up.
        if (ch_dialog_login_cbx != null) {
            return "1".equals(String.valueOf(ch_dialog_login_cbx.getTag()));
        }
        return false;
    }


    /**
     * Validates in a fixed order and stops at the first failure with a toast: agreement, then user
     * name length, then password length, then the password character set. The keyboard is hidden
     * and the password hashed only after all four checks pass.
     */
    private void doRegBtnClick() {
        String userName = editUser.getText().toString().trim();
        String password = editPwd.getText().toString().trim();
        if (!"1".equals(String.valueOf(ch_dialog_login_cbx.getTag()))) {
            CHToast.show(activity, "请阅读并同意服务协议与隐私政策");
            return;
        }

        if (!VerifyFormatUtil.verifyUserName(userName)) {
            CHToast.show(activity, "用户名需要输入5-12位");
            return;
        }

        if (!VerifyFormatUtil.verifyPassWord(password)) {
            CHToast.show(activity, "密码需要输入6-16位");
            return;
        }

        // The password may contain only letters, digits, underscore and dot; for example "abc.123"
        // passes while "abc#123" fails here even though it passed the length check.
        String regex = "[a-zA-Z0-9_.]{5,16}";
        Pattern pattern = Pattern.compile(regex);
        if (!pattern.matcher(password).matches()) {
            CHToast.show(activity, "密码格式仅支持数字、大小写字母及指定特殊字符(\".\"和\"_\")");
            return;
        }

        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);

        // 明文Password
        String simplePassWord = password;
        //密码加密需要用MD5
        password = CryptionUtil.encodeMd5(password);
        // The click event is posted before the request; the plain password is kept next to the
        // hash and both are passed to doNormalRegister.
        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_REG, LoginBuryHelper.TYPE_REG_CLICK_NEXT);
        doNormalRegister(userName, password, simplePassWord);
    }


    /**
     * Time in milliseconds of the last accepted register request; it starts at 0, so the first
     * attempt passes the interval check.
     */
    private long last;

    /**
     * Ignores calls within 1.5 s of the previous accepted one: with last=10000, a call at 11000 is
     * dropped and one at 11600 goes through. A last value later than now, as after the clock moves
     * back, also lets the call through and resets the timer.
     */
    private void doNormalRegister(String userName, String passwd, String originPwd) {
        long nowTime = System.currentTimeMillis();
        //判断间隔时间大于1.5S
        if (last > nowTime || nowTime - last > 1500) {
            //记录本次注册的时间
            last = nowTime;

            // The request gets this view as its constructor argument; progress is shown before
            // login() so loading is visible while the request runs.
            NormalRegRequest request = new NormalRegRequest(this);
            request.showProgress();
            request.setUserAndPwd(userName, passwd, originPwd);
            request.login();
        }
    }

    @Override
    public void initView() {

        questionImg = findView("ch_login_question");
        questionImg.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                loginViewCtrl.showQuestion();
            }
        });


        btnLogin = findView("ch_dialog_login_entergame");
        btnLogin.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                doRegBtnClick();
            }
        });


        // This handler reads editUser and editPwd, which are assigned just below; it only runs on
        // a click, after initView has finished.
        imgDel = findView("ch_dialog_login_del");
        imgDel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {

                editUser.setText("");
                editPwd.setText("");
            }
        });

        editUser = (EditText) findView("ch_dialog_login_edit_user");
        editPwd = (EditText) findView("ch_dialog_login_edit_pwd");

        editPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Pressing Done on the keyboard runs the same path as tapping the button;
                // returning false lets the editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                }
                return false;
            }
        });


        editUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The clear icon shows only when the user field has text and also has focus.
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
                // Changes made while unfocused, such as the setText calls in createAccount, skip
                // both the icon update and the button-state refresh.
                if (!editUser.hasFocus()) {
                    return;
                }
                String userName = editUser.getText().toString().trim();
                if (userName.isEmpty()) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(View.VISIBLE);
                }
                setLoginBtnState();
            }
        });

        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Unlike the user-field watcher, this one refreshes the button whether or not the
                // field has focus.
                setLoginBtnState();
            }
        });

        ch_login_other1 = findView("ch_login_other1");
        ch_login_other1.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.PHONE);
            }
        });

        ch_login_other2 = findView("ch_login_other2");
        ch_login_other2.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                //快捷登录
                LoginBuryHelper.newLoginPost(3000, 3003);
                // The dialog is closed before handing off to ShanYanHelper.openLoginAuth.
                loginViewCtrl.dismissDialog();
                ShanYanHelper.openLoginAuth(activity, 1004);
            }
        });

        ch_login_other3 = findView("ch_login_other3");
        ch_login_other3.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.NORMAL);
            }
        });


        // The ShanYanHelper entry is visible only when SdkParams reports isShanyanGetInfoSuccess.
        if (SdkParams.getInstance().isShanyanGetInfoSuccess()) {
            ch_login_other2.setVisibility(View.VISIBLE);
        } else {
            ch_login_other2.setVisibility(View.GONE);
        }

        checkBgImg = (ImageView) findView("check_bg");
        checkSelImg = (ImageView) findView("check_sel");

        ch_dialog_login_cbx = findView("ch_dialog_login_cbx");
        ch_dialog_login_cbx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling reads the tag, so the tag written by setCheckState is the single record
                // of the checkbox state.
                if ("1".equals(String.valueOf(ch_dialog_login_cbx.getTag()))) {
                    setCheckState(false);
                } else {
                    setCheckState(true);
                }

            }
        });


        (findView("ch_dialog_login_cbx_des")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the description text forwards the tap to the checkbox, so both toggle
                // the same way.
                ch_dialog_login_cbx.performClick();
            }
        });

        (findView("ch_dialog_login_cbx_item1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.lauch(activity, "https://www.vendor.example/user/xy");
            }
        });

        (findView("ch_dialog_login_cbx_item2")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.lauch(activity, "https://www.vendor.example/user/ys");
            }
        });

        // Starts checked unless SdkParams reports privacy as unchecked. The checkbox views must be
        // found before setCheckState, and createAccount comes last because its callbacks write to
        // editUser and editPwd.
        boolean check = !SdkParams.getInstance().isPrivacyUnChecked();
        setCheckState(check);
        handleFocus();
        createAccount(false);
    }


    /**
     * Enabled only when both trimmed fields are non-empty, so whitespace-only input counts as
     * empty.
     */
    private void setLoginBtnState() {
        String userName = editUser.getText().toString().trim();
        String password = editPwd.getText().toString().trim();
        if (userName.isEmpty() || password.isEmpty()) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }


    /**
     * Requests focus only for an empty user field and clears focus from a prefilled one.
     */
    private void handleFocus() {
        String currentName = editUser.getText().toString();
        if (!currentName.isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }

    }


    /**
     * Checked sets tag "1", shows the tick and tints both images with the highlight color;
     * unchecked sets tag "0", hides the tick and tints the background with the normal color.
     */
    private void setCheckState(boolean isCheck) {

        if (isCheck) {
            ch_dialog_login_cbx.setTag("1");
            checkSelImg.setVisibility(View.VISIBLE);
            checkSelImg.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color));
            checkBgImg.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color));
        } else {
            ch_dialog_login_cbx.setTag("0");
            checkSelImg.setVisibility(View.GONE);
            checkBgImg.setColorFilter(Color.parseColor(ColorHelper.text_normal_color));
        }

    }


    /**
     * Reuses the saved registration name unless change is true or no name is saved; otherwise
     * AutoCreateAccountTask fetches one while a loading dialog shows. Each branch also fills the
     * password field with a new random password.
     */
    private void createAccount(boolean change) {
        String autoUserName = SdkParams.getInstance().getRegUserName();
        if (change || TextUtils.isEmpty(autoUserName)) {
            LoadingDialog loadDialog = new LoadingDialog(activity);
            loadDialog.show();
            AutoCreateAccountTask task = new AutoCreateAccountTask(new IRequestListener<String>() {
                @Override
                public void success(String data) {
                    handlerResult(data);
                }

                @Override
                public void failed(int actionId, String message) {
                    handlerResult(message);
                }

                // Success and failure share this path: a non-empty string, the data on success or
                // the message on failure, is saved and shown as the user name, and an empty one is
                // replaced by a random local name.
                private void handlerResult(String message) {
                    loadDialog.dismiss();
                    if (!TextUtils.isEmpty(message)) {
                        SdkParams.getInstance().saveRegUserName(message);
                    } else {
                        message = DeviceUtil.getRandomUserName();
                        SdkParams.getInstance().saveRegUserName(message);
                    }

                    editUser.setText(message);
                    editPwd.setText(DeviceUtil.getRandowPwd());

                    handleFocus();
                }
            });
            task.execute();
        } else {
            editUser.setText(autoUserName);
            editPwd.setText(DeviceUtil.getRandowPwd());
            handleFocus();
        }
    }


}
