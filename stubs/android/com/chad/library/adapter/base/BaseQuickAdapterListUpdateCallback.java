// Stand-in for BaseRecyclerViewAdapterHelper 2.x (BaseQuickAdapterListUpdateCallback; the project imports it
// from com.chad.library.adapter.base), which no registry here serves: hands DiffUtil's updates to the adapter,
// shifted by its header count.
package com.chad.library.adapter.base;

import androidx.recyclerview.widget.ListUpdateCallback;

public final class BaseQuickAdapterListUpdateCallback implements ListUpdateCallback {
    private final BaseQuickAdapter mAdapter;

    public BaseQuickAdapterListUpdateCallback(BaseQuickAdapter adapter) {
        this.mAdapter = adapter;
    }

    @Override
    public void onInserted(int position, int count) {
        mAdapter.notifyItemRangeInserted(position + mAdapter.getHeaderViewsCount(), count);
    }

    @Override
    public void onRemoved(int position, int count) {
        mAdapter.notifyItemRangeRemoved(position + mAdapter.getHeaderViewsCount(), count);
    }

    @Override
    public void onMoved(int fromPosition, int toPosition) {
        mAdapter.notifyItemMoved(fromPosition + mAdapter.getHeaderViewsCount(), toPosition + mAdapter.getHeaderViewsCount());
    }

    @Override
    public void onChanged(int position, int count, Object payload) {
        mAdapter.notifyItemRangeChanged(position + mAdapter.getHeaderViewsCount(), count, payload);
    }
}
