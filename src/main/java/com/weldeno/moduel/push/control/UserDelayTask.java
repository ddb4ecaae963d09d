/*
 * Runnable base whose exe runs only if the logged-in user still matches the one captured at
 * construction.
 */
package com.weldeno.moduel.push.control;

import android.text.TextUtils;

import com.weldeno.internal.GameParams;
import com.weldeno.utils.LogUtil;

/**
 * 延迟任务：创建时记下当前用户，执行时仍是同一用户登录才执行
 */
public abstract class UserDelayTask implements Runnable {
    private final String userId;

    public UserDelayTask() {
        userId = GameParams.getInstance().getUserId();
    }

    @Override
    public void run() {
        String current = GameParams.getInstance().getUserId();
        // An empty current id also skips, so a task created while nobody was logged in never runs
        // exe.
        if (TextUtils.isEmpty(current) || !current.equals(userId)) {
            LogUtil.e("UserDelayTask", "user changed", userId, current);
            return;
        }
        exe();
    }

    public abstract void exe();
}
