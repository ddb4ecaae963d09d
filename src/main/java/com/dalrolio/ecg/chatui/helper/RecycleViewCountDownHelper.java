/*
 * Runs a once-per-second tick on the main thread for registered adapter positions of a
 * RecyclerView. Registering a position starts the loop. Each tick looks up the holder for every
 * position, calls the listener only for positions that currently have a holder, then posts itself
 * again. The mRunning flag guards both the start and the tick, so stopCountDown or destroy ends
 * the loop.
 */
package com.dalrolio.ecg.chatui.helper;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 每秒回调一次登记过的列表位置（幸运卡倒计时）；位置不在屏幕上时跳过
 */
public class RecycleViewCountDownHelper {

    public interface OnTimeCollectListener {
        void onTimeCollect(RecyclerView.ViewHolder viewHolder, int position);
    }

    private static final long INTERVAL_MS = 1000;
    private final RecyclerView mRecyclerView;
    /**
     * Insertion-ordered set, so a position registered twice still ticks once.
     */
    private final Set<Integer> mPositions = new LinkedHashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnTimeCollectListener mListener;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Iterates over a copy, so the listener may register positions during a tick without
            // breaking the loop.
            for (Integer position : mPositions.toArray(new Integer[0])) {
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(position);
                if (holder != null && mListener != null) {
                    mListener.onTimeCollect(holder, position);
                }
            }
            mHandler.postDelayed(this, INTERVAL_MS);
        }
    };

    public RecycleViewCountDownHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setOnTimeCollectListener(OnTimeCollectListener listener) {
        mListener = listener;
    }

    public void addPosition2CountDown(int position) {
        mPositions.add(position);
        startCountDown();
    }

    public void startCountDown() {
        // Posts only when idle and something is registered, which keeps a single tick chain; with
        // no positions it does nothing.
        if (!mRunning && !mPositions.isEmpty()) {
            mRunning = true;
            mHandler.postDelayed(mTick, INTERVAL_MS);
        }
    }

    public void stopCountDown() {
        mRunning = false;
        // Removing the pending post, not just clearing the flag, keeps a quick restart from
        // leaving two chains running.
        mHandler.removeCallbacks(mTick);
    }

    public void destroy() {
        stopCountDown();
        mPositions.clear();
        mListener = null;
    }
}
