/*
 * Shows a login screen filled in with the first of a list of saved accounts. The user can pick
 * another account from a drop-down and sign in with that account's stored password, or leave for
 * registration, normal login, ShanYan login or WXLogin. editUser and lastLoginPasswd hold the
 * chosen account and are changed together when a popup row is clicked. The list must have at least
 * one entry, since initDialog reads index 0. Success closes the dialog and reports; failure shows
 * a toast and reports but keeps the dialog open. A banner image is loaded with Glide and, when it
 * is a bitmap, given rounded corners before display.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.login.request.ILoginUI;
import com.weldeno.moduel.login.request.NormalLoginRequest;
import com.weldeno.moduel.login.request.WXRequest;
import com.weldeno.moduel.login.wx.WXLogin;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * 快速登录界面
 *
 */
public class BindUserLoginDialog extends BaseLoginDialog implements ILoginUI {

    View questionImg;
    View ch_login_other3;
    /**
     * Must hold at least one entry; index 0 is the account shown when the dialog opens.
     */
    List<UserInfo> listUsers;  

    ListView lv_group;
    ImageView imgOperate;
    TextView editUser;      // 显示用户名
    View rlAnchor;
    PopupWindow popupWindow;
    /**
     * Password of the account now shown in editUser; the login button sends this value and never
     * user-typed text.
     */
    String lastLoginPasswd ;

    public BindUserLoginDialog(Activity activity, List<UserInfo> list) {
        // Created as LoginType.NORMAL, so the success and failure callbacks report NORMAL.
        super(activity, LoginType.NORMAL);
        setCancel(true);
        this.listUsers = list;
    }

    @Override
    public int getLayoutId() {
        boolean isLandscape = SdkParams.getInstance().isLandscape();
        if (isLandscape) {
            return RR.layout.get("ch_dialog_login_phone_choose_l");
        } else {
            return RR.layout.get("ch_dialog_login_phone_choose");
        }
    }

    @Override
    protected void initDialog() {
        questionImg = findView("ch_login_question");
        questionImg.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                new LoginQuestionDialog(getActivity()).show();
            }
        });

        // Leaves this screen for the registration/login dialog.
        ch_login_other3 = findView("ch_login_other3");
        ch_login_other3.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                BindUserLoginDialog.this.dismiss();
                LoginHelper.createRegLoginDialog(activity).show();
            }
        });

        ImageView chImageView = (ImageView) findView("ch_login_banner");
        loadImg(chImageView);

        // The back control returns to the normal login dialog rather than opening the logout
        // prompt from the base class.
        findViewById(RR.id.ch_dialog_login_back).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                BindUserLoginDialog.this.dismiss();
                LoginHelper.createNormalLoginDialog(activity).show();
            }
        });

        View loginBtn = findViewById(RR.id.get("ch_dialog_login_entergame"));
        loginBtn.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // The name is read from the view, but the password comes from lastLoginPasswd,
                // which was set when that name was chosen.
                String user = editUser.getText().toString().trim();
                String pwd  = lastLoginPasswd; 
                normalLogin(user, pwd);
            }
        });

        View ch_login_other2 = findView("ch_login_other2");
        ch_login_other2.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // This dialog is closed before ShanYanHelper starts its flow.
                BindUserLoginDialog.this.dismiss();
                ShanYanHelper.openLoginAuth(activity, 1004);
            }
        });

        // The ShanYan option is shown only when SdkParams reports that ShanYan info was fetched.
        if (SdkParams.getInstance().isShanyanGetInfoSuccess()) {
            ch_login_other2.setVisibility(View.VISIBLE);
        } else {
            ch_login_other2.setVisibility(View.GONE);
        }

        View wx = findView("ch_dialog_login_wx");
        if (WXLogin.isWxLoginEnable()) {
            wx.setVisibility(View.VISIBLE);
            wx.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View v) {
                    WXLogin.doWXLogin(new IGetData<String>() {
                        @Override
                        public void getData(String s) {
                            // An empty code from WXLogin ends the flow quietly, and the dialog
                            // stays open.
                            if (!TextUtils.isEmpty(s)) {
                                wxLogin(s);
                            }
                        }
                    });
                }
            });
        } else {
            wx.setVisibility(View.GONE);
        }
    
    // 下拉框

        View imgParent = findViewById(RR.id.get("ch_dialog_login_operate"));
        imgParent.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                showPopUp();
            }
        });

        // The same id is used for imgParent above, so the click target and the icon whose arrow
        // changes are one view.
        imgOperate = (ImageView) findViewById(RR.id.get("ch_dialog_login_operate"));
        rlAnchor = findViewById(RR.id.ch_dialog_login_anchor);
        editUser = (TextView) findViewById(RR.id.get("ch_dialog_login_edit_user"));
        // Both fields come from the same entry, so the name and the password stay paired.
        editUser.setText(listUsers.get(0).userName);
        lastLoginPasswd = listUsers.get(0).passwd;
    }
    
    private void wxLogin(String code) {
        WXRequest loginAction = new WXRequest(BindUserLoginDialog.this);
        // The request is given a dismiss callback, so the dialog stays open until the request runs
        // it.
        loginAction.setDismissCallback(new Runnable() {
            @Override
            public void run() {
                BindUserLoginDialog.this.dismiss();
            }
        });
        loginAction.showProgress();
        loginAction.setCode(code);
        loginAction.login();
    }


    /**
     * A new popup and adapter are built on every open; the popup matches the anchor's width and
     * its height wraps the list.
     */
    private void showPopUp() {
       imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up); 
       View contentView = ViewUtil.inflateByPlugin(activity, RR.layout.ch_dialog_login_pop_list);
       lv_group = (ListView) contentView.findViewById(RR.id.ch_pop_list);
       BindUserListAdapter myBaseAdapter = new BindUserListAdapter(activity,listUsers);
       // The name now shown is passed as selected, so that row is highlighted in the list.
       myBaseAdapter.setSelected(editUser.getText().toString().trim());
       lv_group.setAdapter(myBaseAdapter);
       popupWindow = new PopupWindow(contentView,rlAnchor.getWidth(),ViewGroup.LayoutParams.WRAP_CONTENT);
       popupWindow.setFocusable(true);
       popupWindow.setOutsideTouchable(false);
       
       // A transparent background drawable is set because on older Android versions a PopupWindow
       // without one does not close on back or outside touch.
       popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
       imgOperate.setImageResource(RR.drawable.ch_dialog_pull_up);
       popupWindow.showAsDropDown(rlAnchor);
       popupWindow.update();

       popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
           public void onDismiss() {
               // Closing the popup in any way puts back the pull-down arrow.
               imgOperate.setImageResource(RR.drawable.ch_dialog_register_pull_down_logo);
           }
       });

       lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
             public void onItemClick(AdapterView<?> p, View v, int position,long arg) {
                 // The position indexes listUsers directly because the adapter was built on that
                 // same list.
                 String name = listUsers.get(position).userName;
                 editUser.setText(name);
                 lastLoginPasswd  = listUsers.get(position).passwd;
                 if (popupWindow != null) {
                     popupWindow.dismiss();
                 }
             }
       });

    }


    private void normalLogin(final String userName, final String editPasswd) {
        NormalLoginRequest loginAction = new NormalLoginRequest(false, this);
        loginAction.showProgress();
        loginAction.setUserAndPwd(userName, editPasswd);
        loginAction.login();
    }

    @Override
    public void loginSuccess() {
        dismiss();
        callbackSuccess();
    }

    /**
     * Unlike success, failure leaves the dialog open so the user can try another account or
     * method.
     */
    @Override
    public void loginFailed(int code, String errorInfo) {
        if (!TextUtils.isEmpty(errorInfo)) {
            CHToast.show(activity, errorInfo);
        }
        callbackFailed(errorInfo);
    }

    /**
     * Picks the landscape or portrait banner URL and does nothing when it is empty.
     */
    private void loadImg(final ImageView iv) {
        String loginBgUrl;
        if (SdkParams.getInstance().isLandscape()) {
            loginBgUrl = SdkParams.getInstance().getLoginBgUrlL();
        } else {
            loginBgUrl = SdkParams.getInstance().getLoginBgUrlP();
        }

        if (TextUtils.isEmpty(loginBgUrl)) {
            return;
        }

        // preload() does not bind to the view; the listener places the image itself, and returning
        // false leaves Glide's own handling as it is.
        Glide.with(PluginApplication.getContext())
                .load(loginBgUrl)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                        // If the dialog has closed by the time the image arrives, the view is left
                        // untouched.
                        if (!isShowing()) {
                            return false;
                        }

                        // Bitmaps are cut to a fixed size with 4dp corners: 167x282dp in
                        // landscape, 320x129dp in portrait.
                        if (resource instanceof GlideBitmapDrawable) {
                            GlideBitmapDrawable drawable = (GlideBitmapDrawable) resource;
                            Bitmap bitmap = drawable.getBitmap();

                            try {
                                Bitmap bf;
                                if (SdkParams.getInstance().isLandscape()) {
                                    bf = PicUtil.createCornerBitmap2(bitmap,
                                            ViewUtil.dp2px(context, 167),   //宽度
                                            ViewUtil.dp2px(context, 282),   //高度
                                            ViewUtil.dp2px(context, 4)); //圆角
                                } else {
                                    bf = PicUtil.createCornerBitmap(bitmap, 
                                            ViewUtil.dp2px(context, 320), //宽度
                                            ViewUtil.dp2px(context, 129),//高度
                                            ViewUtil.dp2px(context, 4));  //圆角
                                }
                                iv.setImageBitmap(bf);
                            } catch (Throwable t) {
                                LogUtil.e(t);
                            }
                        } else {
                            // Non-bitmap drawables are shown as they are, without rounding.
                            iv.setImageDrawable(resource);
                        }
                        return false;
                    }
                })
                .preload();
        }
}
