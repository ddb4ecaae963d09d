/*
 * Binds AccountMenuItem rows to a RecyclerView and sends a tapped row to its web page. The member
 * row uses its own layout through view type 1, and its holder binds no fields. Every other row
 * fills icon, title, description, arrow, red dot and divider. A tap on the message row while its
 * red dot shows also reports the event, clears the static red-dot flag and hides the dot. A tap on
 * any row except the account row opens its address.
 */
package com.weldeno.moduel.floatmain.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.external.PluginApplication;
import com.weldeno.http.HttpClient;
import com.weldeno.moduel.floatmain.R;
import com.weldeno.moduel.floatmain.main.NewReportData;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.ui.act.WebActivity;
import com.weldeno.utils.ViewUtil;

import java.util.List;

public class AccountRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<AccountMenuItem> menuItems;

    public AccountRecyclerAdapter(List<AccountMenuItem> items) {
        // The list is kept as given, not copied, so changes the caller makes to it are seen by the
        // adapter.
        menuItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType for the member row only.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ch_fragment_floatmain_account_item_guest, parent, false);
            return new ViewHolderMember(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ch_fragment_floatmain_account_item_normal, parent, false);
            return new ViewHolderNormal(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when the click happens, so the listener finds the right row
                // even after the holder has been rebound.
                final AccountMenuItem item = menuItems.get(holder.getAdapterPosition());
                if (item.isSystemItem()) {
                    // Clears both the static flag, so later create calls show no dot, and this
                    // row's own flag, so a rebind keeps the dot hidden.
                    if (item.showRed) {
                        NewReportData.systemMsgRed();
                        // 点击了系统消息
                        AccountMenuItem.setSystemMsgRedState(false);
                        if (holder instanceof ViewHolderNormal) {
                            ViewHolderNormal tmpHolder = ((ViewHolderNormal) holder);
                            item.showRed = false;
                            tmpHolder.viewRed.setVisibility(View.GONE);
                        }
                    }
                }

                // The account row only shows the user name and opens nothing.
                if (!item.isAccountItem()) {
                    NewReportData.otherPageShow();
                    if (item.isKfItem()) {
                        // The customer-service address goes through HttpClient.getWebData before
                        // opening. Other rows pass their address as it is. Both calls cast the
                        // view's context to Activity, so the list must be shown inside an
                        // Activity.
                        CHWebView.openPageByDefault((Activity) (v.getContext()), HttpClient.getWebData(item.getLinkUrl()));
                    } else {
                        WebActivity.lauchWithData((Activity) (v.getContext()), item.getLinkUrl());
                    }
                }
            }
        });
        if (holder instanceof ViewHolderNormal) {
            ViewHolderNormal tmpHolder = ((ViewHolderNormal) holder);
            AccountMenuItem item = menuItems.get(position);

            // The drawable is looked up by name at bind time, from the type-based name in
            // getIconPath.
            final int resId = ViewUtil.getIdentifier(PluginApplication.getContext(), "drawable", item.getIconPath());
            tmpHolder.imgIcon.setImageResource(resId);
            tmpHolder.tvTitle.setText(item.tile);

            // Only the account row shows a description (the user name) and hides the arrow. All
            // other rows do the opposite.
            tmpHolder.tvDes.setVisibility(item.isAccountItem() ? View.VISIBLE : View.GONE);
            tmpHolder.viewArrow.setVisibility(item.isAccountItem() ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(item.des)) {
                tmpHolder.tvDes.setText(item.des);
            }
            tmpHolder.viewRed.setVisibility(item.showRed ? View.VISIBLE : View.GONE);
            tmpHolder.viewDivider.setVisibility(item.showDivider ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Any row that is not the member row returns -1, which selects the normal layout.
        if (menuItems.get(position).isMemberItem()) {
            return 1;
        }
        return -1;
    }

    static class ViewHolderMember extends RecyclerView.ViewHolder {

        public ViewHolderMember(View view) {
            super(view);
        }
    }

    static class ViewHolderNormal extends RecyclerView.ViewHolder {
        public ImageView imgIcon;
        TextView tvTitle;
        TextView tvDes;
        View viewRed;
        View viewDivider;
        View viewArrow;

        public ViewHolderNormal(View view) {
            super(view);
            imgIcon = view.findViewById(R.id.img);
            tvTitle = view.findViewById(R.id.title);
            tvDes = view.findViewById(R.id.des);
            viewRed = view.findViewById(R.id.msg_red);
            viewDivider = view.findViewById(R.id.divider);
            viewArrow = view.findViewById(R.id.arrow);
        }
    }
}
