/*
 * Keeps a view group's height matched to the window's visible area, so content stays above the
 * soft keyboard. On every global layout pass it measures the visible display frame. When that
 * value changes, it compares it with a cached full height. A shrink of more than a quarter counts
 * as the keyboard showing, and the view is set to the visible height; otherwise full height is
 * restored. When a web view is passed in, a KeyboardManager is also fed the root height, keyboard
 * height and a 1/0 keyboard state.
 */
package com.weldeno.moduel.web;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.weldeno.external.PluginApplication;
import com.weldeno.ui.act.KeyboardManager;
import com.weldeno.utils.ViewUtil;

public class AndroidBug5497Workaround {
	// Resizes the given view group when the soft keyboard is shown or hidden.
	public static void assistViewGroup(ViewGroup viewGroup){
		// The created object is kept alive only by the layout listener it registers.
		new AndroidBug5497Workaround(viewGroup);
	}
	
	private View mChildOfContent;
	private int usableHeightPrevious;
	private ViewGroup.LayoutParams frameLayoutParams;
	KeyboardManager keyboardManager;
	
	public AndroidBug5497Workaround(ViewGroup viewGroup,CHWebView chWebView) {
		if(chWebView != null ){
			keyboardManager = new KeyboardManager();
			keyboardManager.init(chWebView);
		}
		mChildOfContent = viewGroup;
		viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
		frameLayoutParams = mChildOfContent.getLayoutParams();
	}
	public AndroidBug5497Workaround(ViewGroup viewGroup) {
		this(viewGroup, null);
	}
	
	
	/**
	 * Full height without keyboard, worked out on the first change and then cached: the root
	 * height if the root is more than 100dp taller than the view, else the smaller of the two.
	 */
	int contentHeight = 0;
	private void possiblyResizeChildOfContent() {
		int usableHeightNow = computeUsableHeight();
		if (usableHeightNow != usableHeightPrevious) {
			if (contentHeight == 0) {
				int value = ViewUtil.dp2px(PluginApplication.getContext(), 100);
				if (mChildOfContent.getRootView().getHeight() - mChildOfContent.getHeight() > value) {
					contentHeight = mChildOfContent.getRootView().getHeight();
				} else {
					contentHeight = Math.min(mChildOfContent.getRootView().getHeight(), mChildOfContent.getHeight());
				}
			}
			int usableHeightSansKeyboard = contentHeight;
			if (keyboardManager != null) {
				keyboardManager.setRootHeight(usableHeightSansKeyboard);
			}
			int heightDifference = usableHeightSansKeyboard - usableHeightNow;
			// 判断键盘是否在显示，并做出相应的布局调整
			if (heightDifference > (usableHeightSansKeyboard / 4)) {
				if (keyboardManager != null) {
					keyboardManager.setKeyboardHeight(heightDifference);
					keyboardManager.setKeyboardState(1);
				}
				frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
			} else {
				if (keyboardManager != null) {
					keyboardManager.setKeyboardState(0);
				}
				frameLayoutParams.height = usableHeightSansKeyboard;
			}
			mChildOfContent.requestLayout();
			// Remembering the measured value makes later layout passes with the same visible
			// height do nothing.
			usableHeightPrevious = usableHeightNow;
		}
	}
	/**
	 * 计算mChildOfContent可见高度
	 */
	private int computeUsableHeight() {
		Rect r = new Rect();
		mChildOfContent.getWindowVisibleDisplayFrame(r);
		return (r.bottom - r.top);
	}
}
