/*
 * Shows a centered custom toast inflated from custom_toast_view, with the message in
 * toast_msg_textview and an entry animation. getInstance keeps one shared instance and replaces
 * the weakly held Activity on every call, so each toast uses the Activity from the most recent
 * getInstance call. Both showToast overloads follow the same steps; they differ only in the
 * duration and in that the first one logs failures.
 */
package com.android.fm.lock.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.android.fm.lock.R;

/**
 * <p>
 * Description:Toast工具
 * </p>
 */
public class ToastUtil {
	private static Activity mContext;
	private static ToastUtil instance;
	private static WeakReference<Activity> sContextRef;

	public static ToastUtil getInstance(Activity context) {
		if (instance == null) {
			instance = new ToastUtil();
		}
		// A WeakReference is used so that the static field does not keep a finished Activity
		// alive.
		sContextRef = new WeakReference<Activity>(context);
		return instance;
	}

	public void showToast(String msg) {
		try {
			// If the Activity has been collected, get() returns null and the calls below throw;
			// the catch absorbs this and no toast appears.
			Activity mContext = sContextRef.get();
			Toast customToast = new Toast(mContext);
			View contentView = mContext.getLayoutInflater().inflate(
					R.layout.custom_toast_view, null);
			TextView msgTextView = (TextView) contentView
					.findViewById(R.id.toast_msg_textview);
			msgTextView.setText(msg);
			Animation animationIn = AnimationUtils.loadAnimation(mContext,
					R.anim.dialog_bottom_enter);
			contentView.startAnimation(animationIn);
			customToast.setView(contentView);
			customToast.setDuration(1000);
			customToast.setGravity(Gravity.CENTER, 0, 0);
			customToast.show();
		} catch (Exception e) {
			LogUtil.d("test", "toast error...." + e.toString());
		}
	}

	public void showToast(String msg, int time) {
		try {
			Activity mContext = sContextRef.get();
			Toast customToast = new Toast(mContext);
			View contentView = mContext.getLayoutInflater().inflate(
					R.layout.custom_toast_view, null);
			TextView msgTextView = (TextView) contentView
					.findViewById(R.id.toast_msg_textview);
			msgTextView.setText(msg);
			Animation animationIn = AnimationUtils.loadAnimation(mContext,
					R.anim.dialog_bottom_enter);
			contentView.startAnimation(animationIn);
			customToast.setView(contentView);
			customToast.setDuration(time);
			customToast.setGravity(Gravity.CENTER, 0, 0);
			customToast.show();
		} catch (Exception e) {
		}
	}
}
