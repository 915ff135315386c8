/*
 * Shows a seven-cell sign grid. The caller sets signCount, then initViews marks the first
 * signCount cells as signed in the adapter's map and binds the grid. Tapping any cell calls the
 * listener's OnNSubmitClick without closing the dialog, while the close image dismisses it.
 */
package com.android.fm.lock.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.adapter.NDialogSignAdapter;

public class NDialogSign extends Dialog implements View.OnClickListener{
	NNewCustomDialogListener customDialogListener;
	Context mContext;
	private NDialogSign dialog = this;
	GridView gridView;
	NDialogSignAdapter adapter;
	/**
	 * The number of leading cells marked as signed. It is read only in initViews, so set it before
	 * that call. Values above 7 mark all seven cells; zero or a negative value marks none.
	 */
	public int signCount;
	private LayoutInflater mInflater;
	ImageView close;
	public String pos;
	TextView title_textview;
	public NDialogSign(Context context) {
		super(context);
	}
	public NDialogSign(Context context, int theme) {
		super(context, theme);
	}

	public static NDialogSign createDialog(Context context, final NNewCustomDialogListener dialogListener) {
		NDialogSign dialog = new NDialogSign(context, R.style.NCustomDialogStyle);
		dialog.mContext = context;
		dialog.customDialogListener = dialogListener;
		dialog.setContentView(R.layout.n_custom_main_dialog);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}


	/**
	 * Must run after createDialog, which sets the content view and mContext.
	 */
	public void initViews(){
		close = (ImageView) dialog.findViewById(R.id.iv_close);
		close.setOnClickListener(this);
		title_textview = (TextView) findViewById(R.id.dialog_title_textview);
		mInflater = LayoutInflater.from(mContext);
		gridView = (GridView) dialog.findViewById(R.id.gv_qiandao_dialog);
		adapter = new NDialogSignAdapter(mContext);
		// For example, signCount 3 makes cells 0 to 2 true and cells 3 to 6 false. Every index
		// from 0 to 6 gets an entry.
		for (int i = 0; i < 7; i++) {
			if(i < signCount){
				adapter.getIsSignMap().put(i, true);
			}else{
				adapter.getIsSignMap().put(i, false);
			}
		}
		gridView.setAdapter(adapter);
		// A transparent selector hides the grid's default press highlight, so only the adapter's
		// cell views show state.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position is ignored, so every cell fires the same callback, and the dialog stays
				// open.
				customDialogListener.OnNSubmitClick();
			}
		});
	}
	public void setCustomTitle(String title){
		if(title_textview != null){
			title_textview.setText(Html.fromHtml(title));
		}
	}
	@Override
	public void onClick(View v) {
		if(v==close)
			dismiss();
	}
	public interface NNewCustomDialogListener{
		void OnNSubmitClick();
	}
}
