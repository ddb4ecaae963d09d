/*
 * Builds the one-key-login dialog settings for ShanYanUIConfig: getDialogUiConfig gives a 320 by
 * 390 dialog and getDialogUiConfig2 a 521 by 282 one, each laid out by its own layouts and
 * offsets. Each one sets up the SDK's number field, login button, slogan and privacy row, and adds
 * two inflated custom views: a row of other login entries and a banner image. Both share two
 * helpers. loadImg fills the banner from the portrait or landscape URL in SdkParams, and
 * handleWxLogin shows or hides the WX entry and only lets it run once the privacy box is ticked.
 * Each call inflates new views, with their click listeners, from the given context and hands them
 * to the returned config.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.AppLifecycle;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.moduel.login.wx.WXLogin;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.view.ViewHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.ViewUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

/**
 * 类描述：一键登录页面
 **/
public class ConfigUtils {
    
    /**
     * Loads the banner into chImageView, but only when SdkParams has a URL for the current
     * orientation. Glide's preload() has no view target, so the image is set by hand inside the
     * listener once it arrives. With an empty or null URL nothing is loaded and the view keeps
     * whatever its layout gives it.
     */
    private static void loadImg(final ImageView chImageView) {

        String loginBgUrl;
        if (SdkParams.getInstance().isLandscape()) {
            loginBgUrl = SdkParams.getInstance().getLoginBgUrlL();
        } else {
            loginBgUrl = SdkParams.getInstance().getLoginBgUrlP();
        }
        if (!TextUtils.isEmpty(loginBgUrl)) {
            Glide.with(PluginApplication.getContext())
                    .load(loginBgUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false keeps Glide's default failure handling, and no image
                            // is set, so the banner stays as inflated.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable glideDrawable, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // Only a bitmap-backed result can be reshaped through PicUtil. Any
                            // other GlideDrawable is set on the view unchanged.
                            if (glideDrawable instanceof GlideBitmapDrawable) {
                                GlideBitmapDrawable glideBitmapDrawable = (GlideBitmapDrawable) glideDrawable;
                                Bitmap bitmap = glideBitmapDrawable.getBitmap();
                                Context context = PluginApplication.getContext();
                                try {
                                    Bitmap tmp;
                                    // The orientation is read again when the image arrives.
                                    // Landscape passes 167 and 282 dp to createCornerBitmap2,
                                    // portrait passes 320 and 129 dp to createCornerBitmap, and
                                    // both get 4 dp as the last argument.
                                    if (SdkParams.getInstance().isLandscape()) {
                                        tmp = PicUtil.createCornerBitmap2(bitmap,
                                                ViewUtil.dp2px(context, 167),
                                                ViewUtil.dp2px(context, 282),
                                                ViewUtil.dp2px(context, 4));

                                    } else {
                                        tmp = PicUtil.createCornerBitmap(bitmap,
                                                ViewUtil.dp2px(context, 320),
                                                ViewUtil.dp2px(context, 129),
                                                ViewUtil.dp2px(context, 4));
                                    }
                                    chImageView.setImageBitmap(tmp);

                                } catch (Throwable e) {
                                    LogUtil.e(e, "ConfigUtils");
                                }
                            } else {
                                chImageView.setImageDrawable(glideDrawable);
                            }

                            // False lets Glide finish the request in its usual way after the view
                            // has been set here.
                            return false;
                        }
                    })
                    .preload();
        }
    }

    /**
     * findViewById gives null when a layout lacks the entry, so a null view is ignored. The entry
     * is shown only when WXLogin.isWxLoginEnable() is true, and only then does it get a click
     * listener. A click goes ahead only if the SDK's privacy checkbox exists and is ticked;
     * otherwise a toast asks the user to accept the agreements.
     */
    private static void handleWxLogin(View wx) {
        if (wx == null) {
            return;
        }
        if (WXLogin.isWxLoginEnable()) {
            wx.setVisibility(View.VISIBLE);
            wx.setOnClickListener(new DuplicateClickListener() {
                @Override
                public void duplicateClick(View view) {
                    // The checkbox is read at click time from OneKeyLoginManager. A null checkbox
                    // counts as unticked and leads to the toast.
                    CheckBox privacyCheckBox = OneKeyLoginManager.getInstance().getPrivacyCheckBox();
                    if (privacyCheckBox != null && privacyCheckBox.isChecked()) {
                        LogUtil.d("已勾选");
                        WXLogin.doWXLogin(new IGetData<String>() {
                            @Override
                            public void getData(final String code) {
                                // A null or empty code does nothing, and the one-key auth page
                                // stays open. With a code, destoryAuth runs at once and
                                // ShanYanHelper.loginWX runs 500 ms later on the UI handler.
                                if (!TextUtils.isEmpty(code)) {
                                    ShanYanHelper.destoryAuth();
                                    UIHandler.postDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShanYanHelper.loginWX(code);
                                        }
                                    }, 500);
                                }
                            }
                        });
                    } else {
                        LogUtil.d("未勾选", privacyCheckBox);
                        CHToast.show(PluginApplication.getContext(), "请阅读并同意服务协议与隐私政策");
                    }
                }
            });
        } else {
            wx.setVisibility(View.GONE);
        }
    }


    /**
     * Builds the 320 by 390 config. The SDK's own elements stack down the dialog by their Y
     * offsets: number at 140, slogan at 170, button at 200 and privacy row at 245. The custom
     * login row sits below them, and the banner sits at the top.
     */
    public static ShanYanUIConfig getDialogUiConfig(Context context) {
        String url = "https://passport.example/wap/protocol";
        LayoutInflater inflater = LayoutInflater.from(context);

        // The progress layout fills its parent and starts hidden. It goes to setLoadingView, so
        // the SDK decides when it appears.
        RelativeLayout view_dialog = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_progress, null);
        RelativeLayout.LayoutParams mLayoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view_dialog.setLayoutParams(mLayoutParams3);
        view_dialog.setVisibility(View.GONE);

        RelativeLayout loginView = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_login, null);
        // The entries in this row only open the account, phone or register dialog through
        // ShanYanHelper. In this variant none of them posts a bury event.
        loginView.findViewById(RR.id.ch_layout_img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanHelper.showNormalLoginDialog();
            }
        });
        loginView.findViewById(RR.id.get("ch_login_other1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanHelper.showPhoneLoginDialog();
            }
        });
        loginView.findViewById(RR.id.get("ch_login_other3")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanHelper.showRegLoginDialog();
            }
        });
        View wx = loginView.findViewById(RR.id.get("ch_dialog_login_wx"));
        handleWxLogin(wx);

        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 290 dp top margin, centred across the width, puts the row under the SDK elements,
        // whose Y offsets here go up to 245.
        layoutParamsOther.setMargins(0, ViewUtil.dp2px(context, 290),
                0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        loginView.setLayoutParams(layoutParamsOther);


        RelativeLayout bannerView = (RelativeLayout) inflater.inflate(RR.layout.get("ch_layout_shanyan_login2"), null);
        ImageView chImageView = (ImageView) bannerView.findViewById(RR.id.get("ch_login_banner"));
        loadImg(chImageView);

        RelativeLayout.LayoutParams layoutParamsOther2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOther2.setMargins(0, ViewUtil.dp2px(context, 0),
                0, 0);
        layoutParamsOther2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerView.setLayoutParams(layoutParamsOther2);

        Drawable authBgImg = context.getResources().getDrawable(RR.drawable.ch_shape_new_dialog_bg);

        //登陆按钮
        StateListDrawable bg = new StateListDrawable();
        // The 2 dp corner radius is shared by all three button backgrounds. Pressed uses factor
        // 0.8 and the other two use 1.0.
        int corner = ViewUtil.dp2px(context, 2);
        GradientDrawable enabled = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_unable_ok, 1.0d);
        // StateListDrawable uses the first state set that matches. So the disabled state comes
        // first, pressed second, and the empty catch-all last; put earlier, the catch-all would
        // hide the other two.
        bg.addState(new int[]{-android.R.attr.state_enabled}, enabled);
        GradientDrawable pressed = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 0.8d);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        GradientDrawable normal = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 1.0d);
        bg.addState(new int[]{}, normal);

        Drawable uncheckedImgPath = context.getResources().getDrawable(RR.drawable.get("umcsdk_uncheck_image"));

        // SRC_ATOP tints only the checked image's opaque pixels with the highlight colour. The
        // unchecked image keeps its own colours.
        Drawable checkedImgPath = context.getResources().getDrawable(RR.drawable.get("umcsdk_check_image"));
        //使用setColorFilter，动态修改图片颜色
        checkedImgPath.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color), PorterDuff.Mode.SRC_ATOP);

        // setDialogTheme turns on dialog mode at 320 by 390 with zero offsets. setPrivacyState
        // starts the privacy box ticked unless SdkParams.isPrivacyUnChecked() is true.
        // handleWxLogin reads that same box when the WX entry is clicked.
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder().setDialogTheme
                (true, 320, 390, 0, 0, false)
                .setAuthBGImgPath(authBgImg)
                .setDialogDimAmount(0.6f)
                //隐藏闪验logo
                .setShanYanSloganHidden(true)
                //隐藏状态栏
                .setStatusBarHidden(true)
                //虚拟按键透明
                .setVirtualKeyTransparent(true)
                .setAuthNavHidden(true)
                //隐藏logo
                .setLogoHidden(true)
                //设置号码字体颜色
                .setNumberColor(Color.parseColor(ColorHelper.text_normal_color))
                //设置号码字体偏移
                .setNumFieldOffsetY(140)
                .setNumberSize(20)
                //设置登录按钮文字
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(bg)
                .setLogBtnOffsetY(200)
                .setLogBtnTextSize(22)
                .setLogBtnWidth(260)
                .setLogBtnHeight(42)
                .setPrivacyText("登录即同意", "和", "用户协议与隐私政策", "", "")
                //设置协议名称及链接
                .setAppPrivacyOne("用户协议与隐私政策", url)
                //设置协议字体颜色
                .setAppPrivacyColor(
                        Color.parseColor(ColorHelper.text_normal_color),
                        Color.parseColor(ColorHelper.text_highlight_color)
                )
                //设置隐私条款的偏移量
                .setPrivacyOffsetY(245)
                .setPrivacyOffsetGravityLeft(true)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setCheckBoxMargin(0, 0, 10, 0)
                .setPrivacyState(!SdkParams.getInstance().isPrivacyUnChecked())
                .setSloganTextColor(Color.parseColor(ColorHelper.text_hint_color))
                .setSloganOffsetY(170)
                .setSloganTextSize(12)
                .setLoadingView(view_dialog);


        // Both custom views are added with true as the second argument. getDialogUiConfig2 passes
        // false there.
        ShanYanUIConfig uiConfig = builder
                .addCustomView(loginView, true, false, null)
                .addCustomView(bannerView, true, false, null)
                .build();
        return uiConfig;
    }

    /**
     * Builds the 521 by 282 config from the "_l" layouts. The SDK elements use X offsets to form a
     * right-hand column. The number sits at (276, 55) and the slogan at (283, 90). The 300-wide
     * button sits at (192, 120), so it spans x 192 to 492 inside the 521 width. The privacy row
     * sits at y 170, and its 192 left checkbox margin matches the button's left edge.
     */
    public static ShanYanUIConfig getDialogUiConfig2(Context context) {
        String url = "https://passport.example/wap/protocol";
        LayoutInflater inflater = LayoutInflater.from(context);

        RelativeLayout view_dialog = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_progress, null);
        RelativeLayout.LayoutParams mLayoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view_dialog.setLayoutParams(mLayoutParams3);
        view_dialog.setVisibility(View.GONE);

        RelativeLayout loginView = (RelativeLayout) inflater.inflate(RR.layout.get("ch_layout_shanyan_login_l"), null);
        loginView.findViewById(RR.id.ch_layout_img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this variant posts a bury event, with the numbers 4000 and 4004, before it
                // opens the normal login dialog.
                LoginBuryHelper.newLoginPost(4000, 4004);
                ShanYanHelper.showNormalLoginDialog();
            }
        });
        loginView.findViewById(RR.id.get("ch_login_question")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When AppLifecycle still holds a live activity, the question dialog opens on it.
                // Otherwise the support page opens in the default web view, using the application
                // context.
                Activity activity = AppLifecycle.getWeakRef();
                if (activity != null) {
                    new LoginQuestionDialog(activity).show();
                } else {
                    String url = "http://support.example/#/home";
                    CHWebView.openPageByDefault(PluginApplication.getContext(), url);
                }
            }
        });
        loginView.findViewById(RR.id.get("ch_login_other1")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanHelper.showPhoneLoginDialog();
            }
        });
        loginView.findViewById(RR.id.get("ch_login_other3")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShanYanHelper.showRegLoginDialog();
            }
        });

        View wx = loginView.findViewById(RR.id.get("ch_dialog_login_wx"));
        handleWxLogin(wx);

        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 200 dp top margin, centred across the width, places this variant's login row.
        layoutParamsOther.setMargins(0, ViewUtil.dp2px(context, 200),
                0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);

        loginView.setLayoutParams(layoutParamsOther);


        RelativeLayout bannerView = (RelativeLayout) inflater.inflate(RR.layout.get("ch_layout_shanyan_login2_l"), null);
        ImageView chImageView = (ImageView) bannerView.findViewById(RR.id.get("ch_login_banner"));
        loadImg(chImageView);

        RelativeLayout.LayoutParams layoutParamsOther2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOther2.setMargins(0, ViewUtil.dp2px(context, 0),
                0, 0);
        layoutParamsOther2.addRule(RelativeLayout.CENTER_HORIZONTAL);

        Drawable authBgImg = context.getResources().getDrawable(RR.drawable.ch_shape_new_dialog_bg);
        //登陆按钮
        StateListDrawable bg = new StateListDrawable();
        int corner = ViewUtil.dp2px(context, 2);
        GradientDrawable enabled = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_unable_ok, 1.0d);
        bg.addState(new int[]{-android.R.attr.state_enabled}, enabled);
        GradientDrawable pressed = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 0.8d);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        GradientDrawable normal = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 1.0d);
        bg.addState(new int[]{}, normal);

        Drawable uncheckedImgPath = context.getResources().getDrawable(RR.drawable.get("umcsdk_uncheck_image"));

        Drawable checkedImgPath = context.getResources().getDrawable(RR.drawable.get("umcsdk_check_image"));
        //使用setColorFilter，动态修改图片颜色
        checkedImgPath.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color), PorterDuff.Mode.SRC_ATOP);

        // Same builder chain as the 320 by 390 config, but sized 521 by 282, with X offsets that
        // move the number, button, slogan and checkbox into the right-hand column.
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder().setDialogTheme
                (true, 521, 282, 0, 0, false)
                .setAuthBGImgPath(authBgImg)
                .setDialogDimAmount(0.6f)
                //隐藏闪验logo
                .setShanYanSloganHidden(true)
                //隐藏状态栏
                .setStatusBarHidden(true)
                //虚拟按键透明
                .setVirtualKeyTransparent(true)
                .setAuthNavHidden(true)
                //隐藏logo
                .setLogoHidden(true)
                //设置号码字体颜色
                .setNumberColor(Color.parseColor(ColorHelper.text_normal_color))
                //设置号码字体偏移
                .setNumFieldOffsetY(55)
                .setNumFieldOffsetX(276)
                .setNumberSize(25)
                //设置登录按钮文字
                .setLogBtnText("一键登录")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(bg)
                .setLogBtnOffsetY(120)
                .setLogBtnOffsetX(192)
                .setLogBtnTextSize(22)
                .setLogBtnWidth(300)
                .setLogBtnHeight(42)

                .setPrivacyText("登录即同意", "和", "用户协议与隐私政策", "", "")
                //设置协议名称及链接
                .setAppPrivacyOne("用户协议与隐私政策", url)
                //设置协议字体颜色
                .setAppPrivacyColor(
                        Color.parseColor(ColorHelper.text_normal_color),
                        Color.parseColor(ColorHelper.text_highlight_color)
                )
                //设置隐私条款的偏移量
                .setPrivacyOffsetY(170)
                .setPrivacyOffsetX(0)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setCheckBoxMargin(192, 0, 0, 0)
                .setPrivacyState(!SdkParams.getInstance().isPrivacyUnChecked())
                .setSloganTextColor(Color.parseColor(ColorHelper.text_hint_color))
                .setSloganOffsetY(90)
                .setSloganOffsetX(283)
                .setSloganTextSize(12)
                .setLoadingView(view_dialog);

        // Here both custom views get false as the second argument, where getDialogUiConfig passes
        // true.
        ShanYanUIConfig uiConfig = builder
                .addCustomView(loginView, false, false, null)
                .addCustomView(bannerView, false, false, null)
                .build();
        return uiConfig;
    }

}
