/*
 * Builds a looping AnimationDrawable for a numbered title from skin resources on one background
 * thread, then hands it back on the main thread. Frames are looked up by name in sequence until
 * the first missing one. On the main thread the target is first asked whether it still wants the
 * result, and only then is onAnimationReady or onLoadFailed called. Each call rebuilds the frames
 * from scratch.
 */
package com.dalrolio.ecg.chatui.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import skin.support.content.res.SkinCompatResources;

/**
 * 称号序列帧：按编号读取 ui_com_chengweiNN_1、_2 …（每帧 67ms），在后台线程组装，主线程回调
 */
public class SequenceFrameLoaderUtils {

    public interface AnimationTarget {
        ImageView getImageView();

        String getTargetId();

        /**
         * Checked on the main thread after loading, so a view that has been reused for another
         * item can decline a stale animation.
         */
        boolean isTargetValid();

        void onAnimationReady(AnimationDrawable animationDrawable);

        void onLoadFailed(String error);
    }

    private static final int FRAME_DURATION = 67;
    private static final SequenceFrameLoaderUtils sInstance = new SequenceFrameLoaderUtils();
    /**
     * A single worker thread runs loads one at a time, in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static SequenceFrameLoaderUtils getInstance() {
        return sInstance;
    }

    public void loadTitleFrameAnimation(final int titleNum, final AnimationTarget target) {
        if (target == null || target.getImageView() == null) {
            return;
        }
        // The context is taken on the calling thread, so the worker needs nothing from the target
        // while it loads.
        final Context context = target.getImageView().getContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final AnimationDrawable animation = new AnimationDrawable();
                // For titleNum 5 the names are ui_com_chengwei05_1, ui_com_chengwei05_2 and so on;
                // the two-digit padding only affects numbers below 10.
                String prefix = String.format(Locale.US, "ui_com_chengwei%02d_", titleNum);
                for (int i = 1; ; i++) {
                    Drawable frame = SkinCompatResources.getDrawable(context, prefix + i);
                    // The first missing frame ends the sequence, so frames must be numbered from 1
                    // with no gaps.
                    if (frame == null) {
                        break;
                    }
                    animation.addFrame(frame, FRAME_DURATION);
                }
                animation.setOneShot(false);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!target.isTargetValid()) {
                            return;
                        }
                        if (animation.getNumberOfFrames() == 0) {
                            target.onLoadFailed("no frames for title " + titleNum);
                        } else {
                            target.onAnimationReady(animation);
                        }
                    }
                });
            }
        });
    }
}
