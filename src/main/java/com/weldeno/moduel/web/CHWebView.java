/*
 * WebView subclass that enables JavaScript, DOM storage and wide-viewport layout in its
 * constructor and routes page events to optional collaborators. Client handles URL overriding, the
 * close URL and history clearing, and ChromeClient forwards progress and titles; both feed
 * titleViewAction. Bridge resolves a page's call to a registered object's method by reflection and
 * answers at once or later through evaluateJavascript on the UI thread. pageUrl is the field
 * shared between the UI thread and bridge calls.
 */
package com.weldeno.moduel.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weldeno.http.HttpConsts;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.web.js.CompletionHandler;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's web view: its clients report title, progress and back state, a page that opens
 * .../sdk/closeWindow closes its host, and a JS bridge lets pages call the methods of the objects
 * added with addJavascriptObject (window._dsbridge.call("[namespace.]method", '{"data":arg,
 * "_dscbstub":"callbackName"}')). A method taking a CompletionHandler answers later through
 * window[callbackName](value); others answer at once with {"code":0,"data":value}.
 */
public class CHWebView extends WebView {

    private static final String TAG = "CHWebView";
    static final String BRIDGE_NAME = "_dsbridge";

    public interface OnScrollChangedCallback {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Bridge targets keyed by namespace; a method name without a dot uses the "" key, and adding
     * again under the same namespace replaces the earlier object.
     */
    private final Map<String, Object> jsObjects = new HashMap<>();
    private WebActionInterface actionInterface;
    private TitleViewAction titleViewAction;
    private UrlCloseAction urlCloseAction;
    private OnScrollChangedCallback onScrollChangedCallback;
    /**
     * One-shot flag that the next onPageFinished reads and resets.
     */
    private boolean clearHistory;
    /**
     * Written by onPageStarted and read by isServerPage from the bridge thread; volatile makes the
     * latest write visible there.
     */
    private volatile String pageUrl;

    @SuppressLint("SetJavaScriptEnabled")
    public CHWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        super.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
        // Replacing either client later through setWebViewClient or setWebChromeClient would drop
        // the close-URL, history and title handling set up here.
        setWebViewClient(new Client());
        setWebChromeClient(new ChromeClient());
    }

    /**
     * Opens the url in the system browser.
     */
    public static void openPageByDefault(Context context, String url) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the viewer; a failure, such as
        // no app for the scheme, is only logged.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "openPageByDefault", url);
        }
    }

    public void addJavascriptObject(Object object, String namespace) {
        jsObjects.put(namespace == null ? "" : namespace, object);
    }

    /**
     * The history is cleared once the next page has finished loading.
     */
    public void setClearHistory(boolean clearHistory) {
        this.clearHistory = clearHistory;
    }

    public void setActionInterface(WebActionInterface actionInterface) {
        this.actionInterface = actionInterface;
    }

    public void setTitleViewAction(TitleViewAction titleViewAction) {
        this.titleViewAction = titleViewAction;
    }

    public void setUrlCloseAction(UrlCloseAction urlCloseAction) {
        this.urlCloseAction = urlCloseAction;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    /**
     * @return true when the page went back in its history
     */
    public boolean handleGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * Bridge targets are cleared before destroy, so a bridge call that arrives late finds no
     * method and answers code -1.
     */
    public void onDestroy() {
        stopLoading();
        removeAllViews();
        jsObjects.clear();
        destroy();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
        }
    }

    static boolean isCloseUrl(String url) {
        // Only the path is checked: a path of /api/sdk/closeWindow matches with any host or query,
        // while /sdk/closeWindow/x does not; a null URL gives false.
        String path = url == null ? null : Uri.parse(url).getPath();
        return path != null && path.endsWith("/sdk/closeWindow");
    }

    /**
     * Whether the page shown comes from the SDK's server; only such a page gets the user's password
     * and tokens. Bridge calls come on another thread than the UI's, so the page's URL is kept when
     * it starts loading instead of read through getUrl().
     */
    public boolean isServerPage() {
        // Hosts are compared ignoring case, scheme and port; before any page has started, pageUrl
        // is null and the result is false.
        String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(HttpConsts.getServer()).getHost());
    }

    private boolean closeByUrl(String url) {
        // Without a UrlCloseAction, or when urlClose returns false, the URL goes on to normal
        // handling.
        if (isCloseUrl(url) && urlCloseAction != null) {
            return urlCloseAction.urlClose();
        }
        return false;
    }

    /**
     * Finds the bridge method by the forms (arg, handler), (arg), (handler) and (), in that
     * order; only methods marked @JavascriptInterface can be called.
     */
    static Method findMethod(Class<?> cls, String name) {
        // getMethod finds only public methods, inherited ones included. A match without the
        // annotation is skipped and the next form is tried, so an unannotated foo(Object,
        // CompletionHandler) beside an annotated foo() resolves to foo().
        Class<?>[][] forms = {{Object.class, CompletionHandler.class}, {Object.class}, {CompletionHandler.class}, {}};
        for (Class<?>[] form : forms) {
            try {
                Method method = cls.getMethod(name, form);
                if (method.isAnnotationPresent(JavascriptInterface.class)) {
                    return method;
                }
            } catch (NoSuchMethodException e) {
                // next form
            }
        }
        return null;
    }

    class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                // code starts at -1, so the early return and every exception answer with failure.
                ret.put("code", -1);
                // Split at the last dot: "a.b.fn" looks up namespace "a.b" and method "fn". With
                // no dot, dot is -1, the namespace is "" and substring(0) keeps the whole name.
                int dot = methodName.lastIndexOf('.');
                Object target = jsObjects.get(dot < 0 ? "" : methodName.substring(0, dot));
                String name = methodName.substring(dot + 1);
                Method method = target == null ? null : findMethod(target.getClass(), name);
                if (method == null) {
                    LogUtil.e(TAG, "js call: no method", methodName);
                    return ret.toString();
                }
                // An empty argument string gives no data and no callback name.
                JSONObject arg = TextUtils.isEmpty(argStr) ? new JSONObject() : new JSONObject(argStr);
                // A JSON null becomes Java null rather than JSONObject.NULL before it reaches the
                // method.
                Object data = arg.isNull("data") ? null : arg.opt("data");
                final String callback = arg.optString("_dscbstub", null);
                CompletionHandler<Object> handler = new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object value) {
                        if (callback == null) {
                            return;
                        }
                        // The value is turned into a string and quoted, so complete(5) with
                        // callback cb runs window.cb&&window.cb("5"); the guard skips the call
                        // when the page no longer defines cb.
                        final String script = "window." + callback + "&&window." + callback + "("
                                + JSONObject.quote(String.valueOf(value)) + ");";
                        // Posted because evaluateJavascript has to run on the WebView's UI thread,
                        // not on the bridge thread.
                        UIHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                evaluateJavascript(script, null);
                            }
                        });
                    }
                };
                Class<?>[] types = method.getParameterTypes();
                Object result;
                // Dispatch follows findMethod's forms: two parameters take data and handler, zero
                // take nothing, and a single parameter gets the handler only when it is declared
                // as CompletionHandler.
                if (types.length == 2) {
                    result = method.invoke(target, data, handler);
                } else if (types.length == 0) {
                    result = method.invoke(target);
                } else if (types[0] == CompletionHandler.class) {
                    result = method.invoke(target, handler);
                } else {
                    result = method.invoke(target, data);
                }
                ret.put("code", 0);
                // A null result, as from a void or callback-style method, leaves data out, so the
                // page sees only {"code":0}.
                if (result != null) {
                    ret.put("data", result);
                }
            } catch (Exception e) {
                LogUtil.e(e, TAG, "js call", methodName);
            }
            return ret.toString();
        }
    }

    class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The close URL is checked before actionInterface, which sees only URLs that closing
            // did not consume.
            if (closeByUrl(url)) {
                return true;
            }
            if (actionInterface != null && actionInterface.overrideUrlLoading(view, url)) {
                return true;
            }
            // Returning true stops the WebView from trying to load a scheme it cannot show.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                // weixin://, alipays://, tel: and the like go to the apps that handle them
                openPageByDefault(getContext(), url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded on every started load, including loads that skip shouldOverrideUrlLoading,
            // such as loadUrl from code, so isServerPage follows them too.
            pageUrl = url;
            // Catches a close URL that started loading without passing through
            // shouldOverrideUrlLoading.
            if (closeByUrl(url)) {
                view.stopLoading();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Reset first so that only one finished page clears history; clearing after the load
            // leaves the new page as the only history entry.
            if (clearHistory) {
                clearHistory = false;
                view.clearHistory();
            }
            if (titleViewAction != null) {
                // Title and back state are refreshed after the history change, so the title bar's
                // back control matches it.
                titleViewAction.setTitle(view.getTitle());
                titleViewAction.canGoBack(view.canGoBack());
            }
        }
    }

    class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (titleViewAction != null) {
                titleViewAction.setProgress(newProgress, view.getUrl());
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleViewAction != null) {
                titleViewAction.setTitle(title);
            }
        }
    }
}
