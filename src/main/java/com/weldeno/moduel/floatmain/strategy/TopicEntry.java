/*
 * Parses one topic section from JSON into a title, an optional "more" link and a list of
 * TopicItemEntry cards, and can also build a fixed sample instance. create returns null unless the
 * topic holds at least one list item, so callers can treat null as no section. hasData gives the
 * same check on an existing instance.
 */
package com.weldeno.moduel.floatmain.strategy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 每个专题数据实体
 *
 */

public class TopicEntry {

    public String title;
    public boolean showMore;
    public String moreJumpUrl; //对应more
    public String moreJumpUrlOpenType; //对应more
    public List<TopicItemEntry> topicItemList; //对应list

    /**
     * Uses the same "2" or "3" rule as TopicItemEntry.openByBrowser, applied here to the more
     * link's go_url_type.
     */
    public boolean openByBrowser() {
        return "2".equals(moreJumpUrlOpenType) || "3".equals(moreJumpUrlOpenType);
    }

    /**
     * 是否有数据
     */
    public boolean hasData() {
        return topicItemList != null && topicItemList.size() > 0;
    }

    /**
     * Returns null when jsonObject is null, when it lacks "topic", or when the topic's "list"
     * array is missing or empty. Otherwise the entry always has a non-empty topicItemList. Missing
     * string keys read as empty strings through optString.
     */
    public static TopicEntry create(JSONObject jsonObject) {
        if (jsonObject != null && jsonObject.has("topic")) { //topic专题
            TopicEntry topicEntry = new TopicEntry();
            JSONObject topicObj = jsonObject.optJSONObject("topic");
            topicEntry.title = topicObj.optString("title");
            JSONObject topicMoreObj = topicObj.optJSONObject("more");
            if (topicMoreObj != null) {
                // showMore is true only when show is 1. When there is no "more" object, showMore
                // stays false and both more fields stay null.
                topicEntry.showMore = topicMoreObj.optInt("show") == 1;
                topicEntry.moreJumpUrl = topicMoreObj.optString("url");
                topicEntry.moreJumpUrlOpenType = topicMoreObj.optString("go_url_type");
            }

            JSONArray listArray = topicObj.optJSONArray("list");
            if (listArray != null && listArray.length() > 0) {
                for (int idx = 0; idx < listArray.length(); idx++) {
                    JSONObject tagJsonObj = listArray.optJSONObject(idx);
                    TopicItemEntry tagEntry = new TopicItemEntry();
                    tagEntry.imgUrl = tagJsonObj.optString("topic_img");
                    tagEntry.linkUrl = tagJsonObj.optString("url");
                    tagEntry.id = tagJsonObj.optString("id");
                    tagEntry.openType = tagJsonObj.optString("go_url_type");

                    // The list is created on the first item. The length check above guarantees
                    // there is at least one item by this point.
                    if (topicEntry.topicItemList == null) {
                        topicEntry.topicItemList = new ArrayList<>();
                    }
                    topicEntry.topicItemList.add(tagEntry);
                }
                return topicEntry;
            }
        }
        return null;
    }


    /**
     * Builds five items from literal image URLs, each item linking to its own image. jsonObject is
     * never read, and title, openType and the more fields keep their defaults, so every item opens
     * through WebActivity.
     */
    public static TopicEntry createTest(JSONObject jsonObject) {
        TopicEntry topicEntry = new TopicEntry();
        ArrayList<TopicItemEntry> list = new ArrayList<>();

        TopicItemEntry topicItemEntry = new TopicItemEntry();

        topicItemEntry.imgUrl = "https://cdn.example/article/1718609600196.jpeg";
        topicItemEntry.linkUrl = "https://cdn.example/article/1718609600196.jpeg";
        list.add(topicItemEntry);
        topicItemEntry = new TopicItemEntry();

        topicItemEntry.imgUrl = "https://cdn.example/article/1601350588339.jpeg";
        topicItemEntry.linkUrl = "https://cdn.example/article/1601350588339.jpeg";
        list.add(topicItemEntry);
        topicItemEntry = new TopicItemEntry();

        topicItemEntry.imgUrl = "https://cdn.example/article/1552440620837.jpeg";
        topicItemEntry.linkUrl = "https://cdn.example/article/1552440620837.jpeg";
        list.add(topicItemEntry);
        topicItemEntry = new TopicItemEntry();

        topicItemEntry.imgUrl = "https://cdn.example/article/1534314745694.jpeg";
        topicItemEntry.linkUrl = "https://cdn.example/article/1534314745694.jpeg";
        list.add(topicItemEntry);
        topicItemEntry = new TopicItemEntry();

        topicItemEntry.imgUrl = "https://cdn.example/article/1601350588339.jpeg";
        topicItemEntry.linkUrl = "https://cdn.example/article/1601350588339.jpeg";
        list.add(topicItemEntry);
        topicEntry.topicItemList = list;
        return topicEntry;
    }
}
