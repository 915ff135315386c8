/*
 * Shows the completion screen reached after a successful order submission, setting up the shared
 * title bar and giving it a transaction-complete title.
 */
package com.android.fm.lock.activity;

import android.os.Bundle;

import com.android.fm.lock.R;
import com.android.fm.lock.http.ConnectionManager;

public class NewOrderSubmitSuccessActivity extends NewBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_order_submit_compelete_layout);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("交易成功");
	}

}
