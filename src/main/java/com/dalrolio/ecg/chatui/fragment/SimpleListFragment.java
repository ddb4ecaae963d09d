/*
 * Base for list screens with a top bar. It inflates a shared layout, turns off the bar's extra
 * controls, sets the empty hint and a vertical list, then starts with no rows. Subclasses supply
 * the title key and push rows through setItems, which also decides whether the empty hint shows.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.adapter.FriendSectionAdapter;
import com.dalrolio.ecg.chatui.adapter.FriendSectionItem;
import com.dalrolio.ecg.chatui.language.LanguageManager;

import java.util.List;

/**
 * 带顶部栏的列表页（群组、屏蔽、新朋友）；列表为空时显示空提示
 */
public abstract class SimpleListFragment extends BaseFragment {
    protected FriendSectionAdapter mAdapter;
    private TextView mEmptyView;

    /** 标题的语言 key */
    protected abstract String getTitleKey();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_list, container, false);
    }

    @Override
    public void initView(View rootView) {
        mActionbar = rootView.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle(LanguageManager.getLangKey(getTitleKey()));
        // Add, share and the user channel control are switched off on every page built from this
        // base.
        mActionbar.setAddEnable(false);
        mActionbar.setShareEnable(false);
        mActionbar.showUserConfigChannel(false);
        mEmptyView = rootView.findViewById(R.id.ecg_chatui_list_empty);
        mEmptyView.setText(LanguageManager.getLangKey("list_empty"));
        RecyclerView recyclerView = rootView.findViewById(R.id.ecg_chatui_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no data and gets the runtime subclass's simple name, e.g.
        // NewFriendFragment, as a tag.
        mAdapter = new FriendSectionAdapter(null, false, -1, getClass().getSimpleName(), 0);
        recyclerView.setAdapter(mAdapter);
        // setItems touches both the adapter and the empty view, so it can only run here, after
        // both exist.
        setItems(null);
    }

    protected void setItems(List<FriendSectionItem> items) {
        mAdapter.setNewData(items);
        // Visibility follows the adapter's count after setNewData rather than the items argument,
        // which may be null.
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
