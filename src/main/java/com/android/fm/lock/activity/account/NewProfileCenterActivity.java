/*
 * Profile screen shell: onCreate sets the layout, gets the ConnectionManager and runs the bar and
 * view setup, adding nothing beyond NewBaseActivity's initViews.
 */
package com.android.fm.lock.activity.account;

import android.os.Bundle;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.http.ConnectionManager;

/**
 * 个人信息页面
 * 
 */
public class NewProfileCenterActivity extends NewBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profit_center);
		connectionManager = ConnectionManager.getInstance(this);
		initBarViews();
		initViews();

	}

	@Override
	protected void initViews() {
		super.initViews();
	}

}
