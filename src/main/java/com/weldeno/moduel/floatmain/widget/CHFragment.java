/*
 * Base tab page whose data loads lazily, at most once, the first time the page becomes selected.
 * Both onSelected and setSelectedByInit mark the page selected and go through startLoadData, which
 * calls the overridable doLoad only while loadDataState is 0. The host can also hand in a scroll
 * listener and a scroll-to-top listener for subclasses to use.
 */
package com.weldeno.moduel.floatmain.widget;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weldeno.utils.LogUtil;

public abstract class CHFragment extends Fragment {
	private static final String TAG = "CHFragment";
	protected int index = 0;
	protected RecyclerView.OnScrollListener onScrollListener;
	protected String tabTitle;

	public CHFragment(int index, String title) {
		this.index = index;
		tabTitle = title;
	}

	public void setOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	public void onScrollTopClick() {

	}

	protected OnScrollTopChangeListener onScrollTopChangeListener;

	public void setOnScrollTopChangeListener(OnScrollTopChangeListener onScrollTopChangeListener) {
		this.onScrollTopChangeListener = onScrollTopChangeListener;
	}

	protected boolean selected;

	public void onSelected() {
		LogUtil.d(TAG, "onSelected", index);
		selected = true;
		startLoadData();
	}

	public void onUnselected() {
		LogUtil.d(TAG, "onUnselected", index);
		selected = false;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * 0 means not loaded yet; startLoadData sets it to 1 before calling doLoad, so any later
	 * selection only logs. Nothing here resets it.
	 */
	protected int loadDataState;

	public void setSelectedByInit() {
		LogUtil.d(TAG, "setSelectedByInit", index);
		selected = true;
		startLoadData();
	}

	public String getTabTitle() {
		return tabTitle;
	}

	/**
	 * Setting the state before doLoad means a reentrant selection during doLoad does not start a
	 * second load.
	 */
	private void startLoadData() {
		if (loadDataState == 0) {
			loadDataState = 1;
			doLoad();
		} else {
			LogUtil.e(TAG, "doLoaded", index);
		}
	}

	public void doLoad() {
		LogUtil.d(TAG, "doLoad", index);
	}

	public interface OnScrollTopChangeListener {
		void onScrollTopChange(boolean top);
	}
}
