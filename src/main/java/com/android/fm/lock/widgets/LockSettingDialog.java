package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.android.fm.lock.R;

/**
 * Lets the user choose between the wallpaper lock screen and the news lock screen; the dialog
 * closes and then hands the choice to the callback.
 */
public class LockSettingDialog extends Dialog implements View.OnClickListener {
	private ChangeLockStyleCallback changeLockStyleCallback;
	View wallpaper_style_view, news_style_view;

	public LockSettingDialog(Context context) {
		super(context);
	}

	public LockSettingDialog(Context context, int theme) {
		super(context, theme);
	}

	public static LockSettingDialog createDialog(Context context, ChangeLockStyleCallback callback) {
		LockSettingDialog dialog = new LockSettingDialog(context, R.style.NCustomDialogStyle);
		dialog.changeLockStyleCallback = callback;
		dialog.setContentView(R.layout.lock_setting_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public void initViews() {
		wallpaper_style_view = findViewById(R.id.wallpaper_style_textview);
		news_style_view = findViewById(R.id.news_style_textview);
		wallpaper_style_view.setOnClickListener(this);
		news_style_view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v == wallpaper_style_view) {
			changeLockStyleCallback.setWallpaperLockStyleClick(v);
		}
		if (v == news_style_view) {
			changeLockStyleCallback.setNewsLockStyleClick(v);
		}
	}

	public interface ChangeLockStyleCallback {
		void setWallpaperLockStyleClick(View v);

		void setNewsLockStyleClick(View v);
	}
}
