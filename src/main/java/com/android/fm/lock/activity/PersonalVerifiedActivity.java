/*
 * Shows the personal center page, a layout with two click handlers: one opens BonusSendActivity to
 * send a bonus, the other opens UploadApproveActivity to apply for a certificate. Neither screen
 * receives any extras.
 */
package com.android.fm.lock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.bonus.BonusSendActivity;

/**
 * 个人已认证页面
 */
public class PersonalVerifiedActivity extends NewBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_verified);
		initBarViews();
		initViews();
	}

	@Override
	protected void initViews() {
		super.initViews();
		title_textview.setText("个人中心");
	}
	
	public void sendBonusClick(View v){
		Intent intent = new Intent(mContext, BonusSendActivity.class);
		startActivity(intent);
	}
	
	public void applyCertificateClick(View v){
		Intent intent = new Intent(mContext, UploadApproveActivity.class);
		startActivity(intent);
	}
}
