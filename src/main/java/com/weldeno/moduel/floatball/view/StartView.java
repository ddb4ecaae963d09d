/*
 * Intro view of the floating ball. The icon is hidden at init, then slides in from one parent
 * width outside, wobbles, and finally the whole parent slides off its edge; after that the
 * helper's click listener and float data are cleared. setData with any non-null data makes the
 * icon enter from the right instead of the left.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;

public class StartView extends BaseView implements ISetData {
    private static final String TAG = "StartView";
    View iconView;
    /**
     * False by default, so the icon enters from the left; setData with null data leaves it
     * unchanged.
     */
    boolean showFromRight;

    public StartView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.get("ch_layout_start_view");
    }


    @Override
    public void init(View view) {
        iconView = view.findViewById(RR.id.get("ch_layout_fb_nor_front"));
        // Hidden until doFloatBallAnim places it off-screen, so it never shows at its final spot
        // before the slide.
        iconView.setVisibility(View.GONE);
        iconView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LogUtil.e(TAG, "duplicateClick");
            }
        });
    }

    @Override
    public void changeState(boolean normal, boolean move) {

    }

    @Override
    public void doFloatBallAnim() {
        // The start offset is the parent's width: a 150 px parent gives -150 when entering from
        // the left, or 150 from the right.
        int width = -parentView.getWidth();
        if (showFromRight) {
            width = parentView.getWidth();
        }
        // 初始位置View隐藏在屏幕外
        iconView.setTranslationX(width);
        iconView.setVisibility(View.VISIBLE);
        //平移动画
        ObjectAnimator switchIn = ObjectAnimator.ofFloat(iconView, "translationX", width, 0);
        switchIn.setDuration(450);
        switchIn.setStartDelay(50);
        switchIn.start();

        // 弹性动画
        ObjectAnimator bounceAnim = ObjectAnimator.ofFloat(iconView, "rotation", 15, 0, -15, 0, 15, 0, -15, 0);
        bounceAnim.setDuration(500);
        // The slide-in runs from 50 to 500 ms. The wobble starts at 800 ms, leaving a 300 ms rest,
        // and its end leads to the slide-out.
        bounceAnim.setStartDelay(800);
        bounceAnim.start();
        bounceAnim.addListener(new DefaultAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                floatBallAnimEnd();
            }
        });
    }

    private void floatBallAnimEnd() {
        isFloatBallAnimRun = false;

        // A parent moving up or under touch skips the slide-out, which is then only logged.
        if (parentView.isMoveUpAnimRun || parentView.isTouch) {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun",
                    parentView.isMoveUpAnimRun, "isTouch", parentView.isTouch);
        } else {
            startFloatBallSlideAnim();
        }
    }

    @Override
    protected void startFloatBallSlideAnim() {
        isSlideAnimRun = true;

        int dst;
        if (parentView.isSlideToLeft()) {
            dst = -parentView.getWidth();
        } else {
            dst = parentView.getWidth();
        }

        // Moves the parent, not the icon, by its own width toward the side isSlideToLeft picks,
        // over 500 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(parentView, "translationX", 0, dst);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new DefaultAnimatorListener(){

            @Override
            public void onAnimationEnd(Animator animation) {
                changeState(false, false);
                isSlideAnimRun = false;
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
                FloatBallHelper.setFloatData(0, null);
            }
        });
        objectAnimator.start();
    }


    public void scrollOverHalf(boolean left) {

    }

    @Override
    public void setData(FloatPushData data) {
        if (data != null) {
            showFromRight = true;
        }
    }

}
