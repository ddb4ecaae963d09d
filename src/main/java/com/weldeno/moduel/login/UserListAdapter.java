/*
 * Adapter for the dropdown of remembered accounts: each row shows a name, colored as highlighted
 * when it is the selected one, and a delete button. Deleting removes the first matching entry from
 * the caller's list, which the adapter holds by reference rather than copying. It then deletes the
 * database row, refreshes the list, and tells the listener whether any accounts remain.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.internal.data.UserInfo;
import com.weldeno.moduel.init.UserDBHelper;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.utils.ViewUtil;

import java.util.List;

/**
 * 账号登录下拉列表：可删除本地保存的账号（从传入的列表和本地账号库中删除）
 */
public class UserListAdapter extends BaseAdapter {

    public interface DeleteListener {
        /**
         * noMoreUser is true when this deletion left the list empty.
         */
        void delete(String userName, boolean noMoreUser);
    }

    private Activity activity;
    private List<UserInfo> items;
    private DeleteListener deleteListener;
    private String selected;

    public UserListAdapter(Activity activity, List<UserInfo> items, DeleteListener deleteListener) {
        this.activity = activity;
        this.items = items;
        this.deleteListener = deleteListener;
    }

    public void setSelected(String selected) {
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ViewUtil.inflateByPlugin(activity, RR.layout.get("ch_dialog_login_pop_item"));
        }
        // The click listener is set again on every bind, so a recycled row deletes the account it
        // shows now, not the one it showed before.
        final String userName = getItem(position).userName;
        TextView tvName = (TextView) convertView.findViewById(RR.id.ch_list_username);
        tvName.setText(userName);
        // Selection compares names exactly, and an empty selection highlights nothing.
        boolean isSelected = !TextUtils.isEmpty(selected) && selected.equals(userName);
        tvName.setTextColor(Color.parseColor(isSelected ? ColorHelper.text_highlight_color : ColorHelper.text_normal_color));
        convertView.findViewById(RR.id.get("ch_list_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(userName);
            }
        });
        return convertView;
    }

    private void delete(String userName) {
        // Only the first entry with that name is removed, and the database delete runs even when
        // no entry matched.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).userName.equals(userName)) {
                items.remove(i);
                break;
            }
        }
        UserDBHelper.deleteUser(PluginApplication.getContext(), userName);
        notifyDataSetChanged();
        if (deleteListener != null) {
            deleteListener.delete(userName, items.isEmpty());
        }
    }
}
