/*
 * A RelativeLayout tile that slides down 400 px into place while fading in when it is built, then
 * acts as a pressable button. On touch down it shrinks to 80% about its center; on up or cancel it
 * grows back and passes its tag, parsed as an int, to the registered callback. A callback must be
 * set and the tag must be a numeric string before any touch ends, because Integer.parseInt throws
 * on other text.
 */
package com.android.fm.lock.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class PieImageView extends RelativeLayout {

	ScaleAnimation scaleAnimation;
	ScaleAnimation scaleAnimationReset;
	AlphaAnimation alphaAnimation;
	TranslateAnimation translateAnimation;

	ViewClickCallback viewClickCallback;
	
	public interface ViewClickCallback{
		/**
		 * Receives the view's tag parsed as an integer, sent on both touch up and cancel.
		 */
		void OnViewClick(int innerWidth);
	}

	public ViewClickCallback getViewClickCallback() {
		return viewClickCallback;
	}

	public void setViewClickCallback(ViewClickCallback viewClickCallback) {
		this.viewClickCallback = viewClickCallback;
	}


	public PieImageView(Context context) {
		super(context);

		initAnimation();
	}

	public PieImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAnimation();
	}

	public PieImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAnimation();
	}

	private void initAnimation() {

		// Shrinks from full size to 80% with the pivot at the view's center; fillAfter keeps it
		// shrunk until the reset animation replaces it.
		scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(200);
		scaleAnimation.setFillAfter(true);

		scaleAnimationReset = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimationReset.setDuration(200);
		scaleAnimationReset.setFillAfter(true);

		AnimationSet animSet=new   AnimationSet(true); 

		// Pixel deltas move y from -400 to 0, so the view drops from 400 px above its layout
		// position.
		translateAnimation =new   TranslateAnimation(0.0f,0.0f,-400.0f,0.0f); 
		translateAnimation.setDuration(1000); 

		alphaAnimation=new   AlphaAnimation(0.1f,1.0f); 
		alphaAnimation.setDuration(1000);    

		// With fillAfter on the set, the view keeps its final place and full opacity after one
		// second.
		animSet.setFillAfter(true);
		animSet.addAnimation(translateAnimation); 
		animSet.addAnimation(alphaAnimation);   

		this.startAnimation(animSet);

		this.setClickable(true);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true below consumes every event, including the down, so up and cancel are
		// still delivered here.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			this.startAnimation(scaleAnimation);
		}else if(MotionEvent.ACTION_UP == event.getAction())
		{
			this.startAnimation(scaleAnimationReset);

			// For a tag of "3" the callback gets 3.
			viewClickCallback.OnViewClick(Integer.parseInt(this.getTag().toString()));
		}else if(MotionEvent.ACTION_CANCEL == event.getAction())
		{
			this.startAnimation(scaleAnimationReset);

			viewClickCallback.OnViewClick(Integer.parseInt(this.getTag().toString()));
		}
		return true;
	}
}
