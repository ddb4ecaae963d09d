/*
 * Splits a tag list into pages of five, shows them in a ViewPager with a dot indicator, and sends
 * every tag tap through onTagClickAction. initData builds TagItemView pages into tagItemViewList,
 * which TagPagerAdapter reads. initData and the adapter's getBanner both lock on the TagView
 * instance while touching that list. A static flag records when a gift tag still marked new has
 * been clicked.
 */
package com.weldeno.moduel.floatmain.tag;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldeno.http.HttpClient;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.banner.indicator.CirclePagerIndicator;
import com.weldeno.moduel.floatmain.main.NewReportData;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.act.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签界面主界面
 *
 */
public class TagView extends RelativeLayout {

    private ViewPager vp_tag;
    private CirclePagerIndicator indicator;
    private List<TagItemView> tagItemViewList = new ArrayList<>();
    private TagPagerAdapter adapter;
    private View indicator_layout;
    /**
     * Static, so it is shared by every TagView instance in the process rather than tied to one
     * view.
     */
    private static boolean giftTagClicked = false;

    public TagView(Context context) {
        super(context);
        init(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_tag, this, true);
        vp_tag = (ViewPager) findViewById(R.id.vp_tag);
        indicator_layout = findViewById(R.id.indicator_layout);
        indicator = (CirclePagerIndicator) findViewById(R.id.indicator);
        adapter = new TagPagerAdapter();
        vp_tag.setAdapter(adapter);
        indicator.bindViewPager(vp_tag);
    }

    /**
     * Passes the gift badge state to each page. Pages without a gift tag ignore it.
     */
    public void updataGiftNewState(boolean newState) {
        if(!tagItemViewList.isEmpty()){
            for (TagItemView tagItemView:tagItemViewList){
                tagItemView.updataGiftNewState(newState);
            }
        }
    }

    /**
     * 初始化标签
     * 每五个放在一个ViewPage中
     */
    public synchronized void initData(List<TagEntry> dataList) {
        // Null or empty input hides the whole tag area and returns, leaving any existing pages as
        // they are.
        if (dataList == null || dataList.size() < 1) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        List<TagEntry> list = new ArrayList<>();
        for (int idx = 0; idx < dataList.size(); idx++) {
            list.add(dataList.get(idx));
            // Example: 12 tags give pages of 5, 5 and 2. Only the first page uses the count-based
            // layout; later pages pass isMultiple true and always use the grid, including the
            // 2-tag last page.
            if (list.size() == 5) {
                if(tagItemViewList.size()>0){
                    TagItemView tagItemView = new TagItemView(getContext(), list,true);
                    tagItemViewList.add(tagItemView);
                } else {
                    TagItemView tagItemView = new TagItemView(getContext(), list);
                    tagItemViewList.add(tagItemView);
                }

                list = new ArrayList<>();
            }
        }

        // Adds the leftover page of fewer than five tags. When the count is an exact multiple of
        // five, list is empty here and nothing is added.
        if (!list.isEmpty()) {
            if(tagItemViewList.size()>0){
                TagItemView tagItemView = new TagItemView(getContext(), list,true);
                tagItemViewList.add(tagItemView);
            } else {
                TagItemView tagItemView = new TagItemView(getContext(), list);
                tagItemViewList.add(tagItemView);
            }

        }

        //多于一页时显示indicator
        if (tagItemViewList.size() < 2) {
            indicator_layout.setVisibility(GONE);
        } else {
            indicator_layout.setVisibility(VISIBLE);
        }
        // The indicator is notified as well, so its dots follow the new page count.
        adapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }

    private class TagPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return tagItemViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is its own key, because instantiateItem returns the TagItemView it added.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and re-create every page on
            // notifyDataSetChanged, so rebuilt pages replace the ones on screen.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(getBanner(position));
        }

        public TagItemView getBanner(int position) {
            synchronized (TagView.this) {
                // An out-of-range position gives null instead of throwing.
                if (tagItemViewList.size() - 1 < position) {
                    return null;
                } else {
                    return tagItemViewList.get(position);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TagItemView banner = getBanner(position);
            container.addView(banner);
            return banner;
        }
    }

    public static void setGiftTagClicked(boolean clicked){
        giftTagClicked = clicked;
    }

    public static boolean isGiftTagClicked(){
        return giftTagClicked;
    }

    /**
     * Sets the gift flag only for a gift tag still shown as new. It then reports the click and a
     * page show before opening the link. Open types "2" and "3" go to CHWebView.openPageByDefault
     * with the link passed through HttpClient.getWebData; all others go to WebActivity with the
     * raw link.
     */
    public static void onTagClickAction(Activity activity, TagEntry tagEntry) {
        if (tagEntry.isGiftTag() && tagEntry.isNew) {
            TagView.setGiftTagClicked(true);
        }
        NewReportData.tagClickEventPost(tagEntry.id);
        NewReportData.otherPageShow();
        if (tagEntry.openByBrowser()) { //外部浏览器
            CHWebView.openPageByDefault(activity, HttpClient.getWebData(tagEntry.linkUrl));
        } else {
            WebActivity.lauchWithData(activity, tagEntry.linkUrl);
        }
    }
}
