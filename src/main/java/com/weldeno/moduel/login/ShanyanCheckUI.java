/*
 * Shows a ShanyanCheckView as a centred overlay window on top of the activity, using the
 * activity's WindowManager, and removes it again. show builds the view and adds the window, then
 * schedules autoDismiss after totalTime. autoDismiss postpones itself while the user is dragging,
 * or else starts the view's slide-out animation. When that animation ends, the view's slide action
 * calls dismiss, which removes the window and drops both references so the next show starts fresh.
 * Of the IPushUI methods, setData and setOnDismissListener have empty bodies and getType returns
 * 2.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.push.control.IPushUI;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;

public class ShanyanCheckUI implements IPushUI {
    private static final String TAG = "ShanyanCheckUI";
    /**
     * Used both as the first auto-dismiss delay and as the re-check interval while dragging. For
     * example, if a drag is still in progress at 1000 ms, the next check runs at 2000 ms.
     */
    private int totalTime = 1000; // ms
    private ShanyanCheckView pushView;
    private WindowManager windowManager;

    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // While the view reports a drag in progress, the check reschedules itself instead of
            // animating, so an overlay the user is holding is not pulled away.
            if (pushView != null && pushView.isDragging()) {
                LogUtil.d(TAG, "autoDismiss isDragging, delay dismiss");
                UIHandler.postDelay(autoDismiss, totalTime);
            } else {
                pushView.autoSlideOut();
            }
        }
    };

    public ShanyanCheckUI() {
    }

    @Override
    public void setData(final PushData data) {
    }

    @Override
    public void show(Activity activity) {
        LogUtil.d(TAG, "show");
        // The WindowManager is fetched once and kept until dismiss sets it to null.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }
        // A second show while the view is visible only logs; no second window is added.
        if (isShown()) {
            LogUtil.e(TAG, "isShowing");
            return;
        }
        createView(activity);
        addView(activity);
    }

    @Override
    public void dismiss() {
        boolean isShow = isShown();
        LogUtil.d(TAG, "dismiss", isShow);
        // Removal is attempted only when the view exists and is visible.
        if (isShow) {
            removeView();
        }
        // Both references are cleared even when nothing was removed, so the next show creates a
        // new view and fetches the WindowManager again.
        pushView = null;
        windowManager = null;
    }

    @Override
    public boolean isShown() {
        return pushView != null && pushView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
    }


    @Override
    public int getType() {
        return 2;
    }

    private void addView(Context activity) {
        // 居中显示的应用窗口，不获取焦点，窗口外的触摸传递到后面的窗口
        WindowManager.LayoutParams pushViewParams = new WindowManager.LayoutParams();
        // The window is an application-level window tied to the activity rather than a system
        // overlay.
        pushViewParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        pushViewParams.format = PixelFormat.RGBA_8888;
        pushViewParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        pushViewParams.gravity = Gravity.CENTER;
        int orientation = activity.getResources().getConfiguration().orientation;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int screenW = displayMetrics.widthPixels;
        pushViewParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int statusBarHeight = NavigationBarUtil.getStatusBarHeight(activity);


        // addView comes before postDelay in the same try, so if adding the window throws, the
        // auto-dismiss is never scheduled.
        try {
            windowManager.addView(pushView, pushViewParams);
            UIHandler.postDelay(autoDismiss, getDuration());
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
        }
    }

    private long getDuration() {
        return totalTime;
    }

    private void removeView() {
        try {
            // The pending auto-dismiss is cancelled before removal, so it cannot fire on a view
            // that has left the window.
            UIHandler.removeRunnable(autoDismiss);
            windowManager.removeView(pushView);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    private void createView(final Context context) {
        // An existing view is reused, but its click, slide and move-out callbacks are set again on
        // every call.
        if (pushView == null) {
            pushView = new ShanyanCheckView(context);
        }
        pushView.setClickable(true);
        pushView.setOnClickListener(createClickEvent());
        // The view runs this when it has finished sliding out, so this is how the view gets its
        // window removed.
        pushView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "SlideAction run");
                dismiss();

            }
        });
        pushView.setManualMoveOutAction(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * The view calls this on a tap with a null View argument, and the listener only logs.
     */
    private View.OnClickListener createClickEvent() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "onClick");
            }
        };
    }
}
