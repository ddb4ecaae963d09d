/*
 * Shows a push banner that slides down into view once it first gets a size, then lets the user
 * dismiss it by dragging it sideways or upward, or open it by tapping. The first onSizeChanged
 * with a non-zero width records the size, derives the drag thresholds and starts the slide-in.
 * onTouchEvent picks a drag direction through interceptMove, moves the view with drag, and hands
 * the release to dragUp, which finishes the move or animates it back or out. AnimListener ends
 * every animation: dismissing ones post slideCallback and an optional follow-up action, others
 * clear isDragging. The slideIn and autoSlideOut flags make touches be ignored while those
 * animations run.
 */
package com.weldeno.moduel.push.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldeno.external.PluginApplication;
import com.weldeno.plugin.RR;
import com.weldeno.utils.LogUtil;

public class MsgPushView extends FrameLayout {

	private static final String TAG = "MsgPushView";
	public MsgPushView(Context context) {
		this(context,null);
	}

	public MsgPushView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public MsgPushView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate();
	}
	private ImageView imgIcon;
	private TextView  tvContent;
	
	private void inflate(){
		// Inflates with the plugin application context and attaches the layout to this view as its
		// root.
		inflate(PluginApplication.getContext(), RR.layout.ch_layout_msg_push, this);
		imgIcon=(ImageView) findViewById(RR.id.ch_layout_msg_push_img_icon);
		tvContent= (TextView) findViewById(RR.id.ch_layout_msg_push_tv_content);
	}
	int layoutWidth;
	int layoutHeight;
	
	int dragHorizontalSlop;
	int dragVerticalSlop;
	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs once per non-zero size. For example, a 1080x300 banner gives dragHorizontalSlop 360
		// and dragVerticalSlop 240.
		if(layoutWidth == 0){
			layoutWidth=getWidth();
			layoutHeight = getHeight();
			dragHorizontalSlop = layoutWidth /3;
			dragVerticalSlop = (int) (layoutHeight*4.0f/5);
			touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			LogUtil.d(TAG, "layoutWidth",layoutWidth,"layoutHeight",layoutHeight);
			startSlideInAnim();
		}
	}
	
	OnClickListener clickListener;
	
	/**
	 * Replaces View's listener registration: the listener is only stored, and it is called with a
	 * null view after a tap has slid the banner out.
	 */
	public void setOnClickListener(OnClickListener l) {
		clickListener = l;
	}
	
	Runnable manualMoveOutAction;
	
	public void setManualMoveOutAction(Runnable action){
		manualMoveOutAction = action;
	}
	public void manualMove(){
		if(manualMoveOutAction!=null){
			manualMoveOutAction.run();
		}
	}
	Runnable slideAction;
	
	public void setSlideAction(Runnable action){
		slideAction =action;
	}
	
	public void setData(String iconUrl,String content ){
		if(tvContent!=null){
			tvContent.setText(content);
		}
	}
	
	public void autoSlideOut(){
		startSlideOutAnim(null);
	}
	
	/**
	 * Starts one full height above its resting place and animates to 0 over 500 ms. slideIn blocks
	 * touches until the listener clears it.
	 */
	private void startSlideInAnim(){
		slideIn=true;
		LogUtil.d(TAG, "startSlideInAnim");
		setTranslationY(-layoutHeight);
		ObjectAnimator animator=ObjectAnimator.ofFloat(this, "translationY",getTranslationY(), 0);
		animator.setDuration(500);
		AnimListener animListener=new AnimListener(false);
		animListener.setActionAfter(null);
		animator.addListener(animListener);
		animator.start();
	}
	/**
	 * Slides from wherever the view is now to one full height above. When it ends, the listener
	 * posts slideCallback and then action.
	 */
	private void startSlideOutAnim(final Runnable action){
		autoSlideOut=true;
		LogUtil.d(TAG, "startSlideOutAnim");
		ObjectAnimator animator=ObjectAnimator.ofFloat(this, "translationY",getTranslationY(), -layoutHeight);
		animator.setDuration(500);
		AnimListener animListener=new AnimListener(true);
		animListener.setActionAfter(action);
		animator.addListener(animListener);
		animator.start();
	}
	
	public  enum DrageType{
		UNKNOWN,
		HORIZON,
		TOP,
		BOTTOM
	}
	/**
	 * A dismiss value of true marks an animation that takes the banner away. On end it runs
	 * slideAction and the follow-up in a posted message rather than inside the animator callback.
	 * A value of false only ends the drag state.
	 */
	class AnimListener implements Animator.AnimatorListener {
		boolean dismiss;
		
		Runnable actionAfter;
		
		public AnimListener(boolean dismiss) {
			super();
			this.dismiss = dismiss;
		}
		public void setActionAfter(Runnable actionAfter) {
			this.actionAfter = actionAfter;
		}
		@Override
		public void onAnimationStart(Animator animation) {
			
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			clearAnimation();
			if(dismiss){
				post(new Runnable() {
					
					@Override
					public void run() {
						slideCallback();
						if(actionAfter!=null){
							actionAfter.run();
						}
					}
				});
				
			}else{
				isDragging=false;
			}
			if(slideIn){
				slideIn=false;
			}
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
			
		}
		
	}
	
	
	float x;
	float y;
	DrageType drageType; 
	boolean autoSlideOut;
	boolean slideIn;
	boolean isDragging;
	public boolean isDragging(){
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here also means no later events of this gesture reach this view.
		if(autoSlideOut||slideIn){
			LogUtil.e(TAG,"onTouchEvent autoSlideOut slideIn",autoSlideOut,slideIn);
			return false;
		}
		final int action = event.getAction();
		// Raw screen coordinates are used because the view's own translation changes, which would
		// shift view-relative coordinates during a drag.
		if (action == MotionEvent.ACTION_DOWN) {
			isDragging=true;
			drageType = DrageType.UNKNOWN;
			x = event.getRawX();
			y = event.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			if(!isDragging){
				return false;
			}
			interceptMove(event.getRawX(), event.getRawY());
			drag(event);
		} else if (action == MotionEvent.ACTION_UP | action == MotionEvent.ACTION_CANCEL) {
			if(!isDragging){
				return false;
			}
			// A cancel before any direction was chosen just ends the drag. Every other release
			// goes through dragUp.
			if (action == MotionEvent.ACTION_CANCEL && drageType == DrageType.UNKNOWN) {
				isDragging=false;
			} else {
				dragUp(event);
			}
			
		}
		return true;
	}
	
	
	/**
	 * The direction is locked once chosen, and ties go to horizontal. With touchSlop 24, a move of
	 * dx=30, dy=-10 gives HORIZON, and dx=5, dy=-40 gives TOP.
	 */
	private void interceptMove(float rawX,float rawY){
		if(drageType != DrageType.UNKNOWN){
			return;
		}
		float xdist=rawX-x;
		float ydist=rawY-y;
		
		if(Math.abs(xdist) >=Math.abs(ydist)){
			if(touchSlop<Math.abs(xdist)){
				drageType = DrageType.HORIZON;
			}
		}else{
			if (touchSlop < Math.abs(ydist)) {
				drageType = ydist < 0 ? DrageType.TOP : DrageType.BOTTOM;
			}
		}
	}
	/**
	 * The view follows the finger only for HORIZON and TOP. A downward TOP drag pins the view at
	 * 0, and an upward one is clamped near -layoutHeight.
	 */
	private void drag(MotionEvent event){
		if(drageType==DrageType.HORIZON){
			float dx = event.getRawX() - x;
			// The cast applies before the multiply, so dx is truncated first. For example, 101.7
			// gives 101*4/5 = 80, so the view follows the finger at 80%.
			int scrollX =(int) dx * 4 /5;
			setTranslationX(scrollX);
		}else if(drageType == DrageType.TOP){
			float dy = event.getRawY() - y;
			if(dy<=0){
				int scrollY = (int) dy*4 /5;
				if(Math.abs(scrollY) <=layoutHeight){
					setTranslationY(scrollY);
				}else if(Math.abs(scrollY) > layoutHeight){
					if(Math.abs(getTranslationX())<layoutHeight){
						setTranslationY(-layoutHeight);
					}
				}
			}else{
				setTranslationY(0);
			}
		}
	}
	/**
	 * A release at a full width or height calls manualMove and slideCallback with no animation.
	 * Shorter drags animate. A downward TOP drag or a BOTTOM drag only ends dragging.
	 */
	private void dragUp(MotionEvent event) {
		if (drageType == DrageType.HORIZON) {
			float dx = event.getRawX() - x;
			if (Math.abs(dx) >= layoutWidth) {
				manualMove();
				slideCallback();
			} else {
				
				translateAnimHorizon(dx);
			}
		} else if (drageType == DrageType.TOP) {
			float dy = event.getRawY() - y;
			if(dy<0){
				if (Math.abs(dy) >= layoutHeight) {
					manualMove();
					slideCallback();
				} else {
					
					translateAnimVertical(dy);
				}
			}else{
				isDragging=false;
			}
			
		} else if (drageType == DrageType.UNKNOWN) {
			// a tap without dragging slides out and then counts as a click
			startSlideOutAnim(new Runnable() {
				
				@Override
				public void run() {
					if(clickListener!=null){
						clickListener.onClick(null);
					}
				}
			});
		}else {
			isDragging=false;
		}
	}
	/**
	 * Below dragVerticalSlop the banner returns to 0; otherwise it leaves. With layoutHeight 300
	 * and slop 240: dy=-100 returns over 500*100/300 = 166 ms, and dy=-260 leaves over 500*40/300
	 * = 66 ms.
	 */
	private void translateAnimVertical(float dy) {
		float abs=Math.abs(dy);
		Animator.AnimatorListener listener;
		long duration;
		float dst;
		if (abs < dragVerticalSlop) {
			dst = 0;
			listener = new AnimListener(false);
			duration = (long) (500 * abs / layoutHeight);
		} else {
			dst = -layoutHeight;
			listener = new AnimListener(true);
			duration = (long) (500 * (layoutHeight- abs) / layoutHeight);
			manualMove();
		} 
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY",getTranslationY(), dst);
		animator.setDuration(duration);
		animator.addListener(listener);
		animator.start();
	}
	/**
	 * The sign of dx picks the exit side. With layoutWidth 1080 and slop 360, dx=400 moves to 1080
	 * over 500*680/1080 = 314 ms.
	 */
	private void translateAnimHorizon(float dx) {
		float abs=Math.abs(dx);
		Animator.AnimatorListener listener;
		long duration;
		float dst;
		if (abs < dragHorizontalSlop) {
			dst = 0;
			listener = new AnimListener(false);
			duration = (long) (500 * abs / layoutWidth);
		} else {
			dst = dx < 0 ? -layoutWidth : layoutWidth;
			listener = new AnimListener(true);
			duration = (long) (500 * (layoutWidth - abs) / layoutWidth);
			manualMove();
		} 
		clearAnimation();
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX",getTranslationX(), dst);
		animator.setDuration(duration);
		animator.addListener(listener);
		animator.start();
	}


	/**
	 * Every dismissal path ends here, which also resets isDragging.
	 */
	private void slideCallback() {
		if(slideAction!=null){
			slideAction.run();
		}
		isDragging=false;
	}
	int touchSlop;
}
