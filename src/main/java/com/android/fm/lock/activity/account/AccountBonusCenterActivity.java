/*
 * Menu screen for the bonus features: sending opens the send screen for a logged-in user and the
 * sign-in screen otherwise, and the two list buttons open the sent or received record screens with
 * an actionReceive extra of false or true.
 */
package com.android.fm.lock.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.SignInActivity;
import com.android.fm.lock.activity.bonus.BonusActivity;
import com.android.fm.lock.activity.bonus.BonusSendActivity;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.util.Constant;
import com.android.fm.lock.util.ToastUtil;

public class AccountBonusCenterActivity extends NewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_account_choice);
        connectionManager = ConnectionManager.getInstance(this);

        initBarViews();
        initViews();
    }

    /**
     * Adds nothing to the base class's initial request; this screen loads no data itself.
     */
    @Override
    protected void sendInitRequest() {
        super.sendInitRequest();
    }

    /**
     * 发送现金红包，未登录时先跳转登录页
     */
    public void sendBonusClick(View view) {
        if (Constant.isLogin(mActivity)) {
            Intent intent = new Intent(mActivity, BonusSendActivity.class);
            startActivity(intent);
        } else {
            ToastUtil.getInstance(mActivity).showToast("请先登录...");
            Intent intent = new Intent(mActivity, SignInActivity.class);
            // The sign-in screen is given BonusActivity's class name under returnActivity, not
            // BonusSendActivity's.
            intent.putExtra("returnActivity", BonusActivity.class.getName());
            startActivity(intent);
        }
    }

    /**
     * Sent records open in their own activity; the false extra marks the sent side.
     */
    public void sendBonusListClick(View v) {
        Intent intent = new Intent(mContext, AccountBonusCenterPostActivity.class);
        intent.putExtra("actionReceive", false);
        startActivity(intent);
    }

    public void receiveBonusListClick(View v) {
        Intent intent = new Intent(mContext, AccountBonusCenterReceivedActivity.class);
        intent.putExtra("actionReceive", true);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }
}
