package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.fm.lock.R;

/**
 * Confirm/cancel dialog with a heading (tip title) above the message, used to offer an app
 * update. Confirm calls OnSubmitClick and cancel calls OnCancleClick; both close the dialog.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {
	private CustomDialogListener customDialogListener;
	Button confirm_btn, cancle_btn;
	TextView tip_title_textview, title_textview;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static CustomDialog createDialog(Context context, CustomDialogListener listener) {
		CustomDialog dialog = new CustomDialog(context, R.style.NCustomDialogStyle);
		dialog.customDialogListener = listener;
		dialog.setContentView(R.layout.custom_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	/**
	 * Must run after createDialog and before the setters.
	 */
	public void initViews() {
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		cancle_btn = (Button) findViewById(R.id.cancle_btn);
		confirm_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		tip_title_textview = (TextView) findViewById(R.id.dialog_tip_title_textview);
		title_textview = (TextView) findViewById(R.id.dialog_title_textview);
	}

	public void setCustomTipTitle(String tipTitle) {
		tip_title_textview.setText(tipTitle);
	}

	public void setCustomTitle(String title) {
		title_textview.setText(title);
	}

	public void setButtonText(String title1, String title2) {
		confirm_btn.setText(title1);
		cancle_btn.setText(title2);
	}

	@Override
	public void onClick(View v) {
		if (v == confirm_btn) {
			dismiss();
			customDialogListener.OnSubmitClick();
		}
		if (v == cancle_btn) {
			dismiss();
			customDialogListener.OnCancleClick();
		}
	}

	public interface CustomDialogListener {
		void OnSubmitClick();

		void OnCancleClick();
	}
}
