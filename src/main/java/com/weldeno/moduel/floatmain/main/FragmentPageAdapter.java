/*
 * Feeds a pager a list of CHFragment pages: setDataList swaps in the whole list and notifies the
 * pager, and the page, the count and the tab title are all read from that one list by position.
 */
package com.weldeno.moduel.floatmain.main;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weldeno.moduel.floatmain.widget.CHFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the float main screen; each page's tab shows the fragment's title.
 */
public class FragmentPageAdapter extends FragmentPagerAdapter {

    private List<CHFragment> dataList = new ArrayList<>();

    public FragmentPageAdapter(FragmentManager fm) {
        // With this behavior, pages are told they are visible through setUserVisibleHint calls
        // rather than by capping their lifecycle.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public void setDataList(List<CHFragment> dataList) {
        // The list is kept by reference, so later edits to it reach the pager only after a new
        // notify.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public List<CHFragment> getDataList() {
        return dataList;
    }

    @Override
    public CHFragment getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dataList.get(position).getTabTitle();
    }
}
