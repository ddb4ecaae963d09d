/*
 * One tag cell that inflates its own layout, shows a TagEntry's title, icon and new badge, and
 * handles its own taps. initData must run before a tap does anything. After that, a click hides
 * the badge for an ordinary tag and passes to TagView.onTagClickAction, while the gift tag's badge
 * changes only through updataGiftNewState.
 */
package com.weldeno.moduel.floatmain.tag;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldeno.moduel.floatmain.R;
import com.weldeno.utils.PicUtil;

/**
 * 每一个标签子View
 *
 */
public class TagItemChildView extends RelativeLayout implements View.OnClickListener {

    private TagEntry tagEntry;
    private ImageView img;
    private TextView tvTitle;
    private View viewNew;

    public TagItemChildView(Context context) {
        super(context, null);
        init(context);
    }

    public TagItemChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagItemChildView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_tag_item_child, this, true);
        img = (ImageView) findViewById(R.id.img);
        tvTitle = (TextView) findViewById(R.id.title);
        viewNew = findViewById(R.id.tag_new);
        setOnClickListener(this);
    }

    public void initData(TagEntry tagEntry) {
        this.tagEntry = tagEntry;
        // A null entry is still stored, but the shown views stay as they were and later clicks do
        // nothing.
        if(tagEntry != null){
            tvTitle.setText(tagEntry.title);
            PicUtil.showPicInFloatMain(tagEntry.imgUrl, img, R.drawable.ch_floatmain_tag_defpic);
            if (tagEntry.isNew) {
                viewNew.setVisibility(VISIBLE);
            } else {
                viewNew.setVisibility(GONE);
            }
        }

    }

    @Override
    public void onClick(View v) {
        if (tagEntry != null) {
            if (!tagEntry.isGiftTag()) { //不为礼包则隐藏NEW标志
                viewNew.setVisibility(GONE);
            }
            // getContext() must be an Activity, or this cast throws.
            TagView.onTagClickAction((Activity) getContext(), tagEntry);
        }
    }

    public void updataGiftNewState(boolean newState) {
        if(tagEntry != null && tagEntry.isGiftTag()){
            viewNew.setVisibility(newState?VISIBLE:GONE);
        }
    }
}
