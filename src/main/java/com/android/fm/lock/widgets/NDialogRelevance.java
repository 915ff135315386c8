/*
 * Presents a two-choice prompt in a centered dialog that an outside touch can cancel. createDialog
 * sets the layout and the listener. initViews, which must run after it, wires both buttons and
 * finds txt_correlation.
 */
package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.fm.lock.R;

/**
 * Two-button prompt; both buttons report to the listener passed to createDialog, then close.
 */
public class NDialogRelevance extends Dialog implements View.OnClickListener{
	/**
	 * Only createDialog sets this, and both button handlers call it.
	 */
	NBonusDialogListener dialogListener;
	Context mContext;
	private NDialogRelevance dialog = this;
	Button btn_relevance_now, btn_relevance_cancel;
	TextView txt_correlation;
	public NDialogRelevance(Context context) {
		super(context);
	}
	public NDialogRelevance(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call creates a new dialog that keeps the listener passed with it.
	 */
	public static NDialogRelevance createDialog(Context context, final NBonusDialogListener listener) {
		NDialogRelevance dialog = new NDialogRelevance(context, R.style.NCustomDialogStyle);
		dialog.mContext = context;
		dialog.dialogListener = listener;
		dialog.setContentView(R.layout.bonus_dialog_relevance);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public void initViews(){
		btn_relevance_now = (Button) dialog.findViewById(R.id.btn_relevance_now);
		btn_relevance_cancel = (Button) dialog.findViewById(R.id.btn_relevance_cancel);
		btn_relevance_now.setOnClickListener(this);
		btn_relevance_cancel.setOnClickListener(this);
		txt_correlation = (TextView) findViewById(R.id.txt_correlation);
	}

	@Override
	public void onClick(View v) {
		if(v == btn_relevance_now){
			Log.d("vivo", "ssssssssssssss");
			// The listener runs before dismiss, so the dialog is still showing while it runs.
			// Dismissing by an outside touch calls neither listener method.
			dialogListener.OnBonusClick();
			dismiss();
		}
		if(v == btn_relevance_cancel){
			dialogListener.OnBonusCancleClick();
			dismiss();
		}
	}
	public interface NBonusDialogListener{
		void OnBonusClick();
		void OnBonusCancleClick();
	}
}
