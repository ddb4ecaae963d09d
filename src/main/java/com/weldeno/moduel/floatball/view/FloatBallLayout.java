/*
 * Hosts a floating ball that the user drags around the screen and that snaps to the left or right
 * edge on release. init picks a start position from stored values, with fallbacks read from an
 * asset JSON config. setFloatType and createView swap the single content child that
 * BaseView.getView builds for the current type. onTouchEvent uses the touch slop to tell taps from
 * drags and reports drag positions through layoutChanged. On release, startMoveUpAnim runs, and
 * its end applies any type change that setFloatType deferred, then posts the idle ball animation
 * after 100 ms.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.UIHandler;
import com.weldeno.internal.data.DataStorage;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class FloatBallLayout extends FrameLayout {
    private final static String TAG = "FloatBallLayout";
    /**
     * -1 means no view has been created yet, so the first setFloatType call always builds one.
     */
    private int floatType = -1;
    private BaseView baseView;
    private View.OnClickListener clickListener;
    private int screenWidth;
    private float halfScreenWidth;
    protected boolean isTouch;
    protected boolean isMoveUpAnimRun;
    private boolean isMove;
    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    /**
     * Last clamped x sent to the listener during a drag; on release it decides which edge the ball
     * snaps to.
     */
    private float moveRawX;
    private int touchSlop;
    private boolean slideToLeft;
    /**
     * 当前悬浮球已被外部更改，但是因处于滑动状态，暂时被延时更改
     */
    private boolean needChangeWhenSlide;
    private int initX;
    private int initY;
    private FloatPushData floatPushData;
    private int halfWidth;
    /**
     * Created once and reused, so cancelFloatBallAnimDelay removes the same instance that was
     * posted.
     */
    private Runnable floatBallAnimAction;
    private MoveUpAnimListener moveUpAnimListener;
    private OnLayoutChangedListener layoutChangedListener;

    /**
     * When true, a click goes to the deepest visible child under the finger, and init puts the
     * ball on the side opposite the stored one.
     */
    boolean handleClick = false;
    boolean showLocationConflict;

    /**
     * After setConfigLocation, configPercent holds a pixel y rather than a percent.
     */
    int configLR;
    int configPercent;

    public FloatBallLayout(Context context) {
        super(context);
        init(context);
    }

    public FloatBallLayout(Context context, boolean handleClick) {
        super(context);
        this.handleClick = handleClick;
        if (handleClick) {
            showLocationConflict = true;
        }
        // init runs after showLocationConflict is set because init reads it to choose the side.
        init(context);
    }

    /**
     * Reads the whole asset into one string and returns it only if it has floatball_percent; a
     * missing asset, bad JSON or a missing key all give null.
     */
    private JSONObject getJson(Context context) {
        try {
            AssetManager assetManager = context.getAssets();

            InputStreamReader isr = new InputStreamReader(assetManager.open("weldeno_function_config.json"), "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            isr.close();
            JSONObject jsonObject = new JSONObject(sb.toString());
            if (jsonObject.has("floatball_percent")) {
                return jsonObject;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Negative values become 0, and if both are 0 the y fallback is 150. A positive percent is
     * scaled by screen height and clamped to between 40dp and height minus 80dp; for example, 50
     * on a 2000 px screen gives 1000. If configLR is positive and configPercent is 0, the y
     * fallback stays 0.
     */
    private void setConfigLocation(Context context) {
        JSONObject jsonObject = getJson(context);
        if (jsonObject != null) {
            configLR = jsonObject.optInt("floatball_lr");
            configPercent = jsonObject.optInt("floatball_percent");
        }
        LogUtil.d(TAG, "setConfigLocation", configLR, configPercent);
        if (configLR < 0) {
            configLR = 0;
        }
        if (configPercent < 0) {
            configPercent = 0;
        }
        // 默认值
        if (configLR == 0 && configPercent == 0) {
            configPercent = 150;
        } else if (configPercent > 0) {
            int height = context.getResources().getDisplayMetrics().heightPixels;
            configPercent = (int) (configPercent * 0.01f * height);
            if (configPercent > height - ViewUtil.dp2px(context, 80)) {
                configPercent = height - ViewUtil.dp2px(context, 80);
            }
            if (configPercent < ViewUtil.dp2px(context, 40)) {
                configPercent = ViewUtil.dp2px(context, 40);
            }
        }
        LogUtil.d(TAG, "setConfigLocation", configLR, configPercent);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        halfScreenWidth = screenWidth / 2f;

        // Must run before the DataStorage reads because it computes their fallback values.
        setConfigLocation(context);
        initX = DataStorage.getFloatX(PluginApplication.getContext(), configLR);
        // With a conflict the ball goes to the opposite side: a positive stored x puts it at 0 on
        // the left, otherwise at the right edge.
        if (showLocationConflict) {
            if (initX > 0) {
                initX = 0;
                slideToLeft = true;
            } else {
                initX = screenWidth;
                slideToLeft = false;
            }
        } else {
            // Any positive stored x snaps to the right edge; a zero or negative x is kept as
            // stored and treated as left-side.
            if (initX > 0) {
                initX = screenWidth;
                slideToLeft = false;
            } else {
                slideToLeft = true;
            }
        }

        initY = DataStorage.getFloatY(PluginApplication.getContext(), configPercent);
        LogUtil.d(TAG, "init floatBallLayout x y", initX, initY);
    }

    public void removed() {
        if (baseView != null) {
            baseView.onRemove();
        }
    }

    /**
     * A same-type call is ignored. If the current type is 0 and the ball is not slid, the new type
     * and data are kept with needChangeWhenSlide set and applied later by reSetFloatType or
     * moveUpAnimEnd. Otherwise the view is replaced and woken at once.
     */
    public void setFloatType(int type, FloatPushData data) {
        if (floatType == -1) {
            createView(type, data);
        } else if (floatType == type) {
            LogUtil.e(TAG, "setFloatType error", floatType, type);
            return;
        } else if (!isInSlidedState() && floatType == 0) {
            LogUtil.d(TAG, "isInSlidedState, wait", type, floatType);
            floatType = type;
            floatPushData = data;
            needChangeWhenSlide = true;
            return;
        } else {
            createView(type, data);
            wakeUp();
            // floatType already holds the new type here, so only non-0 types get the extra wake-up
            // animation.
            if (floatType != 0) {
                baseView.startWakeUpAnim();
            }
        }
    }

    /**
     * Rebuilds from the type and data stored by a deferred setFloatType; does nothing when none is
     * pending.
     */
    public void reSetFloatType() {
        LogUtil.e(TAG, "resetFloatType isInSlidedState", floatType,
                needChangeWhenSlide);
        if (needChangeWhenSlide) {
            needChangeWhenSlide = false;
            createView(floatType, floatPushData);
            wakeUp();
        }
    }

    private void createView(int type, FloatPushData data) {
        LogUtil.d(TAG, "createView", type);
        floatType = type;
        floatPushData = data;
        // The layout keeps one content child at index 0; the old view gets onRemove before it is
        // detached.
        if (getChildCount() > 0) {
            if (baseView != null) {
                baseView.onRemove();
            }
            removeViewAt(0);
        }

        baseView = BaseView.getView(floatType, this);
        if (baseView instanceof ISetData) {
            ISetData dataView = (ISetData) baseView;
            // Type 1111 gets data only when configLR is positive, with an empty FloatPushData in
            // place of null; other types get data as passed, possibly null.
            if (1111 == floatType) {
                if (configLR > 0) {
                    dataView.setData(data == null ? new FloatPushData() : data);
                }
            } else {
                dataView.setData(data);
            }
        }
        baseView.addView(getContext());
    }

    public void setRedState(int redCount) {
        // The red count only reaches a NormalView while the ball is slid.
        if (baseView != null && baseView instanceof NormalView && isInSlidedState()) {
            ((NormalView) baseView).setRedState(redCount);
        }
    }

    public int getFloatType() {
        return floatType;
    }

    public void changeToNormal() {
        createView(0, null);
    }

    public void attachToWindow() {
        postFloatBallAnimDelay();
    }

    public int getInitX() {
        return initX;
    }

    public int getInitY() {
        return initY;
    }

    private void setSlideToLeft(boolean slideToLeft) {
        this.slideToLeft = slideToLeft;
    }

    public boolean isSlideToLeft() {
        return slideToLeft;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused while the slide or wake-up animation runs, so no gesture starts
        // mid-animation.
        if (baseView.isSlideAnimRun() || baseView.isWakeUpAnimRun()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 标记为按下状态
                cancelFloatBallAnimDelay();
                isTouch = true;
                isMove = false;
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Starts at the down point so a release without a drag still has a value.
                moveRawX = downRawX;
                baseView.changeState(true, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // An UP or CANCEL without a matching DOWN is dropped.
                if (!isTouch) {
                    LogUtil.e(TAG, "ACTION_UP error: isTouch false");
                    return false;
                }
                isTouch = false;
                // A drag ends with the snap animation; a tap is ignored while that animation is
                // still running.
                if (isMove) {
                    startMoveUpAnim(moveRawX);
                } else {
                    if (!isMoveUpAnimRun) {
                        doClick(event);
                        afterClickUpdate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isTouch) {
                    return false;
                }

                float xdist = event.getRawX() - downRawX;
                float ydist = event.getRawY() - downRawY;

                // Only moves farther than the slop from the down point update the position.
                if (Math.abs(xdist) > touchSlop
                        || Math.abs(ydist) > touchSlop) {
                    baseView.changeState(true, true);
                    isMove = true;
                    // Dragging a slid ball clears its translation so it sits at the reported
                    // position.
                    if (isInSlidedState()) {
                        setTranslationX(0);
                    }

                    // Half the width is cached on the first drag and not recomputed.
                    if (halfWidth == 0) {
                        halfWidth = (int) (getWidth() / 2f);
                    }
                    // Raw finger x minus the touch offset inside the view, shifted by half the
                    // width toward the current side; for example, raw 300, downX 20 and halfWidth
                    // 50 on the right give 330.
                    int xDst = (int) (event.getRawX() - downX)
                            + (isSlideToLeft() ? -halfWidth : halfWidth);
                    int yDst = (int) (event.getRawY() - downY);

                    // Negative x clamps to 0; no clamp is applied at the right edge.
                    moveRawX = xDst < 0 ? 0 : xDst;

                    // Passes true while the ball is on the left half of the screen.
                    baseView.scrollOverHalf(moveRawX < halfScreenWidth);
                    layoutChanged((int) moveRawX, yDst);
                }
                break;
        }
        return true;
    }

    /**
     * Depth-first search over children in index order; a group with no hit child returns itself,
     * and an invisible or missed view returns null.
     */
    private View isClicked(View view, MotionEvent ev) {
        View target = null;
        if (inRangeOfView(view, ev) && view.getVisibility() == View.VISIBLE) {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View childView = group.getChildAt(i);
                    target = isClicked(childView, ev);
                    if (target != null) {
                        return target;
                    }
                }
            }
            target = view;
        }
        return target;
    }

    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        // Both edges count as inside, so a point on the right or bottom border is a hit.
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
                || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * With handleClick the listener gets the hit child; otherwise, or when nothing is hit, it gets
     * this layout.
     */
    public void doClick(MotionEvent event) {
        if (clickListener != null) {
            if (handleClick) {
                View target = isClicked(this, event);
                if (target != null) {
                    clickListener.onClick(target);
                    return;
                }
            }

            clickListener.onClick(this);
        }
    }

    /**
     * Any non-0 type falls back to type 0 after a click, then the ball wakes up if slid or plays
     * its idle animation.
     */
    public void afterClickUpdate() {
        if (floatType != 0) {
            changeToNormal();
        }
        if (isInSlidedState()) {
            baseView.startWakeUpAnim();
        } else {
            baseView.startFloatBallAnim();
        }
    }

    public boolean isInSlidedState() {
        // Any non-zero translation x counts as slid.
        return getTranslationX() != 0 ? true : false;
    }

    public void wakeUp() {
        // Runs only when no release animation or touch is in progress and the ball is slid;
        // otherwise it is just logged.
        if (!isMoveUpAnimRun && !isTouch && isInSlidedState()) {
            baseView.startWakeUpAnim();
        } else {
            LogUtil.e(TAG, "wakeUp error", isMoveUpAnimRun, isTouch,
                    isInSlidedState());
        }
    }

    private void startMoveUpAnim(float moveRawX) {
        isMoveUpAnimRun = true;
        int layoutXStart = (int) moveRawX;
        int layoutXEnd;
        int duration = 500;
        // Snaps to the nearer edge, with exactly half going left. Duration scales to 500 ms for
        // half a screen; for example, on a 1080 px screen a release at 810 travels 270 px right in
        // 250 ms.
        if (layoutXStart > halfScreenWidth) {
            setSlideToLeft(false);
            layoutXEnd = screenWidth;
            duration = (int) ((screenWidth - layoutXStart) * duration
                    / halfScreenWidth);
        } else {
            setSlideToLeft(true);
            layoutXEnd = 0;
            duration = (int) (layoutXStart * duration / halfScreenWidth);
        }
        // Negative durations fall back to 500.
        if (duration < 0) {
            duration = 500;
        }
        if (moveUpAnimListener == null) {
            moveUpAnimListener = new MoveUpAnimListener();
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutXStart,
                layoutXEnd);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(moveUpAnimListener);
        valueAnimator.addListener(moveUpAnimListener);
        valueAnimator.start();
    }

    class MoveUpAnimListener extends DefaultAnimatorListener implements
            ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int layoutX = (Integer) animation.getAnimatedValue();
            // Only x is animated; FLAG_NO_CHANGED tells the listener to keep the current y.
            layoutChanged(layoutX, OnLayoutChangedListener.FLAG_NO_CHANGED);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            moveUpAnimEnd();
        }
    }

    private void moveUpAnimEnd() {
        // A type change deferred during the gesture is applied before the flags clear and the idle
        // animation is posted.
        if (needChangeWhenSlide) {
            needChangeWhenSlide = false;
            createView(floatType, floatPushData);
        }
        isMoveUpAnimRun = false;
        isMove = false;
        postFloatBallAnimDelay();
    }

    private void postFloatBallAnimDelay() {
        if (floatBallAnimAction == null) {
            floatBallAnimAction = new Runnable() {
                @Override
                public void run() {
                    baseView.startFloatBallAnim();
                }
            };
        }
        UIHandler.postDelay(floatBallAnimAction, 100);
    }

    private void cancelFloatBallAnimDelay() {
        if (floatBallAnimAction != null) {
            UIHandler.removeRunnable(floatBallAnimAction);
        }
    }

    /**
     * 监听布局变化
     *
     * @param x
     * @param y 可填入FLAG_NO_CHANGED来忽略变化y的监听回调
     */
    protected void layoutChanged(int x, int y) {
        if (layoutChangedListener != null) {
            layoutChangedListener.layoutChanged(x, y);
        }
    }

    public void setOnLayoutChangedListener(OnLayoutChangedListener listener) {
        this.layoutChangedListener = listener;
    }

    public interface OnLayoutChangedListener {
        /**
         * Sentinel for y; a real y equal to this value would be read as unchanged.
         */
        public static final int FLAG_NO_CHANGED = 999999;

        /**
         * @param x
         * @param y 为FLAG_NO_CHANGED表示值不变
         */
        void layoutChanged(int x, int y);
    }
}
