/*
 * Feeds MainData and ArticleWholeData JSON shaped like the server's float info and article pages,
 * and checks the fields they fill. Float info sets the system-message red dot and URL, the tags,
 * the banners and the article tabs. An article's first page merges the topic, the top rows and the
 * list rows into one entry list, while a later page reads only its list.
 */
package com.weldeno.moduel.floatmain.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.weldeno.moduel.floatmain.account.AccountMenuItem;
import com.weldeno.moduel.floatmain.article.ArticleEntry;
import com.weldeno.moduel.floatmain.article.ArticleWholeData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * How the float main screen reads the server's float info and article pages.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatDataRulesTest {

    @Test
    public void floatInfoGivesTabsTagsBannersAndLinks() throws Exception {
        MainData data = new MainData();
        data.parseHttpData(new JSONObject("{\"system_msg\":\"1\",\"system_url\":\"http://h/msg\",\"service_url\":\"\","
                + "\"tag_list\":[{\"id\":\"2\",\"tag_name\":\"活动\",\"go_url_type\":\"2\"},{\"id\":\"1\",\"tag_name\":\"礼包\",\"is_new\":\"1\"}],"
                + "\"banner_list\":[{\"id\":\"b1\",\"banner\":\"\",\"banner_url\":\"http://h/b1\"}],"
                + "\"article_class_type\":[{\"class_id\":\"11\",\"class_name\":\"攻略\"}]}"));
        // system_msg "1" turns the red dot on; "0" below leaves it off.
        assertTrue(data.showSystemMsgRed);
        // The system message URL is kept in a static of AccountMenuItem, not in MainData.
        assertEquals("http://h/msg", AccountMenuItem.getSystemMsgUrl());
        assertEquals(2, data.tagDataList.size());
        // The tag with go_url_type "2" opens in the browser; the tag without it does not.
        assertTrue(data.tagDataList.get(0).openByBrowser());
        assertFalse(data.tagDataList.get(1).openByBrowser());
        // 2 when the tag with id "1" has is_new "1"; the second case, with is_new "0", gives 1.
        assertEquals(2, data.hasGiftTagNew());
        assertEquals("http://h/b1", data.bannerDataList.get(0).linkUrl);
        assertEquals("攻略", data.tabDataList.get(0).title);

        MainData noGift = new MainData();
        noGift.parseHttpData(new JSONObject("{\"system_msg\":\"0\",\"tag_list\":[{\"id\":\"1\",\"is_new\":\"0\"}]}"));
        assertFalse(noGift.showSystemMsgRed);
        assertEquals(1, noGift.hasGiftTagNew());
        // Without article_class_type the tab list stays null, not empty.
        assertEquals(null, noGift.tabDataList);
    }

    @Test
    public void firstArticlePageIsTopicThenTopThenList() throws Exception {
        ArticleWholeData page = new ArticleWholeData();
        page.parseWholeHttpData(new JSONObject("{\"total_page\":3,"
                + "\"topic\":{\"title\":\"专题\",\"more\":{\"show\":1,\"url\":\"http://h/more\"},\"list\":[{\"id\":\"t1\",\"url\":\"http://h/t1\"}]},"
                + "\"top_list\":[{\"id\":\"top\",\"title\":\"置顶\",\"title_color\":\"ff3b30\"}],"
                + "\"list\":[{\"id\":\"1\",\"title\":\"a\"},{\"id\":\"2\",\"title\":\"b\",\"go_url_type\":\"3\"}]}"));
        assertEquals(3, page.totalPage);
        List<ArticleEntry> rows = page.articleEntries;
        // One topic row, one top row and two list rows.
        assertEquals(4, rows.size());
        assertTrue(rows.get(0).isBannerStyle());
        assertTrue(rows.get(0).topicEntry.showMore);
        // A colour given without "#" is read as a hex colour once the "#" is added.
        assertEquals(Color.parseColor("#ff3b30"), rows.get(1).getTitleColor());
        assertEquals("1", rows.get(2).id);
        // the divider under the topic row is hidden only when no top row sits between
        assertFalse(rows.get(2).isFirstItem);

        // A later page skips top_list and keeps only the list rows, so one row comes back.
        List<ArticleEntry> next = ArticleWholeData.parsePageListData(new JSONObject("{\"top_list\":[{\"id\":\"x\"}],\"list\":[{\"id\":\"11\"}]}"));
        assertEquals(1, next.size());
        assertEquals("11", next.get(0).id);
    }
}
