/*
 * Native methods that page script in a CHWebView calls through Android's JavascriptInterface
 * bridge. Most methods take one loosely typed argument, turn it into text with String.valueOf, and
 * then read it as JSON or as an integer. Parse errors are caught and logged instead of being
 * thrown back to the page. Work that touches views, dialogs or activities is posted to UIHandler.
 * Results go back to the page either as a return value (ch_sdkViewConfig) or through a
 * CompletionHandler. Several actions have both a plain name and a ch_ name with the same body, so
 * the page can call either one.
 */
package com.weldeno.moduel.web.js;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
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
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.WebPhoneBound;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

/**
 * 描述： 供 H5 通过 JavascriptInterface 调用的原生方法
 */

public class JsCallNative {

    private static final String TAG = "JsCallNative";
    /**
     * Supplies the Context, closes the page through dismiss, receives the message red-dot state,
     * and is handed on to ActPayManager.
     */
    private WebViewMgr webViewMgr;
    /**
     * Several methods cast this to Activity, so the manager must return an Activity from
     * getContext when this object is built.
     */
    private Context context;
    /**
     * Used only by getBaseInfo, which asks it whether the page loaded is a server page.
     */
    private CHWebView webView;

    public JsCallNative(CHWebView webView, WebViewMgr webViewMgr) {
        this.webViewMgr = webViewMgr;
        this.webView = webView;
        // The context is read once, here, so later calls use this Context even if the manager's
        // context changes.
        context = webViewMgr.getContext();
    }

    /**
     * 返回 SDK 界面颜色配置
     *
     * @param params
     * @return JSONObject toString()
     * {"button_bg", "font_color", "font_hi_lite"}
     */
    @JavascriptInterface
    public String ch_sdkViewConfig(Object params) {
        LogUtil.d(TAG, "ch_sdkViewConfig", params);
        // Starts as an empty string, so if building the JSON fails the page receives "" rather
        // than null.
        String rtn = "";
        try {
            // The values come from ColorHelper static fields and are read on every call, so the
            // page sees the colours as they are at call time.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("button_bg", ColorHelper.btn_bg_color_ok);
            jsonObject.put("font_color", ColorHelper.btn_text_color_ok);
            jsonObject.put("font_hi_lite", ColorHelper.text_highlight_color);
            rtn = jsonObject.toString();
        } catch (Exception e) {
            LogUtil.e(e);
        }
        LogUtil.d(TAG, "ch_sdkViewConfig rtn",rtn);
        return rtn;
    }

    /**
     * H5 调用sdk绑定手机，绑定结果通过 handler 通知H5
     * @param params js调用会传递一个对象过来(暂时没用)
     */
    @JavascriptInterface
    public void callPhoneBind(Object params, CompletionHandler<String> handler) {
        LogUtil.d(TAG, "callPhoneBind", params);
        // The cast runs before the null check and outside any try, so the bridge call itself
        // throws if the context is not an Activity.
        final Activity activity = (Activity) context;
        // When the activity is gone or finishing, the method returns early and the handler is
        // never completed.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The handler is registered with WebPhoneBound before the binding flow starts,
                    // so it is already in place when the flow reports a result.
                    WebPhoneBound.setHandler(handler);
                    new ShanYanBound(activity).bound(true);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    /**
     * 手机绑定调用，绑定结果通过 handler 通知H5
     *
     * @param params
     * @param handler
     */
    @JavascriptInterface
    public void ch_callPhoneBind(Object params, CompletionHandler<String> handler) {
        // Same steps as callPhoneBind, exposed under the ch_ name.
        LogUtil.d(TAG, "ch_callPhoneBind", params);
        final Activity activity = (Activity) context;
        if (activity == null || activity.isFinishing()) {
            return;
        }

        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    WebPhoneBound.setHandler(handler);
                    new ShanYanBound(activity).bound(true);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }


    /**
     * 保存账号修改密码的记录
     *
     * @param param
     */
    @JavascriptInterface
    public void setModifiedPwd(Object param) {
        LogUtil.d(TAG, "setModifiedPwd", param);
        // String.valueOf turns a null argument into the text "null", which is not empty, so a null
        // call stores "null" under modified_pwd.
        String json = String.valueOf(param);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        // The text is stored as received, without checking that it is valid JSON.
        GameParams.getInstance().saveProperty("modified_pwd", json);
    }


    /**
     * 显示 toast，参数 {"msg", "type"}
     *
     * @param msg
     */
    @JavascriptInterface
    public void toast(Object msg) {
        LogUtil.d(TAG, "toast", msg);
        // A null argument becomes "null" here, fails the JSON parse below, and is only logged.
        String json = String.valueOf(msg);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString returns "" when the key is absent, so a call without msg shows an empty
            // toast.
            final String content = jsonObject.optString("msg");
            String type = jsonObject.optString("type");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Shown with the application context rather than the web view's activity.
                    CHToast.show(PluginApplication.getContext(), content);
                }
            });

        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    /**
     * 打开全屏页面
     *
     * @param params {"url", "with_data", "show_title"}
     */
    @JavascriptInterface
    public void openFullScreenPage(Object params) {
        LogUtil.d(TAG, "openFullScreenPage", params);
        String json = String.valueOf(params);
        if (TextUtils.isEmpty(json)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            final String url = jsonObject.optString("url");
            // optInt returns 0 for a missing or non-numeric with_data or show_title, so both
            // default to 0.
            final int withData = jsonObject.optInt("with_data");
            final int showTitle = jsonObject.optInt("show_title");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The context is read from the manager again when the runnable runs, and must
                    // be an Activity.
                    WebActivity.lauch((Activity) webViewMgr.getContext(), url, withData, showTitle);
                }
            });

        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    /**
     * 通过 handler 返回基础信息：
     * pf, v, app_id, app_key, orientation, device_no, token, user_id, user_name, pwd
     */
    @JavascriptInterface
    public void getBaseInfo(CompletionHandler<String> handler) {
        // Built outside the try, so if a later put throws, the handler still receives the keys
        // already added.
        JSONObject jsonObject = new JSONObject();
        try {
            String userName = GameParams.getInstance().getUserName();

            // pf is always the constant 1.
            jsonObject.put("pf", 1);
            jsonObject.put("v", SdkParams.getInstance().getPluginVersion());
            jsonObject.put("app_id", SdkParams.getInstance().getAppId());
            jsonObject.put("orientation", SdkParams.getInstance().getOrientation());
            jsonObject.put("device_no", SdkParams.getInstance().getDeviceNo());
            jsonObject.put("user_id", GameParams.getInstance().getUserId());
            jsonObject.put("user_name", userName);

            // the key, the token and the password go only to the SDK server's own pages
            if (webView.isServerPage()) {
                jsonObject.put("app_key", SdkParams.getInstance().getAppKey());
                jsonObject.put("token", GameParams.getInstance().getProperty("token"));
                // The password is looked up in the local user database by the current user name;
                // if no row is found, the pwd key is left out.
                UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
                if (info != null) {
                    jsonObject.put("pwd", info.passwd);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
        String msg = jsonObject.toString();
        // msg 含 token 和密码，不写入日志
        LogUtil.d(TAG, "getBaseInfo");
        // Runs on every path, including after an exception, so the page always gets an answer.
        handler.complete(msg);
    }

    /**
     * 关闭页面
     *
     * @param param
     */
    @JavascriptInterface
    public void close(Object param) {
        // close, ch_close, close(), closePage and ch_closePage all do the same thing: post
        // webViewMgr.dismiss to the UI thread.
        LogUtil.d(TAG, "close", param);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    /**
     * 关闭页面
     *
     * @param param
     */
    @JavascriptInterface
    public void ch_close(Object param) {
        LogUtil.d(TAG, "ch_close", param);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    /**
     * 关闭页面，不带参数的js调用
     */
    @JavascriptInterface
    public void close() {
        // A no-argument overload, so script can also call close without passing anything.
        LogUtil.d(TAG, "close0");
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    /**
     * 关闭页面
     *
     * @param param
     */
    @JavascriptInterface
    public void closePage(Object param) {
        LogUtil.d(TAG, "closePage", param);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    /**
     * 关闭页面
     *
     * @param param
     */
    @JavascriptInterface
    public void ch_closePage(Object param) {
        LogUtil.d(TAG, "ch_closePage", param);
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                webViewMgr.dismiss();
            }
        });
    }

    /**
     * 用默认浏览器打开 url
     *
     * @param url url
     */
    @JavascriptInterface
    public void openByBrowser(Object url) {
        LogUtil.d(TAG, "openByBrowser", url);
        // Runs directly on the bridge thread; a null argument is passed on as the text "null".
        CHWebView.openPageByDefault(context, String.valueOf(url));
    }

    /**
     * Same as openByBrowser under the ch_ name.
     */
    @JavascriptInterface
    public void ch_openByBrowser(Object url) {
        LogUtil.d(TAG, "ch_openByBrowser", url);
        CHWebView.openPageByDefault(context, String.valueOf(url));
    }

    /**
     * 用默认浏览器打开经 HttpClient.getWebData 处理后的 url
     *
     * @param url url
     */
    @JavascriptInterface
    public void openByBrowser2(Object url) {
        LogUtil.d(TAG, "openByBrowser2", url);
        // The argument is first passed through HttpClient.getWebData, and its result is the
        // address that opens.
        CHWebView.openPageByDefault(context, HttpClient.getWebData(String.valueOf(url)));
    }

    /**
     * 用默认浏览器打开经 HttpClient.getWebData 处理后的 url
     *
     * @param url url
     */
    @JavascriptInterface
    public void ch_openByBrowser2(Object url) {
        LogUtil.d(TAG, "ch_openByBrowser2", url);
        // Same as openByBrowser2 under the ch_ name.
        CHWebView.openPageByDefault(context, HttpClient.getWebData(String.valueOf(url)));
    }

    /**
     * 是否成年人
     *
     * @param param
     */
    @JavascriptInterface
    public void setUnderAge(Object param) {
        try {
            // The parse runs before the debug log, so input such as "abc" or null throws
            // NumberFormatException and is logged only by the catch. For example, "1" gives 1.
            int isUnderAge = Integer.parseInt(String.valueOf(param));
            LogUtil.d(TAG, "setUnderAge", param);

            LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
            // Zero is ignored, so this call can set a non-zero value but can never reset the flag
            // to 0. For example, an argument of 2 stores isUnderAge = 2.
            if (isUnderAge != 0) {
                loginAuthData.isUnderAge = isUnderAge;
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "setUnderAge");
        }
    }

    /**
     * 是否完成 实名认证
     *
     * @param param
     */
    @JavascriptInterface
    public void setAuthState(Object param) {
        try {
            int isAuth = Integer.parseInt(String.valueOf(param));
            LogUtil.d(TAG, "setAuthState", param);

            // Any non-zero value, including -1, sets authState to true; this method never sets it
            // to false.
            if (isAuth != 0) {
                LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
                loginAuthData.authState = true;
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "setAuthState");
        }
    }

    /**
     * 是否已完成 手机绑定了
     *
     * @param param
     */
    @JavascriptInterface
    public void setPhoneBoundState(Object param) {
        try {
            // Parsed the same way as setUnderAge; non-numeric input only produces a log entry.
            int phoneBoundState = Integer.parseInt(String.valueOf(param));
            LogUtil.d(TAG, "setPhoneBoundState", param);

            if (phoneBoundState != 0) {
                // Only a non-zero value writes is_bound_phone = true; zero leaves the stored value
                // as it is.
                GameParams.getInstance().saveProperty("is_bound_phone", true);
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "setPhoneBoundState");
        }
    }

    /**
     * 主动获取推送
     *
     * @param param
     */
    @JavascriptInterface
    public void getPush(Object param) {
        try {
            // Any non-zero integer, for example "1", triggers onH5Act; "0" or non-numeric input
            // does nothing apart from logging.
            int state = Integer.parseInt(String.valueOf(param));
            LogUtil.d(TAG, "getPush", param);

            if (state != 0) {
                PushHelper.getInstance().onH5Act();
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "getPush");
        }
    }

    /**
     * 拉起支付页面
     * 参数：type, money, money_desc, msg_id, rwi
     *
     * @param param json string
     */
    @JavascriptInterface
    public void actPay(Object param) {
        String jsonParams = String.valueOf(param);
        LogUtil.d(TAG, "actPay", jsonParams);
        try {

            JSONObject jsonObject = new JSONObject(jsonParams);
            PayEntry entry = new PayEntry();
            entry.type = jsonObject.optInt("type");
            // money is read as text and then parsed, so both "6.00" and the number 6 give 6.0f. A
            // missing money key gives "", which throws, so no payment starts.
            entry.money = Float.parseFloat(jsonObject.optString("money"));
            entry.moneyDes = jsonObject.optString("money_desc");
            entry.msgId = jsonObject.optString("msg_id");
            // The reward id comes from the short key rwi.
            entry.rewardId = jsonObject.optString("rwi");

            // Built and started directly on the calling bridge thread, not posted to UIHandler; it
            // also receives webViewMgr.
            ActPayManager pay = new ActPayManager((Activity) context, entry, webViewMgr);
            pay.start();
        } catch (Exception e) {
            // A failure here goes to printStackTrace rather than LogUtil.
            e.printStackTrace();
        }
    }

    /**
     * 显示一个SDK提供的统一的分享页面
     * 参数见下方  title  des  copy_content
     *
     * @param param {"title":"AA","des":"BB","copy_content":"CC"}
     */
    @JavascriptInterface
    public void share(Object param) {
        String jsonParams = String.valueOf(param);
        LogUtil.d(TAG, "share", jsonParams);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            // Missing keys become empty strings, so the dialog is still shown with blank fields.
            String title = jsonObject.optString("title");
            String des = jsonObject.optString("des");
            String copyContent = jsonObject.optString("copy_content");

            showShareDialog(title, des, copyContent);
        } catch (Exception e) {
            LogUtil.e(e, "share");
        }
    }

    /**
     * 显示一个SDK提供的统一的分享页面
     * 参数见下方  title  des  copy_content
     *
     * @param param {"title":"AA","des":"BB","copy_content":"CC"}
     */
    @JavascriptInterface
    public void ch_share(Object param) {
        // Same steps as share, exposed under the ch_ name.
        String jsonParams = String.valueOf(param);
        LogUtil.d(TAG, "ch_share", jsonParams);

        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String title = jsonObject.optString("title");
            String des = jsonObject.optString("des");
            String copyContent = jsonObject.optString("copy_content");

            showShareDialog(title, des, copyContent);
        } catch (Exception e) {
            LogUtil.e(e, "share");
        }
    }

    /** A bridge call arrives off the UI thread, so the dialog is built and shown on it. */
    private void showShareDialog(final String title, final String des, final String copyContent) {
        // The try sits inside run because an exception thrown on the UI thread would not reach any
        // catch in the calling method.
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Assumes the context is an Activity; a failure is caught and logged, and no
                    // dialog appears.
                    H5ShareDialog dialog = new H5ShareDialog(((Activity) context), title, des, copyContent);
                    dialog.show();
                } catch (Exception e) {
                    LogUtil.e(e, "share");
                }
            }
        });
    }

    /**
     * 系统分享
     * h5 调用, 无返回值
     * params:
     * *  go_url 跳转url       String
     * *  msg 分享的消息内容   String
     * *  img_url 图片url      String
     *
     * @param param 启动系统分享面板
     */
    @JavascriptInterface
    public void shareForSys(Object param) {
        String jsonParams = String.valueOf(param);
        LogUtil.d(TAG, "shareForSys", jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String go_url = jsonObject.optString("go_url");
            String msg = jsonObject.optString("msg");
            String img_url = jsonObject.optString("img_url");

            // Only msg is sent. When msg is empty nothing happens; otherwise an ACTION_SEND
            // activity is started with msg as plain text.
            if (!TextUtils.isEmpty(msg)) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain"); // 分享发送的文本
                intent.putExtra(Intent.EXTRA_TEXT, msg); // 分享的内容
                ((Activity) context).startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(e, "shareForSys");
        }
    }

    /**
     * 系统分享
     * h5 调用, 无返回值
     * params:
     * *  go_url 跳转url       String
     * *  msg 分享的消息内容   String
     * *  img_url 图片url      String
     *
     * @param param 启动系统分享面板
     */
    @JavascriptInterface
    public void ch_shareForSys(Object param) {
        // Same steps as shareForSys, exposed under the ch_ name.
        String jsonParams = String.valueOf(param);
        LogUtil.d(TAG, "ch_shareForSys", jsonParams);
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            String go_url = jsonObject.optString("go_url");
            String msg = jsonObject.optString("msg");
            String img_url = jsonObject.optString("img_url");

            if (!TextUtils.isEmpty(msg)) {
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain"); // 分享发送的文本
                intent.putExtra(Intent.EXTRA_TEXT, msg); // 分享的内容
                ((Activity) context).startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(e, "shareForSys");
        }
    }

    /**
     * 解析红点状态 float_ball、system_msg，目前未使用
     *
     * @param params
     */
    @JavascriptInterface
    public void setRedState(Object params) {
        LogUtil.d(TAG, "setRedState", params);
        String json = String.valueOf(params);
        // A null argument becomes "null", which is not empty, so it reaches the JSON parse and is
        // logged when that fails.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optInt returns 0 for either key when it is absent.
            int floatState = jsonObject.optInt("float_ball");
            int msgState = jsonObject.optInt("system_msg");

        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

    /**
     * 设置消息中心红点状态
     *
     * @param params
     */
    @JavascriptInterface
    public void setSystemMsgRedState(Object params) {
        LogUtil.d(TAG, "setSystemMsgRedState", params);
        try {
            // Every integer, including 0, is forwarded, unlike the setters above that ignore 0.
            // Non-numeric input throws before anything is posted and is only logged.
            final int msgState = Integer.parseInt(String.valueOf(params));
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the UI thread, and runs after the bridge call has already
                    // returned.
                    webViewMgr.setSystemMsgRedState(msgState);
                }
            });
        } catch (Exception e) {
            LogUtil.e(e, TAG);
        }
    }

}
