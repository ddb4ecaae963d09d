/*
 * Builds and sends the promote request and keeps two pieces of state across calls: how many
 * requests have been sent and when the last one started. loadCount sets the request flags:
 * is_first on the first call, game_state 2 on the second, and is_new only on the first call for a
 * new user. isInValidInterval lets the caller throttle requests by the time since the last start.
 * LoaderListener wraps each response or failure in a fresh PromoteResult and passes it to the
 * caller's callback.
 */
package com.weldeno.moduel.push.control;

import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkParams;
import com.weldeno.moduel.auth.LoginAuthData;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class PushDataLoader {
    private static final String TAG = "PushDataLoader";
    private long loadCount;
    private long lastRequestTime;

    PushDataLoader() {
    }

    /**
     * Puts the loader back to its first-request state, so the next startLoad again sends is_first
     * 1.
     */
    public void reset() {
        loadCount = 0;
        lastRequestTime = 0;
    }

    void startLoad(final IGetData<PromoteResult> resultCallBack) {
        LogUtil.d(TAG, "PushDataLoader startLoad", loadCount);

        // Recorded when the request starts, not when it finishes, so a throttle check counts a
        // pending request too.
        lastRequestTime = System.currentTimeMillis();
        Params params = new Params();
        params.setPassportUrl("sdk/promote");
        params.setTokenID();
        params.setDeviceNo();
        params.setSourceInfo(true, true);

        params.setGameInfo();

        //横竖屏
        params.setKV("mit", SdkParams.getInstance().getOrientation());

        //是否第一次请求
        if (loadCount == 0) {
            params.setKV("is_first", 1);
        } else {
            params.setKV("is_first", 0);
        }

        //游戏状态 第二次请求需要设置game_state
        if (loadCount == 1) {
            params.setKV("game_state", 2);
        } else {
            params.setKV("game_state", 0);
        }

        //是否新用户
        int isNew = 0;
        if (loadCount == 0 && isNewUser()) {
            isNew = 1;
        }
        params.setKV("is_new", isNew);

        final PromoteResult pushResult = new PromoteResult();
        HttpClient.postGetJson(params, new LoaderListener(pushResult, resultCallBack));
        // Incremented as soon as the request is issued, whether or not it later succeeds.
        loadCount += 1;
    }

    static class LoaderListener implements IRequestListener<JSONObject> {
        PromoteResult pushResult;
        IGetData<PromoteResult> resultCallBack;

        LoaderListener(PromoteResult promoteResult, IGetData<PromoteResult> resultCallBack) {
            this.pushResult = promoteResult;
            this.resultCallBack = resultCallBack;
        }

        @Override
        public void success(JSONObject jsonObject) {
            // A success with a null body still reports code 200 but has no parsed data, so hasData
            // is false.
            pushResult.code = 200;
            if (jsonObject != null) {
                pushResult.handleResult(jsonObject);
            }
            callback();
        }

        @Override
        public void failed(int code, String error) {
            pushResult.code = code;
            pushResult.error = error;
            callback();
        }

        private void callback() {
            if (resultCallBack != null) {
                resultCallBack.getData(pushResult);
            }
        }
    }

    long getLoadCount() {
        return loadCount;
    }

    /**
     * Returns true when no request has been made or the clock has gone backwards, resetting the
     * time in that case. Otherwise the elapsed time must be strictly greater: last at 1000, now
     * 61000 and interval 60000 gives 60000 > 60000, which is false.
     */
    boolean isInValidInterval(long interval) {
        long current = System.currentTimeMillis();
        //未请求过或时间异常时重置
        if (lastRequestTime == 0 || current < lastRequestTime) {
            lastRequestTime = 0;
            return true;
        } else {
            return (current - lastRequestTime) > interval;
        }
    }

    private boolean isNewUser() {
        boolean isNweUser = false;
        // With no login data the user counts as not new.
        LoginAuthData loginAuthData = GameParams.getInstance().getLoginAuthData();
        if(loginAuthData != null) {
            isNweUser = loginAuthData.isNewUser;
        }
        return isNweUser;
    }
}
