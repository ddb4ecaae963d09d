/*
 * Friend-request page: reuses the shared list screen and only supplies the language key for its
 * title.
 */
package com.dalrolio.ecg.chatui.fragment;

/**
 * 好友申请页
 */
public class NewFriendFragment extends SimpleListFragment {
    public static NewFriendFragment newInstance() {
        return new NewFriendFragment();
    }

    @Override
    protected String getTitleKey() {
        return "new_friend";
    }
}
