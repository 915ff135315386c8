/*
 * A RelativeLayout that fades its content in as soon as it is built, from 10% to full opacity over
 * two seconds. A scale animation from zero to double size about the center is also built and kept
 * in a field, but only the fade is added to the set that is started.
 */
package com.android.fm.lock.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

public class SplashImageView extends RelativeLayout {

	ScaleAnimation scaleAnimation;
	AlphaAnimation alphaAnimation;


	public SplashImageView(Context context) {
		super(context);

		initAnimation();
	}

	public SplashImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initAnimation();
	}

	@SuppressLint("NewApi")
	public SplashImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initAnimation();
	}

	private void initAnimation() {
		scaleAnimation = new ScaleAnimation(0.0f,2.0f, 0.0f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(1500);
		scaleAnimation.setFillAfter(true);

		AnimationSet animSet=new   AnimationSet(true);

		alphaAnimation = new AlphaAnimation(0.1f,1.0f); 
		alphaAnimation.setDuration(2000);  

		// Repeat count 2 with REVERSE gives three passes: fade in, fade out, fade in, ending
		// opaque.
		animSet.setRepeatCount(2);
		animSet.setRepeatMode(Animation.REVERSE);  
		
		animSet.setFillAfter(true);
		animSet.addAnimation(alphaAnimation); 
		this.startAnimation(animSet);

	}
}
