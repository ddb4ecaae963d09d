/*
 * Main chat page that hosts one child fragment per channel tab. initView sets up the action bar,
 * whose add button opens FriendFragment. It then refreshes ChatTabManager's tab list, maps the
 * CHANNEL_TYPE argument to a starting tab and builds the tab strip. updateAndShowFragmentNew
 * rebuilds the strip from the manager's tabs and titles. showTab marks the selected strip view,
 * hides every other cached child fragment and adds or shows the chosen one in a single
 * transaction. tabFragments keeps each tab's fragment for the life of this page, so switching tabs
 * does not rebuild them.
 */
package com.dalrolio.ecg.chatui.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chat.model.channel.ChannelType;
import com.dalrolio.ecg.chatui.manager.ChatFragmentManager;
import com.dalrolio.ecg.chatui.ui.manager.ChatTabManager;
import com.dalrolio.ecg.chatui.ui.model.ChatTab;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天主页面：顶部栏（“+”打开联系人）、一排频道 Tab，下方为当前 Tab 的页面。
 * Tab 列表与标题来自 ChatTabManager，每个 Tab 的页面建一次，切换时隐藏/显示。
 */
public class ChatMainFragment extends BaseFragment {
    private static final String CHANNEL_TYPE = "channelType";
    private static final String VALUE = "value";

    /**
     * Filled lazily by showTab and never emptied here, so a tab that leaves the list keeps its
     * fragment, hidden.
     */
    private final Map<ChatTab, BaseFragment> tabFragments = new HashMap<>();
    private LinearLayout mTabContainer;
    private ChatTab mCurrentTab;
    /**
     * Exposed through isHasInitView; it becomes true only after initView has found the tab
     * container.
     */
    private boolean hasInitView;

    public static ChatMainFragment newInstance(ChannelType type, String value) {
        ChatMainFragment fragment = new ChatMainFragment();
        Bundle bundle = new Bundle();
        // A null type falls back to COUNTRY's value, so initView always finds a stored int.
        bundle.putInt(CHANNEL_TYPE, type == null ? ChannelType.COUNTRY.value() : type.value());
        bundle.putString(VALUE, value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ecg_chatui_fragment_chat_main, container, false);
    }

    @Override
    public void initView(View rootView) {
        mActionbar = rootView.findViewById(R.id.ecg_chatui_actionbar);
        mActionbar.setTitle("");
        mActionbar.setShareEnable(false);
        mActionbar.showUserConfigChannel(false);
        mActionbar.setAddEnable(true);
        mActionbar.getAddBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatFragmentManager.get().switchFragment(getFragmentManager(), ChatMainFragment.this, FriendFragment.newInstance());
            }
        });
        mTabContainer = rootView.findViewById(R.id.ecg_chatui_chat_main_tabs);
        // The list is refreshed before updateAndShowFragmentNew reads it below.
        ChatTabManager.get().updateTabList();
        hasInitView = true;
        // A type with no matching tab yields null, which updateAndShowFragmentNew replaces with
        // the first tab when the list does not contain it.
        mCurrentTab = toChatTab(ChannelType.fromInt(getArguments().getInt(CHANNEL_TYPE)));
        updateAndShowFragmentNew();
    }

    public boolean isHasInitView() {
        return hasInitView;
    }

    /**
     * 按 ChatTabManager 的列表重建 Tab 栏；当前 Tab 不在列表中时显示第一个
     */
    public void updateAndShowFragmentNew() {
        // Before initView has run there is no strip to rebuild, so the call does nothing.
        if (mTabContainer == null) {
            return;
        }
        mTabContainer.removeAllViews();
        List<ChatTab> tabs = ChatTabManager.get().getChatTabList();
        String[] titles = ChatTabManager.get().getTabTitles();
        // titles is read by the same index i, so it needs at least as many entries as tabs.
        for (int i = 0; i < tabs.size(); i++) {
            final ChatTab tab = tabs.get(i);
            TextView tabView = (TextView) LayoutInflater.from(getActivity())
                    .inflate(R.layout.ecg_chatui_chat_tab_item_layout, mTabContainer, false);
            tabView.setText(titles[i]);
            // The tab is kept as the view's tag, and showTab compares tags by identity to pick the
            // selected view.
            tabView.setTag(tab);
            tabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
            mTabContainer.addView(tabView);
        }
        // With no tabs nothing is shown, and mCurrentTab keeps its old value.
        if (tabs.isEmpty()) {
            return;
        }
        // Example: if mCurrentTab is ALLIANCE but the list is [COUNTRY, GLOBAL], COUNTRY is shown
        // and becomes current.
        showTab(tabs.contains(mCurrentTab) ? mCurrentTab : tabs.get(0));
    }

    /**
     * 切到频道对应的 Tab；没有这个 Tab 时不变
     */
    public void setCurrentTabIndex(ChannelType channelType) {
        // A channel type that maps to no tab, or to a tab missing from the current list, leaves
        // the page unchanged.
        ChatTab tab = toChatTab(channelType);
        if (tab != null && ChatTabManager.get().getChatTabList().contains(tab)) {
            showTab(tab);
        }
    }

    public ChatTab getCurrentTab() {
        return mCurrentTab;
    }

    public BaseFragment getTabFragment(ChatTab tab) {
        return tabFragments.get(tab);
    }

    private void showTab(ChatTab tab) {
        mCurrentTab = tab;
        for (int i = 0; i < mTabContainer.getChildCount(); i++) {
            View child = mTabContainer.getChildAt(i);
            // Only the strip view whose tag is this tab is selected; all the others are
            // deselected.
            child.setSelected(child.getTag() == tab);
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (Map.Entry<ChatTab, BaseFragment> entry : tabFragments.entrySet()) {
            if (entry.getKey() != tab) {
                transaction.hide(entry.getValue());
            }
        }
        BaseFragment fragment = tabFragments.get(tab);
        if (fragment == null) {
            // On the first visit the manager creates the fragment, which is cached and added to
            // the content container; later visits only show it.
            fragment = ChatTabManager.get().createFragmentByTab(tab);
            tabFragments.put(tab, fragment);
            transaction.add(R.id.ecg_chatui_chat_main_content, fragment);
        } else {
            transaction.show(fragment);
        }
        // Committing while allowing state loss means a switch after the activity saved its state
        // is not rejected, but it may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * SINGLE, GROUP and ALLIANCE_MANAGEMENT_GROUP all share the CUSTOM tab; any type not listed
     * maps to null.
     */
    private static ChatTab toChatTab(ChannelType channelType) {
        if (channelType == null) {
            return null;
        }
        switch (channelType) {
            case COUNTRY:
                return ChatTab.COUNTRY;
            case ALLIANCE:
                return ChatTab.ALLIANCE;
            case GLOBAL:
                return ChatTab.GLOBAL;
            case LOCAL:
                return ChatTab.LOCAL;
            case DRAGON_MATE:
                return ChatTab.MATE;
            case BATTLEFIELD_KVK:
                return ChatTab.BATTLEFIELD;
            case BATTLEFIELD_CORPS:
                return ChatTab.BATTLEFIELD_CORPS;
            case BATTLEFIELD_TVT:
                return ChatTab.BATTLEFIELD_TVT;
            case TvTCreateRoom:
                return ChatTab.BATTLEFIELD_TVT_CREATE_ROOM;
            case MigrateServer:
                return ChatTab.MIGRATE_SERVER_ROOM;
            case PLUNDER_LAND:
                return ChatTab.PLUNDER_LAND;
            case BATTLEFIELD_CAMP:
                return ChatTab.BATTLEFIELD_CAMP;
            case BATTLEFIELD_DTC:
                return ChatTab.BATTLEFIELD_DTC;
            case SINGLE:
            case GROUP:
            case ALLIANCE_MANAGEMENT_GROUP:
                return ChatTab.CUSTOM;
            default:
                return null;
        }
    }
}
