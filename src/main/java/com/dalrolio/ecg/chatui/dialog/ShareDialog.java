/*
 * Share confirmation dialog that appends the display names of the chosen targets to the title and
 * forwards button clicks to an optional listener.
 */
package com.dalrolio.ecg.chatui.dialog;

import android.app.Activity;
import android.os.Bundle;

import com.dalrolio.ecg.chatui.view.helper.FriendViewHelper;

import java.util.ArrayList;

/**
 * 分享/转发确认框：标题后列出选中的对象，内容为预览，可附带一句留言
 */
public class ShareDialog extends ConfirmDialog<ShareDialog> {

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegtiveClick();
    }

    private OnButtonClickListener listener;
    private ArrayList<String> chosenFriendList;

    public ShareDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained; it only takes effect if
     * called before the dialog is first shown.
     */
    public void setChosenFriendList(ArrayList<String> chosenFriendList) {
        this.chosenFriendList = chosenFriendList;
    }

    public ShareDialog setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (chosenFriendList != null && !chosenFriendList.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (String id : chosenFriendList) {
                if (names.length() > 0) {
                    names.append(", ");
                }
                names.append(FriendViewHelper.getTargetNameById(id));
            }
            // Ids [a, b] give a title such as "Share: NameA, NameB". The suffix is visible only
            // when a title was set, because the base class hides the title view when the title is
            // empty.
            mTitleView.append(": " + names);
        }
    }

    @Override
    protected void onPositive() {
        if (listener != null) {
            listener.onPositiveClick();
        }
    }

    @Override
    protected void onNegative() {
        if (listener != null) {
            listener.onNegtiveClick();
        }
    }
}
