package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small rounded box with a spinner and a line of text, shown while a request runs. Both
 * setMessage and setTitle set that line.
 */
public class CustomProgressDialog extends Dialog {
	private TextView messageTextView;

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		layout.setBackgroundDrawable(background);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));

		dialog.messageTextView = new TextView(context);
		dialog.messageTextView.setTextColor(Color.WHITE);
		dialog.messageTextView.setTextSize(15);
		dialog.messageTextView.setPadding(padding / 2, 0, 0, 0);
		dialog.messageTextView.setText("加载中...");
		layout.addView(dialog.messageTextView);

		dialog.setContentView(layout);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	public void setMessage(String message) {
		messageTextView.setText(message);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		if (messageTextView != null) {
			messageTextView.setText(title);
		}
	}
}
