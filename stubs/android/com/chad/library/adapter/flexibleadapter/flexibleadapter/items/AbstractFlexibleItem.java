// Stand-in for FlexibleAdapter's AbstractFlexibleItem (eu.davidea FlexibleAdapter, here under the com.chad
// package the project names), which no registry here serves: an item that names its row layout and binds
// its row view. Expandable headers hold their sub-items and may be collapsed.
package com.chad.library.adapter.flexibleadapter.flexibleadapter.items;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractFlexibleItem {
    private boolean mExpanded = true;
    private final List<AbstractFlexibleItem> mSubItems = new ArrayList<>();

    public abstract int getLayoutRes();

    public abstract void bindViewHolder(View itemView);

    public List<AbstractFlexibleItem> getSubItems() {
        return mSubItems;
    }

    public void addSubItem(AbstractFlexibleItem item) {
        mSubItems.add(item);
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }
}
