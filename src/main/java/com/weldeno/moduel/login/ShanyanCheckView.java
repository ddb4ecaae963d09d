/*
 * A FrameLayout that shows an icon and message card, swaps in a second icon and message after 500
 * ms, and can be dragged away. A touch sequence is classified by its first move past the touch
 * slop as horizontal, upward or downward. The card then follows the finger at four fifths of the
 * distance, and on release it either slides out or springs back with an ObjectAnimator. Sliding
 * out runs manualMoveOutAction and slideAction, and a tap with no direction slides out and then
 * calls the click listener. The isDragging, autoSlideOut and slideIn flags are shared between
 * touch handling and the animation listener. The thresholds come from the size captured in
 * onSizeChanged.
 */
package com.weldeno.moduel.login;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

public class ShanyanCheckView extends FrameLayout  {
    private static final String TAG = "ShanyanCheckView";
    /**
     * The click listener is held here instead of being passed to View, and a tap is detected in
     * dragUp.
     */
    View.OnClickListener clickListener;
    private ImageView imgIcon;
    private TextView tvContent;

    public ShanyanCheckView(Context context) {
        this(context, null);
    }

    public ShanyanCheckView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShanyanCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        // The layout is inflated with PluginApplication's context rather than the view's, and
        // resources are looked up through RR by name.
        LayoutInflater.from(PluginApplication.getContext()).inflate(RR.layout.get("ch_layout_shanyan_ui"), this);
        imgIcon = findViewById(RR.id.ch_layout_msg_push_img_icon);
        tvContent = findViewById(RR.id.ch_layout_msg_push_tv_content);

        // Posted on tvContent, so the new icon and text appear 500 ms after inflation.
        tvContent.postDelayed(new Runnable() {
            @Override
            public void run() {
                imgIcon.setImageResource(RR.drawable.get("ch_shanyan_safe"));
                tvContent.setText("登录环境安全");
            }
        }, 500);

    }

    DrageType drageType;
    /**
     * ShanyanCheckUI reads this to postpone its auto-dismiss. It is set on ACTION_DOWN and cleared
     * when a drag ends, springs back or slides out.
     */
    boolean isDragging;
    /**
     * Set as soon as a slide-out starts, and it makes onTouchEvent refuse every later touch.
     */
    boolean autoSlideOut;
    boolean slideIn;
    float x, y;
    int touchSlop;
    int layoutWidth, layoutHeight;
    int dragHorizontalSlop, dragVerticalSlop;

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Thresholds are captured from the first non-zero width only. For example, 300x200 gives a
        // horizontal slop of 100 and a vertical slop of 160. While the width is still 0, the next
        // size change tries again.
        if (layoutWidth == 0) {
            layoutWidth = getWidth();
            layoutHeight = getHeight();
            dragHorizontalSlop = layoutWidth / 3;
            dragVerticalSlop = (int) (layoutHeight * 4.0F / 5.0F);
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            LogUtil.d(TAG, "layoutWidth", layoutWidth, "layoutHeight", layoutHeight);
        }
    }

    Runnable manualMoveOutAction;
    Runnable slideAction;

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    public void setManualMoveOutAction(Runnable action) {
        this.manualMoveOutAction = action;
    }

    public void manualMove() {

        if (manualMoveOutAction != null) {
            manualMoveOutAction.run();
        }
    }

    public void setSlideAction(Runnable action) {
        this.slideAction = action;
    }

    /**
     * Only the content is applied, and the head argument is not used.
     */
    public void setData(final String head, final String content) {
        if (tvContent != null) {
            tvContent.setText(content);
        }
    }


    public void autoSlideOut() {
        // Slide-out with no follow-up action. The dismissing AnimListener still runs slideCallback
        // when the animation ends.
        startSlideOutAnim(null);
    }




    private void startSlideInAnim() {
        // slideIn blocks touches until the animation's end clears it. The card starts one layout
        // height above its place and moves to 0 in 200 ms.
        slideIn = true;
        LogUtil.d(TAG, "startSlideInAnim");
        setTranslationY(-layoutHeight);
        ObjectAnimator slideInObjectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), 0);
        slideInObjectAnimator.setDuration(200);
        AnimListener animListener = new AnimListener(false);
        animListener.setActionAfter(null);
        slideInObjectAnimator.addListener(animListener);
        slideInObjectAnimator.start();
    }

    private void startSlideOutAnim(Runnable action) {
        autoSlideOut = true;
        LogUtil.d(TAG, "startSlideOutAnim");
        // Animates from the current translationY, so a card left partly dragged upward continues
        // from where it is to one height above.
        ObjectAnimator slideOutObjectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), -layoutHeight);
        slideOutObjectAnimator.setDuration(200);
        AnimListener animListener = new AnimListener(true);
        animListener.setActionAfter(action);
        slideOutObjectAnimator.addListener(animListener);
        slideOutObjectAnimator.start();
    }

    public boolean isDragging() {
        return isDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (autoSlideOut || slideIn) {
            LogUtil.e(TAG, "onTouchEvent autoSlideOut slideIn", autoSlideOut, slideIn);
            return false;
        }
        int action = event.getAction();
        // A down event starts a drag with no direction yet and records the raw screen position as
        // the origin for later offsets.
        if (action == MotionEvent.ACTION_DOWN) {
            this.isDragging = true;
            drageType = DrageType.UNKNOWN;
            x = event.getRawX();
            y = event.getRawY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Move and up events without a preceding down are refused.
            if (!isDragging) {
                return false;
            }
            interceptMove(event.getRawX(), event.getRawY());
            drag(event);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!isDragging) {
                return false;
            }
            // A cancel before a direction is chosen only ends the drag. Any other release or
            // cancel goes through dragUp, which may animate.
            if (action == MotionEvent.ACTION_CANCEL && drageType == DrageType.UNKNOWN) {
                isDragging = false;
            } else {
                dragUp(event);
            }
        }
        return true;
    }

    private void interceptMove(float x1, float y1) {
        // The direction is chosen once per touch sequence and then locked.
        if (drageType != DrageType.UNKNOWN) {
            return;
        }
        float x2 = x1 - x;
        float y2 = y1 - y;

        // The larger axis wins, ties go horizontal, and the offset must strictly exceed the touch
        // slop. With a slop of 8: (10, -4) is HORIZON, (3, -12) is TOP, (3, 12) is BOTTOM, and (6,
        // 2) stays UNKNOWN.
        if (Math.abs(x2) >= Math.abs(y2)) {
            if (touchSlop < Math.abs(x2)) {
                drageType = DrageType.HORIZON;
            }
        } else {
            if (touchSlop < Math.abs(y2)) {
                drageType = y2 < 0 ? DrageType.TOP : DrageType.BOTTOM;
            }
        }
    }

    private void drag(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            // The cast to int happens before scaling. An offset of 101.6 becomes 101 * 4 / 5 = 80
            // by integer division.
            int x1 = (int) (event.getRawX() - x) * 4 / 5;
            setTranslationX(x1);
        } else if (drageType == DrageType.TOP) {
            float y1 = event.getRawY() - y;
            // Only upward movement moves the card. Dragging back below the origin pins it at 0.
            if (y1 <= 0) {
                // An offset of -50.7 becomes -50 * 4 / 5 = -40.
                int y2 = (int) y1 * 4 / 5;
                if (Math.abs(y2) <= layoutHeight) {
                    setTranslationY(y2);
                } else if (Math.abs(y2) > layoutHeight && Math.abs(getTranslationX()) < layoutHeight) {
                    setTranslationY(-layoutHeight);
                }
            } else {
                setTranslationY(0);
            }
        }
    }

    private void dragUp(MotionEvent event) {
        if (drageType == DrageType.HORIZON) {
            float x1 = event.getRawX() - x;
            // The threshold uses the raw finger distance, not the 4/5 translation. Moving the full
            // width or more dismisses at once, with no animation.
            if (Math.abs(x1) >= layoutWidth) {// 移出
                manualMove();
                slideCallback();
            } else {
                translateAnimHorizon(x1);
            }
        } else if (drageType == DrageType.TOP) {
            float y1 = event.getRawY() - y;
            // A release below the origin just ends the drag, and the card stays at the 0 that drag
            // set.
            if (y1 < 0) {
                if (Math.abs(y1) >= layoutHeight) {
                    // 移出
                    manualMove();
                    slideCallback();
                } else {
                    // 回弹
                    translateAnimVertical(y1);
                }
            } else {
                isDragging = false;
            }

        } else if (drageType == DrageType.UNKNOWN) {
            // 回弹，认为是点击
            startSlideOutAnim(new Runnable() {
                @Override
                public void run() {
                    if (clickListener != null) {
                        clickListener.onClick(null);
                    }
                }
            });
        } else {
            // A BOTTOM drag never moves the card and only ends here.
            isDragging = false;
        }
    }

    private void translateAnimVertical(float dragLen) {
        float trLen = 0;
        long duration = 0;
        Animator.AnimatorListener animatorListener;
        float dragLenAbs = Math.abs(dragLen);
        // dragUp calls this only when the offset is under one height, so the duration stays
        // positive. With height 200 the slop is 160: an offset of 80 springs back in 500 * 80 /
        // 200 = 200 ms, and 180 slides out in (200 - 180) * 500 / 200 = 50 ms.
        if (dragLenAbs < dragVerticalSlop) {
            // 回弹
            trLen = 0;
            animatorListener = new AnimListener(false);
            duration = (long) (500.0F * dragLenAbs / layoutHeight);
        } else {
            // 移出
            trLen = -layoutHeight;
            animatorListener = new AnimListener(true);
            duration = (long) ((layoutHeight - dragLenAbs) * 500.0F / layoutHeight);
            // The move-out action runs when the animation starts, while slideCallback waits for
            // its end.
            manualMove();
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", getTranslationY(), trLen);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.start();
    }

    private void translateAnimHorizon(float dragLength) {
        float trLen = 0;
        long duration;
        Animator.AnimatorListener animatorListener;
        float dragLen = Math.abs(dragLength);
        // With width 300 the slop is 100. An offset of -150 slides to -300 in (300 - 150) * 500 /
        // 300 = 250 ms, and 60 springs back in 500 * 60 / 300 = 100 ms.
        if (dragLen < dragHorizontalSlop) {
            // 回弹
            trLen = 0;
            animatorListener = new AnimListener(false);
            duration = (long) (500.0F * dragLen / layoutWidth);
        } else {
            // 移出
            trLen = dragLength < 0 ? -layoutWidth : layoutWidth;
            animatorListener = new AnimListener(true);
            duration = (long) ((layoutWidth - dragLen) * 500.0F / layoutWidth);
            manualMove();
        }

        clearAnimation();
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), trLen);
        objectAnimator.setDuration(duration);
        objectAnimator.addListener(animatorListener);
        objectAnimator.start();
    }

    private void slideCallback() {
        if (slideAction != null) {
            slideAction.run();
        }
        // isDragging is cleared after the slide action, so the overlay's auto-dismiss check still
        // sees a drag while the action runs.
        isDragging = false;
    }

    class AnimListener implements Animator.AnimatorListener {
        /**
         * True for slide-out animations, which end in slideCallback; false for spring-backs, which
         * only end the drag.
         */
        boolean dismiss;
        Runnable actionAfter;

        public AnimListener(boolean dismiss) {
            this.dismiss = dismiss;
        }

        public void setActionAfter(Runnable actionAfter) {
            this.actionAfter = actionAfter;
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            clearAnimation();
            if (dismiss) {
                // Posted to run after the animator's callback returns. slideCallback, which leads
                // to the window's removal, runs before actionAfter.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // 回调通知移出
                        slideCallback();
                        if (actionAfter != null) {
                            actionAfter.run();
                        }
                    }
                });
            } else {
                isDragging = false;
            }
            // Cleared after any animation ends, which lets touches through again after a slide-in.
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

    /**
     * BOTTOM is chosen for downward drags, but drag ignores it and dragUp only ends the drag.
     */
    public enum DrageType {//拉动类型
        /**
         * 未知
         */
        UNKNOWN,
        /**
         * 横向
         */
        HORIZON,
        /**
         * 向上
         */
        TOP,
        /**
         * 向下
         */
        BOTTOM,

    }
}
