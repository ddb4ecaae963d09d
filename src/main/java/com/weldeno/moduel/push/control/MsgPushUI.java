/*
 * Shows a push message as a view added directly to the activity's WindowManager at the top of the
 * screen, then removes it after a timeout or when the user taps or drags it away. show creates the
 * view, adds it and schedules autoDismiss. removeView cancels that runnable before taking the view
 * down, and dismiss clears the view and window manager so the next show starts fresh. setData must
 * be called before show, because createView reads pushData without a null check. Push type 2 sends
 * show, click and close statistics. Type 1 clears VIP state and posts the click when the message
 * is closed or clicked.
 */
package com.weldeno.moduel.push.control;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.weldeno.http.HttpClient;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.moduel.push.data.PushData;
import com.weldeno.moduel.push.view.MsgPushView;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.NavigationBarUtil;
import com.weldeno.utils.ViewUtil;

/**
 * 消息推送的UI
 */
public class MsgPushUI implements IPushUI {
    private static final String TAG = "MsgPushUI";
    private MsgPushView pushView;
    private PushData pushData;
    private WindowManager windowManager;

    /**
     * Runs on the UI handler once the display duration ends. While the user is still dragging it
     * reschedules itself every 3 seconds instead of sliding the view out under their finger.
     */
    private Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            if (pushView != null && pushView.isDragging()) {
                LogUtil.d(TAG, "autoDismiss isDragging, delay dismiss");
                //拖动中, 延迟几秒
                UIHandler.postDelay(autoDismiss, 3 * 1000);
            } else {
                //自动关闭时也发送关闭统计
                if (null != pushData && pushData.type == 2) {
                    Stat.reachClose(pushData.logId);
                }

                if(pushData.type==1){
                    VipHelper.clearVip();
                }

                pushView.autoSlideOut();
            }
        }
    };

    @Override
    public void setData(PushData data) {
        this.pushData = data;
    }

    @Override
    public void show(Activity activity) {
        LogUtil.d(TAG,"show");
        // The window manager is taken from the first activity and kept until dismiss clears it.
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        // A visible view means a message is already up; the new data is not shown over it.
        if(isShown()){
            LogUtil.e(TAG,"isShowing");
            return;
        }

        if (null != pushData && pushData.type == 2) {
            Stat.pushShowEvent(pushData.logId);
        }
        createView(activity);
        addView(activity);
    }

    @Override
    public void dismiss() {
        boolean isShow = isShown();
        LogUtil.d(TAG, "dismiss", isShow);
        if (isShow) {
            removeView();
        }

        // Cleared even when nothing was shown, so the next show builds a new view and looks up the
        // window manager from the new activity.
        pushView = null;
        windowManager = null;
    }

    @Override
    public boolean isShown() {
        // Relies on visibility rather than attachment, so a view that was created but never added
        // still counts as shown if it is VISIBLE.
        return pushView != null && pushView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {

    }

    @Override
    public int getType() {
        return 2;
    }

    private void addView(Context context) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // An application-level window type with not-focusable and not-touch-modal flags lets
        // touches outside the banner reach the game while the banner takes its own taps.
        lp.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;

        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        int orientation = context.getResources().getConfiguration().orientation;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses two thirds of the screen width, e.g. 1920 px wide gives 1280 px.
            // Portrait leaves a 10 dp margin on each side.
            lp.width = (int) ((float) (2 * screenWidth) / 3.0F);
        } else {
            lp.width = screenWidth -  ViewUtil.dp2px(context, 10) * 2;
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //状态栏高度要确保大于0
        int statusBarHeight = NavigationBarUtil.getStatusBarHeight(context);
        // The status bar height may come back as 0 or less, so 10 dp is used instead to keep the
        // banner below the screen edge.
        lp.y = (statusBarHeight > 0) ? statusBarHeight : ViewUtil.dp2px(context, 10);

        try {
            windowManager.addView(pushView, lp);
            // Scheduled only after addView succeeds, so a failed add leaves no pending
            // autoDismiss.
            UIHandler.postDelay(autoDismiss, getDuration());
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
        }
    }

    private long getDuration() {
        // duration is in seconds; 5 gives 5000 ms, and 0 falls back to 10 seconds.
        return (pushData != null && pushData.duration != 0) ? pushData.duration * 1000L : 10 * 1000L;
    }

    private void removeView() {
        try {
            // Cancelled first so autoDismiss cannot fire against a view that has already been
            // removed.
            UIHandler.removeRunnable(autoDismiss);
            windowManager.removeView(pushView);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    private void createView(Context context) {
        if (pushView == null) {
            pushView = new MsgPushView(context);
        }
        // The view is reused if it exists, but its content and click handling are reapplied from
        // the current pushData each time.
        pushView.setData(pushData.iconUrl, pushData.content);
        pushView.setClickable(true);

        //单页. 优先点击单页
        if (!TextUtils.isEmpty(pushData.linkUrl)) {
            final String url = pushData.linkUrl;
            pushView.setOnClickListener(createClickEvent(url));
        } else {
            //处理点击事件
            //跳转链接
            if (pushData.playType == 1) {
                final String url = pushData.playValue;
                pushView.setOnClickListener(createClickEvent(url));
            }

            //展开FloatBall
            if (pushData.playType == 2) {
                pushView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if ("floatball".equals(pushData.playValue)) {
                            FloatBallHelper.getInstance().callOnClick();
                        }
                    }
                });
            }

            //获取推广链接
            if (pushData.playType == 3) {
                pushView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PushHelper.getPromoteLink(pushData.playValue);
                    }
                });
            }
        }

        //这里拖动一定距离后, 直接dismiss view即可
        pushView.setSlideAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "SlideAction run");
                // dismiss removes the view and cancels autoDismiss, so this close path sends no
                // close statistic.
                dismiss();
            }
        });

        //手动拖动到屏幕外
        pushView.setManualMoveOutAction(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "ManualMoveOutAction run");
                // Type 1 posts the click and returns, so the type 2 close statistic below is
                // reached only for other types.
                if(pushData.type==1){
                    VipHelper.clearVip();
                    Api.pushClickPost(pushData);
                    return;
                }
                if (null != pushData && pushData.type == 2) {
                    Stat.reachClose(pushData.logId);
                }
            }
        });
    }

    private View.OnClickListener createClickEvent(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d(TAG, "onClick");

                // The web page opens only while a game activity exists, but the click statistics
                // below are sent either way.
                Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                if (activity != null) {
                    String webUrl = HttpClient.getWebData(url);
                    WebActivity.lauchByPush(activity, webUrl);
                }

                if (null != pushData && pushData.type == 2) {
                    Api.pushClick(pushData.id, pushData.type, pushData.logId);
                }

                if (null != pushData && pushData.type == 1) {
                    VipHelper.clearVip();
                    Api.pushClickPost(pushData);
                }
            }
        };
    }
}
