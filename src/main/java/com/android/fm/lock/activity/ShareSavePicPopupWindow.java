package com.android.fm.lock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.fm.lock.R;

/**
 * Dialog-styled choice for the picture behind "url": share the link, or save the picture, which
 * the caller does itself on result code 1.
 */
public class ShareSavePicPopupWindow extends Activity {

	private static final int RESULT_SAVE = 1;

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_share_save_pic_popup);
		url = getIntent().getStringExtra("url");
	}

	public void sharePicClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(intent, "分享到"));
		finish();
	}

	public void savePicClick(View v) {
		setResult(RESULT_SAVE);
		finish();
	}

	public void cancelClick(View v) {
		finish();
	}
}
