/*
 * Runs one-key login through the OneKeyLoginManager SDK and falls back to the app's own login
 * dialogs when it fails. init starts the SDK, and its callback prefetches phone info, storing
 * whether that worked in SdkParams. openLoginAuth first shows a ShanyanCheckUI overlay and, 800 ms
 * later, opens the SDK auth page. That page's login callback pulls a token from the JSON result
 * and hands it to login, which starts a ShanYanRequest through ShanYanUI. Every path that leaves
 * the auth page, and each show*Dialog method, calls destoryAuth to close the page and clear SDK
 * listeners.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.bury.LoginBuryHelper;
import com.weldeno.utils.LogUtil;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShanYanHelper {
    private static final String TAG = "ShanYanHelper";

    /**
     * 启动服务 初始化SDK
     */

    public static void init (Context context){
        LogUtil.d(TAG, "getInitStatus start");
        OneKeyLoginManager.getInstance().setDebug(true);
        // The init callback prefetches phone info whatever code it receives, so a prefetch is
        // attempted even after a failed init.
        OneKeyLoginManager.getInstance().init(context, "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                LogUtil.d(TAG, "getInitStatus", code, result);
                getPhoneInfoStatus();
            }
        });
    }

    /**
     * 预取号接口
     */
    public static void getPhoneInfoStatus(){
        LogUtil.d(TAG, "getPhoneInfoStatus");
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                LogUtil.d(TAG, "getPhoneInfoStatus", code, result);
                // Stores true only when the code is exactly 1022. Any other code stores false, so
                // a later failed prefetch clears an earlier success.
                SdkParams.getInstance().setShanyanGetInfoSuccess(code == 1022);
            }
        });
    }

    /**
     * 拉起授权页面
     */
    public static void openLoginAuth (final Context context, final int from){
        // The context is cast to Activity, so callers must pass an Activity or the cast throws
        // ClassCastException.
        ShanyanCheckUI dialog = new ShanyanCheckUI();
        // 显示对话框
        dialog.show((Activity) context);
        // The auth page opens 800 ms after the overlay appears, while the overlay is still on
        // screen, since its own auto-dismiss is scheduled after 1000 ms.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                openLoginAuth2(context, from);
            }
        }, 800);
    }

    public static void openLoginAuth2 (final Context context, final int from){
        // 需要判断当前是横屏还是竖屏, SdkParams.getInstance().isLandscape()
        ShanYanUIConfig config = SdkParams.getInstance().isLandscape() ? ConfigUtils.getDialogUiConfig2(context) : ConfigUtils.getDialogUiConfig(context);
        OneKeyLoginManager.getInstance().setAuthThemeConfig(config, config);
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                LogUtil.d(TAG, "getOpenLoginAuthStatus", code, result);
                // Any code other than 1000 counts as a failure to open: the flag is cleared and
                // the registration/login dialog is shown instead.
                if (code != 1000) {
                    // 拉起授权页失败
                    SdkParams.getInstance().setShanyanOpenSuccessed(false);
                    LoginHelper.showRegLoginDialog(); // 显示注册登录界面
                }else{
                    // 拉起授权页成功
                    SdkParams.getInstance().setShanyanOpenSuccessed(true);
                    // Only a successful open records the show event for the one-key login type.
                    LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_SHANYAN, LoginBuryHelper.TYPE_SHANYAN_SHOW);

                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                LogUtil.d(TAG, "getOneKeyLoginStatus", code);
                // The click event is posted for every login-callback code except 1011.
                if (code != 1011) {
                    LoginBuryHelper.newLoginPost(LoginBuryHelper.TYPE_SHANYAN, LoginBuryHelper.TYPE_SHANYAN_CLICK_NEXT);
                }
                String token = null;
                // A token is parsed only for code 1000. optString yields an empty string when the
                // key is absent, and a JSON parse error leaves token null. Both cases fall through
                // to the dialog branch below.
                if(code == 1000){
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        token = jsonObject.optString("token");
                    } catch (JSONException e) {
                        LogUtil.e(e, TAG);
                    }
                }
                if (!TextUtils.isEmpty(token)) {
                    login(token);
                } else {
                    LoginHelper.showRegLoginDialog(); // 显示注册登录界面
                }
                // 销毁授权页面
                destoryAuth();
            }
        });
    }

    /**
     * 微信授权登录
     */
    public static void loginWX (String code){
        // Without a game activity the WeChat code is dropped silently and nothing is shown.
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            return;
        }
        // The WeChat authorization code travels through ShanYanWXUI's token field.
        ShanYanWXUI shanYanUI = new ShanYanWXUI(activity, code);
        shanYanUI.show();
    }

    /**
     * 登录请求
     *
     * @param token
     */
    public static void login (String token){
        // Without a game activity the token is dropped silently and no request is made.
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        if (activity == null) {
            return;
        }
        ShanYanUI shanYanUI = new ShanYanUI(activity, token);
        shanYanUI.show();
    }

    public static void showRegLoginDialog() {
        // Closes the SDK auth page before switching to the app dialog, so the two are not shown
        // together.
        destoryAuth();
        LoginHelper.showRegLoginDialog();
    }

    public static void showNormalLoginDialog() {
        destoryAuth();
        LoginHelper.showNormalLoginDialog();
    }

    public static void showPhoneLoginDialog(){
        destoryAuth();
        LoginHelper.showPhoneLoginDialog();
    }

    /**
     * 设置点击回调监听
     */

    public static void setKeyListener() {
        // Registers an action listener whose callback does nothing with the type, code or message
        // it receives.
        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int type, int code, String message) {
            }
        });
    }

    /**
     * 销毁授权页面
     */
    public static void destoryAuth() {
        // Closes the auth activity and then removes the SDK listeners. It is called on the
        // login-callback path and before each switch to another dialog.
        OneKeyLoginManager.getInstance().finishAuthActivity();
        OneKeyLoginManager.getInstance().removeAllListener();
    }
}
