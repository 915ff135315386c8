/*
 * Builds a centered confirm/cancel dialog. createDialog styles the window and sets the layout. The
 * caller must then call initViews before setCustomTitle, setTitleSize or setButtonText, because
 * those methods use views that initViews looks up. Confirm calls the listener's OnNSubmitClick and
 * then dismisses. Cancel only dismisses, so the listener is never told about a cancel.
 */
package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.fm.lock.R;

/**
 * Confirm/cancel dialog; each instance holds its own listener and context.
 */
public class NDialog extends Dialog implements View.OnClickListener{
	/**
	 * Only createDialog sets this. onClick calls it when confirm is tapped, so a dialog built with
	 * a public constructor needs it assigned first.
	 */
	NCustomDialogListener customDialogListener;
	Context mContext;
	private NDialog dialog = this;
	Button confirm_btn, cancle_btn;
	public String pos;
	TextView title_textview;
	public NDialog(Context context) {
		super(context);
	}
	public NDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each call creates a new dialog that keeps the listener passed with it.
	 */
	public static NDialog createDialog(Context context, final NCustomDialogListener listener) {
		NDialog dialog = new NDialog(context, R.style.NCustomDialogStyle);
		dialog.mContext = context;
		dialog.customDialogListener = listener;
		dialog.setContentView(R.layout.n_custom_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	public void initViews(){
		confirm_btn = (Button) dialog.findViewById(R.id.confirm_btn);
		cancle_btn = (Button) dialog.findViewById(R.id.cancle_btn);
		confirm_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		title_textview = (TextView) findViewById(R.id.dialog_title_textview);
	}
	/**
	 * The title is parsed as HTML, so markup such as bold tags is rendered and a literal < or &
	 * must be escaped. Before initViews has run, this call does nothing.
	 */
	public void setCustomTitle(String title){
		if(title_textview != null){
			title_textview.setText(Html.fromHtml(title));
		}
	}
	public void setTitleSize(int psize){
			if(title_textview != null){
				title_textview.setTextSize(psize);
			}
	}
	public void setButtonText(String title1,String title2){
		confirm_btn.setText(title1);
		cancle_btn.setText(title2);
	}

	@Override
	public void onClick(View v) {
		if(v == confirm_btn){
			customDialogListener.OnNSubmitClick();
			dismiss();
		}
		if(v == cancle_btn){
			dismiss();
		}
	}
	public interface NCustomDialogListener{
		void OnNSubmitClick();
	}
}
