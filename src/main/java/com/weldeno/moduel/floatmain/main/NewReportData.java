/*
 * Sends analytics events and a red-dot read mark to the server without handling a reply, since
 * each call passes a null listener. Every event goes through post, which pairs an event type et
 * with a detail type dt and an optional target id tid; a banner click, for example, sends et "1",
 * dt "3" and the banner id.
 */
package com.weldeno.moduel.floatmain.main;

import com.weldeno.http.HttpClient;
import com.weldeno.http.Params;
import com.weldeno.utils.LogUtil;

public class NewReportData {

    private static final String TAG = "NewReportData";

    public static void bannerClickEventPost(String tid) { //tid 广告位id	广告点击
        LogUtil.d(TAG,"bannerClickEventPost", tid);
        post("1", "3", tid);
    }

    public static void tagClickEventPost(String tid) { //tid tag id	标签点击
        LogUtil.d(TAG,"tagClickEventPost", tid);
        post("1", "2", tid);
    }

    public static void floatClick(){
        LogUtil.d(TAG,"floatClick");
    	post("1", "1", "");
    }

    public static void floatShow(){
        LogUtil.d(TAG,"floatShow");
    	post("2", "1", "");
    }

    public static void floatHide(){
        LogUtil.d(TAG,"floatHide");
    	post("2", "2", "");
    }

    public static void floatMainShow(){
        LogUtil.d(TAG,"floatMainShow");
    	post("3", "1", "");
    }

    public static void otherPageShow(){
        LogUtil.d(TAG,"otherPageShow");
    	post("3", "2", "");
    }

    /**
     * All events share the stat/reportData path and the same token, device and game fields; events
     * with no target send an empty tid.
     */
    private static void post(String et, String dt, String tid){
        Params params = new Params();
        params.setPassportUrl("stat/reportData");
        params.setDeviceNo();
        params.setTokenID();
        params.setGameInfo();

        params.setKV("et", et);
        params.setKV("dt", dt);
        params.setKV("tid", tid);

        HttpClient.postGetJson(params, null);
    }

    /**
     * 系统公告小红点已读
     */
    public static void systemMsgRed(){
        // type "1" marks the notice read.
        Params params = new Params();
        params.setPassportUrl("sdk/reddot");
        params.setDeviceNo();
        params.setTokenID();
        params.setGameInfo();

        params.setKV("type", "1");

        HttpClient.postGetJson(params, null);
    }
}
