/*
 * Focusable full-width container laid over the game and sized to the whole screen or a bottom
 * share of it. It hides itself once its last child view is removed.
 */
package com.dalrolio.ecg.chatui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvetor.chatui.sdk.R;

/**
 * 盖在游戏画面上的聊天容器：全屏，或按比例占屏幕下部
 */
public class BaseChatFrameLayout extends FrameLayout {

    public BaseChatFrameLayout(Activity activity) {
        super(activity);
        setBackgroundResource(R.color.ecg_chatui_chat_background);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void switchChatSize(boolean isFullScreen, double scale) {
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only a fraction strictly between 0 and 1 is used: 0.6 on a 2000-pixel-high display gives
        // 1200, pinned to the bottom. Full screen or any other scale keeps MATCH_PARENT.
        if (!isFullScreen && scale > 0 && scale < 1) {
            height = (int) (getResources().getDisplayMetrics().heightPixels * scale);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        setLayoutParams(params);
    }

    /**
     * 最后一页退出后（关闭、返回）不再盖住游戏
     */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (getChildCount() == 0) {
            setVisibility(GONE);
        }
    }
}
