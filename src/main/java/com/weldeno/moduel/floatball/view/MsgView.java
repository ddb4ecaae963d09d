/*
 * Shows a pushed message beside the floating ball: a text, an icon and a close button filled from
 * the FloatPushData given through setData. setData must be called before init, because init reads
 * data without a null check. Taps on the text or icon are routed by data.link, or by openPlay when
 * the link is empty. Every tap, including close, ends by calling afterClickUpdate and clearing the
 * helper's ball click listener. Five seconds after doFloatBallAnim the message reports a close and
 * slides the whole parent layout off its edge, after which the helper's float data is reset.
 */
package com.weldeno.moduel.floatball.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.http.HttpClient;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.floatmain.main.FloatMainActivity;
import com.weldeno.moduel.floatview.Stat;
import com.weldeno.moduel.push.control.PushHelper;
import com.weldeno.moduel.push.data.Api;
import com.weldeno.plugin.RR;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;

/**
 * 推送消息的浮球
 */

public class MsgView extends BaseView implements ISetData {
    private static final String TAG = "MsgView";
    ImageView iconView;
    TextView tvText;
    private View closeView;

    /**
     * Push payload read by init, the click handlers and openPlay; in this class it is assigned
     * only by setData.
     */
    FloatPushData data;

    public MsgView(FloatBallLayout parentView) {
        super(parentView);
    }

    @Override
    public void doFloatBallAnim() {
        LogUtil.d(TAG, "doFloatBallAnim", removed );

        // There is no entrance animation: the message stays for 5000 ms, then reports a close for
        // its logId (skipped if data was never set) and hands over to floatBallAnimEnd.
        UIHandler.postDelay(new Runnable() {
            @Override
            public void run() {
                // 关闭
                if (data != null) Stat.reachClose(data.logId);
                floatBallAnimEnd();
            }
        },5000);
    }

    private void floatBallAnimEnd() {
        LogUtil.d(TAG, "floatBallAnimEnd", removed);
        // A view removed before the delay elapses starts no slide, though the close statistic in
        // the runnable has already been sent.
        if (removed)return;

        isFloatBallAnimRun = false;

        // The slide is skipped while the parent runs its move-up animation or is being touched;
        // that case is only logged and is not retried here.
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

        // Exits toward the side the parent reports. For a parent 120 px wide, sliding left runs
        // translationX from 0 to -120, otherwise from 0 to 120, over 500 ms.
        int dst;
        if (parentView.isSlideToLeft()) {
            dst = -parentView.getWidth();
        } else {
            dst = parentView.getWidth();
        }

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(parentView, "translationX", 0, dst);
        objectAnimator.setDuration(500);
        objectAnimator.addListener(new DefaultAnimatorListener(){

            @Override
            public void onAnimationEnd(Animator animation) {
                // changeState is empty in this class. Clearing the listener and resetting float
                // data to 0/null leaves the helper with no message once the slide finishes.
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
    public int getLayoutId() {
        // The layout variant follows the side the helper says the ball sits on.
        if (FloatBallHelper.getInstance().isLeft()) {
            return RR.layout.get("ch_layout_new_push_msg_l");
        } else {
            return RR.layout.get("ch_layout_new_push_msg_r");
        }
    }

    @Override
    public void init(View view) {

        // Records a show event as soon as the views are built, before any user action.
        Stat.pushShowEvent(data.logId);

        iconView = (ImageView) view.findViewById(RR.id.get("icon"));
        tvText = (TextView) view.findViewById(RR.id.get("text"));
        closeView =  view.findViewById(RR.id.get("close"));

        tvText.setText(data.text);
        // The left side uses only leftImageUrl. The value ch_float_msg_tip selects the bundled
        // drawable instead of a download; any other value goes to PicUtil, with ch_fb_main_nor as
        // the fallback image.
        if (FloatBallHelper.getInstance().isLeft()) {

            if ("ch_float_msg_tip".equals(data.leftImageUrl)) {
                iconView.setImageResource(RR.drawable.get("ch_float_msg_tip"));
            } else {
                PicUtil.showPic(iconView, data.leftImageUrl, RR.drawable.get("ch_fb_main_nor"));
            }
        } else {
            // The right side prefers rightImageUrl and falls back to leftImageUrl; when both are
            // empty the icon keeps whatever the layout gives it.
            if (!TextUtils.isEmpty(data.rightImageUrl)) {
                if ("ch_float_msg_tip".equals(data.rightImageUrl)) {
                    iconView.setImageResource(RR.drawable.get("ch_float_msg_tip"));
                } else {
                    PicUtil.showPic(iconView, data.rightImageUrl, RR.drawable.get("ch_fb_main_nor"));
                }

            } else if (!TextUtils.isEmpty(data.leftImageUrl)) {
                if ("ch_float_msg_tip".equals(data.leftImageUrl)) {
                    iconView.setImageResource(RR.drawable.get("ch_float_msg_tip"));
                } else {
                    PicUtil.showPic(iconView, data.leftImageUrl, RR.drawable.get("ch_fb_main_nor"));
                }
            }
        }

        tvText.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LogUtil.d(TAG, "tvText click", data.link);
                // 有链接直接访问，没有根据 type 新接口处理
                if (!TextUtils.isEmpty(data.link)) {
                    Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                    // With no live game activity nothing is opened, yet the helper update below
                    // still runs.
                    if (activity != null && !activity.isFinishing()) {
                        if ("action:null".equals(data.link)) {
                            FloatBallHelper.getInstance().callOnClick();

                        } else if ("action:task".equals(data.link)) {

                            Api.pushClick(data.id, data.type, data.logId);

                            FloatMainActivity.lauch(activity);
                        } else {

                            // 点击  复用Push的 接口
                            Api.pushClick(data.id, data.type, data.logId);

                            String url = HttpClient.getWebData(data.link);

                            WebActivity.lauchByPush(activity, url);
                        }
                    }

                } else {
                    openPlay();
                }

                // Runs after every path above, including the no-activity case, so the ball stops
                // routing clicks to this message after any tap on the text.
                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });
        // Routes exactly like the text tap, so the icon and the text behave alike.
        iconView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                LogUtil.d(TAG, "iconView click", data.link);

                // 有链接直接访问，没有根据 type 新接口处理
                if (!TextUtils.isEmpty(data.link)) {
                    Activity activity = SdkLifeCycle.getInstance().getGameActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if ("action:null".equals(data.link)) {
                            // 唤起浮球点击
                            FloatBallHelper.getInstance().callOnClick();

                        } else if ("action:task".equals(data.link)) {

                            // 点击  复用Push的 接口
                            Api.pushClick(data.id, data.type, data.logId);

                            FloatMainActivity.lauch(activity);
                        } else {

                            // 点击  复用Push的 接口
                            Api.pushClick(data.id, data.type, data.logId);

                            String url = HttpClient.getWebData(data.link);

                            WebActivity.lauchByPush(activity, url);
                        }
                    }

                } else {
                    openPlay();
                }

                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });

        closeView.setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {

                // 关闭
                LogUtil.d(TAG, "closeView click");

                // Closing only reports and clears the listener; it starts no slide itself.
                if (data != null) Stat.reachClose(data.logId);

                FloatBallHelper.getInstance().afterClickUpdate();
                FloatBallHelper.getInstance().setFloatBallClickListener(null);
            }
        });
        // For action:null the ball's own click is left unhooked. Otherwise, a ball tap while the
        // message shows runs a listener that only calls afterClickUpdate and then clears itself.
        if ("action:null".equals(data.link)) {
            FloatBallHelper.getInstance().setFloatBallClickListener(null);
        } else {
            FloatBallHelper.getInstance().setFloatBallClickListener(new FloatBallClickListener() {
                @Override
                public void onFloatBallClick(View v) {

                    LogUtil.d(TAG, "click");
                    FloatBallHelper.getInstance().afterClickUpdate();
                    FloatBallHelper.getInstance().setFloatBallClickListener(null);

                }
            });
        }



    }

    @Override
    public void changeState(boolean normal, boolean move) {

    }

    @Override
    public void setData(FloatPushData pushData) {
        data = pushData;
    }

    private void openPlay() {
        // This is the fallback when link is empty, chosen by playType. Type 1 reports a push click
        // and opens playValue in WebActivity if a game activity exists. Type 2 triggers the ball
        // click only when playValue is floatball. Type 3 passes playValue to
        // PushHelper.getPromoteLink. Other values do nothing.
        if (data.playType == 1) {
            // 跳转到WebActivity
            Activity activity = SdkLifeCycle.getInstance().getGameActivity();
            if (activity != null) {
                // 点击  复用Push的 接口
                Api.pushClick(data.id, data.type, data.logId);

                String url = HttpClient.getWebData(data.playValue);

                WebActivity.lauchByPush(activity, url);
            }
        }
        if (data.playType == 2) {

            if ("floatball".equals(data.playValue)) {
                FloatBallHelper.getInstance().callOnClick();
            }
        }
        if (data.playType == 3) {
            PushHelper.getPromoteLink(data.playValue);
        }
    }
}
