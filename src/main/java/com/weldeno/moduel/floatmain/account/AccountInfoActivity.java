/*
 * Shows an account screen made of a header image sized from the screen width, a spacer view
 * (header_pit) whose height follows the scrolling of the embedded AccountFragment's list, and a
 * back button. onCreate finishes at once when no user id is set. Otherwise it binds the views,
 * sizes the header after layout, wires the back click and the slide action, then fills the
 * ViewPager. Scrolling down shrinks the spacer step by step, reaching the list bottom animates it
 * to zero, and reaching the top or the coordinator's slide action animates it back to
 * pitViewMaxHeight. The isAnimRunning flag, which only executeSlideAnim sets, stops the slide
 * animation from starting twice.
 */
package com.weldeno.moduel.floatmain.account;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.GameParams;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.main.FragmentPageAdapter;
import com.weldeno.moduel.floatmain.widget.CHCoordinator;
import com.weldeno.moduel.floatmain.widget.CHFragment;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountInfoActivity extends AppCompatActivity {

    private static final String TAG = "AccountInfoActivity";

    View backView;
    ImageView header_img_bg;
    View header_pit;
    CHCoordinator chCoordinator;
    ViewPager viewpagerFragment;
    FragmentPageAdapter infoPageAdapter;
    /**
     * Extra key shared by lauch, which writes the header image URL, and setData, which reads it
     * back.
     */
    private static final String TOP_IMG_BG_UTL = "top_img_bg_url";

    /**
     * Holds the ViewPager's pages. setData adds one page per call, and onCreate calls it once.
     */
    List<CHFragment> fragmentList = new ArrayList<>();

    /**
     * 计算顶部图片的高度
     */
    int headerImgHeight;

    /**
     * 最大的偏移高度
     */
    int pitViewMaxHeight;

    /**
     * Set true only by executeSlideAnim and cleared when its animation reaches fraction 1. The
     * scroll-state animations read it but never set it.
     */
    boolean isAnimRunning = false;


    /**
     * When the intent carries a non-empty URL it replaces the header picture. Otherwise the
     * default drawable set in calculateHeight stays.
     */
    private void setData(Intent intent) {
        String topBgImg = "";
        if (intent != null) {
            topBgImg = intent.getExtras().getString(TOP_IMG_BG_UTL);
        }
        if (!TextUtils.isEmpty(topBgImg)) {
            PicUtil.showPicInFloatMain(topBgImg, header_img_bg);
        }
        // The fragment gets the scroll listener, so its list drives the spacer height through
        // OnRecycleScroll.
        AccountFragment accountFragment = new AccountFragment(0, "个人中心");
        accountFragment.setCallFrom(false);
        accountFragment.setOnScrollListener(new OnRecycleScroll());
        fragmentList.add(accountFragment);

        infoPageAdapter.setDataList(fragmentList);
        // The limit equals the page count, so every page stays created while the pager is shown.
        viewpagerFragment.setOffscreenPageLimit(fragmentList.size());
        viewpagerFragment.setAdapter(infoPageAdapter);
        // 初始赋值
        accountFragment.setSelectedByInit();
    }

    /**
     * Both heights are set inside post so they are applied after the header view is attached and
     * has layout params to change.
     */
    private void calculateHeight() {
        final int widthPixels = getResources().getDisplayMetrics().widthPixels;
        final int heightPixels = getResources().getDisplayMetrics().heightPixels;
        LogUtil.d(TAG, "widthPixels", widthPixels, "heightPixels", heightPixels);
        header_img_bg.post(new Runnable() {
            @Override
            public void run() {
                // The header keeps a 360:136 width-to-height ratio. For example, widthPixels 1080
                // gives 1080 * 136 / 360 = 408 px.
                headerImgHeight = (int) (widthPixels * 136.0f / 360);
                header_img_bg.setBackgroundResource(R.drawable.ch_floatmain_header_defpic);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header_img_bg.getLayoutParams();
                layoutParams.height = headerImgHeight;
                header_img_bg.setLayoutParams(layoutParams);

                pitViewMaxHeight = (int) (0.6666667f * headerImgHeight);
                // The spacer's full height is the header height minus 60 dp converted to pixels.
                // If that conversion gives 180 px, a 408 px header yields 228 px.
                pitViewMaxHeight = headerImgHeight - ViewUtil.dp2px(PluginApplication.getContext(), 60);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
                layoutParams2.height = pitViewMaxHeight;
                header_pit.setLayoutParams(layoutParams2);
            }
        });
    }

    private void setClickEvent() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 滑动事件
     */
    private void setOnGuesture() {
        // executeSlideAnim is the first action passed to the coordinator; the second is null.
        chCoordinator.setSlideAction(new Runnable() {
            @Override
            public void run() {
                executeSlideAnim();
            }
        }, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.e(TAG, "onCreate", savedInstanceState);
        // Both branches of the conditional yield null, so the superclass never restores saved
        // state when the activity is recreated.
        super.onCreate(savedInstanceState != null ? null : savedInstanceState);
        // Without a logged-in user id the screen closes before any layout is inflated, so no view
        // field is assigned.
        if (TextUtils.isEmpty(GameParams.getInstance().getUserId())) {
            LogUtil.e(TAG, "onCreate", "请重新登录游戏");
            finish();
            return;
        }
        setContentView(R.layout.ch_activity_floatmain_account);

        backView = findViewById(R.id.back);
        header_img_bg = findViewById(R.id.header_img_bg);
        header_pit = findViewById(R.id.header_pit);
        chCoordinator = findViewById(R.id.coordinatorLayout);
        viewpagerFragment = findViewById(R.id.viewpager_fragment);
        infoPageAdapter = new FragmentPageAdapter(getSupportFragmentManager());
        // Must run after the findViewById calls because it posts work on header_img_bg and
        // header_pit.
        calculateHeight();
        // 设置点击事件
        setClickEvent();
        // 设置滑动事件
        setOnGuesture();
        // 设置数据
        setData(getIntent());
    }

    /**
     * Entry point for other screens; setData reads the URL back under the same extra key.
     */
    public static void lauch(Context context, String topBgImgUrl) {
        Intent intent = new Intent(context, AccountInfoActivity.class);
        intent.putExtra(TOP_IMG_BG_UTL, topBgImgUrl);
        context.startActivity(intent);
    }

    /**
     * Listens to the fragment's list. onScrolled shrinks the spacer, and onScrollStateChanged
     * snaps it fully closed or fully open at the list's ends.
     */
    class OnRecycleScroll extends RecyclerView.OnScrollListener {


        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            // canScrollVertically(1) is false when the list cannot move further down, meaning it
            // is at its bottom.
            if (!recyclerView.canScrollVertically(1)) {
                if (!isAnimRunning) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
                    final int startHeight = layoutParams.height;
                    // Only a partly open spacer collapses. A spacer already at 0 or at its maximum
                    // is left alone.
                    if (startHeight > 0 && startHeight < pitViewMaxHeight) {
                        LogUtil.e(TAG, "onScrollStateChanged 滑到底部 executeSlideAnim", startHeight);
                        // Animates an offset from 0 to startHeight over 500 ms. For example, with
                        // startHeight 120 the height steps from 120 down to 0.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, startHeight);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float curValue = (float) animation.getAnimatedValue();
                                final int newHeight = (int) (startHeight - curValue);
                                if (newHeight <= 0) {
                                    layoutParams.height = 0;
                                } else {
                                    layoutParams.height = newHeight;
                                }
                                header_pit.setLayoutParams(layoutParams);
                            }
                        });
                        valueAnimator.start();
                    }
                } else {
                    LogUtil.e(TAG, "onScrollStateChanged executeSlideAnim 滑到底部 正在执行动画中");
                }
            }

            // canScrollVertically(-1) is false when the list is at its top.
            if (!recyclerView.canScrollVertically(-1)) {
                if (!isAnimRunning) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
                    final int startHeight = layoutParams.height;
                    // The spacer reopens only if more than 20 px of it remains. Below that it
                    // stays collapsed even at the top.
                    if (startHeight > 20 && startHeight < pitViewMaxHeight) {
                        LogUtil.e(TAG, "onScrollStateChanged 滑到顶部 executeSlideAnim", startHeight, pitViewMaxHeight);
                        // Grows by the missing amount. For example, with start 100 and max 228 the
                        // offset runs from 0 to 128, and the height ends at 228, clamped by the
                        // check below.
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pitViewMaxHeight - startHeight);
                        valueAnimator.setDuration(500);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float curValue = (float) animation.getAnimatedValue();
                                int newHeight = (int) (startHeight + curValue);
                                if (newHeight > pitViewMaxHeight) {
                                    layoutParams.height = pitViewMaxHeight;
                                } else {
                                    layoutParams.height = newHeight;
                                }
                                header_pit.setLayoutParams(layoutParams);
                            }
                        });
                        valueAnimator.start();
                    }
                } else {
                    LogUtil.e(TAG, "onScrollStateChanged executeSlideAnim 滑到顶部 正在执行动画中");
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            handleListScroll(recyclerView, dx, dy);
        }
    }

    /**
     * On a downward scroll, shrinks the spacer by a third of dy, at most 10 px per event and never
     * below 0. For example, dy 45 gives 45 / 3 = 15, which is capped to 10; dy 12 takes 4 px; dy 2
     * takes 0 because of integer division.
     */
    private void handleListScroll(RecyclerView recyclerView, int dx, int dy) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
        int height = layoutParams.height;
        if (dy > 0) {
            int tmp = 0;
            if (dy / 3 > 10) {
                tmp = height - 10;
            } else {
                tmp = height - dy / 3;
            }
            if (tmp < 0) {
                tmp = 0;
            }
            layoutParams.height = tmp;
        }
        // Runs for every dy, but the height is unchanged unless dy is positive.
        header_pit.setLayoutParams(layoutParams);
    }

    /**
     * 执行动画效果
     */
    private void executeSlideAnim() {

        // The animation starts from the spacer's current height, so a partly shrunk spacer only
        // travels the remaining distance.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) header_pit.getLayoutParams();
        final int startHeight = layoutParams.height;
        // At or above the maximum there is nothing to expand, and the running flag stays
        // untouched.
        if (startHeight < pitViewMaxHeight) {
            // While an animation runs, no second animator starts.
            if (isAnimRunning) {
                LogUtil.e(TAG, "executeSlideAnim running!!!");
                return;
            } else {
                LogUtil.d(TAG, "executeSlideAnim", startHeight, pitViewMaxHeight);
            }
            // Set before start so that a second slide action during the 500 ms is rejected by the
            // check above.
            isAnimRunning = true;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pitViewMaxHeight - startHeight);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float curValue = (float) animation.getAnimatedValue();
                    final int newHeight = (int) (startHeight + curValue);
                    if (newHeight > pitViewMaxHeight) {
                        layoutParams.height = pitViewMaxHeight;
                    } else {
                        layoutParams.height = newHeight;
                    }
                    header_pit.setLayoutParams(layoutParams);
                    // The flag clears only on the final frame, when the animated fraction reaches
                    // 1.
                    if (animation.getAnimatedFraction() >= 1f) {
                        isAnimRunning = false;
                    }
                }
            });
            valueAnimator.start();
        }
    }

}
