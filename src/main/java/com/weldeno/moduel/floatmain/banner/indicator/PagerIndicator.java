/*
 * Contract for a page indicator that follows a ViewPager: it listens to page changes, binds to a
 * pager, optionally at a start position, and can be refreshed when the data changes.
 */
package com.weldeno.moduel.floatmain.banner.indicator;

import androidx.viewpager.widget.ViewPager;

public interface PagerIndicator extends ViewPager.OnPageChangeListener {

    void bindViewPager(ViewPager viewPager);

    void bindViewPager(ViewPager viewPager, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void notifyDataSetChanged();

}
