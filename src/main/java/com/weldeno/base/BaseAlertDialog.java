/*
 * Base for dimmed, full-screen dialogs whose layout id comes from subclasses. The cancel flags are
 * stored by setters and applied in onCreate, which Android runs on the first show. show then sizes
 * and styles the window, hides the system bars and calls initDialog, where subclasses look up
 * views with findView. BackListener calls the overridable handleBackAction only while cancelable
 * is set, and every dismissal ends in onDismissAction.
 */
package com.weldeno.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.ViewUtil;

/**
 * @file: BaseAlertDialog
 * @description: 所有弹框的父类
 *
 */
public abstract class BaseAlertDialog extends AlertDialog {

    protected static final int DIALOG_DEFAULT_WIDTH_DP = 320;//弹框默认宽度
    protected static final int DIALOG_LARGE_WIDTH_DP = 480;  //弹框大点的宽度

    protected Activity activity; //弹框对应的Activity
    protected Context context;

    protected int widthPx;       //弹框宽度值
    private boolean cancelable;  //弹框可否通过返回键取消
    private boolean outsideCancelable;

    public BaseAlertDialog(Activity activity) {
        // Theme_Translucent gives a see-through window; context comes from PluginApplication
        // rather than from the activity.
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
        this.context = PluginApplication.getContext();
    }

    // 返回弹框的布局Id
    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        // Both flags are read only here, so set them before the first show. After that, setCancel
        // still changes what BackListener checks, and setOutsideCancel changes nothing. With the
        // default false, system back handling never cancels the dialog.
        setCanceledOnTouchOutside(outsideCancelable);
        setCancelable(cancelable);
        setOnKeyListener(new BackListener());
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissAction();
            }
        });
    }

    @Override
    public void show() {
        // On the first call super.show runs onCreate, so the content view exists before initDialog
        // below; initDialog then runs again on every show.
        super.show();

        //设置弹框宽度
        Window window = getWindow();
        // Clearing FLAG_ALT_FOCUSABLE_IM lets text fields in the layout raise the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Zero means setDialogWidth was never called, so the WRAP_CONTENT width stays.
        if (widthPx != 0) {
            lp.width = widthPx;
        }
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);

        //设置全屏
        View decorView = window.getDecorView();
        if(Build.VERSION.SDK_INT >= 16) {
            // From API 19 the immersive flag keeps the navigation bar hidden while the dialog is
            // touched; on 16 to 18 the bar comes back on the first touch.
            if(Build.VERSION.SDK_INT >= 19) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_IMMERSIVE);
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }

        //初始化弹框组件
        initDialog();
    }

    public void setDialogWidth(int width) {
        // Takes dp and stores pixels; it takes effect at the next show.
        widthPx = ViewUtil.dp2px(activity, width);
    }

    public void setCancel(boolean cancel) {
        this.cancelable = cancel;
    }

    public void setOutsideCancel(boolean cancel) {
        this.outsideCancelable = cancel;
    }

    public boolean cancelabel() {
        return cancelable;
    }

    public Activity getActivity() {
        return activity;
    }

    protected void handleBackAction() {
        dismiss();
    }

    protected void onDismissAction() {

    }

    protected void initDialog() {

    }


    /**
     * Resolves the id by resource name through RR.id; the result is cast to whatever T the caller
     * assigns it to.
     */
    protected <T extends View> T findView(String name) {
        return findViewById(RR.id.get(name));
    }

    /**
     * Consumes only the first ACTION_DOWN of the back key and ignores repeats, so one press calls
     * handleBackAction once. Returning false leaves the event to the default handling.
     */
    class BackListener implements OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode ==  KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0
                    && cancelable) {
                handleBackAction();
                return true;
            } else {
                return false;
            }
        }
    }
}
