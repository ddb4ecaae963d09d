/*
 * Draws the idle floating ball: a side-specific background, which can be replaced by a configured
 * icon loaded through Glide, and a red dot on the ball's side when the game's red state asks for
 * one. On the first display recorded in shared preferences it skips its intro animation. Later
 * displays wobble and scale the icon in. In both cases floatBallAnimEnd then starts the slide,
 * unless the parent is moving up or being touched.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.View;

import com.chbumptech.glide.Glide;
import com.chbumptech.glide.load.resource.drawable.GlideDrawable;
import com.chbumptech.glide.request.RequestListener;
import com.chbumptech.glide.request.target.Target;
import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.SpUtil;

public class NormalView extends BaseView {
    private static final String TAG = "NormalView";
    private View iconView;
    private View redViewLeft;
    private View redViewRight;

    public NormalView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public int getLayoutId() {
        return RR.layout.ch_layout_fb_nor;
    }


    @Override
    public void init(View view) {
        iconView = view.findViewById(RR.id.ch_layout_fb_nor_front);
        redViewLeft = view.findViewById(RR.id.get("redViewLeft"));
        redViewRight = view.findViewById(RR.id.get("redViewRight"));

        // Sets the side background and hides both dots first; changeState(true, false) then keeps
        // them hidden.
        scrollOverHalf(FloatBallHelper.getInstance().isLeft());
        changeState(true, false);

        loadFloatImg();
    }

    @Override
    public void doFloatBallAnim() {

        // The stored flag becomes 1 on the first show, so later shows take the animated branch.
        if (SpUtil.getInt(PluginApplication.getContext(), "first_show_float_ball", 0) == 0) {
            SpUtil.putInt(PluginApplication.getContext(), "first_show_float_ball", 1);
            floatBallAnimEnd();
        } else {
            // Wobble: eight rotation keyframes over 500 ms after a 500 ms delay. Its end, not the
            // scale's, triggers floatBallAnimEnd. The listener is attached after start, and the
            // delay keeps the end well after that.
            ObjectAnimator
                    bounceAnim = ObjectAnimator.ofFloat(iconView, "rotation", 15, 0, -15, 0, 15, 0, -15, 0);
            bounceAnim.setDuration(500);
            bounceAnim.setStartDelay(500);
            bounceAnim.start();
            bounceAnim.addListener(new DefaultAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    floatBallAnimEnd();
                }
            });
            //缩放动画
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(iconView, "scaleX", 0.2f, 1f);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(iconView, "scaleY", 0.2f, 1f);
            // Scaling from 0.2 to full size runs from 50 ms to 500 ms, so it finishes just as the
            // wobble begins.
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(450);
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.setStartDelay(50);
            animatorSet.start();
        }
    }

    private void floatBallAnimEnd() {
        isFloatBallAnimRun = false;

        if (parentView.isMoveUpAnimRun || parentView.isTouch) {
            LogUtil.e(TAG, "startFloatBallSlideAnim error, isMoveUpAnimRun",
                    parentView.isMoveUpAnimRun, "isTouch", parentView.isTouch);
        } else {
            startFloatBallSlideAnim();
        }
    }

    /*增加红点标识*/
    public void changeState(boolean normal, boolean move) {
        // A dot appears only when both flags are false and the stored red state is exactly 1; the
        // dot then matches the ball's side. For example, isLeft true shows redViewLeft.
        if (normal || move || !showRedView()) {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
            return;
        }

        if (FloatBallHelper.getInstance().isLeft()) {
            redViewLeft.setVisibility(View.VISIBLE);
            redViewRight.setVisibility(View.GONE);
        } else {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set once Glide has put the configured icon on the background, so later side changes keep
     * that icon instead of the default side drawables.
     */
    boolean showSetBg;
    public void scrollOverHalf(boolean left) {
        // Both dots are hidden whichever side is chosen; only the background differs.
        if (left) {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
            if (!showSetBg) iconView.setBackgroundResource(RR.drawable.get("ch_new_ball_left"));
        } else {
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
            if (!showSetBg) iconView.setBackgroundResource(RR.drawable.get("ch_new_ball_right"));
        }
    }

    private boolean showRedView() {
        //状态为1 表示有小红点标示，0表示没有
        int state = GameParams.getInstance().getFloatBallRedState();
        return state == 1;

    }

    public void setRedState(int redState){
        //状态为1 表示有小红点标示，0表示没有
        if(redState == 0){
            redViewLeft.setVisibility(View.GONE);
            redViewRight.setVisibility(View.GONE);
        } else {
            if (FloatBallHelper.getInstance().isLeft()) {
                redViewLeft.setVisibility(View.VISIBLE);
                redViewRight.setVisibility(View.GONE);
            } else {
                redViewLeft.setVisibility(View.GONE);
                redViewRight.setVisibility(View.VISIBLE);
            }

        }

    }

    private void loadFloatImg(){

        String imgUrl = SdkParams.getInstance().getFloatIcon();
        // An empty configured icon keeps the side background.
        if(!TextUtils.isEmpty(imgUrl)){
            // preload fetches without a view target, so the listener applies the result by hand.
            // Returning false from both callbacks leaves Glide's default handling in place.
            Glide.with(PluginApplication.getContext()).load(imgUrl).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    // The result can arrive after the view is removed; it is dropped then.
                    if (removed) {
                        LogUtil.e(TAG, "Glide.with removed");
                        return false;
                    }

                    if (iconView != null && resource != null) {
                        // Errors while setting the background are only logged. showSetBg then
                        // stays false, so the side drawable remains in use.
                        try {
                            iconView.setBackground(resource);
                            showSetBg = true;
                        } catch (Throwable e) {
                            LogUtil.e(e, TAG);
                        }
                    }
                    return false;
                }
            }).preload();

        }
    }

}
