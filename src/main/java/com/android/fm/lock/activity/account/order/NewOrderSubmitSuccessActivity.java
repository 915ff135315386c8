/*
 * Shows the payment-success screen and picks its status image from the "status" intent extra,
 * which onCreate reads before initViews uses it.
 */
package com.android.fm.lock.activity.account.order;

import android.os.Bundle;
import android.widget.ImageView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.http.ConnectionManager;

public class NewOrderSubmitSuccessActivity extends NewBaseActivity {

    ImageView payment_status_imageview;
    int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_order_submit_compelete_layout);

        connectionManager = ConnectionManager.getInstance(this);
        // A missing extra gives 0; NewOrderSubmitActivity sends 0 for express orders and 1 for
        // pickup orders.
        status = getIntent().getIntExtra("status", 0);
        initBarViews();
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        title_textview.setText("支付成功");
        payment_status_imageview = (ImageView) findViewById(R.id.payment_status_imageview);
        if (status == 0) {
            payment_status_imageview.setImageResource(R.drawable.order_submit_progress_bg);
        } else if (status == 1) {
            payment_status_imageview.setImageResource(R.drawable.order_submit_progress_bg1);
        }
    }

}
