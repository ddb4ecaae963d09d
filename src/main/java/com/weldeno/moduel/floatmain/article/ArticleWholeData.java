/*
 * Turns the JSON of a first-page article response into a page count and a flat row list for the
 * adapter. The rows are an optional topic row first, then pinned articles from top_list, then
 * ordinary ones from list. parsePageListData reads only the list array.
 */
package com.weldeno.moduel.floatmain.article;

import com.weldeno.moduel.floatmain.strategy.TopicEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArticleWholeData {

    public int totalPage = 0;
    public List<ArticleEntry> articleEntries;


    public boolean isDataEmpty() {
        return articleEntries == null || articleEntries.isEmpty();
    }

    /**
     * A null object leaves articleEntries null, which isDataEmpty reports as empty. total_page
     * becomes 0 when it is missing.
     */
    public void parseWholeHttpData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        totalPage = jsonObject.optInt("total_page");

        articleEntries = new ArrayList<>();

        boolean hasTopic = false;

        // A null result from TopicEntry.create means no topic row is added.
        TopicEntry topicEntry = TopicEntry.create(jsonObject);
        if (topicEntry != null) {
            ArticleEntry articleEntry = new ArticleEntry();
            articleEntry.setDataTypeTopic();
            articleEntry.topicEntry = topicEntry;
            articleEntries.add(articleEntry);
            hasTopic = true;
        }


        boolean hasTop = false;

        List<ArticleEntry> tmpTopList = parseData(jsonObject, "top_list");
        if (tmpTopList != null && !tmpTopList.isEmpty()) {
            hasTop = true;
            articleEntries.addAll(tmpTopList);
        }

        List<ArticleEntry> tmp = parseData(jsonObject, "list");

        if (tmp != null && !tmp.isEmpty()) {
            // The first ordinary article hides its divider only when it comes right after the
            // topic row; with pinned rows in between, its divider stays.
            if (hasTopic && !hasTop) {
                tmp.get(0).isFirstItem = true;
            }
            articleEntries.addAll(tmp);
        }

    }

    public static List<ArticleEntry> parsePageListData(JSONObject jsonObject) {
        return parseData(jsonObject, "list");
    }

    /**
     * Returns null rather than an empty list when the tag is missing or its array is empty, so
     * callers must check for both. A non-object element gives null to the ArticleEntry
     * constructor, which then leaves its fields at their initial values.
     */
    private static List<ArticleEntry> parseData(JSONObject jsonObject, String tag) {
        List<ArticleEntry> articleEntries = null;
        if (jsonObject != null && jsonObject.has(tag)) {
            JSONArray jsonArrayNormal = jsonObject.optJSONArray(tag);
            if (jsonArrayNormal != null && jsonArrayNormal.length() > 0) {

                for (int index = 0; index < jsonArrayNormal.length(); index++) {
                    JSONObject jsonObjectArt = jsonArrayNormal.optJSONObject(index);
                    ArticleEntry tagEntry = new ArticleEntry(jsonObjectArt);
                    // Only top_list rows are typed as pinned; rows from list keep a null type and
                    // use the normal layout.
                    if ("top_list".equals(tag)) {
                        tagEntry.setDataTypeTop();
                    }
                    if (articleEntries == null) {
                        articleEntries = new ArrayList<>();
                    }
                    articleEntries.add(tagEntry);
                }
            }
        }
        return articleEntries;
    }


}
