/*
 * Binds a phone number to the current account through the one-key login SDK's authorization page,
 * which is shown as a dialog. bound(boolean) installs the UI config from getDialogUiConfig and
 * opens the page. When the SDK reports success, it takes a token from the SDK's JSON result and
 * posts it to the bind endpoint through bound(String). A server success records the bound flag and
 * notifies the push and web modules. If the page fails to open during a payment flow,
 * PhoneBoundDialog is shown instead. destoryAuth closes the page and clears the SDK listeners
 * after each login result, and also when the custom view's ch_layout_img_other view is tapped.
 */
package com.weldeno.moduel.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.phone.PhoneBoundDialog;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.web.WebPhoneBound;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.view.ViewHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanYanBound {
    /**
     * Hosts the fallback dialog and the toasts. Toasts are shown only while it is non-null and not
     * finishing.
     */
    Activity activity;
    private static final String TAG = "ShanYanBound";

    public ShanYanBound(Activity activity) {
        this.activity = activity;
    }

    /**
     * fromPay decides whether a failed page open falls back to the manual binding dialog. The
     * loading dialog started here is stopped by whichever SDK callback arrives first.
     */
    public void bound(final boolean fromPay) {
        LoadingDialog.start(activity);
        ShanYanUIConfig shanYanUIConfig = getDialogUiConfig(PluginApplication.getContext());
        // The same config object fills both config arguments.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(shanYanUIConfig, shanYanUIConfig);
        boolean isFinish = true;
        OneKeyLoginManager.getInstance().openLoginAuth(isFinish, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getOpenLoginAuthStatus", code, result);
                // Only a non-1000 open status inside a payment flow opens the manual dialog.
                // Outside payment, a failure just ends with the loading dialog stopped.
                if (code != 1000 && fromPay) {
                    otherBound();
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                LoadingDialog.stop();
                LogUtil.d(TAG, "getOneKeyLoginStatus", code);
                // token stays null for any code other than 1000 and for unparsable JSON. optString
                // returns an empty string when "token" is absent. In every such case the isEmpty
                // check skips the request.
                String token = null;
                if (code == 1000) {
                    try {
                        JSONObject object = new JSONObject(result);
                        token = object.optString("token");
                    } catch (JSONException e) {
                        LogUtil.e(e, TAG);
                    }
                }
                if (!TextUtils.isEmpty(token)) {
                    bound(token);
                }
                // Runs whatever the outcome, so the auth page closes and the listeners are removed
                // even when no token was obtained.
                destoryAuth();
            }
        });
    }

    private void otherBound() {
        PhoneBoundDialog dialogphone = new PhoneBoundDialog(activity);
        dialogphone.show();
    }

    /**
     * Sends the token, together with the device number and token ID, to flash/bindMobile. The
     * reply arrives later through the listener, when the activity may already be finishing, which
     * is why both callbacks check it before showing a toast.
     */
    private void bound(String token) {
        LogUtil.d(TAG, "bound token");
        Params params = new Params();
        params.setPassportUrl("flash/bindMobile");
        params.setDeviceNo();
        params.setKV("token", token);
        params.setTokenID();
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LogUtil.d(TAG, "bound", data);
                if (activity != null && !activity.isFinishing()) {
                    CHToast.show(activity,"绑定成功");
                }
                // Saving the flag and notifying the push and web modules do not depend on the UI,
                // so they run even when the activity is gone.
                GameParams.getInstance().saveProperty("is_bound_phone", true);
                PushHelper.getInstance().onPhoneBound();
                WebPhoneBound.onBindSuccess();
            }

            @Override
            public void failed(int code, String message) {
                LogUtil.e(TAG, "bound", code, message);
                if (activity != null && !activity.isFinishing()) {
                    CHToast.show(activity,"绑定失败：" + message);
                }
            }
        });
    }

    /**
     * Static so that the click handler built inside the static getDialogUiConfig can call it
     * without an instance.
     */
    public static void destoryAuth() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
    }

    /**
     * Each call inflates fresh views and drawables, so a returned config shares no view objects
     * with an earlier one.
     */
    public static ShanYanUIConfig getDialogUiConfig(final Context context) {
        String url = "https://passport.example/wap/protocol";
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, so its layout params are set by hand. It starts GONE and is
        // handed to the SDK as its loading view.
        RelativeLayout view_dialog = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_progress, null);
        RelativeLayout.LayoutParams mLayoutParams3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view_dialog.setLayoutParams(mLayoutParams3);
        view_dialog.setVisibility(View.GONE);

        RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(RR.layout.ch_layout_shanyan_bound, null);
        // Tapping this view only closes the auth page and clears the listeners. It does not open
        // the manual dialog, which is reached only through a failed page open.
        relativeLayout.findViewById(RR.id.ch_layout_img_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destoryAuth();
            }
        });
        RelativeLayout.LayoutParams layoutParamsOther = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsOther.setMargins(0, 0, 0, 0);
        layoutParamsOther.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.setLayoutParams(layoutParamsOther);
        // Dialog width and height for setDialogTheme. The vertical offsets below (104, 140, 195,
        // 245) place the number, button, privacy line and slogan in that order, all within the 280
        // height.
        int widthMenu = 310;
        int heightMenu = 280;
        @SuppressLint("UseCompatLoadingForDrawables") Drawable authBgImg = context.getResources().getDrawable(RR.drawable.ch_shape_new_dialog_bg);

        // StateListDrawable uses the first state set that matches. Disabled is therefore tested
        // before pressed, and the empty set, added last, catches every other state. For example, a
        // disabled button being pressed still shows the unable color.
        StateListDrawable bg = new StateListDrawable();
        // A 2 dp corner radius, converted to pixels for the gradients.
        int corner = ViewUtil.dp2px(context, 2);
        GradientDrawable enabled = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_unable_ok, 1d);
        bg.addState(new int[]{-android.R.attr.state_enabled}, enabled);
        GradientDrawable pressed = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 0.8d);
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        GradientDrawable normal = ViewHelper.createGradient(corner, ColorHelper.btn_bg_color_ok, 1d);
        bg.addState(new int[]{}, normal);

        @SuppressLint("UseCompatLoadingForDrawables") Drawable uncheckedImgPath = context.getResources()
                .getDrawable(RR.drawable.get("umcsdk_uncheck_image"));
        @SuppressLint("UseCompatLoadingForDrawables") Drawable checkedImgPath = context.getResources()
                .getDrawable(RR.drawable.get("umcsdk_check_image"));
        // Only the checked image is tinted with the highlight color. SRC_ATOP keeps the image's
        // own alpha shape.
        checkedImgPath.setColorFilter(Color.parseColor(ColorHelper.text_highlight_color),
                PorterDuff.Mode.SRC_ATOP);
        // The privacy link's text matches the third setPrivacyText segment. The loading view and
        // the custom overlay built above are attached last.
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                .setDialogTheme(true, widthMenu, heightMenu, 0, 0, false)
                .setAuthBGImgPath(authBgImg)
                .setDialogDimAmount(0.6f)
                .setShanYanSloganHidden(true)
                .setStatusBarHidden(true)
                .setVirtualKeyTransparent(true)
                .setAuthNavHidden(true)
                .setLogoHidden(true)
                .setNumberColor(Color.parseColor(ColorHelper.text_normal_color))
                .setNumFieldOffsetY(104)
                .setNumberSize(20)
                .setLogBtnText("立即绑定")
                .setLogBtnTextColor(Color.WHITE)
                .setLogBtnImgPath(bg)
                .setLogBtnOffsetY(140)
                .setLogBtnTextSize(22)
                .setLogBtnWidth(230)
                .setLogBtnHeight(42)
                .setPrivacyText("绑定即同意", "和", "用户协议与隐私政策", "", "")
                .setAppPrivacyOne("用户协议与隐私政策", url)
                .setAppPrivacyColor(Color.parseColor(ColorHelper.text_normal_color), Color.parseColor(ColorHelper.text_highlight_color))
                .setPrivacyOffsetY(195)
                .setPrivacyOffsetGravityLeft(true)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setCheckBoxMargin(0, 0, 10, 0)
                .setPrivacyState(true)
                .setSloganTextColor(Color.parseColor(ColorHelper.text_hint_color))
                .setSloganOffsetY(245)
                .setSloganTextSize(10)
                .setLoadingView(view_dialog)
                .addCustomView(relativeLayout, false, false, null)
                .build();
        return uiConfig;
    }

}
