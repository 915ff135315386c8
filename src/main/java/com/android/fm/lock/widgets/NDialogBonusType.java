/*
 * Lets the user pick a bonus type from two text options, cash or points, and forwards the choice
 * to BonusTypeCallback. createDialog builds the centered dialog, setBonusTypeCallback supplies the
 * callback, and initViews wires the two clicks.
 */
package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.android.fm.lock.R;

public class NDialogBonusType extends Dialog implements View.OnClickListener{
	Context mContext;
	private NDialogBonusType dialog = this;
	TextView cash_textview, integral_textview;
	/**
	 * onClick calls this on either tap, so set it before the dialog is shown.
	 */
	BonusTypeCallback bonusTypeCallback;
	public NDialogBonusType(Context context) {
		super(context);
	}
	public NDialogBonusType(Context context, int theme) {
		super(context, theme);
	}
	
	public BonusTypeCallback getBonusTypeCallback() {
		return bonusTypeCallback;
	}
	public void setBonusTypeCallback(BonusTypeCallback bonusTypeCallback) {
		this.bonusTypeCallback = bonusTypeCallback;
	}

	public static NDialogBonusType createDialog(Context context) {
		NDialogBonusType dialog = new NDialogBonusType(context, R.style.DialogScaleStyle);
		dialog.mContext = context;
		dialog.setContentView(R.layout.bonus_type_popupdialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public interface BonusTypeCallback{
		/**
		 * 当点击 现金红包时调用
		 */
		void bonusCashTypeClick();
		/**
		 * 当点击 积分红包时调用
		 */
		void bonusIntegralTypeClick();
	}
	public void initViews(){
		// Views are looked up on this, so call initViews on the returned instance after
		// createDialog.
		cash_textview = (TextView) findViewById(R.id.cash_textview);
		integral_textview = (TextView) findViewById(R.id.integral_textview);
		cash_textview.setOnClickListener(this);
		integral_textview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Neither branch dismisses, so the dialog stays open after a choice until the callback or
		// the caller closes it.
		if(v == cash_textview){
			bonusTypeCallback.bonusCashTypeClick();
		}
		if(v == integral_textview){
			bonusTypeCallback.bonusIntegralTypeClick();
		}
	}
}
