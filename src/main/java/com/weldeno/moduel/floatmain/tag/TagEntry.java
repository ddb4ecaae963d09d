/*
 * Holds one tag parsed from JSON, together with the open-type and gift checks that the tag views
 * use on click.
 */
package com.weldeno.moduel.floatmain.tag;

import org.json.JSONObject;

/**
 * 标签数据实体
 *
 */
public class TagEntry {
    public String id;
    public String title;
    public String imgUrl;
    public String linkUrl;
    public String openType; //2、3：浏览器打开，其他：app webview
    public String urlType;
    /**
     * Stays true for the no-arg constructor and for a null JSON object. A parsed entry is new only
     * when is_new is the string "1".
     */
    public boolean isNew = true;

    public TagEntry() {

    }

    public TagEntry(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id", "");
            openType = jsonObject.optString("go_url_type", "1");
            title = jsonObject.optString("tag_name", "");
            imgUrl = jsonObject.optString("tag_icon", "");
            linkUrl = jsonObject.optString("tag_url", "");
            isNew = "1".equals(jsonObject.optString("is_new"));
            urlType = jsonObject.optString("url_type", "1");
        }
    }

    public boolean openByBrowser() {
        return "2".equals(openType) || "3".equals(openType);
    }

    /**
     * The tag with id "1" is the gift tag. Its new badge is set through updataGiftNewState rather
     * than hidden on click.
     */
    public boolean isGiftTag() {
        return "1".equals(id);
    }
}
