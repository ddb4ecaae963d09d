/*
 * Creates a CHWebView for a floating dialog, inserts it into the container the dialog supplies,
 * and loads pages into it. Title, progress and back-navigation events from the web view are
 * filtered and passed on to a TitleViewAction and to the dialog's WebViewInterface, and a page's
 * close request dismisses the dialog. openUrl with a link entry is the main load path. It skips
 * repeats, stops the current page when the target differs, resets the title bar and history, then
 * loads by plain URL, GET or POST. onDestroy detaches and destroys the web view, then notifies the
 * action listener.
 */
package com.weldeno.moduel.floatview;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.http.WebParams;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.moduel.web.JSInterface;
import com.weldeno.moduel.web.UrlCloseAction;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.moduel.web.js.JsCallNative;
import com.weldeno.ui.widget.RefreshLayout;
import com.weldeno.ui.widget.TitleView;
import com.weldeno.utils.LogUtil;

/**
 * 浮窗里面的webview
 * 动态控制webview创建、移除
 */
public class WebViewMgr implements TitleView.EventListener {

    static final String TAG = "WebViewMgr";

    /**
     * Created once in the constructor through addWebView and not replaced afterwards.
     */
    private CHWebView webView;
    private Context context;

    /**
     * 浮窗接口
     */
    private WebViewInterface webViewInterface;
    /**
     * 监听打开的url
     */
    private WebActionInterface actionInterface;
    /**
     * 父容器
     */
    private ViewGroup parentContainer;

    private RefreshLayout swipeRefreshLayout;
    /**
     * 记录的实体，刷新时，加载实体
     */
    private FloatConfigure.TypeLinkEntry lastEntry;

    private TitleViewAction titleViewAction;

    public WebViewMgr(WebViewInterface iwebpage, TitleViewAction titleViewAction) {
        super();
        // The context is stored before addWebView, which builds the web view from it, so the web
        // view exists once construction finishes.
        this.context = iwebpage.getContext();
        this.webViewInterface = iwebpage;
        this.titleViewAction = titleViewAction;
        addWebView();
    }

    public CHWebView getCHWebView() {
        return webView;
    }

    public Context getContext() {
        // Reads the interface's context on each call rather than the field stored at construction.
        return this.webViewInterface.getContext();
    }

    /**
     * True until openUrl(TypeLinkEntry, Params) has accepted an entry; loads through
     * openUrl(String) or openUrlByGetWithParams leave lastEntry unchanged.
     */
    public boolean emptyUrl() {
        return lastEntry == null;
    }

    /**
     * 重新显示
     */
    public void reshow() {
        this.webViewInterface.reshow();
    }

    /**
     * 隐藏
     */
    public void hide() {
        this.webViewInterface.hideDialog();
    }

    /**
     * 关闭浮窗
     */
    public void dismiss() {
        this.webViewInterface.dismissDialog();
    }

    /**
     * 停止加载
     */
    public void stopLoading() {
        webView.stopLoading();
    }

    /**
     * 打开Url页面，带实体param，主要处理get，post
     *
     * @param typeLink
     * @param param
     */
    public void openUrl(FloatConfigure.TypeLinkEntry typeLink, Params param) {
        if (typeLink == null || TextUtils.isEmpty(typeLink.linkUrl)) {
            return;
        }
        if (webView == null) {
            return;
        }
        // An exact match with the current URL means the page is already showing, so nothing is
        // reloaded or reset.
        if (typeLink.linkUrl.equals(webView.getUrl())) {
            return;
        }
        // A showing page is stopped and its child views removed only if its URL does not contain
        // the target; e.g. showing "a/b?x=1" with link "a/b" contains it, so it is not stopped but
        // is still reloaded below.
        if (!TextUtils.isEmpty(webView.getUrl())) {
            boolean needLoadUrl = false;
            //加载历史url，
            if (param == null) {
                if (!webView.getUrl().contains(typeLink.linkUrl)) {
                    needLoadUrl = true;
                }
            } else {//需要加载参数的url
                // With params, the containment check uses the params' URL instead of the link URL.
                if (!webView.getUrl().contains(param.getUrl())) {
                    needLoadUrl = true;
                }
            }

            if (needLoadUrl) {
                webView.stopLoading();
                webView.removeAllViews();
            }
        }

        // From here the load always proceeds: the entry is recorded, the title is cleared and
        // progress set to 100 so no stale title or bar remains, and history is marked for
        // clearing.
        lastEntry = typeLink;
        if (titleViewAction != null) {
            titleViewAction.setTitle("");
            titleViewAction.setProgress(100, null);
        }

        webView.setClearHistory(true);
        // Without params the link URL loads directly; with params the entry's method picks GET,
        // POST or a plain load.
        if (param == null) {
            openUrl(typeLink.linkUrl);
        } else {
            openUrl(param, typeLink.method);
        }

    }

    public String getUrl() {
        return webView.getUrl();
    }

    /**
     * 打开页面
     *
     * @param url
     */
    public void openUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * 通过运行主线程去打开URL
     *
     * @param urlLoad
     */
    public void openUrlInMainThread(final String urlLoad) {
        // View.post queues the load onto the view's UI-thread message queue, so this can be called
        // from another thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(urlLoad);
            }
        });
    }

    /**
     * 打开页面，使用某种方法
     *
     * @param params
     * @param method
     */
    public void openUrl(Params params, String method) {
        // Method names match exactly and case-sensitively; anything else, including null or "GET",
        // loads params.getUrl() as it is.
        if ("get".equals(method)) {
            HttpClient.getWebUrl(webView, params);
        } else if ("post".equals(method)) {
            HttpClient.postWebUrl(webView, params);
        } else {
            openUrl(params.getUrl());
        }
    }

    /**
     * 参数拼装url，用get方式
     *
     * @param urlLoad
     */
    public void openUrlByGetWithParams(String urlLoad) {
        String showing = webView.getUrl();
        LogUtil.d(TAG, "openUrlByGetWithParams", urlLoad, showing);
        // Same containment check as openUrl, but lastEntry and the title bar are left alone, and
        // history is cleared only when a page was already showing.
        if (!TextUtils.isEmpty(showing)) {
            if (!showing.contains(urlLoad)) {
                webView.stopLoading();
                webView.removeAllViews();
            }
        }
        if (!TextUtils.isEmpty(showing)) {
            webView.setClearHistory(true);
        }
        HttpClient.getWebUrl(webView, new WebParams(urlLoad));
    }

    public void setActionInterface(WebActionInterface actionInterface) {
        this.actionInterface = actionInterface;
        webView.setActionInterface(actionInterface);
    }

    /**
     * 添加webview到父容器
     */
    private void addWebView() {
        // The dialog supplies the parent; getWebView both builds the view and sets the webView
        // field.
        parentContainer = webViewInterface.getWebViewContainer();
        // Index 0 places the web view beneath the container's other children.
        parentContainer.addView(getWebView(), 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 移除并销毁webview
     */
    public void onDestroy() {
        // Hides, detaches from the container and destroys the web view, in that order; the field
        // keeps the destroyed view.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            if (parentContainer != null) {
                parentContainer.removeView(webView);
            }
            webView.onDestroy();
        }

        // The action listener hears onDismiss after the web view is gone, and also when there was
        // no web view.
        if (actionInterface != null) {
            actionInterface.onDismiss();
        }

    }

    @Override
    public boolean backClick() {
        // Back is forwarded to the web view's own history handling, and its result is returned to
        // the TitleView listener.
        return webView.handleGoBack();
    }

    public void setSystemMsgRedState(int state) {
        if (webViewInterface != null) {
            webViewInterface.setSystemMsgRedState(state);
        }
    }

    /**
     * 获取webView
     */
    private View getWebView() {
        CHWebView chWebView = new CHWebView(context);
        webView = chWebView;

        // Two bridges are attached: JSInterface under the name "JSInterface", and JsCallNative
        // through addJavascriptObject with a null name; both receive the web view and this
        // manager.
        chWebView.addJavascriptInterface(new JSInterface(chWebView, this), "JSInterface");
        chWebView.addJavascriptObject(new JsCallNative(chWebView, this), null);
        // Wraps the outer titleViewAction. Empty titles and titles that look like URLs are
        // dropped, so an address is never shown as the title. Progress goes to both the title
        // action and the dialog interface, and back state goes only to the title action.
        chWebView.setTitleViewAction(new TitleViewAction() {

            @Override
            public void setTitle(String strTitle) {
                if (TextUtils.isEmpty(strTitle)) {
                    return;
                }
                if (!isUrl(strTitle) && titleViewAction != null) {
                    titleViewAction.setTitle(strTitle);
                }
            }

            /**
             * 判断是否时url
             * @param title
             * @return
             */
            private boolean isUrl(String title) {
                if (title.contains(".com") || title.contains(".cn") || title.contains("www.") || title.contains("wap.") || title.contains("examplevendor.")
                        || title.contains("http") || title.contains("https")) {
                    return true;
                }
                return false;
            }

            @Override
            public void setProgress(int progress, String url) {
                if (titleViewAction != null) {
                    titleViewAction.setProgress(progress, url);
                }
                if (webViewInterface != null) {
                    webViewInterface.setProgress(progress, url);
                }
            }

            @Override
            public void canGoBack(boolean show) {
                if (titleViewAction != null) {
                    titleViewAction.canGoBack(show);
                }
            }
        });

        chWebView.setUrlCloseAction(new UrlCloseAction() {//页面请求关闭webview

            @Override
            public boolean urlClose() {
                // Returns true to report the close request as handled once the dialog has been
                // dismissed.
                webViewInterface.dismissDialog();
                return true;
            }
        });

        return webView;
    }

}
