/*
 * Moves the web page up when the soft keyboard covers the spot the user last touched. init
 * registers a scroll listener and a touch listener. The scroll listener keeps a running total of
 * page scrolling, and the touch listener records the last touch Y. Layout and keyboard heights
 * should be set before setKeyboardState reports the keyboard as shown. That call blocks touches,
 * resets the scroll totals and, 500 ms later, runs checkHitZone to scroll the page by whatever the
 * web view did not scroll on its own.
 */
package com.weldeno.ui.act;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import com.weldeno.internal.UIHandler;
import com.weldeno.moduel.web.CHWebView;
import com.weldeno.utils.LogUtil;

/**
 * 键盘管理器，用于处理键盘弹起后的位置调整网页滚动
 */
public class KeyboardManager {
	private static final String TAG="KeyboardManager";
	int rootHeight;//布局高度
	int keyboardheight;//键盘高度
	int lastScrollTop; //最后通过内部监听的滚动Y
	int lastScrollTop2; //最后通过内部监听的滚动Y2
	int lastOnTouchY; //最后通过触摸监听的触摸点Y
	int totalScrollTop; //总滚动量
	CHWebView chWebView; //活动用的webview
	boolean cannotTouch; //网页被屏蔽触摸事件

	/**
	 * 初始化
	 * @param chWebView
	 */
	public void init(CHWebView chWebView) {
		this.chWebView = chWebView;
		setEvent();
	}

	/**
	 * 设置一些事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void setEvent() {
		if(chWebView == null) {
			return;
		}
		//监听网页滚动
		chWebView.setOnScrollChangedCallback(new CHWebView.OnScrollChangedCallback() {
			@Override
			public void onScrollChanged(int x, int y, int x1, int y1) {
				lastScrollTop = y; //目前位置
				lastScrollTop2 = y1; //之前位置
				// y is the new scroll position and y1 the old one, so this is the step moved in
				// this callback.
				int actYCha=lastScrollTop-lastScrollTop2; //数字为负时，为页面需要往下滚，页面是相对 静止的屏幕往上滚
				// Adds up the steps since the last reset in setKeyboardState; for example, 0→120
				// then 120→200 gives a total of 200.
				totalScrollTop+=actYCha; //计算总滚动量
			}
		});
		//监听touch事件
		chWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Recorded on every touch event, including ones that are consumed while touches
				// are blocked.
				lastOnTouchY=(int) event.getY(); //记录最后触摸的坐标
				if(cannotTouch) {
					//如果设置了不能触摸，则返回true，触摸事件会被拦截消耗
					LogUtil.e(TAG, "触摸事件被禁用");
				}
				// Returning true consumes the event so the web view never sees it; returning false
				// lets it through.
				return cannotTouch;
			}
		});
	}

	private String padLeft(int a) {
		String str=a+"";
		if(a<10) {
			str="   "+a;
		}else if(a<100) {
			str="  "+a;
		}else if(a<1000) {
			str=" "+a;
		}
		return str;
	}




	/**
	 * 设置布局高度
	 * @param rootViewVisibleHeight
	 */
	public void setRootHeight(int rootViewVisibleHeight) {
		if(rootHeight!=rootViewVisibleHeight) {
			LogUtil.d(TAG,"布局高度",rootViewVisibleHeight,rootHeight);
			this.rootHeight=rootViewVisibleHeight;
		}
	}

	/**
	 * 设置键盘高度
	 * @param keyboardheight
	 */
	public void setKeyboardHeight(int keyboardheight) {
		if(this.keyboardheight!=keyboardheight) {
			LogUtil.d(TAG,"键盘高度",keyboardheight,this.keyboardheight);
			this.keyboardheight=keyboardheight;
		}
	}

	/**
	 * 设置键盘状态
	 * @param state
	 */
	public void setKeyboardState(int state) {
		if(state==0) {
			LogUtil.d(TAG,"键盘隐藏");
			//本次不做处理
		}else{
			LogUtil.d(TAG,"键盘弹出");
			// Touches stay blocked until the delayed check finishes, so a new touch cannot change
			// lastOnTouchY or the scroll before it is measured.
			cannotTouch=true;
			
			lastScrollTop = 0;//最后通过内部监听的滚动Y
			lastScrollTop2 = 0; //最后通过内部监听的滚动Y2
			// Zeroed here so totalScrollTop only counts scrolling that happens after the keyboard
			// appears.
			totalScrollTop = 0; //总滚动量
			if(chWebView == null) {
				return;
			}
			// The 500 ms delay gives the web view time to make its own scroll before checkHitZone
			// compares it with what is needed.
			UIHandler.postDelay(new Runnable() {
				@Override
				public void run() {
					if(chWebView == null) {
						return;
					}
					checkHitZone();
					cannotTouch=false;
				}
			}, 500L);
		}
		
	}

	/**
	 * 检查触摸点是否在需要做滑动调整的区域
	 */
	private void checkHitZone() {
		//检查命中区域
		if(lastOnTouchY==0) {
			//值为0时，取消检查
			LogUtil.e(TAG,"检测是否命中输入法区域","touch为0");
			return;	
		}
		
		//算法
		int fourth=keyboardheight/8;
		// With rootHeight 2000 and keyboardheight 800, fourth is 100 and the threshold is 1100, so
		// a touch at 1150 counts as a hit.
		if(lastOnTouchY > (rootHeight-keyboardheight-fourth)) { //0.125的误差值
			//在命中区间
			if(lastScrollTop > 0) {
				//没有超过滚动的最下端，判断为本次事件已经做出滑动
				//需要判断本次滑动调整是否会超过上次，计算出合理的补偿调整量
				int maxFoucsTopHeight=lastOnTouchY-(rootHeight-keyboardheight)+fourth;
				
				LogUtil.d(TAG,"命中输入法区域，产生了滑动");
				
				// Continuing the example, maxFoucsTopHeight = 1150 - 1200 + 100 = 50; if the page
				// already scrolled 20, it scrolls 30 + 100 = 130 more.
				if(maxFoucsTopHeight>totalScrollTop) {
					int noActHeight=maxFoucsTopHeight-totalScrollTop;
					int buchong=noActHeight+100; //额外再补充100像素
					LogUtil.e(TAG,"补充滑动!!!",buchong);
					//补充一波滑动
					chWebView.scrollBy(0,buchong);
				}
				
			}else {
				//没有产生滑动，需要手动滑动调整
				int maxFoucsTopHeight=lastOnTouchY-(rootHeight-keyboardheight)+fourth+100; //100留给余量
				// With no page scroll, the same touch scrolls 50 + 100 = 150 pixels.
				LogUtil.e(TAG,"命中输入法区域，未发生滑动，调用scrollBy",maxFoucsTopHeight);
				//直接滑动(上横线距离软键盘的距离)
				chWebView.scrollBy(0,maxFoucsTopHeight);
			}
		}else {
			LogUtil.d(TAG,"未命中输入法区域");
		}
	}
}
