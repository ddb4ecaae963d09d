/*
 * A full-screen translucent dialog with a spinning progress ring and an optional message, held as
 * one shared instance. The static start overloads create and show it only when none is held. stop
 * and dismiss clear that reference so the next start can create another. onCreate inflates the
 * layout, applies the cancel setting, sets up the ring drawable and runs a short intro before the
 * ring spins.
 */
package com.weldeno.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.plugin.RR;
import com.weldeno.utils.DuplicateClickListener;
import com.weldeno.utils.LogUtil;
import com.weldeno.utils.ViewUtil;

public class LoadingDialog extends AlertDialog {
    private ImageView imageView;
    private MaterialProgressDrawable progressDrawable;
    /**
     * Read in onCreate, so setCancelByClick must come before show. It then decides whether back,
     * outside touches and taps on the root layout close the dialog.
     */
    private boolean cancelByClick;
    private ValueAnimator valueAnimator;
    /**
     * Shared instance for the static start and stop methods; while it is non-null, start does
     * nothing.
     */
    private static LoadingDialog loadingDialog;
    private String msg;

    public LoadingDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    public LoadingDialog(Context context, String msg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.msg = msg;
    }

    public void setCancelByClick(boolean cancelByClick) {
        this.cancelByClick = cancelByClick;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(ViewUtil.inflateByPlugin(getContext(), RR.layout.ch_dialog_loading));
        this.setCanceledOnTouchOutside(cancelByClick);
        this.setCancelable(cancelByClick);
        imageView = findViewById(RR.id.ch_dialog_loading_img);
        // The message view is filled only when a message was given; otherwise the layout's own
        // text stays.
        if (!TextUtils.isEmpty(msg)){
            TextView tvContent = findViewById(RR.id.get("content"));
            tvContent.setText(msg);
        }
        progressDrawable = new MaterialProgressDrawable(getContext(), imageView);
        progressDrawable.setBackgroundColor(Color.TRANSPARENT);
        progressDrawable.setColorSchemeColors(Color.WHITE);
        int size = ViewUtil.dp2px(getContext(), 50);
        progressDrawable.setSizeParameters(size, size, size / 2, ViewUtil.dp2px(getContext(), 3));
        imageView.setImageDrawable(progressDrawable);
        findViewById(RR.id.get("root_layout")).setOnClickListener(new DuplicateClickListener() {
            @Override
            public void duplicateClick(View view) {
                if (cancelByClick) {
                    dismiss();
                }
            }
        });
        start();
    }

    /**
     * Guarded so the intro animation is built and started only once per dialog. Over 100 ms it
     * holds the ring at a fixed rotation and trim, and when it ends the drawable's own spinning
     * starts.
     */
    private void start() {
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0, 1.0f);
            valueAnimator.setDuration(100);
            valueAnimator.setInterpolator(new DecelerateInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    progressDrawable.setProgressRotation(0.25f);
                    progressDrawable.setStartEndTrim(0, 0.8f);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    progressDrawable.start();
                }
            });
            progressDrawable.setAlpha(255);
            valueAnimator.start();
        }
    }

    @Override
    public void dismiss() {
        // The shared reference is set to null on every dismiss, including one from the root click
        // or the cancel setting. That is what lets start show a fresh dialog afterwards.
        super.dismiss();
        if (valueAnimator != null) {
            //防止内存泄漏资源
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.removeAllListeners();
        }
        if (progressDrawable != null) {
            //停止白色圆圈(箭头)
            progressDrawable.stop();
        }
        loadingDialog = null;
    }

    public static void start(Context context) {
        // While a dialog is held, a second start does nothing, even with a different message or
        // cancel setting; a null context is also ignored. If show throws, the reference still
        // points at the dialog that failed, and only stop clears it.
        if (loadingDialog == null && context != null) {
            try {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog start:" + e.getMessage());
            }
        }
    }

    public static void start(Context context, boolean cancelByClick) {
        if (loadingDialog == null && context != null) {
            try {
                loadingDialog = new LoadingDialog(context);
                loadingDialog.setCancelByClick(cancelByClick);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog start:" + e.getMessage());
            }
        }
    }

    public static void start(Context context, String msg) {
        if (loadingDialog == null && context != null) {
            try {
                loadingDialog = new LoadingDialog(context, msg);
                loadingDialog.show();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog start:" + e.getMessage());
            }
        }
    }

    /**
     * dismiss already clears the reference; setting it again here covers the case where dismiss
     * throws.
     */
    public static void stop() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                LogUtil.error("LoadingDialog stop:" + e.getMessage());
            }
            loadingDialog = null;
        }
    }

}
