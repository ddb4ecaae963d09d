/*
 * Displays contacts as section headers plus rows, where each row shows a name and, in selectable
 * mode, a check box. The selection lives in choiceMap, keyed by each row's choice id in the order
 * the rows were chosen; choiceItem toggles an entry, redraws the list and notifies the listener.
 * setNewData keeps an unfiltered copy in allData, and the Filter searches that copy and swaps only
 * the displayed list, so an empty keyword restores every row.
 */
package com.dalrolio.ecg.chatui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanvetor.chatui.sdk.R;
import com.dalrolio.ecg.chatui.viewmodel.IFriendView;
import com.dalrolio.ecg.chatui.viewmodel.impl.friend.BaseFriendItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 联系人分组列表：分组标题 + 好友/频道行。可选模式下每行有勾选框，选中的 id 按选择顺序记录；
 * 过滤时只保留名字包含关键字的行（不区分大小写），关键字为空时恢复全部
 */
public class FriendSectionAdapter extends BaseSectionQuickAdapter<FriendSectionItem, BaseViewHolder> implements Filterable {

    public interface OnFriendChosenListener {
        void OnFriendChosen(IFriendView item, boolean isChecked);
    }

    private final boolean selectable;
    /**
     * LinkedHashMap keeps insertion order, so getChoiceList returns ids in the order they were
     * picked; entries may be for friends that are not in this list.
     */
    private final Map<String, IFriendView> choiceMap = new LinkedHashMap<>();
    private boolean isMultiple;
    /**
     * Set by the caller on each toggle; together with isMultiple it dims the rows that are not
     * chosen.
     */
    private boolean reachMax;
    /**
     * Unfiltered source for the filter; only setNewData replaces it.
     */
    private List<FriendSectionItem> allData = new ArrayList<>();
    private OnFriendChosenListener onFriendChosenListener;

    public FriendSectionAdapter(List<FriendSectionItem> data, boolean selectable, int maxCount, String fragmentTag, int fromPage) {
        super(R.layout.ecg_chatui_friend_item_layout, R.layout.ecg_chatui_friend_section_header_layout, data);
        this.selectable = selectable;
    }

    @Override
    public void setNewData(List<FriendSectionItem> data) {
        // A separate copy, so edits made through the displayed list do not change the filter
        // source.
        allData = data == null ? new ArrayList<FriendSectionItem>() : new ArrayList<>(data);
        super.setNewData(data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, FriendSectionItem item) {
        helper.setText(R.id.ecg_chatui_friend_section_header, item.header);
    }

    @Override
    protected void convert(BaseViewHolder helper, FriendSectionItem item) {
        helper.setText(R.id.ecg_chatui_friend_item_name, getTitle(item.t));
        CheckBox checkBox = helper.getView(R.id.ecg_chatui_friends_item_choice);
        String id = getChoiceId(item.t);
        // Rows without a choice id never show a check box, even in selectable mode.
        checkBox.setVisibility(selectable && id != null ? View.VISIBLE : View.GONE);
        boolean chosen = isChoice(item.t);
        checkBox.setChecked(chosen);
        // Example: with isMultiple and reachMax both true, a chosen row stays at alpha 1 while
        // every other row drops to 0.5.
        helper.itemView.setAlpha(isMultiple && reachMax && !chosen ? 0.5f : 1f);
    }

    /**
     * A BaseFriendItem supplies its own title; any other view falls back to its friend's name, and
     * a missing view or friend gives an empty string.
     */
    private static String getTitle(IFriendView view) {
        if (view instanceof BaseFriendItem) {
            return ((BaseFriendItem) view).getTitle();
        }
        return view == null || view.getFriend() == null ? "" : view.getFriend().getName();
    }

    private static String getChoiceId(IFriendView view) {
        if (view instanceof BaseFriendItem) {
            return ((BaseFriendItem) view).getChoiceId();
        }
        // A null id means the row cannot be chosen.
        return view == null || view.getFriend() == null ? null : view.getFriend().getFriendId();
    }

    /**
     * 切换该行的选中状态；reachMax 为这次点击后是否到达上限
     */
    public void choiceItem(int position, boolean reachMax) {
        FriendSectionItem item = getItem(position);
        choiceItem(item == null ? null : item.t, reachMax);
    }

    /**
     * 切换一个好友的选中状态，好友可以不在本列表里（例如服务器搜索的结果）
     */
    public void choiceItem(IFriendView view, boolean reachMax) {
        String id = getChoiceId(view);
        if (id == null) {
            return;
        }
        // Choosing the same id again removes it, so repeated calls alternate between checked and
        // unchecked.
        boolean checked = !choiceMap.containsKey(id);
        if (checked) {
            choiceMap.put(id, view);
        } else {
            choiceMap.remove(id);
        }
        this.reachMax = reachMax;
        // The whole list is redrawn because reachMax can change the dimming of every row, not only
        // the toggled one.
        notifyDataSetChanged();
        if (onFriendChosenListener != null) {
            // The listener gets the new state after the map and the view have been updated.
            onFriendChosenListener.OnFriendChosen(view, checked);
        }
    }

    public void clearChoiceMapCache() {
        // Resets the selection and the dimming without calling the listener.
        choiceMap.clear();
        reachMax = false;
        notifyDataSetChanged();
    }

    public boolean isChoice(IFriendView view) {
        String id = getChoiceId(view);
        return id != null && choiceMap.containsKey(id);
    }

    public ArrayList<String> getChoiceList() {
        return new ArrayList<>(choiceMap.keySet());
    }

    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
        notifyDataSetChanged();
    }

    public void setOnFriendChosenListener(OnFriendChosenListener listener) {
        this.onFriendChosenListener = listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<FriendSectionItem> result = new ArrayList<>();
                // An empty keyword copies allData back, headers included.
                if (TextUtils.isEmpty(constraint)) {
                    result.addAll(allData);
                } else {
                    String key = constraint.toString().toLowerCase(Locale.ROOT);
                    for (FriendSectionItem item : allData) {
                        // Header rows are skipped while filtering, and matching ignores case: the
                        // key "Al" becomes "al" and matches both "Alice" and "Sal".
                        if (!item.isHeader && getTitle(item.t) != null && getTitle(item.t).toLowerCase(Locale.ROOT).contains(key)) {
                            result.add(item);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces only the displayed list; allData and choiceMap are untouched, so chosen
                // ids survive filtering.
                mData = (List<FriendSectionItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
