/*
 * Shows an image preview that fills the window, with one close button. createDialog applies the
 * scale style, sets the layout, fills the window and stops outside touches from dismissing it.
 * initViews then exposes adv_imageview so the caller can load an image into it before show.
 */
package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.fm.lock.R;

public class NDialogBonusAdvDetail extends Dialog implements View.OnClickListener{
	Context mContext;
	private NDialogBonusAdvDetail dialog = this;
	Button close_btn;
	public ImageView adv_imageview;
	public String[] advImgs;
	public String url;
	public NDialogBonusAdvDetail(Context context) {
		super(context);
	}
	public NDialogBonusAdvDetail(Context context, int theme) {
		super(context, theme);
	}
	
	public static NDialogBonusAdvDetail createDialog(Context context) {
		NDialogBonusAdvDetail dialog = new NDialogBonusAdvDetail(context, R.style.DialogScaleStyle);
		dialog.mContext = context;
		dialog.setContentView(R.layout.dialog_image_preview);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER_VERTICAL|Gravity.FILL;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}


	public void initViews(){
		// Views come from the content view set in createDialog, so initViews must follow it.
		adv_imageview = (ImageView) dialog.findViewById(R.id.adv_imageview);
		close_btn = (Button) dialog.findViewById(R.id.close_btn);
		close_btn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Outside touches are ignored, so this button is the dialog's own way to close. The back
		// key still cancels, because Dialog is cancelable by default.
		if (v == close_btn) {
			dismiss();
		}
	}
}
