/*
 * Dialog that shows a type 6 push page in a CHWebView. initDialog records a show event, sets the
 * close button from closeType, adds the web view and then builds the page URL with session and
 * device parameters. Page script can use a JavaScript bridge to close the dialog, exit, show
 * toasts, open URLs externally and read SDK, device and account values. The password and
 * auto-login token are returned only while the last reported page URL has the same host as the
 * push link. Dismissing the dialog also destroys the web view.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.weldeno.base.BaseAlertDialog;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatball.view.WebCloseImgView;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

public class WebPushDialog extends BaseAlertDialog {

    String TAG = "WebPushDialog";

    FloatPushData data;

    public WebPushDialog(Activity activity, FloatPushData data) {
        super(activity);
        this.data = data;
    }

    @Override
    public int getLayoutId() {
        // Picks the landscape or portrait layout from SdkParams.
        return RR.layout.get(SdkParams.getInstance().isLandscape() ? "ch_dialog_push_web_l" : "ch_dialog_push_web");
    }

    @Override
    protected void handleBackAction() {

    }

    @Override
    protected void initDialog() {

        // Logged before the page loads, keyed by the push's logId.
        Stat.pushShowEvent(data.logId);

        viewClose = findViewById(RR.id.get("img_close"));                                              // 关闭按钮

        // closeType 3 hides the close button. On click, 2 also shows WebCloseImgView and logs stat
        // "1.1"; any other value logs a reach close.
        if (data.closeType == 3) {
            viewClose.setVisibility(View.GONE);
        } else {
            viewClose.setVisibility(View.VISIBLE);
        }
        viewClose.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                // Dismiss runs first, which also destroys the web view, before the close image or
                // stats are handled.
                WebPushDialog.this.dismiss();
                if (data.closeType == 2) {
                    WebCloseImgView.loadImage(data);
                    Stat.pushStatEvent(data.logId, "1.1");
                } else {
                    Stat.reachClose(data.logId);
                }
            }
        });
        viewContainer = (ViewGroup) findViewById(RR.id.ch_float_web_container);

        // Order matters: viewContainer must be found before addWebView adds into it, and webView
        // must exist before setUrl loads into it.
        addWebView();
        setUrl();
    }

    /**
     * Starts from the push link and the token. ui, un and t are added only when the primary user
     * id, user name or token is empty, and then they are filled from the matching *_auth
     * properties; when the primary values are present, those keys are not set here.
     */
    private void setUrl() {
        Params params = new Params();
        String url = data.link;
        params.setUrl(url);
        params.setTokenID();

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

        params.setDeviceNo();
        //url scene	场景
        //0游戏外打开
        //1游戏内打开
        params.setKV("scene", 1);
        params.setServerId();
        HttpClient.getWebUrl(webView, params);
    }

    private CHWebView webView;

    private ViewGroup viewContainer;

    private View viewClose;

    /**
     * Written by the web view's progress callback and read by bridge methods, which Android runs
     * on a separate thread; volatile makes the latest URL visible there.
     */
    private volatile String pageUrl;

    /**
     * Compares hosts ignoring letter case, so hosts that differ only in case match. Returns false
     * before any progress is reported, when data.link is null, or when either URL has no host.
     */
    private boolean isLinkHost() {
        String current = pageUrl;
        if (current == null || data.link == null) {
            return false;
        }
        String host = Uri.parse(data.link).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(current).getHost());
    }

    private void addWebView() {
        webView = new CHWebView(activity);
        // Exposes the bridge to page script under the name JsInterface; only methods annotated
        // with @JavascriptInterface are callable.
        webView.addJavascriptInterface(new JSInterface(), "JsInterface");

        webView.setTitleViewAction(new TitleViewAction() {

            @Override
            public void setTitle(String strTitle) {

            }

            @Override
            public void setProgress(int progress, String url) {
                // The only callback used here; it tracks the current URL for isLinkHost.
                pageUrl = url;
            }

            @Override
            public void canGoBack(boolean goBack) {
            }
        });

        // One WebAction serves as both the URL close action and the action interface.
        WebAction action = new WebAction();

        webView.setUrlCloseAction(action);
        webView.setActionInterface(action);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewContainer.addView(webView, param);
    }

    @Override
    public void dismiss() {
        // Calls super first, then destroys the web view; webView is null only if dismiss runs
        // before addWebView.
        super.dismiss();
        LogUtil.d(TAG, "dismiss");
        if (webView != null) {
            webView.onDestroy();
        }
    }

    /**
     * Bridge calls arrive off the main thread, so methods that touch UI or the SDK lifecycle post
     * to UIHandler, while getters return their values directly.
     */
    class JSInterface {

        @JavascriptInterface
        public void close() {
            LogUtil.d(TAG, "close");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }

        @JavascriptInterface
        public void exit() {
            LogUtil.d(TAG, "close");
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // After dismissing, tears down the SDK lifecycle and calls stopProgress, all
                    // inside the same posted task.
                    dismiss();
                    //关闭游戏
                    SdkLifeCycle.getInstance().onDestroy();
                    SdkLifeCycle.stopProgress();
                }
            });
        }

        @JavascriptInterface
        public void toast(final String msg) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHToast.show(PluginApplication.getContext(), msg);
                }
            });

        }

        @JavascriptInterface
        public void openByBrowser(final String url) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    CHWebView.openPageByDefault(PluginApplication.getContext(), url);
                }
            });
        }

        // 获取sdk版本号
        @JavascriptInterface
        public String getSdkVersion() {
            return String.valueOf(SdkParams.getInstance().getPluginVersion());
        }

        // 获取appkey
        @JavascriptInterface
        public String getAppKey() {
            return SdkParams.getInstance().getAppKey();
        }

        // 获取宿主游戏屏幕的方向
        @JavascriptInterface
        public int getOrientation() {
            return SdkParams.getInstance().getOrientation();
        }

        //  获取游戏的id
        @JavascriptInterface
        public int getAppId() {
            return SdkParams.getInstance().getAppId();
        }

        //  获取用户设备号
        @JavascriptInterface
        public String getDeviceNo() {
            return SdkParams.getInstance().getDeviceNo();
        }

        //  获取用户token
        @JavascriptInterface
        public String getToken() {
            return (String) GameParams.getInstance().getProperty("token");
        }

        //  获取用户ID
        @JavascriptInterface
        public String getUserId() {
            return GameParams.getInstance().getUserId();
        }

        //  获取用户名称
        @JavascriptInterface
        public String getUserName() {
            return GameParams.getInstance().getUserName();
        }

        //  获取登录用户密码
        @JavascriptInterface
        public String getPwd() {
            // Returns null unless the current page is on the push link's host; otherwise returns
            // the password from the stored record for the current user name, or null if there is
            // none.
            if (!isLinkHost()) {
                return null;
            }
            String userName = GameParams.getInstance().getUserName();
            UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if (info != null) {
                return info.passwd;
            }
            return null;
        }

        //  获取登录用户自动登录token
        @JavascriptInterface
        public String getAutoToken() {
            // Same host check and lookup as getPwd, returning the stored autoToken instead.
            if (!isLinkHost()) {
                return null;
            }
            String userName = GameParams.getInstance().getUserName();
            UserInfo info = UserDBHelper.getUser(PluginApplication.getContext(), userName);
            if (info != null) {
                return info.autoToken;
            }
            return null;
        }

    }

    /**
     * urlClose posts a dismiss and returns true; overrideUrlLoading returns false for every URL,
     * and getPostParams supplies no parameters.
     */
    class WebAction implements WebActionInterface {

        @Override
        public boolean urlClose() {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
            return true;
        }

        @Override
        public boolean overrideUrlLoading(WebView view, String url) {

            return false;
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public Params getPostParams() {
            return null;
        }
    }

}
