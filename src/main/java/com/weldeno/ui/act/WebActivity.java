/*
 * Hosts a web page whose address arrives in the launching intent, tying a WebViewMgr to this
 * activity's title bar, progress indicators and close actions. onCreate reads the intent extras
 * and inflates the layout, then runs initView before initLoad, because initView creates the
 * webViewMgr that initLoad loads through. While pages load, an identity-auth success URL is
 * intercepted and its query parameters are written into the login auth data from GameParams
 * instead of being loaded. The share button posts the current page URL and title to a server
 * endpoint and passes the returned text to the system share sheet. Slide callbacks from the
 * container drive StateMgr, which animates the title bar closed or open.
 */
package com.weldeno.ui.act;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weldeno.base.BaseActivity;
import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.http.WebParams;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.moduel.bury.BusinessBuryReport;
import com.weldeno.moduel.floatview.FloatConfigure;
import com.weldeno.moduel.floatview.FloatDataEntry;
import com.weldeno.moduel.floatview.TitleViewAction;
import com.weldeno.moduel.floatview.WebViewInterface;
import com.weldeno.moduel.floatview.WebViewMgr;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.push.view.FloatTipDialog;
import com.weldeno.moduel.web.AndroidBug5497Workaround;
import com.weldeno.moduel.web.WebActionInterface;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.ui.widget.LoadingDialog;
import com.weldeno.ui.widget.WindowSlideLayout;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

import org.json.JSONObject;

import java.util.Locale;

public class WebActivity extends BaseActivity {

    /**
     * progressBar shows numeric load progress; dotProgress is an extra indicator that setProgress
     * shows only for pages matching the default click link.
     */
    protected ProgressBar progressBar;
    protected View dotProgress;

    private WebViewMgr webViewMgr;
    private final static String CLASS_NAME = "com.weldeno.ui.act.WebActivity";

    private final static String KEY_URL = "url";
    private String url;
    /**
     * 0 loads through openUrl(url), 1 loads through WebParams with "get"; initLoad starts no load
     * for any other value.
     */
    private int withData;

    protected View layoutTitle;
    TextView tvTitle;
    private int showTitle;
    private int openByPush;
    protected View viewBack;
    protected View viewShare;
    ViewGroup viewGroup;
    WindowSlideLayout windowSlideLayout;
    /**
     * Full title bar height in pixels, from 40 dp via ViewUtil.dp2px; it is both the bar's
     * expanded height and the far end of the StateMgr animations.
     */
    int constTitleHeight;
    /**
     * Tracks whether the title bar hide and show animations are running or finished, so that slide
     * events arriving during an animation are ignored.
     */
    StateMgr stateMgr = new StateMgr();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing or empty url extra finishes the activity before anything is inflated, so
        // webViewMgr stays null; onDestroy checks for that.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra(KEY_URL))) {
            CHToast.show(this, "页面参数错误(empty url)");
            finish();
            return;
        }
        if (SdkParams.getInstance().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The root view is kept in viewGroup because onResume hands it to AndroidBug5497Workaround
        // together with the web view.
        setContentView(viewGroup = (ViewGroup) View.inflate(PluginApplication.getContext(), RR.layout.ch_activity_web, null));

        url = intent.getStringExtra(KEY_URL);
        withData = intent.getIntExtra("with_data", 0);
        showTitle = intent.getIntExtra("show_title", 0);
        showTitle = 1;
        // Equals 1 only when started through lauchByPush; onDestroy uses it to decide whether to
        // notify FloatTipDialog.
        openByPush = intent.getIntExtra("push", 0);
        constTitleHeight = ViewUtil.dp2px(getBaseContext(), 40);

        // initView must come first: it builds webViewMgr and its callbacks, and initLoad
        // dereferences webViewMgr.
        initView();
        initLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The workaround is built once, 500 ms after a resume; later resumes find the field set
        // and skip. Its runnable reads webViewMgr, which onCreate created before the first resume.
        if (androidBug5497Workaround == null)
            UIHandler.postDelay(new Runnable() {
                @Override
                public void run() {
                    androidBug5497Workaround = new AndroidBug5497Workaround(viewGroup, webViewMgr.getCHWebView());
                }
            }, 500);
    }


    /**
     * On API 28 and later lets content extend into short-edge display cutouts; on API 16 and later
     * it also requests a stable fullscreen layout with the navigation bar hidden.
     */
    private void displayCutout(Window window) {
        WindowManager.LayoutParams lp = window.getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    private void initLoad() {
        if (withData == 0)
            webViewMgr.openUrl(url);
        if (withData == 1)
            webViewMgr.openUrl(new WebParams(url), "get");
    }

    private void initView() {
        progressBar = findViewById(RR.id.ch_float_web_dot_progress2);
        dotProgress = findViewById(RR.id.ch_float_web_dot_progress);
        tvTitle = findViewById(RR.id.get("tvTitle"));
        layoutTitle = findViewById(RR.id.get("layout_title"));

        viewBack = findViewById(RR.id.get("imgBack"));
        viewBack.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                finish();
            }
        });
        viewShare = findViewById(RR.id.get("imgShare"));
        viewShare.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View v) {
                // Shares the web view's current URL, which can differ from the launch url after
                // in-page navigation; an empty URL only shows an error toast.
                String url = webViewMgr.getCHWebView().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    getShareData(url);
                } else
                    CHToast.show(v.getContext(), "分享错误");
            }
        });

        // A show_title of 0 removes the bar from layout entirely; any other value shows it.
        if (showTitle == 0)
            layoutTitle.setVisibility(View.GONE);
        else
            layoutTitle.setVisibility(View.VISIBLE);
        // The WebViewInterface callbacks route the web view into the sliding container from
        // getContainer, use this activity as context, and treat dismissDialog as closing the
        // activity.
        webViewMgr = new WebViewMgr(new WebViewInterface() {
            @Override
            public ViewGroup getWebViewContainer() {
                return getContainer();
            }

            @Override
            public Context getContext() {
                return WebActivity.this;
            }

            @Override
            public void setProgress(int progress, String curUrl) {
                // dotProgress becomes visible only when the current URL contains the linkUrl of
                // FloatDataEntry.getClickDefault(); once visible, the check is skipped until
                // progress 100 hides it again.
                if (!dotProgress.isShown()) {
                    FloatConfigure.TypeLinkEntry data = FloatDataEntry.getClickDefault();
                    if (!TextUtils.isEmpty(curUrl) && data != null && curUrl.contains(data.linkUrl))
                        dotProgress.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (!progressBar.isShown())
                    progressBar.setVisibility(View.VISIBLE);
                // At 100 both indicators are hidden, so the next page load shows progressBar again
                // on its first progress update.
                if (progress == 100) {
                    dotProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void setSystemMsgRedState(int state) {
            }

            @Override
            public void dismissDialog() {
                finish();
            }

            @Override
            public void hideDialog() {

            }

            @Override
            public void reshow() {

            }

        }, new TitleViewAction() {
            @Override
            public void setTitle(String text) {
                // Empty titles are ignored so the previous title stays; getShareData later sends
                // this text as the share title.
                if (!TextUtils.isEmpty(text))
                    tvTitle.setText(text);
            }

            @Override
            public void setProgress(int progress, String url) {

            }

            @Override
            public void canGoBack(boolean enable) {

            }
        });
        webViewMgr.setActionInterface(new WebActionInterface() {
            @Override
            public void onDismiss() {
            }

            @Override
            public Params getPostParams() {
                return null;
            }

            @Override
            public boolean urlClose() {
                return false;
            }

            @Override
            public boolean overrideUrlLoading(WebView webView, String url) {
                // Returning true keeps the WebView from loading the auth success page after its
                // state is recorded; every other URL returns false and loads normally.
                if (isAuthIdentitySuccessUrl(url)) {
                    handleAuthState(url);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * True only for http or https URLs, compared case-insensitively, whose lowercased host is the
     * fixed host or a subdomain of it and whose path starts with the fixed success prefix. The dot
     * in the suffix check means a host that merely ends in the same letters without a dot before
     * them does not match. Any parse exception yields false.
     */
    private static boolean isAuthIdentitySuccessUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            if (host == null || path == null)
                return false;
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
                return false;
            host = host.toLowerCase(Locale.ROOT);
            boolean hostMatches = host.equals("passport-sdk.example") || host.endsWith(".passport-sdk.example");
            return hostMatches && path.startsWith("/sdk/auth_identity_success");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Records the result of identity auth from the URL query. authState is always set true;
     * isUnderAge "1" or "2" becomes 1 or 2, and any other or missing value leaves the stored value
     * unchanged; type "mobile" saves is_bound_phone as true. Example: ?isUnderAge=2&type=mobile
     * gives authState true, isUnderAge 2 and is_bound_phone saved.
     */
    private void handleAuthState(String url) {
        String strUnderAge = null;
        String isPhoneBound = "";
        try {
            Uri uri = Uri.parse(url);
            strUnderAge = uri.getQueryParameter("isUnderAge");
            isPhoneBound = uri.getQueryParameter("type");
        } catch (Exception e) {
        }
        // Both comparisons are written constant-first, so null from a missing parameter or a
        // failed parse simply counts as no match.
        boolean isAuthPhoneBound = "mobile".equals(isPhoneBound);
        int isUnderAge = 0;
        if ("1".equals(strUnderAge)) {
            isUnderAge = 1;
        } else if ("2".equals(strUnderAge)) {
            isUnderAge = 2;
        }
        LoginAuthData data = GameParams.getInstance().getLoginAuthData();
        data.authState = true;
        if (isUnderAge != 0)
            data.isUnderAge = isUnderAge;
        if (isAuthPhoneBound)
            GameParams.getInstance().saveProperty("is_bound_phone", true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When backClick returns false the activity finishes; either way the back key-down is
        // consumed and does not reach the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean close = webViewMgr.backClick();
            if (!close)
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // webViewMgr is null when onCreate returned early for an empty url.
        if (webViewMgr != null) {
            webViewMgr.onDestroy();
        }
        super.onDestroy();
        // PushHelper is told the web activity closed on every destroy, including the early finish
        // for an empty url.
        PushHelper.getInstance().webActivityClose();
        if (openByPush == 1) {
            FloatTipDialog.checkByPushActivityClose();
        }
    }

    /**
     * Wraps the text in an ACTION_SEND chooser and starts it only if some activity can handle
     * text/plain; request code 1001 routes its result to onActivityResult. buryShare is reported
     * after every attempt, including when no handler exists or starting it throws.
     */
    private void callSystemShare(Activity activity, String msg) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
        Intent shareIntent = Intent.createChooser(sendIntent, "Share");
        try {
            if (sendIntent.resolveActivity(activity.getPackageManager()) != null)
                activity.startActivityForResult(shareIntent, 1001);
            else
                CHToast.show(activity, "分享失败");
        } catch (Exception e) {
            LogUtil.e(e);
        }
        BusinessBuryReport.buryShare();
    }

    /**
     * Shows a loading dialog and posts the page title, URL and an empty extra to game/share. Both
     * callbacks stop the dialog; a success without non-empty content ends silently, and a failure
     * toasts the returned error text.
     */
    private void getShareData(String url) {
        LoadingDialog.start(this);
        Params params = new Params();
        params.setPassportUrl("game/share");
        String title = "";
        if (tvTitle != null)
            title = tvTitle.getText().toString().trim();
        params.setKV("title", title);
        params.setKV("url", url);
        params.setKV("extra", "");
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                LoadingDialog.stop();
                if (data != null) {
                    String content = data.optString("content");
                    if (!TextUtils.isEmpty(content))
                        callSystemShare(WebActivity.this, content);
                }
            }

            @Override
            public void failed(int errorCode, String error) {
                LoadingDialog.stop();
                CHToast.show(getBaseContext(), error);
            }
        });
    }

    /**
     * Finds the WindowSlideLayout on first call and attaches its slide callbacks only then; later
     * calls return the same instance. The first runnable shows the title bar, the second hides it.
     */
    protected ViewGroup getContainer() {
        if (windowSlideLayout == null) {
            windowSlideLayout = findViewById(RR.id.get("ch_activity_web_contanier"));
            windowSlideLayout.setSlideAction(new Runnable() {
                @Override
                public void run() {
                    stateMgr.show();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    stateMgr.hide();
                }
            });
        }
        return windowSlideLayout;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("WebActivity", "onActivityResult: requestCode_" + requestCode + ", resultCode_" + resultCode);
        // Every result, including the share chooser's request code 1001, is passed to SdkLifeCycle
        // with this activity.
        SdkLifeCycle.getInstance().handleOnActivityResult(WebActivity.this, data, requestCode, resultCode);
    }

    /**
     * Sets only the url extra, so with_data, show_title and push all read as 0 in onCreate.
     */
    public static void lauch(Activity activity, String url) {
        LogUtil.d("WebActivity", "lauch", url);
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        activity.startActivity(intent);
    }

    /**
     * The push extra of 1 makes onDestroy call FloatTipDialog.checkByPushActivityClose.
     */
    public static void lauchByPush(Activity activity, String url) {
        LogUtil.d("WebActivity", "lauchByPush", url);
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("push", 1);
        activity.startActivity(intent);
    }

    /**
     * with_data 1 makes initLoad open the URL through WebParams with "get".
     */
    public static void lauchWithData(Activity activity, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("with_data", 1);
        activity.startActivity(intent);
    }

    /**
     * Lets the caller choose both the load mode and the show_title value; push stays 0.
     */
    public static void lauch(Activity activity, String url, int withData, int showTitle) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(KEY_URL, url);
        intent.putExtra("with_data", withData);
        intent.putExtra("show_title", showTitle);
        activity.startActivity(intent);
    }

    /**
     * hide is refused while either animation runs or the bar is already hidden; finishing a hide
     * sets hideState 2 and showState 0, which is the only state show accepts. Finishing a show
     * sets showState 2 and hideState 0, allowing the next hide. Sequence: hide gives (hide 2, show
     * 0), show gives (hide 0, show 2).
     */
    class StateMgr {
        int hideState;//0 未运行，1正在运行，2完成
        int showState;

        public void hide() {
            if (hideState == 1 || showState == 1 || hideState == 2) {
                LogUtil.e("hide running");
                return;
            }
            hideState = 1;
            LogUtil.d("hide run");
            // Animates from 0 to constTitleHeight over 500 ms; each frame moves the back and share
            // icons down by tmp and shrinks the bar to constTitleHeight minus tmp.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, constTitleHeight);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    int tmp = (int) curValue;
                    // Values within 1 px of either end snap to the end so the bar finishes exactly
                    // closed or open. With a height of 120: 0.6 gives tmp 0 and bar 120, 119.4
                    // gives tmp 120 and bar 0, 60.7 gives tmp 60 and bar 60.
                    if (curValue < 1)
                        tmp = 0;
                    else if (curValue > constTitleHeight - 1)
                        tmp = constTitleHeight;
                    else
                        tmp = (int) curValue;
                    viewShare.setTranslationY(tmp);
                    viewBack.setTranslationY(tmp);
                    ViewGroup.LayoutParams params = layoutTitle.getLayoutParams();
                    params.height = constTitleHeight - tmp;
                    layoutTitle.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtil.d("hide end");
                    // The states change only here, at the animation's end, so calls made while the
                    // 500 ms run is in progress are all refused.
                    hideState = 2;
                    showState = 0;
                }
            });
            valueAnimator.start();
        }

        public void show() {
            // The same rule applies in reverse. A show is accepted only after a completed hide,
            // so a bar that is already fully visible is left as it is.
            if (showState == 1 || showState == 2 || hideState != 2) {
                LogUtil.e("show running");
                return;
            }
            showState = 1;
            LogUtil.d("show run");
            // Runs the same frame update in reverse, from constTitleHeight to 0, so the icons
            // return to no offset and the bar grows back to full height.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(constTitleHeight, 0);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    int tmp = (int) curValue;
                    if (curValue < 1)
                        tmp = 0;
                    else if (curValue > constTitleHeight - 1)
                        tmp = constTitleHeight;
                    else
                        tmp = (int) curValue;
                    viewShare.setTranslationY(tmp);
                    viewBack.setTranslationY(tmp);
                    ViewGroup.LayoutParams params = layoutTitle.getLayoutParams();
                    params.height = constTitleHeight - tmp;
                    layoutTitle.setLayoutParams(params);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtil.d("show end");
                    showState = 2;
                    hideState = 0;
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Set once by the delayed runnable in onResume, which passes it the inflated root view and the
     * web view.
     */
    AndroidBug5497Workaround androidBug5497Workaround;
}
