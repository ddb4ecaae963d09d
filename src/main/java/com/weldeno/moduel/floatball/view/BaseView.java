package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.weldeno.internal.UIHandler;

/**
 * One face of the float ball, shown as child 0 of a FloatBallLayout. The float type picks the
 * face: 0 normal ball, 1111 guide, 5 push message, 8 web-push close image, 3 pushed image.
 */
public abstract class BaseView {

    protected FloatBallLayout parentView;
    protected boolean removed;
    protected boolean isFloatBallAnimRun;
    protected boolean isSlideAnimRun;
    protected boolean isWakeUpAnimRun;

    public BaseView(FloatBallLayout parentView) {
        this.parentView = parentView;
    }

    public static BaseView getView(int floatType, FloatBallLayout parent) {
        switch (floatType) {
            case 1111:
                return new StartView(parent);
            case 5:
                return new MsgView(parent);
            case 8:
                return new WebCloseImgView(parent);
            case ActImgView.FLOAT_TYPE:
                return new ActImgView(parent);
            default:
                return new NormalView(parent);
        }
    }

    public abstract int getLayoutId();

    public abstract void init(View view);

    public abstract void doFloatBallAnim();

    public abstract void changeState(boolean normal, boolean move);

    public abstract void scrollOverHalf(boolean left);

    public void onRemove() {
        removed = true;
    }

    public void addView(Context context) {
        View view = LayoutInflater.from(context).inflate(getLayoutId(), parentView, false);
        parentView.addView(view, 0);
        init(view);
    }

    public boolean isSlideAnimRun() {
        return isSlideAnimRun;
    }

    public boolean isWakeUpAnimRun() {
        return isWakeUpAnimRun;
    }

    public void startFloatBallAnim() {
        if (removed || isFloatBallAnimRun) {
            return;
        }
        isFloatBallAnimRun = true;
        doFloatBallAnim();
    }

    /**
     * Tucks half of the ball behind its edge; a non-zero translation is the slid state. Then the
     * red dot may show and a type change that waited for the slide is applied.
     */
    protected void startFloatBallSlideAnim() {
        if (removed || parentView.isInSlidedState()) {
            return;
        }
        isSlideAnimRun = true;
        int half = parentView.getWidth() / 2;
        int dst = parentView.isSlideToLeft() ? -half : half;
        ObjectAnimator animator = ObjectAnimator.ofFloat(parentView, "translationX", 0, dst);
        animator.setDuration(300);
        animator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isSlideAnimRun = false;
                if (removed) {
                    return;
                }
                changeState(false, false);
                parentView.reSetFloatType();
            }
        });
        animator.start();
    }

    /**
     * Brings a slid ball fully back on screen, then plays its animation again (which ends in a
     * new slide).
     */
    public void startWakeUpAnim() {
        if (removed || isWakeUpAnimRun) {
            return;
        }
        isWakeUpAnimRun = true;
        changeState(true, false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(parentView, "translationX", parentView.getTranslationX(), 0);
        animator.setDuration(300);
        animator.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isWakeUpAnimRun = false;
                UIHandler.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        startFloatBallAnim();
                    }
                }, 2000);
            }
        });
        animator.start();
    }
}
