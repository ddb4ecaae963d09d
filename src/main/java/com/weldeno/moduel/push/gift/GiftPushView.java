/*
 * Banner view that slides in from the top, can be swiped away sideways or upward, and treats a tap
 * as a click that first slides the banner out. The first size change records its width and height,
 * derives the swipe thresholds and starts the slide-in. While slide-in or any slide-out runs,
 * touches are ignored. A gesture goes from ACTION_DOWN to interceptMove, which classifies the
 * direction once it passes the touch slop, then drag follows the finger, then dragUp dismisses,
 * animates back, animates out or handles a tap. AnimListener ends each animation; for dismissing
 * ones it posts slideAction and then an optional follow-up action.
 */
package com.weldeno.moduel.push.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;

public class GiftPushView extends FrameLayout {
    private static final String TAG = "GiftPushView";

    public GiftPushView(Context context) {
        this(context, null);
    }

    public GiftPushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftPushView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        inflate();
        initViews();
    }

    private ImageView imgIcon;
    private TextView tvContent;
    private TextView tvContent2;

    private void inflate() {
        // Inflates with the plugin context; the layout id is looked up by name through RR.
        inflate(PluginApplication.getContext(), RR.layout.get("ch_layout_gift_push"), this);
    }

    private void initViews() {
        imgIcon = (ImageView) findViewById(RR.id.ch_layout_msg_push_img_icon);
        tvContent = (TextView) findViewById(RR.id.ch_layout_msg_push_tv_content);
        tvContent2 = (TextView) findViewById(RR.id.get("ch_layout_msg_push_tv_content2"));
    }

    int layoutWidth;
    int layoutHeight;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layoutWidth == 0 gate runs the setup and the slide-in only on the first layout;
        // later size changes keep the old values. Example: a 900x300 banner gets a horizontal
        // threshold of 300 and a vertical threshold of 240.
        if (layoutWidth == 0) {
            layoutWidth = getWidth();
            layoutHeight = getHeight();
            dragHorizontalSlop = layoutWidth / 3;
            dragVerticalSlop = (int) (layoutHeight * 4 / 5f);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            LogUtil.d(TAG, "layoutWidth", layoutWidth, "layoutHeight", layoutHeight);
            startSlideInAnim();
        }
    }

    View.OnClickListener clickListener;

    /**
     * Stores the listener without passing it to View, so View's own click handling never calls it;
     * dragUp calls it with null after a tap slide-out.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    Runnable manualMoveOutAction;

    public void setManualMoveOutAction(Runnable action) {
        this.manualMoveOutAction = action;
    }

    public void manualMove() {
        if (manualMoveOutAction != null) {
            manualMoveOutAction.run();
        }
    }

    Runnable slideAction;

    public void setSlideAction(Runnable action) {
        this.slideAction = action;
    }


    public void setData(String iconUrl, String content, String des) {
        // The icon is only loaded for a non-empty URL; the named drawable is passed along with it.
        if (imgIcon != null && !TextUtils.isEmpty(iconUrl)) {
            PicUtil.showPic(imgIcon, iconUrl, RR.drawable.get("ch_push_icon_system_message"));
        }

        if (tvContent != null)
            tvContent.setText(content);
        if (tvContent2 != null)
            tvContent2.setText(des);
    }

    /**
     * Set by every slide-out and never cleared in this class, so after any slide-out the view
     * ignores touches.
     */
    boolean autoSlideOut;

    public void autoSlideOut() {
        startSlideOutAnim(null);
    }

    boolean slideIn;

    private void startSlideInAnim() {
        slideIn = true;
        LogUtil.d(TAG, "startSlideInAnim");
        // Starts one full height above its place and animates down to 0 over 500 ms.
        setTranslationY(-layoutHeight);
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                getTranslationY(), 0);
        animator.setDuration(500);
        // A non-dismissing listener, so the end clears slideIn and isDragging instead of running
        // the slide action.
        AnimListener animListener = new AnimListener(false);
        animListener.setActionAfter(null);
        animator.addListener(animListener);
        animator.start();
    }

    /**
     * Animates from the current offset to -layoutHeight. action runs after slideAction once the
     * animation ends.
     */
    private void startSlideOutAnim(Runnable action) {
        autoSlideOut = true;
        LogUtil.d(TAG, "startSlideOutAnim");
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",
                getTranslationY(), -layoutHeight);
        animator.setDuration(500);
        AnimListener animListener = new AnimListener(true);
        animListener.setActionAfter(action);
        animator.addListener(animListener);
        animator.start();
    }

    boolean isDragging;

    public boolean isDragging() {
        return isDragging;
    }

    float x, y;
    int touchSlop;
    int dragHorizontalSlop;
    int dragVerticalSlop;

    public enum DrageType {
        UNKNOWN, HORIZON, TOP, BOTTOM
    }

    DrageType drageType;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused during the slide-in and after any slide-out has started.
        if (autoSlideOut || slideIn) {
            LogUtil.e(TAG, "onTouchEvent autoSlideOut slideIn", autoSlideOut, slideIn);
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Any press counts as dragging, so autoDismiss also waits while a tap is held.
                isDragging = true;
                drageType = DrageType.UNKNOWN;
                x = event.getRawX();
                y = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    return false;
                }
                float curX = event.getRawX();
                float curY = event.getRawY();
                interceptMove(curX, curY);
                drag(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isDragging) {
                    return false;
                }
                // A cancel before any direction is known just drops the gesture. An up with no
                // direction is a tap and goes to dragUp.
                if (event.getAction() == MotionEvent.ACTION_CANCEL
                        && drageType == DrageType.UNKNOWN) {
                    isDragging = false;
                    break;
                }
                dragUp(event);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The direction is fixed once per gesture. The larger axis wins, and a tie goes to horizontal.
     * Example: with touchSlop 8, dx=10 and dy=-4 give HORIZON, and dx=3 and dy=-12 give TOP.
     */
    private void interceptMove(float curX, float curY) {
        if (drageType != DrageType.UNKNOWN) {
            return;
        }
        float dx = curX - x;
        float dy = curY - y;
        if (Math.abs(dx) >= Math.abs(dy)) {
            if (touchSlop < Math.abs(dx)) {
                drageType = DrageType.HORIZON;
            }
        } else {
            if (touchSlop < Math.abs(dy)) {
                drageType = dy < 0 ? DrageType.TOP : DrageType.BOTTOM;
            }
        }
    }

    private void drag(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            // The banner follows at 4/5 of the finger distance: 100 px gives 80.
            int dx = (int) (event.getRawX() - x);
            dx = dx * 4 / 5;

            setTranslationX(dx);
        } else if (drageType == DrageType.TOP) {
            // TOP drags only move upward and snap back to 0 when the finger goes below the start
            // point. BOTTOM drags do not move the view.
            float dy = event.getRawY() - y;
            if (dy <= 0) {
                // The cast truncates dy before scaling: -101.7 becomes -101, then -80.
                int distance = (int) dy * 4 / 5;
                if (Math.abs(distance) <= layoutHeight) {
                    setTranslationY(distance);
                } else if (Math.abs(distance) > layoutHeight) {
                    if (Math.abs(getTranslationX()) < layoutHeight) {
                        setTranslationY(-layoutHeight);
                    }
                }
            } else {
                setTranslationY(0);
            }
        }
    }

    private void dragUp(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            float dx = (event.getRawX() - x);
            // Travel of at least the full width dismisses at once with no animation; shorter
            // travel animates back or out.
            if (Math.abs(dx) >= layoutWidth) {
                manualMove();
                slideCallback();
            } else {
                translateAnimHorizon(dx);
            }
        } else if (drageType == DrageType.TOP) {
            float dy = event.getRawY() - y;
            if (dy < 0) {
                if (Math.abs(dy) >= layoutHeight) {
                    manualMove();
                    slideCallback();
                } else {
                    translateAnimVertical(dy);
                }
            } else {
                // The finger ended below its start; drag has already reset the translation to 0.
                isDragging = false;
            }
        } else if (drageType == DrageType.UNKNOWN) {
            // No direction on release means a tap: the banner slides out, and the click runs after
            // slideAction.
            startSlideOutAnim(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick(null);
                    }
                }
            });
        } else {
            // BOTTOM gestures just end the drag.
            isDragging = false;
        }
    }

    private void translateAnimVertical(float dy) {
        float start = getTranslationY();
        float end;
        long duration;
        Animator.AnimatorListener listener;
        float abs = Math.abs(dy);
        // Example with layoutHeight 300 and threshold 240: dy=-100 animates back to 0 in 166 ms.
        // dy=-260 animates out to -300 in 66 ms and calls manualMove.
        if (abs < dragVerticalSlop) {
            end = 0;
            listener = new AnimListener(false);
            duration = (long) (500f * abs / layoutHeight);
        } else {
            end = -layoutHeight;
            listener = new AnimListener(true);
            duration = (long) ((layoutHeight - abs) * 500f / layoutHeight);
            manualMove();
        }
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(this, "translationY", start, end);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    private void translateAnimHorizon(float dx) {
        float start = getTranslationX();
        float end;
        long duration;
        Animator.AnimatorListener listener;
        float abs = Math.abs(dx);
        // Example with layoutWidth 900 and threshold 300: dx=200 returns to 0 in 111 ms. dx=-450
        // goes out to -900 in 250 ms. The durations use the raw finger distance even though the
        // start is the scaled translation.
        if (abs < dragHorizontalSlop) {
            end = 0;
            listener = new AnimListener(false);
            duration = (long) (500f * abs / layoutWidth);
        } else {
            end = dx < 0 ? -layoutWidth : layoutWidth;
            listener = new AnimListener(true);
            duration = (long) ((layoutWidth - abs) * 500f / layoutWidth);
            manualMove();
        }
        clearAnimation();
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(this, "translationX", start, end);
        animator.setDuration(duration);
        animator.addListener(listener);
        animator.start();
    }

    private void slideCallback() {
        if (slideAction != null) {
            slideAction.run();
        }
        // Clearing the flag stops autoDismiss from deferring any further.
        isDragging = false;
    }

    class AnimListener implements Animator.AnimatorListener {
        boolean dismiss;

        public AnimListener(boolean dismiss) {
            this.dismiss = dismiss;
        }

        Runnable actionAfter;

        public void setActionAfter(Runnable runnable) {
            actionAfter = runnable;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // A dismissing end posts slideCallback and then actionAfter, so both run after this
            // callback returns. A non-dismissing end only finishes the drag. slideIn is cleared by
            // any end.
            GiftPushView.this.clearAnimation();
            if (dismiss) {
                GiftPushView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        slideCallback();
                        if (actionAfter != null) {
                            actionAfter.run();
                        }
                    }
                });
            } else {
                isDragging = false;
            }
            if (slideIn) {
                slideIn = false;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
