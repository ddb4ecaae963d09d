/*
 * Decides when to fetch promotion data and forwards results to a single PushDisplayCtrl. Each
 * event hook asks PushDataLoader whether its interval check passes before calling startLoad, using
 * a 30-second window for foreground and heartbeat and a 3-second one after pay, phone binding,
 * auth and H5 activity. Entering the game and each heartbeat also request the float ball red-dot
 * state. The helper registers for logout disposal when constructed; dispose stops the display and
 * clears the singleton, so the next getInstance builds a fresh loader and controller.
 */
package com.weldeno.moduel.push.control;

import android.text.TextUtils;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.http.IRequestListener;
import com.weldeno.http.Params;
import com.weldeno.internal.GameParams;
import com.weldeno.internal.IDispose;
import com.weldeno.internal.IGetData;
import com.weldeno.internal.SdkLifeCycle;
import com.weldeno.moduel.floatball.control.FloatBallHelper;
import com.weldeno.moduel.game.GameStateManager;
import com.weldeno.moduel.vip.VipHelper;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.widget.CHToast;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class PushHelper implements IDispose, IGetData<PromoteResult> {

    private static final String TAG = "PushHelper";

    private PushDataLoader pushDataLoader;

    private PushDisplayCtrl pushDisplayCtrl ;

    private static PushHelper instance;

    /**
     * Window for passive triggers; the 3-second one below is for events that follow a user action.
     */
    private static final long LOAD_INTERVAL_LONG = 30 * 1000;

    private static final long LOAD_INTERVAL_SHORT = 3 * 1000;

    public static PushHelper getInstance(){
        if(instance == null){
            instance = new PushHelper();
        }
        return instance;
    }

    private PushHelper() {
        // Ties dispose to logout, so each new instance re-registers.
        SdkLifeCycle.getInstance().addLogoutDispose(this);
        pushDataLoader = new PushDataLoader();
        pushDisplayCtrl = new PushDisplayCtrl();
    }

    /**
     * Resets the loader, then skips loading if it still reports a positive load count. Its own
     * callback differs from getData: when hasData is false it calls VipHelper.showVipMsg instead
     * of doing nothing.
     */
    public void onEnterGame(){
        LogUtil.d(TAG,"onEnterGame");
        pushDataLoader.reset();
        long loadCount = pushDataLoader.getLoadCount();
        if(loadCount > 0){
            LogUtil.e(TAG, "getDataByEnterGame 已经调用过Load，不再调用",loadCount);
            return ;
        }
        pushDataLoader.startLoad(new IGetData<PromoteResult>(){
            @Override
            public void getData(PromoteResult promoteResult) {
                if(promoteResult.hasData()){
                    pushDisplayCtrl.addPromoteResult(promoteResult);
                }else{
                    VipHelper.getInstance().showVipMsg();
                }
            }
        });

        getFloatRedState();
    }

    //获取红点状态
    private void getFloatRedState() {
        Params params = new Params();
        params.setPassportUrl("float/redDotStatus");
        params.setTokenID();
        params.setDeviceNo();
        params.setSourceInfo(true, true);
        params.setGameInfo();

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if(data != null){
                    int floatBallState = data.optInt("red_dot_status");
                    GameParams.getInstance().setFloatBallRedState(floatBallState);
                    FloatBallHelper.getInstance().setFloatViewRed(floatBallState);
                }
            }

            @Override
            public void failed(int code, String error) {
            }
        });
    }

    public void onForeground(){
        LogUtil.d(TAG,"onForeground");

        // Loads only when isInValidInterval returns true for the 30-second window; otherwise it
        // just logs.
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_LONG)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onForeground 在时间间隔以内不请求数据");
        }
    }

    public void onHeartReceive(){
        LogUtil.d(TAG,"onHeartReceive");
        //调用获取红点状态
        getFloatRedState();
        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_LONG)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onHeartReceive 在时间间隔以内不请求数据");
        }
    }

    public void onPaySuccess(){
        LogUtil.d(TAG,"onPaySuccess");

        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onPaySuccess 在时间间隔以内不请求数据");
        }
    }

    public void onPhoneBound(){
        LogUtil.d(TAG,"onPhoneBound");
        // Ignored while GameStateManager.noneEnterGame is true, so only onEnterGame can start the
        // first load.
        if(GameStateManager.noneEnterGame()){
            LogUtil.e(TAG, "onPhoneBound noneEnterGame");
            return ;
        }

        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onPhoneBound 在时间间隔以内不请求数据");
        }
    }

    public void onAuth(){
        LogUtil.d(TAG,"onAuth");
        if(GameStateManager.noneEnterGame()){
            LogUtil.e(TAG, "onAuth noneEnterGame");
            return ;
        }

        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onAuth 在时间间隔以内不请求数据");
        }
    }

    public void onH5Act(){
        LogUtil.d(TAG,"onH5Act");
        if(GameStateManager.noneEnterGame()){
            LogUtil.e(TAG, "onH5Act noneEnterGame");
            return ;
        }

        if (pushDataLoader.isInValidInterval(LOAD_INTERVAL_SHORT)) {
            pushDataLoader.startLoad(this);
        } else {
            LogUtil.e(TAG, "onH5Act 在时间间隔以内不请求数据");
        }
    }

    public void picPushClose() {
        // Both close hooks release the bubble push held back while a popup was shown.
        pushDisplayCtrl.showTmpPush();
    }

    public void webActivityClose() {
        pushDisplayCtrl.showTmpPush();
    }

    @Override
    public void dispose() {
        pushDisplayCtrl.stop();
        // After this, getData drops results from loads still in flight, and the next getInstance
        // creates and registers a new helper.
        instance = null;
    }

    @Override
    public void getData(PromoteResult result) {
        // Drops results that arrive after dispose has cleared the singleton.
        if(instance == null){
            LogUtil.e(TAG, "instance null");
            return ;
        }
        if(result.hasData()){
            pushDisplayCtrl.addPromoteResult(result);
        }
    }

    /**
     * Requests a link for reach_id and opens it through HttpClient.getWebData and
     * openPageByDefault. A null body shows error toast 02, an empty link shows 01, and a failed
     * request shows the error text and code.
     */
    public static void getPromoteLink(String reach_id) {

        Params params = new Params();
        params.setPassportUrl("sdk/promote_link");
        params.setTokenID();
        params.setDeviceNo();
        params.setSourceInfo(true, true);
        params.setGameInfo();

        params.setKV("reach_id", reach_id);
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if(data != null){
                    String link = data.optString("link");
                    if(!TextUtils.isEmpty(link)){
                        CHWebView.openPageByDefault(PluginApplication.getContext(),HttpClient.getWebData(link));
                    }else{
                        CHToast.show("处理异常(01)");
                    }
                }else{
                    CHToast.show("处理异常(02)");
                }
            }

            @Override
            public void failed(int code, String error) {
                CHToast.show(error+ " "+code);
            }
        });

    }



}
