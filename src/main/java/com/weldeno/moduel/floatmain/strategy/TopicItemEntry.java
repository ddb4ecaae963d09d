/*
 * Holds one topic card's image, link, id and open type. TopicAdapter reads these to decide how a
 * tap opens the link.
 */
package com.weldeno.moduel.floatmain.strategy;

/**
 * 每个专题数据实体
 *
 */

public class TopicItemEntry {

    public String imgUrl;
    public String linkUrl;
    public String id;
    public String openType; //2、3：浏览器打开，其他：app webview

    public boolean openByBrowser() {
        return "2".equals(openType) || "3".equals(openType);
    }
}
