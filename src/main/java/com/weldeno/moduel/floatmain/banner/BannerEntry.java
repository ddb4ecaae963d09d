/*
 * Holds one banner slot's fields, filled from a server JSON object or left null by the empty
 * constructor, and tells whether its link opens outside the app.
 */
package com.weldeno.moduel.floatmain.banner;

import org.json.JSONObject;

// 广告位
public class BannerEntry {
    public String id;
    public String title;
    public String imgUrl;
    public String linkUrl;
    public String openType; // "1"自身webview打开 "2"/"3"外部打开
    public String urlType;

    public BannerEntry(){

    }

    /**
     * A null object leaves every field null; otherwise missing keys fall back to empty strings,
     * except go_url_type and url_type, which default to "1" so a banner without them opens in the
     * in-app webview.
     */
    public BannerEntry(JSONObject jsonObject){
        if(jsonObject == null){
            return;
        }

        id        = jsonObject.optString("id","");
        title     = jsonObject.optString("banner_name","");
        imgUrl    = jsonObject.optString("banner","");
        linkUrl   = jsonObject.optString("banner_url","");
        openType  = jsonObject.optString("go_url_type", "1");
        urlType   = jsonObject.optString("url_type", "1");
    }

    /**
     * @return 是否在外部打开
     */
    public boolean openByBrowser(){
        return "2".equals(openType) || "3".equals(openType);
    }
}
