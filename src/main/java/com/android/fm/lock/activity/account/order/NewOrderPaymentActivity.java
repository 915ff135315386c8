/*
 * Shows an order number from the launching intent and lets the user choose between express
 * delivery and on-site pickup, with the address block shown only for express. The isExpress flag
 * is the shared state. initViews applies its starting value, and checkExpressClick and
 * checkNotExpressClick flip it together with the button backgrounds and the address visibility. An
 * address is picked by launching AddressBookActivity with request 101 and is read back in
 * onActivityResult. Submitting only opens NewOrderSubmitSuccessActivity: no request is sent, and
 * neither the chosen mode nor the address is passed on.
 */
package com.android.fm.lock.activity.account.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.fm.lock.R;
import com.android.fm.lock.activity.NewBaseActivity;
import com.android.fm.lock.activity.account.address.AddressBookActivity;
import com.android.fm.lock.http.ConnectionManager;
import com.android.fm.lock.vo.AddressVo;

public class NewOrderPaymentActivity extends NewBaseActivity {

    /**
     * Read from the "orderno" intent extra, and null when the launcher sets no such extra.
     */
    String orderno;

    /**
     * true means express with the address shown, false means on-site pickup; the starting value
     * true decides which branch initViews takes.
     */
    boolean isExpress = true;

    Button youjian_btn;
    Button xianchang_btn;
    View address_view;
    View address_content_view;

    TextView order_no_textview;
    TextView name_textview;
    TextView phone_textview;
    TextView address_textview;

    AddressVo address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_activity_order_submit);
        connectionManager = ConnectionManager.getInstance(this);
        orderno = getIntent().getStringExtra("orderno");
        initBarViews();
        // initViews must run before initAddressData and initData, since both write to views that
        // it looks up.
        initViews();
        // address is still null at this point, so this call fills nothing; the name, phone and
        // address only appear after a pick returns through onActivityResult.
        initAddressData();
        initData();
    }

    @Override
    protected void initViews() {
        super.initViews();

        title_textview.setText("支付订单");

        youjian_btn = (Button) findViewById(R.id.youjian_btn);
        xianchang_btn = (Button) findViewById(R.id.xianchang_btn);
        address_view = findViewById(R.id.view4);
        address_content_view = findViewById(R.id.view5);
        order_no_textview = (TextView) findViewById(R.id.order_no_textview);
        name_textview = (TextView) findViewById(R.id.name_textview);
        phone_textview = (TextView) findViewById(R.id.phone_textview);
        address_textview = (TextView) findViewById(R.id.address_textview);

        if (isExpress) {
            address_view.setVisibility(View.VISIBLE);
            address_content_view.setVisibility(View.VISIBLE);
            youjian_btn.setBackgroundResource(R.drawable.rect_red_full);
            xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
        } else {
            address_view.setVisibility(View.GONE);
            address_content_view.setVisibility(View.GONE);
            youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
            xianchang_btn.setBackgroundResource(R.drawable.rect_red_full);
        }
    }

    private void initData() {
        order_no_textview.setText(orderno);
    }

    public void checkExpressClick(View view) {
        isExpress = true;
        youjian_btn.setBackgroundResource(R.drawable.rect_red_full);
        xianchang_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
        address_view.setVisibility(View.VISIBLE);
        address_content_view.setVisibility(View.VISIBLE);
    }

    public void checkNotExpressClick(View view) {
        isExpress = false;
        youjian_btn.setBackgroundResource(R.drawable.n_order_address_not_selected);
        xianchang_btn.setBackgroundResource(R.drawable.rect_red_full);
        address_view.setVisibility(View.GONE);
        address_content_view.setVisibility(View.GONE);
    }

    public void selectOtherAddressClick(View view) {
        Intent intent = new Intent(mContext, AddressBookActivity.class);
        intent.putExtra("isSelect", true);
        // 101 is the request code that onActivityResult matches on; the extra isSelect is passed
        // as true.
        startActivityForResult(intent, 101);
    }

    private void initAddressData() {
        if (address != null) {
            name_textview.setText(address.getRealname());
            address_textview.setText(address.getAddress());
            phone_textview.setText(address.getCellphone());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result for request 101 is handled. If the returned intent is null, the call below
        // throws and the empty catch leaves the earlier address in place. If the intent has no
        // "data", address becomes null and initAddressData leaves the old text untouched.
        if (requestCode == 101) {
            try {
                address = (AddressVo) intent.getSerializableExtra("data");
                initAddressData();
            } catch (Exception e) {
            }
        }
    }

    public void submitOrderClick(View v) {
        // No "status" extra is sent, so the success screen reads its default of 0 and shows its
        // first image.
        startActivity(new Intent(mContext, NewOrderSubmitSuccessActivity.class));
    }
}
