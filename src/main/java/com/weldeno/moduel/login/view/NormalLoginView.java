/*
 * Account-and-password login screen, built on LoginView, with a drop-down of saved accounts. On
 * init it prefills the most recent saved account from GameParams.getUserList. When that account
 * has a stored password, the password field shows the placeholder SPECIAL_PWD. On login, that
 * placeholder is replaced by the stored value, and any other input is MD5-encoded. The drop-down
 * popup refills the fields when a row is chosen, and clears or refills them when a row is deleted.
 * Other buttons switch to the phone or register view, or close the dialog and open ShanYan auth
 * when that option is available.
 */
package com.weldeno.moduel.login.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.login.BaseLoginDialog;
import com.weldeno.moduel.login.LoginViewCtrl;
import com.weldeno.moduel.login.ShanYanHelper;
import com.weldeno.moduel.login.UserListAdapter;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.CryptionUtil;
import com.weldeno.utils.DeviceUtil;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.ViewUtil;

import java.util.List;

public class NormalLoginView extends LoginView {
    /**
     * Index 0 is treated as the most recent account. Popup row positions index this same list
     * directly.
     */
    List<UserInfo> listUsers;
    /**
     * A new popup replaces this reference on each showPopUp call.
     */
    PopupWindow popupWindow;
    View rlAnchor;
    View btnLogin;
    EditText editUser;
    EditText editPwd;
    View imgDel;
    ImageView imgOperate;
    View ch_login_other1;
    View ch_login_other2;
    View ch_login_other3;
    View questionImg;
    /**
     * Any password input equal to this exact text is treated as the placeholder, so the stored
     * password is sent instead.
     */
    private static final String SPECIAL_PWD = "###pwd###";
    //最近登录账号的密码，当该密码不为空时，可显示假密码
    String lastLoginPasswd;

    public NormalLoginView(LoginViewCtrl loginViewCtrl) {
        super(loginViewCtrl);
    }

    @Override
    public String getLayoutId() {
        if (SdkParams.getInstance().isLandscape()) {
            return "ch_dialog_login_normal_l";
        } else {
            return "ch_dialog_login_normal";
        }
    }

    /**
     * Both fields are trimmed before the checks. An empty user name or password shows a toast and
     * returns before any request or bury event.
     */
    private void onBtnClick() {
        String user = editUser.getText().toString().trim();
        String pwdInput = editPwd.getText().toString().trim();
        if (TextUtils.isEmpty(user)) {
            CHToast.show(activity, "用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(pwdInput)) {
            CHToast.show(activity, "密码不能为空");
            return;
        }
        DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
        //处理经过假设密码的情况
        String pwd;
        // For example, typed input "abc" sends encodeMd5("abc"), while the placeholder sends
        // lastLoginPasswd unchanged.
        if (SPECIAL_PWD.equals(pwdInput)) {
            pwd = lastLoginPasswd;
        } else {
            //对输入的密码进行加密
            pwd = CryptionUtil.encodeMd5(pwdInput);
        }
        // The bury event is posted before the request starts.
        LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_NORMAL, LoginBuryHelper.TYPE_NORMAL_CLICK_NEXT);
        NormalLoginRequest request = new NormalLoginRequest(false, this);
        request.showProgress();
        request.setUserAndPwd(user, pwd);
        request.login();
    }

    @Override
    public void initView() {
        // imgOperate, editUser, editPwd and rlAnchor are all looked up before updateView at the
        // end, which uses them. The text watchers are registered first, so updateView's setText
        // calls fire them.
        questionImg = findView("ch_login_question");
        questionImg.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                loginViewCtrl.showQuestion();
            }
        });
        btnLogin = findView("ch_dialog_login_entergame");
        btnLogin.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                onBtnClick();
            }
        });
        imgDel = findView("ch_dialog_login_del");
        imgDel.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                editUser.setText("");
                editPwd.setText("");
            }
        });
        imgOperate = findView("ch_dialog_login_operate");
        imgOperate.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                showPopUp();
            }
        });
        editUser = findView("ch_dialog_login_edit_user");
        editPwd = findView("ch_dialog_login_edit_pwd");
        // DONE reuses the login button's click path. Returning false leaves the default IME
        // handling in place.
        editPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //完成按键action
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnLogin.performClick();
                }
                return false;
            }
        });
        //用户名框焦点变化时
        editUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String user = editUser.getText().toString().trim();
                //用户名为空或者用户名框失去焦点时，不显示删除icon
                if (TextUtils.isEmpty(user)) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                }
            }
        });

        //监听用户名框文案变化
        editUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set programmatically while the field is unfocused skips both the icon
                // update and the button-state update. An example is updateView after handleFocus
                // cleared focus.
                if (!editUser.hasFocus()) {
                    return;
                }
                //根据用户名是否为空来显示隐藏删除icon
                String currentUser = editUser.getText().toString().trim();
                if (currentUser.isEmpty()) {
                    imgDel.setVisibility(View.GONE);
                } else {
                    imgDel.setVisibility(View.VISIBLE);
                }
                //修改登录按钮状态（用户名、密码不为空可点击）
                setLoginBtnState();
            }
        });
        //监听密码框文案变化
        editPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //修改登录按钮状态（用户名、密码不为空可点击）
                setLoginBtnState();
            }
        });

        //等控件初始化完成后再请求焦点
        editUser.post(new Runnable() {
            @Override
            public void run() {
                editUser.requestFocus();
            }
        });

        ch_login_other1 = findView("ch_login_other1");
        ch_login_other1.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.PHONE);
            }
        });

        ch_login_other3 = findView("ch_login_other3");
        ch_login_other3.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                loginViewCtrl.switchLoginView(BaseLoginDialog.LoginType.REGISTER);
            }
        });
        ch_login_other2 = findView("ch_login_other2");
        ch_login_other2.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // The dialog is dismissed before the ShanYan auth screen opens.
                LoginBuryHelper.newLoginPost(5000, 3003);
                loginViewCtrl.dismissDialog();
                ShanYanHelper.openLoginAuth(activity, 1004);
            }
        });
        rlAnchor = findView("ch_dialog_login_anchor");
        updateView();
        // The ShanYan option appears only when SdkParams reports that its info was fetched
        // successfully.
        boolean shanyanSuccess = SdkParams.getInstance().isShanyanGetInfoSuccess();
        if (shanyanSuccess) {
            ch_login_other2.setVisibility(View.VISIBLE);
        } else {
            ch_login_other2.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新用户列表，包括刷新箭头icon显隐以及默认选中账户
     */
    private void updateView() {
        // For example, with a list [A with password "x", B], the fields become user A and the
        // placeholder. If A's password is empty, the password field is left untouched. A null or
        // empty list hides the drop-down arrow.
        listUsers = GameParams.getInstance().getUserList();
        //如果本地没有缓存账户，或者账户列表为空
        if (listUsers != null && listUsers.size() != 0) {
            imgOperate.setVisibility(View.VISIBLE);
            imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
            //将最近的账号(列表中第一个账号)信息设置到文本框上
            String lastLoginUser = listUsers.get(0).userName;
            this.lastLoginPasswd = listUsers.get(0).passwd;
            editUser.setText(lastLoginUser);
            if (!TextUtils.isEmpty(lastLoginPasswd)) {
                //有密码时，设置假密码
                editPwd.setText(SPECIAL_PWD);
            }
        } else {
            imgOperate.setVisibility(View.GONE);
        }
        //处理用户框焦点
        handleFocus();
    }

    /**
     * 根据用户名、密码框是否为空来决定“进入游戏”按钮是否可点击
     */
    private void setLoginBtnState() {
        // Whitespace counts as empty. A user name of "  " disables the button.
        boolean isUserInvalid = editUser.getText().toString().trim().isEmpty();
        boolean isPwdInvalid = editPwd.getText().toString().trim().isEmpty();
        if (isUserInvalid || isPwdInvalid) {
            btnLogin.setEnabled(false);
        } else {
            btnLogin.setEnabled(true);
        }
    }

    /**
     * 根据用户名输入框文本是否为空来设定焦点
     * 如果为空，则文本框获取焦点，弹出软键盘
     * 如果不为空（default生成用户名），则取消焦点了，不造成打扰
     */
    private void handleFocus() {
        // A prefilled name clears focus so the keyboard does not open. An empty name takes focus.
        String user = editUser.getText().toString();
        if (!user.isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }

    private void showPopUp() {
        imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
        View contentView = ViewUtil.inflateByPlugin(activity, RR.layout.ch_dialog_login_pop_list);
        //用户列表
        ListView lv_group = (ListView) contentView.findViewById(RR.id.ch_pop_list);
        //构建该列表的适配器
        UserListAdapter myBaseAdapter = new UserListAdapter(activity, listUsers, new UserListAdapter.DeleteListener() {
            @Override
            public void delete(String userName, boolean noMoreUser) {
                //删除记录后如果被删除的用户名恰好是输入框当前填写的内容，则需要将输入框清空
                String inputUserName = editUser.getText().toString();
                if (!TextUtils.isEmpty(inputUserName) && inputUserName.equals(userName)) {
                    editUser.setText("");
                    editPwd.setText("");
                }
                //删除后需要关闭当前的popWindow
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                //如果已经没有用户保存在列表里了，则需要隐藏右侧下拉的icon
                //如果删除后list不为空，则将列表中的第一项用户名作为当前用户名，填写到输入框里。
                if (noMoreUser) {
                    imgOperate.setVisibility(View.GONE);
                } else {
                    if (listUsers != null && listUsers.size() > 0) {
                        //将最近的账号(列表中第一个账号)信息设置到文本框上
                        String lastLoginUser = listUsers.get(0).userName;
                        lastLoginPasswd = listUsers.get(0).passwd;
                        editUser.setText(lastLoginUser);
                        if (!TextUtils.isEmpty(lastLoginPasswd)) {
                            //有密码时，设置假密码
                            editPwd.setText(SPECIAL_PWD);
                        }
                    }
                }
            }
        });
        String username = editUser.getText().toString().trim();
        // The trimmed current user name marks which row the adapter shows as selected.
        myBaseAdapter.setSelected(username);
        lv_group.setAdapter(myBaseAdapter);
        // The popup is as wide as the anchor row it drops below. Its height wraps the list.
        popupWindow = new PopupWindow(contentView, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take key and back events. Outside touches are not delivered
        // through it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        // This restores the down arrow however the popup closes: by a row click, a delete or the
        // back key.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //将选中的用户名填写到输入框内
                String lastLoginUser = listUsers.get(position).userName;
                editUser.setText(lastLoginUser);
                lastLoginPasswd = listUsers.get(position).passwd;
                if (!TextUtils.isEmpty(lastLoginPasswd)) {
                    //有密码时，设置假密码
                    editPwd.setText(SPECIAL_PWD);
                } else {
                    editPwd.setText("");
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }
}
