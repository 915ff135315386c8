/*
 * Collects a message to send with a bonus. Five preset buttons act as a single-choice group: the
 * tapped button is highlighted and its matching string resource is copied into the text field,
 * which the user can still edit. Confirm passes the field's text to SendBonusMsgCallback and
 * dismisses, but only when the text is not blank; close dismisses without calling back. Set the
 * callback through setSendBonusMsgCallback, and call initViews after createDialog so the views
 * exist.
 */
package com.android.fm.lock.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.fm.lock.R;

public class NDialogBonusMessage extends Dialog implements View.OnClickListener{
	Context mContext;
	private NDialogBonusMessage dialog = this;
	/**
	 * btn1 to btn5 are the preset choices. Their backgrounds alone record which one is selected;
	 * no separate field holds the selection.
	 */
	Button confirmBtn, closeBtn, btn1, btn2, btn3, btn4, btn5;
	EditText message_edittext;
	public Activity mActivity;
	RelativeLayout rg;
	/**
	 * Called on confirm with a non-blank message, so it must be set before confirm is tapped.
	 */
	SendBonusMsgCallback sendBonusMsgCallback;
	public NDialogBonusMessage(Context context) {
		super(context);
	}
	public NDialogBonusMessage(Context context, int theme) {
		super(context, theme);
	}
	
	public static NDialogBonusMessage createDialog(Context context) {
		NDialogBonusMessage dialog = new NDialogBonusMessage(context, R.style.DialogScaleStyle);
		dialog.mContext = context;
		dialog.setContentView(R.layout.bonus_message_layout);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}


	public void initViews(){
		confirmBtn = (Button) dialog.findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);
		closeBtn = (Button) dialog.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(this);
		message_edittext = (EditText) dialog.findViewById(R.id.message_edittext);
		rg = (RelativeLayout) dialog.findViewById(R.id.rg);
		btn1 = (Button) dialog.findViewById(R.id.btn1);
		btn2 = (Button) dialog.findViewById(R.id.btn2);
		btn3 = (Button) dialog.findViewById(R.id.btn3);
		btn4 = (Button) dialog.findViewById(R.id.btn4);
		btn5 = (Button) dialog.findViewById(R.id.btn5);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == confirmBtn){
			// Blank means empty after trim: for example, "   " is rejected and the dialog stays
			// open. The untrimmed text is what gets sent, so "  hi " goes out with its spaces.
			if(!message_edittext.getText().toString().trim().equals("")){
				sendBonusMsgCallback.sendMsgClick(message_edittext.getText().toString());
				dismiss();
			}
		}
		// Close skips the callback. Outside touches are disabled, so this and the back key are the
		// only ways to dismiss without sending.
		if(v == closeBtn){
			dismiss();
		}
		if(v == btn1){
			changeStatus(R.id.btn1);
		}
		if(v == btn2){
			changeStatus(R.id.btn2);
		}
		if(v == btn3){
			changeStatus(R.id.btn3);
		}
		if(v == btn4){
			changeStatus(R.id.btn4);
		}
		if(v == btn5){
			changeStatus(R.id.btn5);
		}
	}

	public interface SendBonusMsgCallback{
		void sendMsgClick(String msg);
	}
	public SendBonusMsgCallback getSendBonusMsgCallback() {
		return sendBonusMsgCallback;
	}
	public void setSendBonusMsgCallback(SendBonusMsgCallback sendBonusMsgCallback) {
		this.sendBonusMsgCallback = sendBonusMsgCallback;
	}



	/**
	 * Sets the checked drawable on the button with the given id and the unchecked drawable on the
	 * other four. It then overwrites the field with bonus_message_text1 to 5 matching that button,
	 * replacing anything typed earlier. An unknown id changes nothing.
	 */
	private void changeStatus(int id){
		switch (id) {
		case R.id.btn1:
			btn1.setBackgroundResource(R.drawable.bonus_dialog_message_checked);
			btn2.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn3.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn4.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn5.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			// The string is read through mContext, which createDialog assigns. An instance built
			// with a bare constructor must set mContext before a preset is tapped.
			message_edittext.setText(mContext.getResources().getString(R.string.bonus_message_text1));
			break;
		case R.id.btn2:
			btn2.setBackgroundResource(R.drawable.bonus_dialog_message_checked);
			btn1.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn3.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn4.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn5.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			message_edittext.setText(mContext.getResources().getString(R.string.bonus_message_text2));
			break;
		case R.id.btn3:
			btn3.setBackgroundResource(R.drawable.bonus_dialog_message_checked);
			btn1.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn2.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn4.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn5.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			message_edittext.setText(mContext.getResources().getString(R.string.bonus_message_text3));
			break;
		case R.id.btn4:
			btn4.setBackgroundResource(R.drawable.bonus_dialog_message_checked);
			btn1.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn3.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn2.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn5.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			message_edittext.setText(mContext.getResources().getString(R.string.bonus_message_text4));
			break;
		case R.id.btn5:
			btn5.setBackgroundResource(R.drawable.bonus_dialog_message_checked);
			btn1.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn3.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn4.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			btn2.setBackgroundResource(R.drawable.bonus_dialog_message_not_checked);
			message_edittext.setText(mContext.getResources().getString(R.string.bonus_message_text5));
			break;

		default:
			break;
		}
	}
}
