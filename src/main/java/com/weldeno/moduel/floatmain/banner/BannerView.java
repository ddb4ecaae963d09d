package com.weldeno.moduel.floatmain.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.banner.indicator.CirclePagerIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages of the float main screen, one BannerItemView per banner, with dots when there is
 * more than one. Hidden when there is no banner.
 */
public class BannerView extends RelativeLayout {

    private final List<BannerItemView> itemViews = new ArrayList<>();
    private ViewPager viewPager;
    private CirclePagerIndicator indicator;

    public BannerView(Context context) {
        super(context);
        init(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ch_view_floatmain_banner, this, true);
        viewPager = findViewById(R.id.vp_banner);
        indicator = findViewById(R.id.indicator);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = itemViews.get(position);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator.bindViewPager(viewPager);
    }

    public void initData(List<BannerEntry> dataList) {
        itemViews.clear();
        if (dataList != null) {
            for (BannerEntry entry : dataList) {
                BannerItemView itemView = new BannerItemView(getContext());
                itemView.initData(entry);
                itemViews.add(itemView);
            }
        }
        setVisibility(itemViews.isEmpty() ? GONE : VISIBLE);
        indicator.setVisibility(itemViews.size() > 1 ? VISIBLE : GONE);
        viewPager.getAdapter().notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }
}
