/*
 * Tracks one floating web dialog and one utility web dialog in two fields, and creates, shows,
 * hides and dismisses them. The float-ball click path does nothing while a utility dialog is held.
 * Otherwise it either builds the float dialog or re-shows it if its window was hidden. A hidden
 * float dialog can be scheduled for dismissal after a delay, and the scheduled task checks that
 * the same dialog is still held and still hidden before closing it. On logout the lifecycle calls
 * dispose, which closes both dialogs, clears the fields and drops the singleton.
 */
package com.weldeno.moduel.floatview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.utils.LogUtil;

/**
 * 浮窗Dialog
 * 功能：
 * 1.创建、显示、隐藏
 * 2.自动销毁
 */
public class WebDialogMgr implements IDispose {

    private static final String TAG = "WebDialogMgr";
    /**
     * Lazily created singleton; dispose resets it to null, so the next getInstance builds a fresh
     * one.
     */
    private static WebDialogMgr instance;

    private BaseWebDialog sFloat;
    private BaseWebDialog sUtil;

    private WebDialogMgr() {
        // Each new instance registers itself, so one created after a dispose is also cleaned up on
        // the next logout.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
    }

    public static WebDialogMgr getInstance() {
        if (instance == null) {
            instance = new WebDialogMgr();
        }
        return instance;
    }

    /**
     * 悬浮球点击事件
     *
     * @param context
     */
    public void floatBallClick(Activity context) {
        // A held utility dialog blocks the float ball; sUtil is only nulled by clear or dispose,
        // so until then clicks return here.
        if (isUtilDialogExist()) {
            return;
        }

        Dialog dialog = sFloat;
        if (!isFloatDialogExist()) {//新创建
            FloatWebDialog ufDialog = createFloatDialog(context);
            ufDialog.show();
        } else if (isFloatDialogHide()) {//已经存在，并且是隐藏状态
            dialog.show();
        }

    }

    public void showAgreement(Activity context) {
        UtilWebDialog dialog = createUtilDialog(context, "https://passport-sdk.examplevendor.example/wap/protocol");
        dialog.show();
    }

    public void showAgreement(Activity context, String url) {
        UtilWebDialog dialog = createUtilDialog(context, url);
        dialog.show();
    }

    /**
     * 打开自定义工具页面Web
     *
     * @param context
     */
    public void showCustomUtil(Activity context) {
        int appId = SdkParams.getInstance().getAppId();
        String url = "http://gm.examplevendor.example/function/getCustomer.do?gameId=" + appId + "&os=Android";
        // Opens the page through CHWebView instead of a managed dialog, so neither field changes;
        // the app id is appended as a query value.
        CHWebView.openPageByDefault(context, HttpClient.getWebData(url));
    }

    /**
     * 工具-充值问题
     *
     * @param context
     */
    public void showPayQuestion(Activity context) {
        UtilWebDialog dialog = createUtilDialog(context, "https://passport-sdk.examplevendor.example/sdk/sdkHelp");
        dialog.show();
    }

    /**
     * 显示海外客服
     *
     * @param context
     * @param param
     */
    public void showSeaQuestion(Activity context, Params param) {
        String url = HttpClient.getWebUrl(param);
        UtilWebDialog dialog = createUtilDialog(context, url);
        dialog.show();
    }

    /**
     * 创建悬浮窗
     *
     * @param context
     * @return
     */
    protected FloatWebDialog createFloatDialog(Activity context) {
        sFloat = new FloatWebDialog(context);
        return (FloatWebDialog) sFloat;
    }

    /**
     * Overwrites sUtil without dismissing a dialog already held there.
     */
    public UtilWebDialog createUtilDialog(Activity context, FloatConfigure.TypeLinkEntry typeLink) {
        sUtil = new UtilWebDialog(context, typeLink);
        return (UtilWebDialog) sUtil;
    }

    public UtilWebDialog createUtilDialog(Activity context, String url) {
        sUtil = new UtilWebDialog(context, url);
        return (UtilWebDialog) sUtil;
    }

    /**
     * 浮窗是否存在
     *
     * @return
     */
    public boolean isFloatDialogExist() {
        return sFloat != null;
    }

    public boolean isUtilDialogExist() {
        return sUtil != null;
    }

    /**
     * 浮窗隐藏状态
     *
     * @return
     */
    public boolean isFloatDialogHide() {
        Dialog dialog = sFloat;
        // Hidden means the window's decor view is GONE, not dismissed; with no float dialog the
        // check is false and short-circuits before getWindow.
        boolean hide = isFloatDialogExist() && dialog.getWindow().getDecorView().getVisibility() == View.GONE;
        return hide;
    }

    protected void dismiss(BaseWebDialog dialog) {
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LogUtil.e(e, TAG, "dismiss");
        }
    }

    /**
     * Nulls the field that matches the dialog's runtime type, whichever instance is passed; null
     * matches neither branch.
     */
    protected void clear(BaseWebDialog dialog) {
        if (dialog instanceof FloatWebDialog) {
            sFloat = null;
        } else if (dialog instanceof UtilWebDialog) {
            sUtil = null;
        }
    }

    /**
     * The one pending delayed-dismiss task, kept so it can be removed from the float dialog before
     * a new one is posted.
     */
    DelayRunnable delayRunnable;

    /**
     * 取消dialog消失
     */
    public boolean cancelDismissDialogDelay() {
        // Returns false only when no float dialog is held, which tells dismissDialogDelay not to
        // schedule anything.
        Dialog dialog = sFloat;
        if (dialog == null) {
            return false;
        }
        DelayRunnable run = delayRunnable;
        if (run != null) {
            sFloat.removeDelayCallbacks(run);
            delayRunnable = null;
        }
        return true;
    }

    /**
     * 延迟消失
     */
    public void dismissDialogDelay() {
        // Cancelling first keeps at most one pending task; two calls in a row leave only the
        // second call's timer running.
        boolean cancel = cancelDismissDialogDelay();
        if (cancel) {
            DelayRunnable run = new DelayRunnable(sFloat.hashCode());
            delayRunnable = run;
            sFloat.postDelay(run, UrlKeepAlive.getDelayMills());
        }
    }

    @Override
    public void dispose() {
        // Each dialog is dismissed before its field is cleared, since clear drops the only
        // reference held here.
        dismiss(sFloat);
        clear(sFloat);
        dismiss(sUtil);
        clear(sUtil);
        delayRunnable = null;
        instance = null;
    }

    /**
     * 延迟消失，动作
     */
    class DelayRunnable implements Runnable {

        /**
         * Identity of the float dialog at the moment the task was scheduled.
         */
        private int hashCode;

        public DelayRunnable(int hashCode) {
            this.hashCode = hashCode;
        }

        @Override
        public void run() {
            // Acts only if the dialog now held is still hidden and has the hash recorded at
            // scheduling, so a float dialog created in the meantime is not closed;
            // isFloatDialogHide is false when none is held, which keeps dialog.hashCode() from
            // running on null.
            Dialog dialog = sFloat;
            //隐藏中，并且是同一个
            if (isFloatDialogHide() && dialog.hashCode() == hashCode) {
                dismiss(sFloat);
                clear(sFloat);
            }
        }

    }

}
