/*
 * Shows one gift notification as a floating window added through the activity's WindowManager, and
 * removes it again. show gets the WindowManager, builds the GiftPushView in createView and
 * attaches it in addView, which schedules autoDismiss after five seconds. The view's slide action
 * calls dismiss, which removes the window and drops both the view and the WindowManager, so a
 * later show starts from scratch. A tap opens either the link URL or the float main screen.
 */
package com.weldeno.moduel.push.gift;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatmain.main.FloatMainActivity;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;
import com.weldeno.utils.ViewUtil;

public class GiftPushUI {
    private static final String TAG = "GiftPushUI";
    private WindowManager windowManager;

    private GiftPushData pushData;

    public void setData(GiftPushData data) {
        this.pushData = data;
    }

    /**
     * setData must come first, because createView reads pushData's fields.
     */
    public void show(Activity activity) {
        LogUtil.d(TAG, "show");
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // Prevents adding the same view to the window a second time while it is still visible.
        if (isShown()) {
            LogUtil.e(TAG, "isShowing");
            return;
        }
        createView(activity);
        addView(activity);
    }

    public void dismiss() {
        boolean isShown = isShown();
        LogUtil.d(TAG, "dismiss", isShown);
        if (isShown) {
            removeView();
        }
        // Cleared even when nothing was shown, so the next show fetches a WindowManager and
        // creates the view anew.
        pushView = null;
        windowManager = null;
    }

    public boolean isShown() {
        return pushView != null && pushView.getVisibility() == View.VISIBLE;
    }

    /**
     * If the finger is still on the banner when the timer fires, the check repeats every 3 s
     * instead of sliding out under the touch. Otherwise the slide-out animation's end runs the
     * slide action, which calls dismiss.
     */
    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            if (pushView != null && pushView.isDragging()) {
                LogUtil.d(TAG, "autoDismiss isDragging, delay dismiss");
                UIHandler.postDelay(autoDismiss, 3000);
            } else {
                pushView.autoSlideOut();
            }
        }
    };

    private void addView(Context context) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Not focusable, so the game keeps key input. Not touch modal, so touches outside the
        // banner reach the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        int orientation = context.getResources().getConfiguration().orientation;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // Example: a landscape width of 1920 gives 1280. A portrait width of 1080 with dp2px(10) =
        // 30 gives 1020.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.width = (int) (screenWidth * 2 / 3f);
        } else {
            layoutParams.width = screenWidth - ViewUtil.dp2px(context, 10) * 2;
        }
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = NavigationBarUtil.getStatusBarHeight(context);
        // Puts the banner just below the status bar, or 10dp down when no positive status bar
        // height is returned.
        layoutParams.y = height > 0 ? height : ViewUtil.dp2px(context, 10);
        try {
            windowManager.addView(pushView, layoutParams);
            // The auto-dismiss timer is only scheduled when addView did not throw.
            UIHandler.postDelay(autoDismiss, getDuration());
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
        }
    }

    private long getDuration() {
        return 5 * 1000L;
    }

    private void removeView() {
        try {
            // Cancels the pending auto-dismiss first, so it cannot fire for a view that has been
            // removed.
            UIHandler.removeRunnable(autoDismiss);
            windowManager.removeView(pushView);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    private GiftPushView pushView;

    private void createView(Context context) {
        if (pushView == null) {
            pushView = new GiftPushView(context);
        }
        // Each call refreshes the content and listeners, including on a reused view.
        pushView.setData(pushData.iconUrl, pushData.title, pushData.des);
        pushView.setClickable(true);
        pushView.setOnClickListener(createClickEvent());
        pushView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "SlideAction run");
                dismiss();
            }
        });
        // Manual move-outs only log here; the actual removal comes from the slide action.
        pushView.setManualMoveOutAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "ManualMoveOutAction run");
            }
        });
    }

    private View.OnClickListener createClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the game activity current at click time, not the one passed to show. An
                // empty linkUrl opens FloatMainActivity instead of the web page.
                Activity gameActivity = SdkLifeCycle.getInstance().getGameActivity();
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    if (TextUtils.isEmpty(pushData.linkUrl)) {
                        FloatMainActivity.lauch(gameActivity);
                    } else {
                        WebActivity.lauchWithData(gameActivity, pushData.linkUrl);
                    }
                }
            }
        };
    }
}
