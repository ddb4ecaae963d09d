/*
 * Full-screen translucent dialog, anchored to the left edge, that hosts a web page driven by
 * WebViewMgr and leaves the choice of page to subclasses. onCreate inflates the slide layout,
 * wires views and the WebViewMgr callbacks in initView, sizes the window and plays an enter
 * animation. onStart calls initLoadUrl only once per instance. The back key, outside taps and
 * slide gestures go through the web history or handleBackpress, which either hides the dialog and
 * schedules a delayed dismiss or plays an exit animation and then dismisses. dismiss tears down
 * the web view and removes the dialog from WebDialogMgr.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.ScreenParams;
import com.weldeno.moduel.web.AndroidBug5497Workaround;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.LeftSlideLayout;
import com.weldeno.ui.widget.TitleView;
import com.weldeno.utils.LogUtil;

/**
 * baseWebDialog
 * contains  webview
 */
public abstract class BaseWebDialog extends Dialog {
    private static final String TAG = "BaseWebDialog";
    private Activity activity;
    /**
     * Application context used for inflating and loading animations, while activity is what the
     * dialog is shown on and what the web layer receives from getContext.
     */
    Context context;
    private TitleView titleView;
    protected WebViewMgr webViewMgr;
    protected ProgressBar progressBar;
    protected View dotProgress;
    private LeftSlideLayout dialogContentView;
    /**
     * Non-null only while the exit animation runs; handleBackpress checks it so repeated back
     * presses do not restart the animation.
     */
    Animation anim_2;

    public BaseWebDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.context = PluginApplication.getContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogContentView = (LeftSlideLayout) View.inflate(context, RR.layout.ch_dialog_float, null);
        initView();
        setSize();
        // On API 28 and later the short-edges cutout mode lets the window draw into a display
        // cutout area.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setGravity(Gravity.LEFT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setStatusTranslucent();
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        setContentView(dialogContentView);
        AndroidBug5497Workaround.assistViewGroup(dialogContentView);
        dialogContentView.setAnimation(AnimationUtils.loadAnimation(context, RR.anim.ch_float_dialog_enter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN outside the window is handled here, so an outside tap closes through
        // handleBackpress (hide or animated exit) instead of the default cancel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(context, event)) {
                handleBackpress();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Touch coordinates are relative to the window, and the window touch slop widens its bounds.
     * Example: slop 16 and decor width 800 make x = -10 inside, while x = -20 and x = 820 are
     * outside.
     */
    private boolean isOutOfBounds(Context context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return (x < -slop) || (y < -slop)
                || (x > (decorView.getWidth() + slop))
                || (y > (decorView.getHeight() + slop));
    }

    private void setStatusTranslucent() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    abstract protected void initLoadUrl();

    private boolean hasInitLoad;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every show, including a reshow after hide(), so this flag keeps the page
        // from reloading.
        if (!hasInitLoad) {
            hasInitLoad = true;
            initLoadUrl();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // When backClick returns false the dialog closes through handleBackpress. Either way
            // the back key is consumed.
            boolean close = webViewMgr.backClick();
            if (!close) {
                handleBackpress();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void dismiss() {
        // Teardown errors are only logged, so super.dismiss and the WebDialogMgr cleanup still
        // run.
        try {
            webViewMgr.stopLoading();
            webViewMgr.onDestroy();
        } catch (Exception e) {
            LogUtil.e(TAG + " dismiss_error:" + e.getCause());
        }
        super.dismiss();
        WebDialogMgr.getInstance().clear(this);
    }

    protected void showTitleView(boolean show) {
        titleView.setSize(show);
    }

    protected void initView() {
        // A slide gesture dismisses at once, skipping both the exit animation and the hide path.
        dialogContentView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        progressBar = (ProgressBar) findView(RR.id.ch_float_web_dot_progress2);
        dotProgress = findView(RR.id.ch_float_web_dot_progress);
        titleView = (TitleView) findView(RR.id.ch_float_menu_title);
        webViewMgr = new WebViewMgr(new WebViewInterface() {
            @Override
            public ViewGroup getWebViewContainer() {
                return (ViewGroup) findView(RR.id.ch_float_web_container);
            }

            @Override
            public void setProgress(int newProgress, String url) {
                // The dot indicator is shown only for URLs containing the default link's linkUrl.
                // Both indicators disappear when progress reaches 100.
                if (!dotProgress.isShown()) {
                    FloatConfigure.TypeLinkEntry defaultItem = FloatDataEntry.getClickDefault();
                    if (!TextUtils.isEmpty(url) && defaultItem != null && url.contains(defaultItem.linkUrl)) {
                        dotProgress.setVisibility(View.VISIBLE);
                    }
                }
                progressBar.setProgress(newProgress);
                if (!progressBar.isShown()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    dotProgress.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public Context getContext() {
                // The web layer gets the host activity, not the application context stored in
                // context.
                return getActivity();
            }

            @Override
            public void dismissDialog() {
                if (isShowing()) {
                    dismiss();
                }
            }

            @Override
            public void reshow() {
                // reshow and hideDialog let the web layer toggle visibility while keeping the
                // dialog and its web view alive.
                show();
            }

            @Override
            public void hideDialog() {
                hide();
            }

            @Override
            public void setSystemMsgRedState(int show) {

            }
        }, titleView);
        titleView.setListener(webViewMgr);
    }

    private void setSize() {
        // Width and height come from ScreenParams, not from the layout, so the window has a fixed
        // size.
        int realWidth = ScreenParams.getWebDialogWidth(getContext());
        int realHeight = ScreenParams.getDrawRectHeight(getContext());
        getWindow().setLayout(realWidth, realHeight);
    }

    protected Activity getActivity() {
        return activity;
    }

    protected View findView(int resId) {
        return dialogContentView.findViewById(resId);
    }

    protected void handleBackpress() {
        // Subclasses decide via shouldHide whether closing keeps the dialog alive for later reuse
        // or destroys it.
        if (shouldHide()) {
            LogUtil.e("handleBackpress hide");
            hide();
            // The delayed dismiss is cancelled by FloatWebDialog when the dialog is shown again
            // before it fires.
            WebDialogMgr.getInstance().dismissDialogDelay();
        } else {
            LogUtil.e("handleBackpress dismiss");
            if (anim_2 != null) {
                return;
            }
            dialogContentView.clearAnimation();
            anim_2 = AnimationUtils.loadAnimation(context, RR.anim.ch_float_dialog_exit);
            // Fill-after keeps the content at the final exit frame, so it does not jump back
            // before dismiss runs.
            anim_2.setFillAfter(true);
            anim_2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    anim_2 = null;
                    if (dialogContentView != null) {
                        // Posting runs dismiss after the animation callback has returned, instead
                        // of tearing down the window from inside that callback.
                        dialogContentView.post(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    } else {
                        dismiss();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            dialogContentView.startAnimation(anim_2);
        }
    }

    /**
     * Default is to destroy on close; FloatWebDialog overrides this.
     */
    protected boolean shouldHide() {
        return false;
    }

    /**
     * titleView serves as the handler for delayed work, so both calls do nothing before initView
     * has run.
     */
    public void postDelay(Runnable runnable, long delayMillis) {
        if (titleView != null) {
            titleView.postDelayed(runnable, delayMillis);
        }
    }

    public void removeDelayCallbacks(Runnable runnable) {
        if (titleView != null) {
            titleView.removeCallbacks(runnable);
        }
    }
}
