/*
 * Alert shown once after a push closes, telling the user where to find the content again; a
 * shared-preference flag records that the alert has been shown.
 */
package com.weldeno.moduel.push.view;

import android.app.Activity;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.ui.widget.CHAlertDialog;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

/**
 * 推送关闭后提示一次：内容可在悬浮球中再次找到
 */
public class FloatTipDialog extends CHAlertDialog {
    private static final String TAG = "FloatTipDialog";
    static final String SP_KEY = "float_tip_shown";

    public FloatTipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog() {
        super.initDialog();
        setContent("活动内容可在悬浮球中再次查看");
        setOkButton("知道了", null);
        setCancelButton("关闭", null);
    }

    /**
     * Both entry points share one check, so whichever close comes first uses up the single tip.
     */
    public static void checkByImgPushClose() {
        check();
    }

    public static void checkByPushActivityClose() {
        check();
    }

    private static void check() {
        Activity activity = SdkLifeCycle.getInstance().getGameActivity();
        // Returns without setting the flag, so a later close can still show the tip.
        if (activity == null || activity.isFinishing() || !SdkLifeCycle.getInstance().showFloatBall()) {
            return;
        }
        if (SpUtil.getInt(PluginApplication.getContext(), SP_KEY, 0) == 1) {
            LogUtil.d(TAG, "already shown");
            return;
        }
        // The flag is written before show, so the tip counts as shown even if the dialog is never
        // looked at.
        SpUtil.putInt(PluginApplication.getContext(), SP_KEY, 1);
        new FloatTipDialog(activity).show();
    }
}
