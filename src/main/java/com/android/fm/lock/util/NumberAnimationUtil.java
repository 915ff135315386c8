/*
 * Plays a drop-in animation on a given view while showing a centred toast that holds the given
 * text in the number_animation_view layout.
 */
package com.android.fm.lock.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.fm.lock.R;

public class NumberAnimationUtil {

	TranslateAnimation translateAnimation;
	ScaleAnimation scaleAnimation;

	public NumberAnimationUtil() {

	}

	public void showNumAnimation(Activity mContext, View animationView,
			String tips) {
		// The scale shrinks the view to 80% around its centre in 200 ms, while the translate runs
		// for 1000 ms, so the shrink finishes early in the drop.
		scaleAnimation = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// 设置动画执行的时间
		scaleAnimation.setDuration(200);

		// The view starts 400 pixels above its laid-out position and slides down to it.
		translateAnimation = new TranslateAnimation(0, 0, -400, 0);
		translateAnimation.setDuration(1000);

		// Passing true makes both animations share the set's interpolator. Fill-after keeps the
		// view at its final 80% size once the set ends.
		AnimationSet set = new AnimationSet(true);
		set.setFillAfter(true);
		set.addAnimation(translateAnimation);
		set.addAnimation(scaleAnimation);

		Toast customToast = new Toast(mContext);
		View customToastView = mContext.getLayoutInflater().inflate(
				R.layout.number_animation_view, null);

		TextView mTextView = (TextView) customToastView
				.findViewById(R.id.number_textview);
		mTextView.setText(tips);

		animationView.startAnimation(set);
		customToast.setView(customToastView);
		customToast.setDuration(500);
		customToast.setGravity(Gravity.CENTER, 0, 0);
		customToast.show();
	}

}
