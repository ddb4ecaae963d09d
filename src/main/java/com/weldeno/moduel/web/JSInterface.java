/*
 * Methods a CHWebView page can call from JavaScript. Setters copy flags reported by the page into
 * GameParams state only when they are positive, and getters return SDK and current-user values.
 * Actions that touch UI are posted to the main thread, because bridge methods are invoked on a
 * background thread. The token, password and auto-token getters return null unless the web view
 * reports a server page. The context comes from the WebViewMgr and is cast to Activity for
 * dialogs, payment and new pages.
 */
package com.weldeno.moduel.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.act.PayEntry;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.floatview.H5ShareDialog;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.login.ShanYanBound;
import com.weldeno.moduel.pay.ActPayManager;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class JSInterface {
    private static final String TAG = "JSInterface";

    private WebViewMgr webViewMgr;

    private CHWebView webView;

    private Context context;

    public JSInterface(CHWebView webView) {
        this(webView, null);
    }

    public JSInterface(CHWebView webView, WebViewMgr webViewMgr) {
        this.webViewMgr = webViewMgr;
        this.webView = webView;
        context = webViewMgr.getContext();
    }

    @JavascriptInterface
    public void callPhoneBind(){
        LogUtil.d(TAG, "callPhoneBind");
        // The context is cast directly, so a non-Activity context makes this throw on the bridge
        // thread.
        final Activity activity = (Activity) context;
        if(activity == null || activity.isFinishing()){
            return;
        }

        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    ShanYanBound shanYanBound = new ShanYanBound(activity);
                    shanYanBound.bound(true);
                }catch (Exception e){
                    LogUtil.e(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void setUnderAge(int isUnderAge){
        LogUtil.d(TAG, "setUnderAge", isUnderAge);
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();

        // Zero is ignored, so the page can set an under-age value but never clear it through this
        // call.
        if (isUnderAge != 0) {
            loginAuthData.isUnderAge = isUnderAge;
        }
    }

    @JavascriptInterface
    public void setAuthState(boolean isAuth){
        LogUtil.d(TAG, "setAuthState", isAuth);
        // Only true is applied; false leaves any earlier authenticated state in place.
        if (isAuth) {
            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            loginAuthData.authState = true;
        }
    }

    @JavascriptInterface
    public void setPhoneBoundState(boolean phoneBoundState){
        LogUtil.d(TAG, "setPhoneBoundState", phoneBoundState);
        // Only a bound report is saved; false never resets the stored property.
        if (phoneBoundState){
            GameParams.getInstance().saveProperty("is_bound_phone", true);
        }
    }

    @JavascriptInterface
    public void getPush(boolean state){
        LogUtil.d(TAG, "getPush", state);
        if(state){
            PushHelper.getInstance().onH5Act();
        }
    }

    @JavascriptInterface
    public void closePage(String url){
        LogUtil.d(TAG, "closePage", url);
        // Posting to the web view runs the dismiss on its UI thread rather than the bridge thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }


    @JavascriptInterface
    public void openInNewPage(final String url){
        LogUtil.d(TAG, "openInNewPage", url);
        webView.post(new Runnable() {
            @Override
            public void run() {
                WebActivity.lauch((Activity)webViewMgr.getContext(), url);
            }
        });
    }

    @JavascriptInterface
    public void reload(boolean reload){
        LogUtil.d(TAG, "reload", reload);
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @JavascriptInterface
    public void call(String phone){
    }

    @JavascriptInterface
    public void toast(final String msg){
        LogUtil.d(TAG, "toast", msg);
        webView.post(new Runnable() {
            @Override
            public void run() {
                CHToast.show(context, msg);
            }
        });
    }

    @JavascriptInterface
    public void openByBrowser(String url){
        LogUtil.d(TAG, "openByBrowser", url);
        // Unlike the other page actions, this runs directly on the calling bridge thread.
        CHWebView.openPageByDefault(context, url);
    }

    @JavascriptInterface
    public String getSdkVersion(){
        return String.valueOf(SdkParams.getInstance().getPluginVersion());
    }

    @JavascriptInterface
    public String getAppKey() {
        return SdkParams.getInstance().getAppKey();
    }

    @JavascriptInterface
    public int getOrientation(){
        return SdkParams.getInstance().getOrientation();
    }

    @JavascriptInterface
    public int getAppId(){
        return SdkParams.getInstance().getAppId();
    }

    @JavascriptInterface
    public String getDeviceNo(){
        return SdkParams.getInstance().getDeviceNo();
    }

    @JavascriptInterface
    public String getToken(){
        // Server-page check gates the token; other pages get null.
        if (!webView.isServerPage()) {
            return null;
        }
        return (String)GameParams.getInstance().getProperty("token");
    }

    @JavascriptInterface
    public String getUserId(){
        return GameParams.getInstance().getUserId();
    }

    @JavascriptInterface
    public String getUserName(){
        return GameParams.getInstance().getUserName();
    }

    @JavascriptInterface
    public String getPwd(){
        LogUtil.d(TAG, "getPwd");
        if (!webView.isServerPage()) {
            return null;
        }
        String uName = GameParams.getInstance().getUserName();
        // Looks up the saved account by current user name; no saved record yields null.
        UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), uName);
        if(userInfo != null){
            return userInfo.passwd;
        }else{
            return null;
        }
    }

    @JavascriptInterface
    public String getAutoToken(){
        if (!webView.isServerPage()) {
            return null;
        }
        String uName = GameParams.getInstance().getUserName();
        UserInfo userInfo = UserDBHelper.getUser(PluginApplication.getContext(), uName);
        if(userInfo != null){
            return userInfo.autoToken;
        }else{
            return null;
        }
    }


    @JavascriptInterface
    public void actPay(final String jsonParams){
        LogUtil.d(TAG, "actPay", jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            PayEntry entry = new PayEntry();
            entry.type = jsonObject.optInt("type");
            // A missing "money" key yields an empty string, which makes parseFloat throw; the
            // catch below then ends the call without starting any payment.
            entry.money = Float.parseFloat(jsonObject.optString("money"));
            entry.moneyDes = jsonObject.optString("money_desc");
            entry.msgId = jsonObject.optString("msg_id");
            entry.rewardId = jsonObject.optString("rwi");
            // ActPayManager gets the WebViewMgr so the payment flow has the hosting web view
            // manager.
            ActPayManager pay = new ActPayManager((Activity)context, entry, webViewMgr);
            pay.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 分享弹窗：标题、描述、复制内容
    @JavascriptInterface
    public void share(final String jsonParams){
        LogUtil.d("", "share", jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            final String title = jsonObject.optString("title");
            final String des = jsonObject.optString("des");
            final String copyContent = jsonObject.optString("copy_content");
            // Parsing happens on the bridge thread; only the dialog creation is moved to the UI
            // thread.
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        H5ShareDialog dialog = new H5ShareDialog((Activity)context, title, des,copyContent);
                        dialog.show();
                    } catch (Exception e) {
                        LogUtil.e(e, "share");
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, "share");
        }
    }

    // 系统分享，分享文本
    @JavascriptInterface
    public void shareForSys(final String jsonParams){
        LogUtil.d("", "shareForSys", jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            jsonObject.optString("go_url");
            String msg = jsonObject.optString("msg");
            jsonObject.optString("img_url");
            // An empty or missing "msg" means no share sheet is opened.
            if (!TextUtils.isEmpty(msg)) {
                // Sends the message as plain text through the system share action, without a
                // chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                ((Activity) context).startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(e, "shareForSys");
        }
    }
}
