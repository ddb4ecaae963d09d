/*
 * Shows a draggable floating ball as a sub-window over an activity through WindowManager. Unless
 * built with notHide, it also shows a bottom bar while the ball is dragged away from the side
 * edges, and releasing the ball over that bar hides it. show builds the FloatBallLayout and then
 * adds it at the layout's initial position. The layout reports each move through its
 * layout-changed callback, which drives both the hide-bar state and the ball's window position.
 * floatBallLayout serves as the shown flag: it is null before show, after a failed add and after
 * removal, and most public calls do nothing while it is null.
 */
package com.weldeno.moduel.floatball.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.moduel.floatball.view.FloatBallClickListener;
import com.weldeno.moduel.floatball.view.FloatBallLayout;
import com.weldeno.moduel.floatball.view.FloatPushData;
import com.weldeno.moduel.floatball.view.IFloatView;
import com.weldeno.moduel.floatmain.main.NewReportData;
import com.weldeno.plugin.RR;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class FloatBall implements IFloatView {

    private static final String TAG = "FloatBall";

    WindowManager windowManager;
    WindowManager.LayoutParams layoutParams;
    FloatBallLayout floatBallLayout;
    Activity activity;
    FloatBallClickListener clickListener;
    /**
     * When true, the hide bar is never created and removeView saves no position; WebPushBallHelper
     * builds its balls this way.
     */
    boolean notHide;

    /**
     * Created lazily the first time a drag leaves the edge zones, and removed and nulled again
     * when the ball comes back near a side edge or is removed.
     */
    View hideView;
    // 0 none, 1 release to hide, 2 inside the hide area but not yet hiding
    int hideViewState;

    public FloatBall() {
    }

    public FloatBall(boolean notHide) {
        this.notHide = notHide;
    }

    @Override
    public void show(Activity activity, int index, FloatPushData floatPushData) {
        // A second show while a ball is up is ignored, so the existing window and its listener
        // stay as they are.
        if (isShown()) {
            LogUtil.e(TAG, "isShowing");
            return;
        }
        // The activity is stored before the view is built so getActivity and the hide bar can use
        // it during later moves.
        this.activity = activity;
        createView(activity, index, floatPushData);
        addView(activity);
    }

    /**
     * Once the stored activity is finishing, this falls back to the game activity from
     * SdkLifeCycle to read display metrics.
     */
    private Activity getActivity() {
        if (activity != null && !activity.isFinishing()) {
            return activity;
        }
        return SdkLifeCycle.getInstance().getGameActivity();
    }

    public void afterClickUpdate() {
        if (!isShown()) {
            return;
        }
        floatBallLayout.afterClickUpdate();
    }

    /**
     * Like afterClickUpdate, this is silently ignored when nothing is shown.
     */
    @Override
    public void changeType(int index, FloatPushData floatPushData) {
        if (!isShown()) {
            return;
        }
        floatBallLayout.setFloatType(index, floatPushData);
    }

    /**
     * 小红点状态
     */
    public void setRedState(int state) {
        if (floatBallLayout == null) {
            return;
        }
        if (floatBallLayout.getFloatType() != 0) {
            // 如果不是原本的小球，不响应该方法
            return;
        }
        floatBallLayout.setRedState(state);
    }

    /**
     * Returns 0 when nothing is shown, the same value setRedState treats as the plain ball type.
     */
    public int getCurrentFloatType() {
        if (isShown()) {
            return floatBallLayout.getFloatType();
        }
        return 0;
    }

    /**
     * Tracks floatBallLayout only, which is set in createView and cleared on removal or when the
     * window add fails.
     */
    public boolean isShown() {
        return floatBallLayout != null;
    }

    /**
     * Reports left as the default when no ball is shown.
     */
    public boolean isLeft() {
        if (!isShown()) {
            return true;
        }
        return floatBallLayout.isSlideToLeft();
    }

    /**
     * The click listener is read from the field here, so it has to be set before show; on a new
     * FloatBall that was never given one, it is null.
     */
    private void createView(final Context context, int index, FloatPushData floatPushData) {
        floatBallLayout = new FloatBallLayout(context, notHide);
        floatBallLayout.setFloatType(index, floatPushData);
        floatBallLayout.setOnLayoutChangedListener(new FloatBallLayout.OnLayoutChangedListener() {
            @Override
            public void layoutChanged(int x, int y) {
                // The hide bar is updated first, so the state checked below already reflects this
                // event; balls built with notHide skip it and only ever move.
                if (!notHide) {
                    updateHideViewLayout(x, y);
                }
                // A y of FLAG_NO_CHANGED while state is 1 (released over the hide bar) removes the ball,
                // keeping its initial position instead of the drop point. It then clears the
                // helper's reference and reports and toasts on the UI thread. Every other event
                // just moves the ball.
                if (hideViewState == 1 && y == FloatBallLayout.OnLayoutChangedListener.FLAG_NO_CHANGED) {
                    hideViewState = 0;
                    // Passing true also removes the hide bar window and clears both view
                    // references.
                    removeView(true);
                    FloatBallHelper.getInstance().dismissFloatView();
                    UIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NewReportData.floatHide();
                            CHToast.show(PluginApplication.getContext(), "隐藏成功，重新登录后可再次显示！");
                        }
                    });
                } else {
                    updateViewLayout(x, y);
                }

            }
        });
        floatBallLayout.setOnClickListener(clickListener);
    }

    private void createHideView(final Context context) {
        // Inflated with the application context rather than the passed one; it starts GONE and is
        // attached right after by addHideView.
        hideView = LayoutInflater.from(PluginApplication.getContext()).inflate(RR.layout.get("ch_dialog_float_hide"), null);
        hideView.setVisibility(View.GONE);
    }

    /**
     * 添加小球view
     */
    private void addView(Context context) {
        // The window is pinned to the top-left, so x and y are pixel offsets from that corner. It
        // is neither focusable nor touch modal, so key input and touches outside the ball still
        // reach the game.
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On Android P and later, the window may extend into the display cutout on short
            // edges, letting the ball reach the very edge.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;  //调整悬浮窗口至左上角
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.x = floatBallLayout.getInitX();
        layoutParams.y = floatBallLayout.getInitY();
        try {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.addView(floatBallLayout, layoutParams);
            floatBallLayout.attachToWindow();
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
            floatBallLayout = null;
        }
    }

    /**
     * 添加隐藏条
     *
     * @param context
     */
    private void addHideView(Context context) {
        // The bar is full width, 60 dp tall and anchored to the bottom; the 60 dp matches
        // hideViewHight in updateHideViewLayout, which uses it to find the release zone.
        WindowManager.LayoutParams hideViewLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hideViewLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        hideViewLayoutParams.gravity = Gravity.BOTTOM;
        hideViewLayoutParams.format = PixelFormat.RGBA_8888;
        hideViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        hideViewLayoutParams.height = ViewUtil.dp2px(context, 60);
        hideViewLayoutParams.type = WindowManager.LayoutParams.LAST_SUB_WINDOW;
        hideViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        try {
            if (windowManager == null) {
                windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            windowManager.addView(hideView, hideViewLayoutParams);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "addView");
        }
    }

    /**
     * x and y are the ball's top-left in pixels. For example, with a 45 dp ball at density 2 (90
     * px) on a 1080 px wide screen, the bar shows only for 18 < x < 972, because 90/5 = 18 and
     * 1080 - 90 - 18 = 972.
     */
    private void updateHideViewLayout(int x, int y) {
        Context context = getActivity();
        // 宽高计算都是按照左上角来算的；
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int ballWidth = ViewUtil.dp2px(context, 45);
        int hideViewHight = ViewUtil.dp2px(context, 60);

        // 检测横向坐标
        if (x > ballWidth / 5 && x < screenWidth - ballWidth - ballWidth / 5) {
            // Created and attached only on the first move into the middle zone; later moves reuse
            // it.
            if (hideView == null) {
                LogUtil.d(TAG, "create hide view");
                createHideView(activity);
                addHideView(activity);
            }
            hideView.setVisibility(View.VISIBLE);
            // 默认为该颜色
            hideView.setBackgroundColor(Color.parseColor("#60000000"));
            // A y of FLAG_NO_CHANGED leaves the text and state untouched, so a release keeps the last
            // state.
            if (FloatBallLayout.OnLayoutChangedListener.FLAG_NO_CHANGED != y) {
                // The release zone starts one ball height above the bar. With a 1920 px tall
                // screen, a 120 px bar and a 90 px ball, y below 1710 gives state 2 and y of 1710
                // or more gives state 1.
                TextView textView = hideView.findViewById(RR.id.get("ch_dialog_float_hide_tv"));
                // 检测最后的坐标，默认底部高出一个球的高度
                if (y < screenHeight - hideViewHight - ballWidth) {
                    textView.setText("拖动到此处隐藏");
                    hideViewState = 2;
                } else {
                    textView.setText("松手即可隐藏");
                    hideView.setBackgroundColor(Color.parseColor("#a0000000"));
                    // State 1 is the value the move callback checks on release to remove the ball.
                    hideViewState = 1;
                }
            }
        } else {
            // 没有显示过
            if (hideView == null) {
                LogUtil.d(TAG, "hideView null");
                return;
            }
            LogUtil.d(TAG, "remove hide view");
            // Resetting to 0 means a release near an edge only moves the ball.
            hideViewState = 0;
            hideView.setVisibility(View.GONE);
            // The bar window is removed rather than just hidden, so the next drag into the middle
            // inflates and adds a fresh one.
            windowManager.removeView(hideView);
            hideView = null;
        }


    }

    private void updateViewLayout(int toX, int toY) {
        if (floatBallLayout == null) {
            return;
        }
        try {
            // FLAG_NO_CHANGED on either axis keeps that coordinate unchanged.
            if (toX != FloatBallLayout.OnLayoutChangedListener.FLAG_NO_CHANGED) {
                layoutParams.x = toX;
            }
            if (toY != FloatBallLayout.OnLayoutChangedListener.FLAG_NO_CHANGED) {
                layoutParams.y = toY;
            }
            // layoutParams is the same object passed to addView, so an axis left unchanged keeps
            // its value from the previous move.
            windowManager.updateViewLayout(floatBallLayout, layoutParams);
        } catch (Exception e) {
            LogUtil.e(e, TAG, "updateViewLayout");
        }
    }

    /**
     * 移除小球
     *
     * @param hide 是否隐藏球，定位上次的位置
     */
    private void removeView(boolean hide) {
        try {
            if (floatBallLayout != null) {
                // Positions are stored in DataStorage only for hideable balls. A hide stores the
                // layout's initial position; a plain dismiss stores the current window x and y.
                if (!notHide) {
                    if (hide) {
                        DataStorage.saveFloatPosition(PluginApplication.getContext(), floatBallLayout.getInitX(), floatBallLayout.getInitY());
                    } else {
                        DataStorage.saveFloatPosition(PluginApplication.getContext(), layoutParams.x, layoutParams.y);
                    }
                }
                floatBallLayout.removed();
                windowManager.removeView(floatBallLayout);
            }
            if (hideView != null) {
                windowManager.removeView(hideView);
            }
            hideView = null;
            floatBallLayout = null;
        } catch (Exception e) {
            LogUtil.e(e, TAG, "removeView");
        }
    }

    @Override
    public void dismiss() {
        // floatBallLayout and windowManager are cleared even if removeView threw partway, so the
        // ball reads as not shown afterwards and a later show fetches a fresh WindowManager.
        boolean isShown = isShown();
        LogUtil.d(TAG, "dismiss", isShown);
        if (isShown) {
            removeView(false);
        }
        floatBallLayout = null;
        windowManager = null;
    }

    @Override
    public void wakeUp() {
        if (isShown()) {
            floatBallLayout.wakeUp();
        }
    }

    @Override
    public void setOnFloatBacllClickListener(FloatBallClickListener clickListener) {
        // Only stored here; it reaches the layout in createView.
        this.clickListener = clickListener;
    }

}
