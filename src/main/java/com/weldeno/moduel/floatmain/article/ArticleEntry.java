/*
 * Holds one row of the article list: either an article read from a JSON object, or a marker row
 * whose type string selects loading, empty, failure, pinned or topic rendering. The adapter calls
 * the is...Style checks to pick a view type, reads getTitleColor and notShowDividerLine while
 * binding, and calls openByBrowser on click. Entries built with the no-argument constructor keep
 * null fields, except imgUrl, until a factory method or setter fills them in.
 */
package com.weldeno.moduel.floatmain.article;

import android.graphics.Color;
import android.text.TextUtils;

import com.weldeno.moduel.floatmain.strategy.TopicEntry;
import com.weldeno.utils.LogUtil;

import org.json.JSONObject;

public class ArticleEntry {
    public static final String TYPE_DATA_LOADING = "data_loading";
    public static final String TYPE_DATA_EMPTY = "data_empty";
    public static final String TYPE_DATA_FAIL = "data_fail";
    public static final String TYPE_DATA_TYPE_TOP = "data_type_top";
    public static final String TYPE_DATA_TYPE_TOPIC = "data_type_topic";


    public String id;
    public String title;
    public String date;
    public String imgUrl = "";
    public String linkUrl;
    //"2" or "3" opens the link through CHWebView, anything else through WebActivity
    public String openType;
    //set on the first list item when a topic header precedes it; hides its divider line
    public boolean isFirstItem;

    public String titleColor;
    public String type;

    public TopicEntry topicEntry;

    public ArticleEntry() {
    }

    /**
     * Missing keys fall back to empty strings and go_url_type falls back to "1", so openByBrowser
     * is false for articles that omit it. A null object leaves every field at its initial value,
     * and type stays null here, so parsed articles render with the normal layout.
     */
    public ArticleEntry(JSONObject jsonObject) {
        if (jsonObject != null) {
            id = jsonObject.optString("id", "");
            title = jsonObject.optString("title", "");
            date = jsonObject.optString("add_time", "");
            imgUrl = jsonObject.optString("article_img", "");
            linkUrl = jsonObject.optString("url", "");
            openType = jsonObject.optString("go_url_type", "1");
            titleColor = jsonObject.optString("title_color", "");
        }
    }

    public boolean notShowDividerLine() {
        return isFirstItem;
    }


    /**
     * Returns 0 when nothing usable is set or parsing throws, and callers treat 0 as "use black".
     * A value containing '#' is passed through unchanged, and a six-character value gets '#'
     * prefixed, so "ff0000" becomes "#ff0000". A colour that really parses to 0, such as
     * "#00000000", cannot be told apart from an unset one.
     */
    public int getTitleColor() {
        if (TextUtils.isEmpty(titleColor)) {
            return 0;
        }
        String tmpColor = "";
        if (titleColor.contains("#")) {
            tmpColor = titleColor;
        }
        if (titleColor.length() == 6) {
            tmpColor = "#" + titleColor;
        }
        if (TextUtils.isEmpty(tmpColor)) {
            return 0;
        }

        int color = 0;
        try {
            color = Color.parseColor(tmpColor);
        } catch (Exception e) {
            LogUtil.e("非正常颜色值", titleColor);
        }
        return color;
    }

    /**
     * Marks a pinned row from top_list; the adapter maps it to view type 4.
     */
    public void setDataTypeTop() {
        type = TYPE_DATA_TYPE_TOP;
    }

    public boolean isTopStyle() {
        return TYPE_DATA_TYPE_TOP.equals(type);
    }


    public void setDataTypeTopic() {
        type = TYPE_DATA_TYPE_TOPIC;
    }

    /**
     * True for entries marked by setDataTypeTopic; the adapter shows these with the topic layout,
     * which needs topicEntry to be non-null.
     */
    public boolean isBannerStyle() {
        return TYPE_DATA_TYPE_TOPIC.equals(type);
    }


    public boolean isLoadingStyle() {
        return TYPE_DATA_LOADING.equals(type);
    }

    public boolean isEmptyStyle() {
        return TYPE_DATA_EMPTY.equals(type);
    }

    public boolean isErrorStyle() {
        return TYPE_DATA_FAIL.equals(type);
    }

    /**
     * The three factories build placeholder rows that carry only a type and a display title;
     * linkUrl and openType stay null.
     */
    public static ArticleEntry createLoading() {
        ArticleEntry entry = new ArticleEntry();
        entry.type = TYPE_DATA_LOADING;
        entry.title = "正在加载中";
        return entry;
    }

    public static ArticleEntry createEmpty() {
        ArticleEntry entry = new ArticleEntry();
        entry.type = TYPE_DATA_EMPTY;
        entry.title = "当前没有更多数据";
        return entry;
    }

    public static ArticleEntry createFail() {
        ArticleEntry entry = new ArticleEntry();
        entry.type = TYPE_DATA_FAIL;
        entry.title = "加载失败,点击重试";
        return entry;
    }

    public boolean openByBrowser() {
        return "2".equals(openType) || "3".equals(openType);
    }

}
