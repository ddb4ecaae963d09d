/*
 * Backs the account drop-down list: each row shows one UserInfo's user name, and the row whose
 * name equals the selected string is drawn in the highlight color. A null list yields zero rows,
 * and row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.weldeno.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weldeno.internal.data.UserInfo;
import com.weldeno.plugin.RR;
import com.weldeno.ui.view.ColorHelper;
import com.weldeno.utils.ViewUtil;

import java.util.List;

public class BindUserListAdapter extends BaseAdapter {

    private Activity activity;
    private List<UserInfo> items;
    /**
     * Compared with equals against each userName; null or empty highlights no row.
     */
    private String selected ;

    public BindUserListAdapter(Activity activity,List<UserInfo> items) {
      this.activity = activity;
      this.items = items;
    }

    public void setSelected(String selected){
        this.selected = selected;
    }
    @Override
    public int getCount() {
        return items == null ? 0:items.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    private class ViewHolder {
        TextView uesrname;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder viewHolder;
       // A new row is inflated only when there is no view to recycle; recycled rows reuse the
       // holder stored in their tag.
       if (convertView == null) {
           viewHolder = new ViewHolder();
           int layoutId;
           // isLand is a constant false, so the bind_login_pop_item layout is used every time.
           boolean isLand  = false;
           if(isLand){
               layoutId = RR.layout.ch_dialog_login_pop_item_land;
           }else{
               layoutId = RR.layout.get("ch_dialog_bind_login_pop_item"); 
           }
           convertView = ViewUtil.inflateByPlugin(activity, layoutId);
           viewHolder.uesrname = (TextView) convertView.findViewById(RR.id.ch_list_username);
           convertView.setTag(viewHolder);

       }else{
           viewHolder = (ViewHolder) convertView.getTag();
       }

        // getItem is non-null here because getCount returns 0 for a null list, so this is never
        // reached in that case.
        String userName = getItem(position).userName; 
        if (!TextUtils.isEmpty(selected) && selected.equals(userName)){
            viewHolder.uesrname.setTextColor(Color.parseColor(ColorHelper.text_highlight_color));
        }else{
            // The color is set in both branches because a recycled view may still carry the
            // highlight from the row it showed before.
            viewHolder.uesrname.setTextColor(Color.parseColor("#757575")); 
            viewHolder.uesrname.setTextColor(Color.parseColor(ColorHelper.text_normal_color));
        }
        viewHolder.uesrname.setText(userName);

        return convertView;
    }
}
