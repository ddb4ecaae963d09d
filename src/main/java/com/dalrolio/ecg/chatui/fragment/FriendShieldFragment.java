package com.dalrolio.ecg.chatui.fragment;

/**
 * 屏蔽列表页
 */
public class FriendShieldFragment extends SimpleListFragment {
    public static FriendShieldFragment newInstance() {
        return new FriendShieldFragment();
    }

    @Override
    protected String getTitleKey() {
        return "shield_list";
    }
}
