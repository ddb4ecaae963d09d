/*
 * Builds one page of tags and picks its layout by tag count: one tag gets a single cell, two or
 * three get a row of fixed cells, and four or more get a grid of TagItemChildView slots. A page
 * built with isMultiple true always gets the grid. The gift tag's badge is remembered as
 * tmpTagNewView in the first two layouts and lives inside a child view in the grid, so
 * updataGiftNewState reaches it in every layout.
 */
package com.weldeno.moduel.floatmain.tag;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.utils.PicUtil;
import com.weldeno.utils.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 每页标签组装成一个View（5个）
 *
 */
public class TagItemView extends RelativeLayout {

    private List<TagEntry> tagEntryList;
    /**
     * Holds the gift tag's badge in style1 or style2. It stays null when the page has no gift tag
     * or uses style3.
     */
    View tmpTagNewView;
    /**
     * Set from isMultiple. When true, init skips the count-based choice and always uses style3.
     */
    private boolean normal;
    /**
     * Filled only by style3, with one entry per filled slot, in list order.
     */
    List<TagItemChildView> tagItemChildViewList;
    /**
     * Leaves normal false, so init chooses the layout by the number of entries.
     */
    public TagItemView(Context context, List<TagEntry> tagEntryList) {
        super(context, null);
        this.tagEntryList = tagEntryList;
        init(context);
    }

    //通用的5个一页
    public TagItemView(Context context, List<TagEntry> tagEntryList, boolean isMultiple) {
        super(context, null);
        this.tagEntryList = tagEntryList;
        this.normal = isMultiple;
        init(context);
    }

    private void init(Context context) {
        if (normal) {
            style3(context);
            return;
        }
        // Example: 1 entry gives style1, 2 or 3 entries give style2, and 4 or more entries, or 0,
        // give style3.
        if (tagEntryList.size() == 1) { //一个标签
            style1(context);
        } else if (tagEntryList.size() < 4) { //2，3个标签
            style2(context);
        } else { //4，5个标签
            style3(context);
        }
    }

    //一个标签
    private void style1(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_tag_item1, this, true);
        final TagEntry tagEntry = tagEntryList.get(0);
        ImageView img = (ImageView) findViewById(R.id.img);
        PicUtil.showPicInFloatMain(tagEntry.imgUrl, img, R.drawable.ch_floatmain_tag_defpic);

        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(tagEntry.title);
        View viewNew = findViewById(R.id.tag_new);
        viewNew.setVisibility(tagEntry.isNew ? VISIBLE : GONE);
        if(tagEntry.isGiftTag()){
            tmpTagNewView = viewNew;
        }

        // With only one tag, the whole page is the click target. The gift badge is not hidden on
        // click and is left to updataGiftNewState.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tagEntry.isGiftTag()) { //不为礼包则隐藏NEW标志
                    findViewById(R.id.tag_new).setVisibility(GONE);
                }
                TagView.onTagClickAction((Activity) context, tagEntry);
            }
        });
    }

    //2，3个标签
    private void style2(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_tag_item2, this, true);
        final TagEntry tagEntry1 = tagEntryList.get(0);
        ImageView img1 = (ImageView) findViewById(R.id.img1);
        PicUtil.showPicInFloatMain(tagEntry1.imgUrl, img1, R.drawable.ch_floatmain_tag_defpic);
        TextView tvTitle1 = (TextView) findViewById(R.id.title1);
        tvTitle1.setText(tagEntry1.title);
        View viewNew1 = findViewById(R.id.tag_new1);
        viewNew1.setVisibility(tagEntry1.isNew ? VISIBLE : GONE);
        if(tagEntry1.isGiftTag()){
            tmpTagNewView = viewNew1;
        }
        // Each fixed cell gets its own listener that captures its entry. For a non-gift tag, the
        // listener hides only that cell's badge.
        findViewById(R.id.item1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tagEntry1.isGiftTag()) {
                    findViewById(R.id.tag_new1).setVisibility(GONE);
                }
                TagView.onTagClickAction((Activity)context, tagEntry1);
            }
        });

        final TagEntry tagEntry2 = tagEntryList.get(1);
        ImageView img2 = (ImageView) findViewById(R.id.img2);
        PicUtil.showPicInFloatMain(tagEntry2.imgUrl, img2, R.drawable.ch_floatmain_tag_defpic);
        TextView tvTitle2 = (TextView) findViewById(R.id.title2);
        tvTitle2.setText(tagEntry2.title);
        View viewNew2 = findViewById(R.id.tag_new2);
        viewNew2.setVisibility(tagEntry2.isNew ? VISIBLE : GONE);
        if(tagEntry2.isGiftTag()){
            tmpTagNewView = viewNew2;
        }
        findViewById(R.id.item2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tagEntry2.isGiftTag()) {
                    findViewById(R.id.tag_new2).setVisibility(GONE);
                }
                TagView.onTagClickAction((Activity) context, tagEntry2);
            }
        });

        // item3 is the third cell. With exactly two entries it is hidden, so no empty cell shows.
        if (tagEntryList.size() == 2) { //2个标签
            findViewById(R.id.item3).setVisibility(GONE);
        } else { //3个标签
            final TagEntry tagEntry3 = tagEntryList.get(2);
            findViewById(R.id.item3).setVisibility(VISIBLE);
            findViewById(R.id.item3).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tagEntry3.isGiftTag()) {
                        findViewById(R.id.tag_new3).setVisibility(GONE);
                    }
                    TagView.onTagClickAction((Activity) context, tagEntry3);
                }
            });

            ImageView img3 = (ImageView) findViewById(R.id.img3);
            PicUtil.showPicInFloatMain(tagEntry3.imgUrl, img3, R.drawable.ch_floatmain_tag_defpic);
            TextView tvTitle3 = (TextView) findViewById(R.id.title3);
            tvTitle3.setText(tagEntry3.title);
            View viewNew3 = findViewById(R.id.tag_new3);
            viewNew3.setVisibility(tagEntry3.isNew ? VISIBLE : GONE);
            if(tagEntry3.isGiftTag()){
                tmpTagNewView = viewNew3;
            }
        }
    }

    //4，5个标签及通用分页
    private void style3(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_tag_item, this, true);
        for (int i = 0; i < tagEntryList.size(); i++) {
            // Slot ids are looked up by name, so entry i fills the slot named "item" + i. The
            // layout therefore needs at least as many such slots as there are entries.
            int res = ViewUtil.getIdentifier(PluginApplication.getContext(), "id", "item" + i);
            TagItemChildView itemChildView = (TagItemChildView) findViewById(res);
            // Only slots that receive an entry are made visible here. Slots past the entry count
            // keep the visibility the layout gives them, except item4 below.
            itemChildView.setVisibility(View.VISIBLE);
            itemChildView.initData(tagEntryList.get(i));
            if(tagItemChildViewList == null){
                tagItemChildViewList = new ArrayList<>();
            }
            tagItemChildViewList.add(itemChildView);

        }
        // Only a count-based page hides item4 explicitly, so with four entries the fifth slot is
        // hidden. Pages built with isMultiple true skip this step.
        if (!normal && tagEntryList.size() < 5) { //4个标签，第五个标签隐藏
            findViewById(R.id.item4).setVisibility(GONE);
        }
    }

    /**
     * Forwards the state to every grid child, where only a gift child reacts, and sets the
     * remembered badge for the fixed layouts. A page without a gift tag is left unchanged.
     */
    public void updataGiftNewState(boolean newState) {
        if(tagItemChildViewList != null){
            for (TagItemChildView tagItemChildView:tagItemChildViewList){
                tagItemChildView.updataGiftNewState(newState);
            }
        }
        if(tmpTagNewView != null){
            tmpTagNewView.setVisibility(newState? VISIBLE:GONE);
        }
    }
}
