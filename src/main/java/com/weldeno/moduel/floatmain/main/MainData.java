/*
 * Parses the floating panel's main JSON reply into banner, tab and function-tag lists, header and
 * account-center background images, and a notice red-dot flag. Non-empty notice and service links
 * are pushed into AccountMenuItem's static setters as a side effect of parsing. hasGiftTagNew
 * reduces the gift tag's state to a number for callers, and fake builds a filled sample instance
 * without parsing.
 */
package com.weldeno.moduel.floatmain.main;

import android.text.TextUtils;

import com.weldeno.moduel.floatmain.account.AccountMenuItem;
import com.weldeno.moduel.floatmain.banner.BannerEntry;
import com.weldeno.moduel.floatmain.tag.TagEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainData {

    /**
     * Each list stays null when its key is absent or its array is empty, so readers must
     * null-check before iterating.
     */
    public List<BannerEntry> bannerDataList; // 广告位数据
    public List<TabEntry> tabDataList;   // 标签列表数据
    public List<TagEntry> tagDataList;   // 功能标签数据
    public String topBgImg;       // 头图
    public String accountCenterBgImg;  // 个人中心背景图
    public boolean showSystemMsgRed;  // 是否显示系统公告小红点（气泡状态）


    public void parseHttpData(JSONObject response) {
        if (response == null) {
            return;
        }

        // Only the string "1" turns the red dot on; a missing key yields an empty string and
        // therefore false.
        showSystemMsgRed = "1".equals(response.optString("system_msg"));
        String systemMsgLinkUrl = response.optString("system_url");
        // Empty links are skipped, so a URL stored earlier is kept instead of being overwritten
        // with nothing.
        if(!TextUtils.isEmpty(systemMsgLinkUrl)){
            AccountMenuItem.setSystemMsgUrl(systemMsgLinkUrl);
        }
        String kfUrl            = response.optString("service_url");
        if(!TextUtils.isEmpty(kfUrl)){
            AccountMenuItem.setServiceUrl(kfUrl);
        }

        // optString without a default returns an empty string when the key is missing.
        topBgImg            = response.optString("float_background");
        accountCenterBgImg  = response.optString("center_background");

        if (response.has("tag_list")) {
            JSONArray jsonArrayTag = response.optJSONArray("tag_list");
            if (jsonArrayTag != null && jsonArrayTag.length() > 0) {
                for (int index = 0; index < jsonArrayTag.length(); index++) {
                    JSONObject jsonObjectTag = jsonArrayTag.optJSONObject(index);
                    TagEntry tagEntry = new TagEntry(jsonObjectTag);
                    // Lists are created on the first element and then appended to, so calling
                    // parseHttpData a second time on the same instance adds to the existing
                    // entries.
                    if (tagDataList == null) {
                        tagDataList = new ArrayList<TagEntry>();
                    }
                    tagDataList.add(tagEntry);
                }
            }
        }

        if (response.has("banner_list")) {
            JSONArray jsonArrayBanner = response.optJSONArray("banner_list");
            if (jsonArrayBanner != null && jsonArrayBanner.length() > 0) {
                for (int index = 0; index < jsonArrayBanner.length(); index++) {
                    // A non-object element yields null here, and BannerEntry then keeps every
                    // field null, so the list still gets an empty entry at that position.
                    JSONObject jsonObjectTag = jsonArrayBanner.optJSONObject(index);
                    BannerEntry bannerEntry = new BannerEntry(jsonObjectTag);
                    if (bannerDataList == null) {
                        bannerDataList = new ArrayList<BannerEntry>();
                    }
                    bannerDataList.add(bannerEntry);
                }
            }
        }

        if (response.has("article_class_type")) {
            JSONArray jsonArrayTab = response.optJSONArray("article_class_type");
            if (jsonArrayTab != null && jsonArrayTab.length() > 0) {
                for (int index = 0; index < jsonArrayTab.length(); index++) {
                    // As with banners, a non-object element becomes a TabEntry with null id and
                    // title.
                    JSONObject jsonObjectTag = jsonArrayTab.optJSONObject(index);
                    TabEntry tabEntry = new TabEntry(jsonObjectTag);
                    if (tabDataList == null) {
                        tabDataList = new ArrayList<TabEntry>();
                    }
                    tabDataList.add(tabEntry);
                }
            }

        }

    }

    /**
     * Returns 0 with no gift tag, 1 when the first gift tag found is not new, and 2 when it is
     * new; the loop stops at that first gift tag. For tags [plain, gift marked new], the plain one
     * is skipped, the gift sets 1, isNew raises it to 2, and the loop breaks.
     */
    public int hasGiftTagNew(){
        int result = 0;
        if(tagDataList != null){
            for (TagEntry tagEntry : tagDataList) {
                if(tagEntry.isGiftTag()){
                    result = 1;
                    if(tagEntry.isNew){
                        result = 2;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds a sample with four tags, three banners, three tabs and the red dot on, assigning the
     * lists directly instead of going through parseHttpData, so the AccountMenuItem links are left
     * untouched.
     */
    private static MainData fake() {
        MainData data = new MainData();

        // 假数据
        data.showSystemMsgRed = true;

        data.topBgImg = "https://img.js.design/assets/img/65795f3958c10d9c30b10e36.png";

        List<TagEntry> tagEntryList = new ArrayList<TagEntry>();
        TagEntry tagEntry = new TagEntry();
        tagEntry.imgUrl = "https://img.js.design/assets/img/65a4c3f413459dde7e4e4e9a.png";
        tagEntry.title = "礼包中心";
        tagEntryList.add(tagEntry);

        tagEntry = new TagEntry();
        tagEntry.isNew = false;
        tagEntry.title = "游戏社区";
        tagEntry.imgUrl = "https://img.js.design/assets/img/65717f17f29f29ce70017abd.png";
        tagEntryList.add(tagEntry);

        tagEntry = new TagEntry();
        tagEntry.title = "加微有礼";
        tagEntry.isNew = false;
        tagEntryList.add(tagEntry);

        tagEntry = new TagEntry();
        tagEntry.isNew = false;
        tagEntryList.add(tagEntry);

        List<BannerEntry> bannerEntryList = new ArrayList<BannerEntry>();
        BannerEntry bannerEntry = new BannerEntry();
        bannerEntry.imgUrl = "https://img.js.design/assets/img/65794ea3ecdf9a4c25b3b79d.png";
        bannerEntry.title = "title1";
        bannerEntryList.add(bannerEntry);
        bannerEntry = new BannerEntry();
        bannerEntry.imgUrl = "https://img.js.design/assets/img/65712e6e1fc23784ee65775d.png";
        bannerEntry.title = "title2";
        bannerEntryList.add(bannerEntry);
        bannerEntry = new BannerEntry();
        bannerEntry.imgUrl = "https://img.js.design/assets/img/65795f3958c10d9c30b10e36.png";
        bannerEntry.title = "title3";
        bannerEntryList.add(bannerEntry);



        List<TabEntry> tabEntries = new ArrayList<>();
        TabEntry tab = new TabEntry();
        tab.id = "1";
        tab.title = "攻略";
        tabEntries.add(tab);

        tab = new TabEntry();
        tab.id = "2";
        tab.title = "活动";
        tabEntries.add(tab);

        tab = new TabEntry();
        tab.id = "3";
        tab.title = "资讯";
        tabEntries.add(tab);

        boolean isNull = false;

        isNull = false;
        if (!isNull) {
            data.tagDataList = tagEntryList;
        }

        isNull = false;
        if (!isNull) {
            data.bannerDataList = bannerEntryList;
        }

        isNull = false;
        if (!isNull) {
            data.tabDataList = tabEntries;
        }

        return data;
    }


}
